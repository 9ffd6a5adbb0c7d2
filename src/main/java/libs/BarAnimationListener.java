package libs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End callback of ActionBarController.animateBottomBar (kind 3): once the bottom bar has settled,
 * the current grid is laid out again for the room the bar leaves.
 */
public final class BarAnimationListener extends AnimatorListenerAdapter {
    public final ActionBarController controller;
    public final byte kind;

    public BarAnimationListener(ActionBarController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        controller.activityHost.activity.getCurrentGrid().requestLayout();
    }
}
