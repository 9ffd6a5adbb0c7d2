package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Decodes an image stream for the image loader (UsbStorageHelper kind 5): it reads the bounds,
 * picks the largest power-of-two sample size that keeps the image at least as large as the asked
 * width and height (no side over 4096 px when none is asked), decodes into a bitmap from the pool
 * when one fits, and turns the result upright from its EXIF orientation.
 */
public final class ImageStreamDecoder {
    /** The config images are decoded in. */
    public static final Bitmap.Config DEFAULTS = Bitmap.Config.ARGB_8888;
    private static final int MAX_SIDE = 4096;

    public final DisplayMetrics displayMetrics;
    public final ImagePool bitmapPool;
    public final ArrayPool arrayPool;

    public ImageStreamDecoder(DisplayMetrics displayMetrics, ImagePool bitmapPool, ArrayPool arrayPool) {
        this.displayMetrics = displayMetrics;
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    /**
     * length is the stream's byte count (unused by the decode itself), orientation the EXIF
     * orientation when known. Returns null when the stream holds no image BitmapFactory knows.
     */
    public BitmapHolder decode(SettingsFlags flags, StreamImageSource source, long length, Integer orientation, int width, int height, Options options, ErrorReporter2 callbacks, Object progress) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        source.decodeBitmap(bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sample;
        decodeOptions.inPreferredConfig = DEFAULTS;
        decodeOptions.inMutable = true;
        decodeOptions.inTempStorage = (byte[]) arrayPool.getArray(64 * 1024);
        // The decoder may round a sampled side either way, so the pooled bitmap is one pixel
        // larger in each direction; the decode gives it the exact size.
        decodeOptions.inBitmap = bitmapPool.obtain(bounds.outWidth / sample + 1, bounds.outHeight / sample + 1, DEFAULTS);
        Bitmap bitmap;
        try {
            try {
                bitmap = source.decodeBitmap(decodeOptions);
            } catch (IllegalArgumentException e) {
                // The pooled bitmap did not fit: decode into a new one.
                bitmapPool.recycle(decodeOptions.inBitmap);
                decodeOptions.inBitmap = null;
                bitmap = source.decodeBitmap(decodeOptions);
            }
        } finally {
            arrayPool.putArray(decodeOptions.inTempStorage);
        }
        if (bitmap == null) {
            if (decodeOptions.inBitmap != null) {
                bitmapPool.recycle(decodeOptions.inBitmap);
            }
            return null;
        }
        if (orientation != null && orientation > 1) {
            bitmap = rotate(bitmap, orientation);
        }
        return new BitmapHolder(new Bitmap[]{bitmap}, bitmapPool);
    }

    /** EXIF orientations 2 to 8: mirrored and/or turned by 90, 180 or 270 degrees. */
    public Bitmap rotate(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2: matrix.setScale(-1, 1); break;
            case 3: matrix.setRotate(180); break;
            case 4: matrix.setRotate(180); matrix.postScale(-1, 1); break;
            case 5: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case 6: matrix.setRotate(90); break;
            case 7: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case 8: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (turned != bitmap) {
            bitmapPool.recycle(bitmap);
        }
        return turned;
    }
}
