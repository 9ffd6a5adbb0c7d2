package libs;

/**
 * Animation step listener of the tab bar. Kind 0 (TabBarAnimator.settle): while the tab bar
 * slides back into place, the pager under it is redrawn at each step.
 */
public final class TabBarCallback implements ValueListener {
    public final Object target;
    public final byte kind;

    public TabBarCallback(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(AnimatorHandle animator) {
        TabBarAnimator tabBarAnimator = (TabBarAnimator) this.target;
        if (tabBarAnimator.activity.pager != null) {
            tabBarAnimator.activity.pager.invalidate();
        }
    }
}
