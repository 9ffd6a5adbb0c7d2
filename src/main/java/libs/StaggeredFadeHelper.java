/*
 * Staggers fade-and-slide-in animations for grid item views shown in consecutive order. animateIn
 * accepts a view only when its index follows the last accepted one. It keeps one animator pair per
 * view hash code and lengthens the start delay as the run grows. reset ends and drops every pair
 * and starts a new run, while stop blocks animateIn until the next reset.
 */
package libs;

import android.view.animation.DecelerateInterpolator;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class StaggeredFadeHelper {
    /**
     * -1 means no run has begun; the next accepted index starts one.
     */
    public int firstIndex = -1;
    public final LinkedHashMap holders = new LinkedHashMap();
    public final int offsetY = DisplayUtils.size5;
    /**
     * Blocks animateIn like stopped does, but reset leaves it unchanged.
     */
    public boolean locked;
    public int lastIndex;
    public boolean stopped;
    public float speedFactor = 0.0F;

    public final void reset() {
        firstIndex = -1;
        stopped = false;

        for (AnimatorPair holder : (Collection<AnimatorPair>) holders.values()) {
            holder.prepareAnimator.end();
            holder.inAnimator.end();
        }

        holders.clear();
    }

    public final void animateIn(int index, GridItemView view) {
        if (locked || stopped) {
            return;
        }

        if (firstIndex == -1) {
            firstIndex = index;
        } else if (index != lastIndex + 1) {
            return;
        }

        // Index 0 sets speedFactor to 0; each later accepted item adds 0.1, up to a cap of 2.
        speedFactor = index < 1 ? 0.0F : Math.min(speedFactor + 0.1f, 2f);
        lastIndex = index;

        AccessibilityUtils.setLayerType(view, 2, null);

        // Keys are hash codes, so a view seen again reuses its animators, which are cancelled
        // before they restart.
        Integer key = view.hashCode();
        AnimatorPair holder = (AnimatorPair) holders.get(key);

        if (holder == null) {
            AnimatorFactory fadeIn = AnimatorFactory.ofFloat(view, "alpha", 0, 1);
            fadeIn.interpolator = new DecelerateInterpolator(1.3f);
            fadeIn.setDuration(100);

            AnimatorFactory transIn = AnimatorFactory.ofFloat(view, "translationY", offsetY, 0);
            transIn.interpolator = new DecelerateInterpolator(1.3f);
            transIn.setDuration(100);

            AnimatorGroup animIn = new AnimatorGroup();
            animIn.play(fadeIn);
            animIn.play(transIn);
            animIn.addListener(new AnimatorEndListener(this, view));

            AnimatorFactory fadeOut = AnimatorFactory.ofFloat(view, "alpha", 1, 0);
            fadeOut.setDuration(0);

            AnimatorFactory transOut = AnimatorFactory.ofFloat(view, "translationY", 0, offsetY);
            transOut.setDuration(0);

            AnimatorGroup animOut = new AnimatorGroup();
            animOut.play(fadeOut);
            animOut.play(transOut);
            animOut.addListener(new ViewAnimationListener(this, animIn, view));

            holder = new AnimatorPair(animIn, animOut);
            holders.put(key, holder);
        } else {
            holder.prepareAnimator.cancel();
            holder.inAnimator.cancel();
        }

        // The int cast keeps the delay at 0 until speedFactor reaches about 1.0, roughly ten items
        // into the run. The delay then equals the run length: with firstIndex 0 and lastIndex 14
        // it is 1 × 15 = 15, and twice the run length once the factor reaches 2.
        holder.inAnimator.startDelay = (int) speedFactor * (lastIndex - firstIndex + 1);
        holder.prepareAnimator.start();
    }

    public final void stop() {
        stopped = true;
    }
}
