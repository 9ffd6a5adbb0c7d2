/*
 * Colored clickable span that calls listener.test() with no arguments when clicked. Every mode
 * value takes the same action.
 */
package libs;

public final class SwitchClickListener extends ColoredClickableSpan {
    public final byte mode;
    public final VarargsPredicate listener;

    public SwitchClickListener(int color, VarargsPredicate listener, byte mode) {
        super(color);
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.mode) {
            case 0:
                this.listener.test();
                break;
            default:
                this.listener.test();
                break;
        }
    }
}
