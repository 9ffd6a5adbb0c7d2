package libs;

/**
 * Stored view settings keep the view as an index into the view flags 2, 4, 8, 16, 32, 64 and
 * 128; viewMode gives the index of one flag.
 */
public final class ViewDefaults {
    private ViewDefaults() {
    }

    public static int viewMode(int viewFlag) {
        int index = Integer.numberOfTrailingZeros(viewFlag) - 1;
        return Math.max(0, Math.min(6, index));
    }
}
