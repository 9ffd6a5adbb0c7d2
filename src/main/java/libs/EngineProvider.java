package libs;

import java.util.ArrayDeque;

/**
 * A small pool of reusable pool keys, so that lookups in the bitmap and array pools do not
 * allocate a key each time. At most 20 keys are kept.
 */
public abstract class EngineProvider {
    public static final int MAX_SIZE = 20;
    public final ArrayDeque queue = new ArrayDeque(MAX_SIZE);
    public final byte kind;

    public EngineProvider(byte kind) {
        this.kind = kind;
    }

    public abstract PoolNode createEngine();

    public final void offer(PoolNode key) {
        if (queue.size() < MAX_SIZE) {
            queue.offer(key);
        }
    }
}
