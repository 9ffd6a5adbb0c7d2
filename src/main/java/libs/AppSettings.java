package libs;

public class AppSettings {
}
