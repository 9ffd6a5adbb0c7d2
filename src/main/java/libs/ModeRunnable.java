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

        // Only mode 0 selects invalidateNow; any other byte value, not just 1, selects
        // postInvalidateNow.
        switch (this.mode) {
            case 0:
                GridItemView.invalidateNow(reference);
                break;
            default:
                GridItemView.postInvalidateNow(reference);
                break;
        }
    }
}
