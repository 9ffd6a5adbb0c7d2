package libs;

public class CallbackNavigate {
}
