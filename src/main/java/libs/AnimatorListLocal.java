package libs;

import java.util.ArrayList;

/**
 * One list of animators per thread; kind tells the lists apart (1 running, 2 pending start,
 * 3 delayed, 4 ending, 5 ready).
 */
public final class AnimatorListLocal extends ThreadLocal<ArrayList> {
    public final byte kind;

    public AnimatorListLocal(byte kind) {
        this.kind = kind;
    }

    @Override
    protected ArrayList initialValue() {
        return new ArrayList();
    }
}
