package libs;

import android.graphics.Bitmap;

/**
 * An opaque bitmap from three colour planes of width x height samples each (red, green, blue);
 * a missing plane counts as zero.
 */
public final class BitmapBuilder {
    public final byte[][] channels;
    public final int width;
    public final int height;

    public BitmapBuilder(byte[][] channels, int width, int height) {
        this.channels = channels;
        this.width = width;
        this.height = height;
    }

    public Bitmap build() {
        int[] pixels = new int[width * height];
        byte[] red = channels[0];
        byte[] green = channels[1];
        byte[] blue = channels[2];
        for (int i = 0; i < pixels.length; i++) {
            int r = red == null ? 0 : red[i] & 255;
            int g = green == null ? 0 : green[i] & 255;
            int b = blue == null ? 0 : blue[i] & 255;
            pixels[i] = 0xff000000 | r << 16 | g << 8 | b;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
