package libs;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a bitmap to a stream and closes it: PNG when the bitmap has transparency, otherwise JPEG
 * at quality 90. The options are the ones it was decoded with; none of them changes the format.
 */
public final class BitmapWriter {
    private BitmapWriter() {
    }

    public static boolean write(Bitmap bitmap, OutputStream out, Options options) throws IOException {
        try {
            Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out);
        } finally {
            out.close();
        }
    }
}
