package libs;

public class InstallCallback {
}
