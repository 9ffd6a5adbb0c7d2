/*
 * Scroll sync listener for BrowseActivity that moves the tab bar and bottom bar together with the
 * grids. Grid scroll code sets offsetY and velocityY. On each scroll, the tab bar is translated by
 * the offset when auto-hide is enabled, the bottom bar is moved against the velocity, and other
 * grids are repadded and scrolled along. settle animates the bars back to zero over 150 ms and
 * resets both values. scheduleSettle delays that work by 50 ms on the main handler, and each new
 * call replaces the pending one.
 */
package libs;

import android.graphics.Rect;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.widgets.MiTabBar;

public final class TabBarAnimator implements ScrollSyncListener {
    public final BrowseActivity activity;
    public final Handler handler;
    public final DecelerateInterpolator interpolator;
    public float offsetY;
    public final ErrorPoster settleTask;
    /**
     * Holds the intrinsic height of the bar shadow drawable, or 0 when there is none.
     */
    public final int tabBarHeight;
    public float velocityY;

    public TabBarAnimator(BrowseActivity browseActivity) {
        this.activity = browseActivity;
        this.handler = AppContext.mainHandler();
        this.interpolator = new DecelerateInterpolator(1.5f);
        this.tabBarHeight = ThemeUtils.getBarShadowTop() == null ? 0 : ThemeUtils.getBarShadowTop().getIntrinsicHeight();
        // Runnable that scheduleSettle posts and cancels.
        this.settleTask = new ErrorPoster(this, (byte) 2);
    }

    @Override
    public final void onScroll(BrowseGridView adapterHolder, float f13, boolean z, boolean z2) {
        // While the pager's scroll is locked, scroll events are ignored unless either flag is set.
        if (!z && this.activity.pager.isScrollLocked() && !z2) {
            return;
        }
        if (AppImpl.storage.autoHideTabBar() || AppImpl.storage.autoHideToolbar()) {
            MiTabBar miTabBar = this.activity.tabBar;
            if (miTabBar != null) {
                float f14 = this.offsetY;
                // On legacy SDKs the translation goes through an attached animation holder, and
                // its bounds are refreshed only when the value changes.
                if (ViewTransformAnimation.LEGACY_SDK) {
                    ViewTransformAnimation holder = ViewTransformAnimation.attach(miTabBar);
                    if (holder.translationY != f14) {
                        holder.updateBounds();
                        holder.translationY = f14;
                        holder.invalidateBounds();
                    }
                } else {
                    ViewProperties.applyTranslationY(f14, miTabBar);
                }
            }
        }
        // Moves the bottom bar opposite the velocity, with zero duration, so it follows the scroll
        // at once.
        this.activity.drawer.navigator.animateBottomBar(-this.velocityY, 0, this.interpolator);
        for (BrowseGridView adapterHolder2 : this.activity.pager.getGrids()) {
            if (adapterHolder2.getId() != adapterHolder.getId()) {
                BrowseActivity browseActivity = this.activity;
                BrowseDrawerController activityHost = browseActivity.drawer;
                Rect padding = browseActivity.computePadding(adapterHolder2, activityHost != null && activityHost.isSelectionMode());
                adapterHolder2.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                float f15 = this.offsetY;
                // Other grids follow only while the offset lies between -(paddingTop) +
                // tabBarHeight and 0. With padding 200 and height 8, that range is (-192, 0).
                if (f15 < 0.0f && f15 > ((float) (-adapterHolder2.getPaddingTop() + this.tabBarHeight))) {
                    // The listener is detached during scrollBy, so the programmatic scroll is not
                    // reported back to this instance, and reattached afterwards.
                    adapterHolder2.setScrollDirectionChanged((ScrollSyncListener) null);
                    adapterHolder2.scrollBy(0, (int) f13);
                    adapterHolder2.setScrollDirectionChanged(this);
                }
            }
        }
        this.activity.pager.invalidate();
    }

    @Override
    public final float getOffsetY() {
        return this.offsetY;
    }

    @Override
    public final void setVelocityY(float f13) {
        this.velocityY = f13;
    }

    @Override
    public final float getVelocityY() {
        return this.velocityY;
    }

    @Override
    public final void scheduleSettle() {
        // Nothing is posted when both values are already zero. Removing the earlier post first
        // means a burst of calls yields a single run, 50 ms after the last call.
        if (this.offsetY != 0.0f || this.velocityY != 0.0f) {
            this.handler.removeCallbacks(this.settleTask);
            this.handler.postDelayed(this.settleTask, 50L);
        }
    }

    @Override
    public final void settle() {
        // Does nothing until both the pager and the drawer exist, and the offset and velocity are
        // left unchanged in that case.
        if (this.activity.pager != null && this.activity.drawer != null) {
            MiTabBar miTabBar = this.activity.tabBar;
            DecelerateInterpolator decelerateInterpolator = this.interpolator;
            if (miTabBar != null) {
                float translationYCompat = BinaryMath.getTranslationYCompat(miTabBar);
                // Animates only when the tab bar is actually displaced, from its current
                // translation to 0.
                if (translationYCompat != 0.0f) {
                    AnimatorFactory animator = AnimatorFactory.ofFloat(this.activity.tabBar, "translationY", translationYCompat, 0.0f);
                    animator.setDuration(150L);
                    animator.interpolator = decelerateInterpolator;
                    animator.addListener(new TabBarCallback(this, (byte) 0));
                    animator.addListener(new AnimatorEndListener(this, (byte) 2));
                    animator.start();
                }
            }
            this.activity.drawer.navigator.animateBottomBar(0.0f, 150, decelerateInterpolator);
            for (BrowseGridView grid : this.activity.pager.getGrids()) {
                grid.requestLayout();
            }
            this.activity.pager.invalidate();
            // Resetting both values makes a later scheduleSettle a no-op until scrolling sets them
            // again.
            this.offsetY = 0.0f;
            this.velocityY = 0.0f;
        }
    }

    @Override
    public final void setOffsetY(float f13) {
        this.offsetY = f13;
    }

    @Override
    public final boolean isScrollLocked() {
        return this.activity.pager.isScrollLocked();
    }

    /**
     * Settles if the hidden amount -offsetY lies strictly between 0 and the header height. For
     * header 100 and offsetY -40, the value 40 settles. Otherwise it settles if -velocityY lies
     * strictly between 0 and the toolbar height: velocity -20 with toolbar 56 settles. Nothing
     * happens while scrolling is locked.
     */
    public final void settleIfNearEdge() {
        if (!this.activity.pager.isScrollLocked()) {
            float f13 = -this.offsetY;
            if (f13 <= 0.0f || f13 >= ((float) Dimens.getHeaderHeight(false))) {
                float f14 = -this.velocityY;
                if (f14 > 0.0f && f14 < ((float) DisplayUtils.toolBarHeight)) {
                    settle();
                    return;
                }
                return;
            }
            settle();
        }
    }

    public final void syncOtherGrids(BrowseGridView adapterHolder) {
        for (BrowseGridView adapterHolder2 : this.activity.pager.getGrids()) {
            // Only other grids showing the same path as the source grid receive its scroll state.
            if (adapterHolder2.getId() != adapterHolder.getId() && ItemUtils.samePath(adapterHolder2.getIAdapter().path, adapterHolder.getIAdapter().path)) {
                adapterHolder2.restoreScrollState(adapterHolder.getIAdapter().getScrollState(), true);
            }
        }
    }
}
