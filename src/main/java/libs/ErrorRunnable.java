package libs;

public class ErrorRunnable {
}
