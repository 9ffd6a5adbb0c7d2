package libs;

/**
 * Ties a response back to the operation that asked for it: running it cancels any call still
 * queued or running under that operation's tag.
 */
public final class ResponseCloser implements Runnable {
    public final BaseHttp owner;
    public final int tag;

    public ResponseCloser(BaseHttp owner, int tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void run() {
        owner.cancelOperation(tag);
    }
}
