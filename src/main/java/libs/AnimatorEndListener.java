package libs;

import android.view.View;

import com.fenbemex.activities.ToolbarActivity;

/**
 * Runs when an animator ends (StateCallback.onCancel is the end stage): mode 0 after the toolbar
 * of a ToolbarActivity has faded in, mode 1 after the ActionRunnable6 hide task faded it out, mode
 * 2 after a TabBarAnimator settled the tab bar, mode 3 after a StaggeredFadeHelper item faded in.
 */
public final class AnimatorEndListener extends EmptyListener {
    public final Object target;
    public final View view;
    public final byte mode;

    public AnimatorEndListener(Object target, byte mode) {
        this.target = target;
        this.view = null;
        this.mode = mode;
    }

    public AnimatorEndListener(StaggeredFadeHelper helper, GridItemView view) {
        this.target = helper;
        this.view = view;
        this.mode = 3;
    }

    @Override
    public void onCancel(ActionContext context) {
        switch (this.mode) {
            case 0: {
                ToolbarActivity activity = (ToolbarActivity) this.target;
                // The run is over, so there is no animator left to end on the next show.
                if (activity.autoHideAnimator == context) {
                    activity.autoHideAnimator = null;
                }
                AccessibilityUtils.resetLayerType(activity.rootLayout);
                return;
            }
            case 1: {
                ToolbarActivity activity = (ToolbarActivity) ((ActionRunnable6) this.target).target;
                // Visibility 8 is View.GONE: a faded-out bar takes no touches and is shown again
                // by the next showTopBarBriefly.
                if (activity.rootLayout.getVisibility() == 0) {
                    activity.rootLayout.setVisibility(8);
                }
                AccessibilityUtils.resetLayerType(activity.rootLayout);
                return;
            }
            case 2: {
                TabBarAnimator animator = (TabBarAnimator) this.target;
                if (animator.activity.pager != null) {
                    animator.activity.pager.invalidate();
                }
                return;
            }
            default:
                View itemView = this.view;
                itemView.clearAnimation();
                itemView.setAnimation(null);
                // The hardware layer set for the fade is dropped once it is done.
                AccessibilityUtils.resetLayerType(itemView);
                return;
        }
    }
}
