package libs;

public class GotoLineRunnable {
}
