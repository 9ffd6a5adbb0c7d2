package libs;

/**
 * Told by a GalleryView whenever its zoom changes (the image viewer's slider animator).
 */
public interface ScaleListener {
    /** scale maps image pixels to view pixels; fitScale is the scale that fits the whole image. */
    void onScaleChanged(GalleryView view, float scale, float fitScale);
}
