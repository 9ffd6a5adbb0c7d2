/*
 * Listener that resets a ProgressIconDrawable. Mode 1 zeroes its progress when the action
 * prepares. On cancel, mode 0 stops it and restores its targetState, while any other mode zeroes
 * progress.
 */
package libs;

public final class ResetAction extends EmptyListener {
    public final byte mode;
    public final ProgressIconDrawable target;

    public ResetAction(ProgressIconDrawable target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onPrepare(ActionContext ctx) {
        switch (mode) {
            case 0x1: {
                target.progress = 0.0f;
            }
        }
    }

    @Override
    public final void onCancel(ActionContext ctx) {
        switch (mode) {
            case 0x0: {
                target.running = false;
                target.setState(target.targetState);
                break;
            }

            default: {
                target.progress = 0.0f;
                break;
            }
        }
    }
}
