package libs;

import java.util.Date;

/** A request sent to the server that waits for its response, by message id. */
public final class PendingRequest {
    public final long messageId;
    /** Receives the response, or the failure that ends the wait. */
    public final BlockingResultHolder result;
    public final Date sendTime = new Date();
    /** Set when the server answers STATUS_PENDING and finishes the request later. */
    public volatile long asyncId;

    public PendingRequest(long messageId, BlockingResultHolder result) {
        this.messageId = messageId;
        this.result = result;
    }
}
