/*
 * A click handler that reports a result to an ErrorReporter2: mode 0 passes null and any other
 * mode passes Boolean.FALSE.
 */
package libs;

public final class RunClickListener implements android.view.View.OnClickListener {
    public final ErrorReporter2 callback;
    public final byte mode;

    public RunClickListener(ErrorReporter2 errorReporter2, byte b) {
        this.mode = b;
        this.callback = errorReporter2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                this.callback.setResult(null);
                break;
            default:
                this.callback.setResult(Boolean.FALSE);
                break;
        }
    }
}
