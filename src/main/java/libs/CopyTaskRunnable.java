package libs;

public class CopyTaskRunnable {
}
