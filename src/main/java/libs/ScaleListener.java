package libs;

/**
 * Told by a GalleryView whenever its zoom changes (the image viewer's slider animator).
 */
public interface ScaleListener {
    void onScaleChanged(GalleryView view, float scale);
}
