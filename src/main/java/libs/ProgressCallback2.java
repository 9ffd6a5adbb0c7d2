package libs;

import com.fenbemex.libs.MixBox$OnProgressListener;

/**
 * Progress of a copy that runs for the given thread, through Shizuku (kind 0) or MixBox (kind 1).
 * The answer is whether the copy should stop: true once the thread was interrupted.
 */
public final class ProgressCallback2 implements MixBox$OnProgressListener {
    public final Thread thread;
    public final byte kind;
    public volatile long progress;

    public ProgressCallback2(Thread thread, byte kind) {
        this.thread = thread;
        this.kind = kind;
    }

    @Override
    public final boolean onProgress(long progress) {
        this.progress = progress;
        return ThreadUtils.isInterrupted(this.thread);
    }
}
