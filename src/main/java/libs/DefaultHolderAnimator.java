package libs;

import android.view.View;

/**
 * The animator of a ParentView, which animates nothing: a changed item's view is put at its new
 * place at once, and no animation is left to run.
 */
public final class DefaultHolderAnimator extends HolderAnimator {
    @Override
    public boolean animateChange(ViewHolder holder, RequestSlot pre, RequestSlot post) {
        View view = holder.itemView;
        if (post != null && (pre == null || pre.left != post.left || pre.top != post.top)) {
            view.layout(post.left, post.top, post.left + view.getWidth(), post.top + view.getHeight());
        }
        return false;
    }
}
