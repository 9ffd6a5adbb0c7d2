package libs;

/** A file transfer that a data sink reports to: the progress of the operation it belongs to. */
public final class TransferJob {
    public final ForwardingProgressListener progressListener;

    public TransferJob(ForwardingProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
