package libs;

import com.fenbemex.activities.ImageViewerActivity;

/**
 * The image viewer's scale listener, set on every page's GalleryView: zooming into the current
 * page stops the running slide show, so the zoomed image is not paged away.
 */
public final class SliderAnimator implements ScaleListener {
    public final ImageViewerActivity activity;
    public final byte kind;

    public SliderAnimator(ImageViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onScaleChanged(GalleryView view, float scale, float fitScale) {
        if (scale > fitScale * 1.01f && activity.slider != null && activity.slider.autoSlide) {
            activity.stopAutoSlide();
        }
    }
}
