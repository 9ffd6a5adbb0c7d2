package libs;

public class EditorActionRunnable {
}
