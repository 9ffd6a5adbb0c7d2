package libs;

public class CallbackRunnable {
}
