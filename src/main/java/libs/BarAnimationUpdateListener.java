package libs;

import android.animation.ValueAnimator;

/**
 * Frame callback of ActionBarController.animateBottomBar (kind 1): while the bottom bar slides,
 * the current grid is redrawn so the rows it uncovers or covers follow the bar.
 */
public final class BarAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ActionBarController controller;
    public final byte kind;

    public BarAnimationUpdateListener(ActionBarController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        controller.activityHost.activity.getCurrentGrid().invalidate();
    }
}
