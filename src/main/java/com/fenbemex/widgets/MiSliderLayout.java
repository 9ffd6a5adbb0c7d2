/*
 * Hosts a full-size MiViewPager inside a focusable frame and runs an image slideshow over it.
 * setSliderList loads ImagePage items into a new SliderPagerAdapter. The pager reports back
 * through the StateListener callbacks, which record the current page and index, update the
 * viewer's title and counter, and post a refresh. next() and scrollToPage wrap around the ends of
 * the list. startAutoSlide installs the chosen page transformer and a daemon Timer whose
 * ScheduledTask first fires after one second and then every duration milliseconds. The static
 * currentIndex and activeSlider are public, so code outside this class can read them.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ImageViewerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

import libs.DeviceInfo;
import libs.UiHelper;
import libs.FocusRedirector;
import libs.AppUtils4;
import libs.ImagePage;
import libs.SlideCallback;
import libs.Collectors;
import libs.DefaultProfile;
import libs.PagerTransformer;
import libs.Refresher;
import libs.ScheduledTask;
import libs.ScrollerWithDuration;
import libs.ServiceTask;
import libs.SliderAnimator;
import libs.SliderPagerAdapter;
import libs.StateListener;
import libs.StringUtils2;
import libs.ThemeUtils;
import libs.ViewIds;
import libs.AppLogger;

public class MiSliderLayout extends FrameLayout implements StateListener {

	public final MiViewPager viewPager;
	public ImageViewerActivity host;
	public boolean autoSlide;
	public boolean reverse;
	/**
	 * Milliseconds between automatic slides; setDur keeps it at 500 or more.
	 */
	public long duration = 3200;
	public ImagePage currentPage;

	public Timer timer;
	public ScheduledTask slideTask;
	public SlideCallback slideListener;

	public boolean started;
	public boolean locked;
	public int lastIndex;
	public int presetTransformer;
	public SliderAnimator animator;
	/**
	 * Static, so it holds the position of whichever slider last reported a page change; it is
	 * written in onModeChanged.
	 */
	public static int currentIndex;
	public final Handler handler = AppUtils4.newHandler();
	public final Refresher refreshTask = new Refresher(this, (byte) 1);

	public MiSliderLayout(Context context) {
		this(context, null);
	}

	public MiSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new MiViewPager(context);
		// -1 is MATCH_PARENT for both dimensions, so the pager fills the frame.
		addView(viewPager, new LayoutParams(-1, -1));
		// Registers this layout so that onStateChanged and onModeChanged receive the pager's
		// events.
		viewPager.addPageListener(this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusRedirector(this));
		if (DeviceInfo.supportsFocusHighlight()) {
			UiHelper.disableFocusHighlight(this);
		}
	}

	/** The slider on screen; pages of another slider skip their animated decode (ImageLoadTask). */
	public static MiSliderLayout activeSlider;

	/** GalleryView.mode of a page that shows one image, animated frames included (its default). */
	public static final int MODE_SINGLE = 0;

	/**
	 * Uses the same preset numbering as setPresetTransformer; 0 and any value outside 1 to 5 give
	 * "DEFAULT".
	 */
	public static String presetName(int mode) {
		switch (mode) {
		case 1:
			return "ACCORDION";
		case 2:
			return "DEPTH_PAGE";
		case 3:
			return "FLIP";
		case 4:
			return "STACK";
		case 5:
			return "ZOOM_IN";
		default:
			return "DEFAULT";
		}
	}

	private void setDur(long duration) {
		// Applies a 500 ms floor: setDur(200) stores 500, while setDur(3200) keeps 3200.
		this.duration = Math.max(duration, 500);
	}

	public void setDuration(long duration) {
		setDur(duration);

		// The schedule is rebuilt only while the slideshow runs; otherwise the new value takes
		// effect at the next startAutoSlide.
		if (autoSlide) {
			if (started) {
				startAutoSlide();
			}
		}

	}

	/**
	 * Each call builds a new adapter, so earlier items are not kept. The mode is stored on the
	 * pager before setAdapter, and any exception is logged under "SLIDER" instead of being thrown.
	 */
	public final void setSliderList(int mode, ArrayList<ImagePage> sliderList) {

		try {

			SliderPagerAdapter adapter = new SliderPagerAdapter(this);
			adapter.items.addAll(sliderList);
			adapter.notifyDataSetChanged();

			viewPager.mode = mode;
			viewPager.setAdapter(adapter);

		} catch (Throwable e) {
			AppLogger.errorTagged("SLIDER", StringUtils2.stackTrace(e));
		}

	}



	public void setOnSlide(SlideCallback onSlide) {
		this.slideListener = onSlide;
	}



	@Override
	public final void reset() {
		if (currentPage != null) {
			if (host != null && currentPage.gallery != null) {
				host.rootLayout.getVisibility();
			}
		}
	}

	@Override
	public final void onStateChanged(int sate) {

		if (currentPage == null) {
			return;
		}

		if (sate == 0) {

			if (currentPage.gallery != null) {
				currentPage.gallery.refresh(0);
			}
		} else {
			if (currentPage.gallery != null) {
				currentPage.gallery.active = false;
			}
		}

	}

	@Override
	public final void onModeChanged(int pos) {

		currentPage = getAdapter().getItem(pos);
		currentIndex = pos;
		if (slideListener != null) {
			int count = getAdapter().items.size();
			// The listener's target must be an ImageViewerActivity for this cast to succeed.
			ImageViewerActivity viewer = (ImageViewerActivity) ((SlideCallback) slideListener).target;
			if (currentPage != null) {
				viewer.titleView.setText(currentPage.item.getName());
				// The counter is 1-based: position 0 of 5 is passed as 1 and 5.
				viewer.detailsView.setText(viewer.buildTitle(pos + 1, count));
			}
		}

		if (currentPage != null) {
			post(new Refresher(this, (byte) 0));
		}

	}



	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {

		// The pager gets the first chance at each key event, and only events it does not handle
		// reach the frame's default dispatch.
		if (viewPager.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Does nothing with fewer than two pages. Otherwise it deactivates the current gallery and
	 * asks for position + 1, which scrollToPage wraps from the last page back to 0.
	 */
	public final void next() {

		int count = getSliderCount();
		if (count > 1) {

			if (currentPage != null && currentPage.gallery != null) {
				currentPage.gallery.active = false;
			}

			int next = getCurrentPosition() + 1;
			// Smooth scrolling is skipped only during auto-slide with an interval of 1000 ms or
			// less. For example, 800 jumps straight to the page, while 3200 animates.
			scrollToPage(autoSlide && duration <= 1000 ? false : true, next);

		}

	}

	/**
	 * Cancels any pending load for that page and starts a new load on a fresh thread. A null item
	 * is ignored.
	 */
	public final void prepareSlider(int position) {

		ImagePage slider = getAdapter().getItem(position);
		if (slider != null) {
			slider.cancelLoad();
			new Thread(new ServiceTask(slider, (byte) 0)).start();
		}
	}

	/**
	 * Positions outside the list wrap: with 5 items, -1 becomes 4 and 5 becomes 0. When the target
	 * is already the current item, the pager reports no change, so onModeChanged is called
	 * directly to refresh the state.
	 */
	public final void scrollToPage(boolean smoothScroll, int pos) {
		int max = getAdapter().items.size() - 1;
		if (pos < 0) {
			pos = max;
		}
		if (pos > max) {
			pos = 0;
		}
		if (viewPager.getCurrentItem() != pos) {
			viewPager.setCurrentItemAnimated(smoothScroll, pos);
		} else {
			onModeChanged(pos);
		}

	}

	public SliderPagerAdapter getAdapter() {
		return (SliderPagerAdapter) viewPager.getAdapter();
	}

	public int getCurrentPosition() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	/**
	 * Returns null while no adapter is set.
	 */
	public ImagePage getCurrentSlider() {
		return getAdapter() != null ? getAdapter().getItem(getCurrentPosition()) : null;
	}

	public int getSliderCount() {
		return getAdapter() != null ? getAdapter().items.size() : 0;
	}



	public final void applyTransformer(int preset, int duration, Interpolator scroller) {

		// The preset is stored here so that startAutoSlide can apply it again.
		presetTransformer = preset;
		setPresetTransformer(preset);

		MiViewPager scrollable = viewPager;

		// Swaps the pager's scroller through reflection to change the scroll duration
		try {
			Field declaredField = MiViewPager.class.getDeclaredField("Tau");
			declaredField.setAccessible(true);
			// When animations are off in storage, the scroll duration becomes 0. Any reflection
			// failure is swallowed, and the pager keeps its previous scroller.
			duration = !AppImpl.storage.isAnimations() ? 0 : duration;
			declaredField.set(scrollable, new ScrollerWithDuration(scrollable.getContext(), scroller, duration));
		} catch (Throwable e) {
		}
	}

	/**
	 * Presets 1 to 5 map to PagerTransformer variants 0 to 4, and any other value uses
	 * the plain slide. Pages are refreshed only when the first transformer is installed.
	 */
	public void setPresetTransformer(int preset) {
		Collectors transformer = null;

		switch (preset) {
		case 1:
			transformer = new PagerTransformer((byte) 0);
			break;
		case 2:
			transformer = new PagerTransformer((byte) 1);
			break;
		case 3:
			transformer = new PagerTransformer((byte) 2);
			break;
		case 4:
			transformer = new PagerTransformer((byte) 3);
			break;
		case 5:
			transformer = new PagerTransformer((byte) 4);
			break;
		default:
			transformer = new DefaultProfile();
		}

		// Devices without page-transform support store the preset but show no change.
		if (DeviceInfo.supportsPageTransforms()) {
			boolean wasNull = viewPager.pageTransformer == null;
			viewPager.pageTransformer = transformer;
			viewPager.setChildrenDrawingOrderEnabledCompat(true);
			viewPager.drawingOrder = 2;
			if (wasNull) {
				viewPager.refreshPages();
			}
		}
	}

	public final void shuffle() {
		SliderPagerAdapter adapter = getAdapter();
		if (adapter != null) {
			// Shuffles in place while holding the item list's lock. It does not call
			// notifyDataSetChanged or move the current position.
			synchronized (adapter.items) {
				Collections.shuffle(adapter.items);
			}
		}
	}

	/**
	 * Applies the transformer again with a 1400 ms scroll and prepares the backgrounds of the
	 * current and next pages. Errors during that preparation are ignored, so scheduling still
	 * happens.
	 */
	public final void startAutoSlide() {
		applyTransformer(presetTransformer, 1400, (Interpolator) ThemeUtils.loadAnimation(false, ViewIds.pager_interpolator));

		long duration = this.duration;

		try {
			ImagePage fragment = getCurrentSlider();

			if (fragment != null) {

				fragment.applyBackground();

				ImagePage nextSlider = getAdapter().getItem(getCurrentPosition() + 1);
				if (nextSlider != null) {
					nextSlider.applyBackground();
				}
			}
		} catch (Throwable e) {
		}

		// Any earlier timer and task are cancelled first, so only one schedule drives the slides.
		if (timer != null) {
			timer.cancel();
		}
		if (slideTask != null) {
			slideTask.cancel();
		}

        // Clamps the value again before it becomes the timer period, which must be positive; the
        // 500 floor guarantees that.
        setDur(duration);
		// A daemon timer does not keep the process alive. Its task first runs after 1000 ms and
		// then repeats every duration milliseconds.
		timer = new Timer(true);
		slideTask = new ScheduledTask(this, (byte) 1);
		timer.schedule(slideTask, 1000, this.duration);
		started = true;
		this.autoSlide = true;
	}

}
