package libs;

/**
 * Runs one of two GridItemView actions, chosen by mode.
 */
public final class ModeRunnable implements Runnable {
    public final byte mode;

    public final GridItemView reference;


    public ModeRunnable(final GridItemView ctx, final byte rc) {
        this.mode = rc;
        this.reference = ctx;
    }


    @Override
    public final void run() {
        final GridItemView reference = this.reference;

        // Only mode 0 selects forwardInvalidate; any other byte value, not just 1, selects
        // forwardPostInvalidate.
        switch (this.mode) {
            case 0:
                GridItemView.forwardInvalidate(reference);
                break;
            default:
                GridItemView.forwardPostInvalidate(reference);
                break;
        }
    }
}
