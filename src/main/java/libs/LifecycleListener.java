package libs;

public class LifecycleListener {
}
