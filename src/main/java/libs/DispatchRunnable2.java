package libs;

public class DispatchRunnable2 {
}
