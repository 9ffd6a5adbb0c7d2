package libs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes a nine-patch drawable of a theme bitmap that has no compiled chunk (its 1px border already
 * cut off): the chunk it encodes stretches the middle third across and down, and keeps the
 * corners and edges as drawn.
 */
public final class NinePatchEncoder {
    /** Res_png_9patch's colour for a region that is not one solid colour. */
    private static final int NO_COLOR = 1;

    public final Resources resources;
    public final Bitmap bitmap;

    public NinePatchEncoder(Resources resources, Bitmap bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }

    /** Null for a missing or recycled bitmap. */
    public final NinePatchDrawable toDrawable() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return new NinePatchDrawable(resources, bitmap, encode(new int[]{w / 3, w - w / 3}, new int[]{h / 3, h - h / 3}),
                new Rect(), null);
    }

    /**
     * The serialized Res_png_9patch: flag, three counts, two skipped offsets, the padding (none),
     * a skipped offset, then the stretch bounds and one colour per region.
     */
    public static byte[] encode(int[] xDivs, int[] yDivs) {
        int colors = (xDivs.length + 1) * (yDivs.length + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) colors);
        buffer.putInt(0).putInt(0);
        buffer.putInt(0).putInt(0).putInt(0).putInt(0);
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
