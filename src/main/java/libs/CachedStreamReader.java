/*
 * Source that reads in chunks of at most 8192 bytes. At the end of the data it marks itself
 * finished and calls complete. Once finished, later reads return -1 without calling complete
 * again.
 */
package libs;

public final class CachedStreamReader extends AbstractSource {
    public boolean finished;

    public CachedStreamReader(Registry http1Exchange) {
        super(http1Exchange);
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        // Closing before the end was reached still calls complete, so the exchange is finished
        // either way.
        if (!this.finished) {
            complete();
        }
        this.closed = true;
    }

    @Override
    public final long read(long j, Buffer2 buffer2) {
        if (!this.closed) {
            if (this.finished) {
                return -1L;
            }
            // Reads at most 8192 bytes, and never more than the requested count
            long count = super.read(Math.min(8192L, j), buffer2);
            if (count == -1) {
                this.finished = true;
                complete();
                return -1L;
            }
            return count;
        }
        ErrorThrower.throwIllegalState("closed");
        return 0L;
    }
}
