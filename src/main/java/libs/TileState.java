/*
 * Mutable holder for one tile's bitmap, rectangles, sample size and state flags.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class TileState {

    public Bitmap bitmap;
    public Rect srcRect;
    public Rect destRect;
    public Rect clipRect;
    public int sampleSize;
    public boolean isDirty;
    public boolean isLoaded;

}
