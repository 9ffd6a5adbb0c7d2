package libs;

import android.view.View;

/**
 * Redraws a view on every step of an animation that the view draws itself, such as the spinner
 * of a MiToggleView.
 */
public final class InvalidateListener implements ValueListener {
    public final View view;
    public final byte kind;

    public InvalidateListener(View view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(AnimatorHandle animator) {
        view.invalidate();
    }
}
