package libs;

/** Withdraws the work behind a CancelableFuture, such as a request sent to a server. */
public interface Cancellable {
    void cancel();
}
