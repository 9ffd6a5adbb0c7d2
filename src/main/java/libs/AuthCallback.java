package libs;

public class AuthCallback {
}
