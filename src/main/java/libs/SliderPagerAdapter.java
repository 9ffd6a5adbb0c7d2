/*
 * Supplies the pages of an image slider to a MiViewPager. items holds the ImagePage models, and
 * instantiateItem builds each page's view tree on demand: a FrameLayout holding the gallery image,
 * a progress circle and a bottom scroll view with a hidden strip. It then starts loading the page
 * and adds it to the pager. destroyItem and finishUpdate call back into the MiSliderLayout with a
 * position. getItem looks pages up by index.
 */
package libs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiHorizontalScrollView;
import com.fenbemex.widgets.MiSliderLayout;
import com.fenbemex.widgets.MiViewPager;

import java.util.ArrayList;

/**
 * Adapter of ViewPager for slider
 **/
public final class SliderPagerAdapter extends ViewPagerAdapter {

    /**
     * Page models in pager order; getCount and getItem read this list directly.
     */
    public final ArrayList<ImagePage> items = new ArrayList<ImagePage>();
    public final MiSliderLayout slider;

    public SliderPagerAdapter(MiSliderLayout slider) {
        this.slider = slider;
    }

    @Override
    public final void destroyItem(MiViewPager container, int position, Object value) {
        // The slider is told about the position before the page's FrameLayout is removed from the
        // container.
        slider.prepareSlider(position);
        container.removeView((FrameLayout) value);
    }

    @Override
    public final void finishUpdate() {
        slider.onModeChanged(slider.getCurrentPosition());
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final int getItemPosition() {
        return -2;
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        // The key object for a page is the FrameLayout returned from instantiateItem, so a view
        // matches only when it is that same instance.
        return arg0.equals(arg1);
    }

    @Override
    public final Object instantiateItem(MiViewPager container, int position) {
        // getItem returns null for a position out of range, and the next line would then throw, so
        // position must be below items.size().
        final ImagePage page = getItem(position);

        final Context context = container.getContext();
        final ImageViewerActivity activity = slider.host;
        final ScaleListener mException = slider.animator;
        // lastIndex is used as a colour: below it is passed to ColorMath.withAlpha and to
        // setColors.
        final int mendColor = slider.lastIndex;
        page.index = position;

        {
            page.container = new FrameLayout(context);
            page.container.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Ids are position+1, so none is 0, and the left and right focus targets are the ids
            // of the neighbouring pages. For example, position 4 gets id 5, left 4 and right 6.
            page.container.setId(position + 1);
            page.container.setNextFocusLeftId(position);
            page.container.setNextFocusRightId(position + 2);
        }

        page.activity = activity;
        page.applyBackground();

        // Initialize image view
        {
            page.gallery = new GalleryView(context);
            page.gallery.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            page.gallery.setClickable(true);
            page.gallery.setScaleListener(mException);
            if (activity != null) {
                activity.rootLayout.getVisibility();
            }

            page.gallery.setOnClickListener(new ClickHandler(page, activity, (byte) 24));
            page.gallery.setOnLongClickListener(new LongClickHandler(activity, (byte) 1));

            // Children are added at fixed indexes: gallery 0, circle 1, scroll view 2. FrameLayout
            // draws later children on top, so the circle and strip sit over the image.
            page.container.addView(page.gallery, 0);
            // The gallery is not focusable, so key focus goes to the container, which is made
            // focusable further down.
            page.gallery.setFocusable(false);
            page.gallery.setFocusableInTouchMode(false);
        }

        // Initialize progress circle
        {
            page.circleView = new MiCircleView(context);
            page.circleView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            // The circle colours are lastIndex at alpha 30, lastIndex unchanged, and white (-1) at
            // alpha 200.
            page.circleView.circleState.setColors(ColorMath.withAlpha(mendColor, 30), mendColor, ColorMath.withAlpha(-1, 200));
            page.circleView.invalidate();

            page.container.addView(page.circleView, 1);
        }

        page.scrollView = new MiHorizontalScrollView(context);
        final FrameLayout.LayoutParams scrollLparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        scrollLparams.setMargins(0, 0, 0, 0);
        page.scrollView.setLayoutParams(scrollLparams);
        page.scrollView.setPadding(0, 0, 0, 0);
        AccessibilityUtils.setImportance(page.scrollView, 2);
        page.scrollView.setFadingEdgeLength(0);
        page.scrollView.setFillViewport(true);
        page.scrollView.setSmoothScrollingEnabled(true);
        page.scrollView.setHorizontalScrollBarEnabled(false);
        page.scrollView.setFocusable(true);
        page.scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        page.scrollView.setClipToPadding(true);

        page.container.addView(page.scrollView, 2);

        page.thumbStrip = new LinearLayout(context);
        final FrameLayout.LayoutParams stripLparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        page.thumbStrip.setLayoutParams(stripLparams);
        // Horizontal padding is three times size10; vertical padding is size3.
        final int p1 = DisplayUtils.size10 * 3;
        final int p2 = DisplayUtils.size3;
        page.thumbStrip.setPadding(p1, p2, p1, p2);
        page.thumbStrip.setBackgroundColor(ColorMath.withAlpha(Color.BLACK, 70));
        // The strip starts hidden and takes no space until it is made visible.
        page.thumbStrip.setVisibility(View.GONE);

        page.scrollView.addView(page.thumbStrip);

        // This listener is registered before page.load runs below, so image events raised while
        // loading reach page.loadTask.
        page.gallery.setOnImageEventListener(page.loadTask);

        page.container.setFocusable(true);
        page.container.setFocusableInTouchMode(true);
        page.container.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // The focus highlight is disabled only on Oreo or later.
        if (DeviceInfo.isOreoOrLater()) {
            UiHelper.disableFocusHighlight(page.container);
        }

        page.load(false);

        // The same FrameLayout is added to the pager and returned as the key object that
        // isViewFromObject and destroyItem later receive.
        final FrameLayout root = page.container;
        container.addView(root);
        return root;
    }

    public final ImagePage getItem(int n) {
        // Bounds-checked lookup: a negative or too-large index gives null instead of an exception.
        return (n < 0 || n >= items.size()) ? null : items.get(n);
    }
}
