package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The encoded image an ImageStreamDecoder reads: a stream that can be marked, so the bounds can
 * be read before the pixels. Each decode starts again at the mark.
 */
public final class StreamImageSource {
    /** Enough for the headers BitmapFactory reads before it knows the size. */
    public static final int MARK_LIMIT = 5 * 1024 * 1024;

    public final InputStream stream;

    public StreamImageSource(InputStream stream) {
        this.stream = stream;
        stream.mark(MARK_LIMIT);
    }

    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
        stream.reset();
        return BitmapFactory.decodeStream(stream, null, options);
    }
}
