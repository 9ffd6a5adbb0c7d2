package libs;

public class CallbackOpen {
}
