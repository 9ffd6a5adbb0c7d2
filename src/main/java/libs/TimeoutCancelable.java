package libs;

/** What a TimeoutGuard of mode 2 stops when its timeout fires. */
public interface TimeoutCancelable {
    void cancel3();
}
