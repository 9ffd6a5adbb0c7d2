package libs;

/**
 * Runs a holder's job on the thread that TaggedHolder.startTask starts: it closes the holder's
 * channel (TaggedHolder.close is synchronized for exactly this off-thread use). The value of the
 * float form is kept for the caller but not read.
 */
public final class HolderRunnable implements Runnable {
    public final TaggedHolder holder;
    public final float value;
    public final byte kind;

    public HolderRunnable(TaggedHolder holder, byte kind) {
        this(holder, 0f, kind);
    }

    public HolderRunnable(TaggedHolder holder, float value, byte kind) {
        this.holder = holder;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        holder.close();
    }
}
