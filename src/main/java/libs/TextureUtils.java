package libs;

/**
 * Texture-view helpers of the video player.
 */
public final class TextureUtils {

    /** Lets go of a stopped video's zoom: the view goes back to scale 1, unmoved. */
    public static void releaseTexture(final PinchZoomTextureView view) {
        view.post(() -> {
            view.scaleFactor = 1.0f;
            view.lastScale = 1.0f;
            view.dragging = false;
            view.pinching = false;
            view.matrix.reset();
            view.setTransform(view.matrix);
            view.invalidate();
        });
    }
}
