/*
 * Decodes images of many formats (raw camera files, TIFF, AVIF, JXL, WebP, DDS, PSD, Targa, icon
 * files, SVG, compiled XML drawables, embedded media artwork and EXIF thumbnails) into bitmaps
 * sized for display, and draws generated icons and thumbnails. Format decoders obtain a bitmap
 * from the platform, from the image add-on through ReflectionInvoker, or from a format reader,
 * pass it through scaleBitmap, which sizes it with computeScaledSize, and hand it to wrap, which
 * puts it in a BitmapHolder. Bitmaps released through recycleBitmap go to the ImagePool held by
 * the UsbStorageHelper singleton, which also supplies createBitmapFromPool and backs each holder
 * made by wrap. Most decoders close the stream they are given on every path. Static state shared
 * across calls includes scratchMatrix, scaleMatrix and the set of failed TIFF paths.
 */
package libs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaMetadataRetriever;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.providers.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class ImageUtils {

    /**
     * White at alpha 230 out of 255, about 90% opaque.
     */
    public static final int whiteOverlay = ColorMath.withAlpha(Color.WHITE, 230);
    /**
     * Created lazily by computeFitMatrix and reused whenever a caller passes no output matrix, so
     * a matrix returned that way is overwritten by the next such call.
     */
    public static Matrix scratchMatrix;
    /**
     * Scale option given to decodeInternal by the convenience decoders that take no filter of
     * their own.
     */
    public static final Option defaultFilter = DecodeKeys.DEFAULT;
    /**
     * Shared by flattenOnBackground; each use starts with setScale, which replaces whatever the
     * matrix held before.
     */
    public static final Matrix scaleMatrix = new Matrix();
    /**
     * Bilinear filtering and dithering for bitmaps drawn through a scaling matrix.
     */
    public static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Fill drawn behind images by flattenOnBackground, at alpha 25 out of 255.
     */
    public static final int shadowColor = ColorMath.withAlpha(Color.parseColor("#070F12"), 25);
    /** The letters of an extension label drawn as a thumbnail. */
    public static final int labelBackground = ColorMath.withAlpha(-16777216, 100);
    /**
     * TIFF paths whose decode failed; decodeTiff returns null at once for these. The synchronized
     * wrapper keeps concurrent adds and lookups consistent.
     */
    public static final Set<String> failedTiffs = Collections.synchronizedSet(new HashSet<>());
    /**
     * Options object handed to the add-on's JXL, WebP and layered decoders.
     */
    public static final TypedHelper defaultDecodeOptions = new TypedHelper((byte) 23, false);

    /**
     * A recycled bitmap or a 1x1 one, such as createPlaceholder makes, counts as a placeholder.
     */
    public static boolean isPlaceholder(Bitmap bitmap) {
        return bitmap.isRecycled() || bitmap.getWidth() == 1 && bitmap.getHeight() == 1;
    }

    /**
     * Returns null when the image add-on is missing, the device lacks AVIF support, or the add-on
     * throws (logged under "AVIF"). The stream is not closed here; the caller keeps ownership.
     */
    public static Bitmap[] decodeAvif(InputStream is, BitmapFactory.Options options, int sampleSize, boolean fullDecode) {
        try {
            if (Addons.image.checkInstalled(null) && DeviceInfo.supportsAvif()) {
                return new ReflectionInvoker((byte) 0).decodeAvif(is, options, sampleSize, fullDecode);
            }
            return null;
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "AVIF", StringUtils.describe(th));
            return null;
        }
    }

    /**
     * Raw camera files are decoded by the add-on from a file path, so a source without a readable
     * absolute path is first copied to a temp file. The stream is closed on every path, including
     * the early return when the add-on is missing. A zero width or height is replaced by the
     * screen size before decoding.
     */
    public static BitmapHolder decodeRawFile(PeekStream rawStream, String path, int width, int height, Integer num) {
        BitmapHolder holder;
        try {
            // Either dimension being zero drops both to the screen size, e.g. 0 x 600 becomes the
            // screen's 1080 x 1920.
            if (width == 0 || height == 0) {
                Point point = DisplayUtils.getScreenSize();
                width = point.x;
                height = point.y;
            }
            if (!Addons.image.checkInstalled(null)) {
                IoUtils.closeQuietly(rawStream);
                return null;
            }
            File file;
            if (StringUtils.isAbsolutePath(path)) {
                file = new File(path);
            } else {
                file = null;
            }
            // Unless the path names an existing readable file, the decoder reads a temp copy
            // instead.
            if (!ThreadUtils.isFile(file) || (file == null ? true : !file.canRead())) {
                // The temp name is keyed on a hash of the path plus its extension, so repeated
                // requests for the same source reuse one copy; an existing copy is not rewritten
                // even if the source changed.
                file = new File(AppUtils2.getTempDir(), "raw-" + StringUtils.hashString(path) + "." + StringUtils.getExtension(path));
                if (!file.exists()) {
                    // 262144 bytes is a 256 KiB copy buffer.
                    IoUtils3.copyToStream(rawStream, SdFileSystem.openOutputStream(file, false), 262144);
                }
            }
            // The boolean flag is true only when num equals 1; a null num gives false.
            holder = wrap(new ReflectionInvoker((byte) 0).decodeRaw(file.getPath(), width, height, num != null && num.intValue() == 1, false));
        } catch (Throwable th) {
            try {
                AppLogger.errorFormat("ImageUtils", "RAW", StringUtils.describe(th));
            } finally {
                IoUtils.closeQuietly(rawStream);
            }
            return null;
        }
        IoUtils.closeQuietly(rawStream);
        return holder;
    }

    /**
     * Computes the size that makes the image's shorter side fit the surface's longer side, keeping
     * aspect ratio. Example: a 4000 x 3000 image on a 1080 x 1920 surface gives maxSize 1920,
     * minSize 3000, scale 0.64 and 2560 x 1920. When the shorter side already fits, or the surface
     * is 0 x 0, scale stays 1 and the input size comes back unchanged.
     */
    public static Point computeScaledSize(int width, int height, int surfaceWidth, int surfaceHeight) {
        int maxSize = Math.max(surfaceWidth, surfaceHeight);
        double scale = 1.0d;
        if (maxSize > 0) {
            int minSize = Math.min(width, height);
            if (minSize > maxSize) {
                scale = ((double) maxSize) / ((double) minSize);
            }
        }
        if (scale > 1.0d) {
            return new Point();
        }
        // Math.ceil rounds each side up, so a fractional result never shrinks below the target;
        // 333 x 0.5 gives 167.
        return new Point((int) Math.ceil(((double) width) * scale), (int) Math.ceil(((double) height) * scale));
    }

    /**
     * Null data gives null; otherwise the bytes are decoded at sample size 1 with the default
     * filter, sized toward width x height.
     */
    public static BitmapHolder decodeByteArray(int width, int height, byte[] data) {
        SettingsFlags flags = new SettingsFlags();
        if (data == null) {
            return null;
        }
        return decodeInternal(flags, new ByteStream(data), data.length, null, width, height, defaultFilter, 1, null);
    }

    /**
     * Same decode as decodeByteArray, but returns only the bitmap, dropping the holder.
     */
    public static Bitmap decodeBitmap(int width, int height, byte[] data) {
        SettingsFlags flags = new SettingsFlags();
        BitmapHolder holder;
        if (data == null) {
            holder = null;
        } else {
            holder = decodeInternal(flags, new ByteStream(data), data.length, null, width, height, defaultFilter, 1, null);
        }
        if (holder != null) {
            return holder.bitmap;
        }
        return null;
    }

    /**
     * Requests a thumbnail at 1.4 times the screen size, e.g. 1080 x 1920 becomes 1512 x 2688, and
     * routes the result to listener through ResultHandler.
     */
    public static void requestThumbnail(FileEntry7 fileEntry, int requestId, Activity activity, VarargsPredicate listener) {
        Point size = DisplayUtils.getScreenSize();
        size.x = (int) (((float) size.x) * 1.4f);
        size.y = (int) (((float) size.y) * 1.4f);
        ThumbnailSource source = new ThumbnailSource(fileEntry, size);
        ResultHandler handler = new ResultHandler(requestId, activity, listener);
        WorkerLock workerLock = (WorkerLock) UsbStorageHelper.getInstance().listeners;
        // The paused flag is cleared before notifyAll so a worker that wakes and rechecks it sees
        // that it may run.
        workerLock.paused = false;
        // wake up a paused worker before queueing the request
        synchronized (workerLock.lock) {
            workerLock.lock.notifyAll();
        }
        UsbStorageHelper.getInstance().dispatch(source, handler);
    }

    /**
     * Returns the source itself when computeScaledSize yields a zero or an unchanged size, so
     * callers must compare identities before recycling the source themselves. Otherwise a new
     * scaled bitmap is made, and the source goes to the pool only when recycle is true and scaling
     * succeeded. If scaling throws, the untouched source is returned.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean recycle) {
        Bitmap scaled = null;
        if (source == null || source.isRecycled()) {
            return null;
        }
        Point targetSize = computeScaledSize(source.getWidth(), source.getHeight(), width, height);
        // A zero side comes only from the scale > 1 branch of computeScaledSize.
        if (targetSize.x == 0 || targetSize.y == 0) {
            return source;
        }
        if (targetSize.x == source.getWidth() && targetSize.y == source.getHeight()) {
            return source;
        }
        int dstWidth = targetSize.x;
        int dstHeight = targetSize.y;
        try {
            Matrix matrix = new Matrix();
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            // X and Y factors are computed separately from the rounded target, so they can differ
            // slightly; 333 x 222 scaled to 167 x 111 gives about 0.5015 and 0.5.
            if (srcWidth != dstWidth || srcHeight != dstHeight) {
                matrix.setScale(((float) dstWidth) / ((float) srcWidth), ((float) dstHeight) / ((float) srcHeight));
            }
            // Filter false means nearest-neighbour sampling while scaling.
            scaled = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, false);
            if (recycle) {
                recycleBitmap(source);
            }
            return scaled;
        } catch (Throwable th) {
            recycleBitmap(scaled);
            return source;
        }
    }

    /**
     * Bitmaps are returned to the shared ImagePool rather than recycled directly; null is ignored
     * and any error is swallowed.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        try {
            UsbStorageHelper helper = UsbStorageHelper.getInstance();
            if (bitmap != null) {
                ((ImagePool) helper.socket).recycle(bitmap);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Empties the bitmap pool and the byte array pool; a failure is only logged.
     */
    public static void clearCache() {
        UsbStorageHelper helper = UsbStorageHelper.getInstance();
        try {
            ((ImagePool) helper.socket).clear();
            ((ArrayPool) helper.cache).clear();
        } catch (Throwable th) {
            Logger3.verbose("ImageDecoder", StringUtils.describeShort(th));
        }
    }

    /**
     * A BitmapDrawable's own bitmap is scaled without being recycled because the drawable still
     * holds it. Other drawables are drawn at their intrinsic size into a new bitmap, which is then
     * scaled and released if a smaller copy replaced it. With no intrinsic size the result is
     * null; on an error whatever was drawn so far is returned.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap result = null;
        if (drawable == null) {
            return null;
        }
        try {
            if (drawable instanceof BitmapDrawable) {
                return scaleBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, false);
            }
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return scaleBitmap(result, width, height, true);
            }
            return null;
        } catch (Throwable th) {
            Logger3.info("ImageUtils", StringUtils.describe(th));
            return result;
        }
    }

    /**
     * From KitKat the allocation size is used, which can exceed the visible pixels when a bitmap
     * was reused from a pool; otherwise rowBytes x height, e.g. 100 x 50 in ARGB_8888 gives 400 x
     * 50 = 20000 bytes.
     */
    public static int byteSize(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        if (DeviceInfo.isKitKatOrLater()) {
            try {
                return bitmap.getAllocationByteCount();
            } catch (Throwable th) {
            }
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Wraps the add-on's single result in a one-element array, which can hold null; null overall
     * when the add-on is missing or throws. The stream is left open.
     */
    public static Bitmap[] decodeJxl(InputStream is, BitmapFactory.Options options, Object sampleSize) {
        try {
            if (Addons.image.checkInstalled(null)) {
                return new Bitmap[]{new ReflectionInvoker((byte) 0).decodeJxl(is, options, sampleSize, defaultDecodeOptions)};
            }
            return null;
        } catch (Throwable e) {
            AppLogger.errorFormat("ImageUtils", "JXL", StringUtils.describe(e));
            return null;
        }
    }

    /**
     * Returns null for a null or recycled bitmap; otherwise a holder of one bitmap tied to the
     * shared pool.
     */
    public static BitmapHolder wrap(Bitmap bitmap) {
        UsbStorageHelper helper = UsbStorageHelper.getInstance();
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap[] bitmaps = {bitmap};
            ImagePool pool = (ImagePool) helper.socket;
            if (bitmaps[0] == null) {
                return null;
            }
            return new BitmapHolder(bitmaps, pool);
        }
        return null;
    }

    /**
     * Builds a matrix that scales width x height uniformly into a tx x tt box whose top-left is
     * viewWidth, viewHeight, centring the other axis. scaleType 1 picks the larger scale (fill and
     * crop), any other value the smaller (fit inside). Example with a 200 x 100 image in a 100 x
     * 100 box: type 0 compares 100*100 > 200*100, false, so scale = 100/200 = 0.5 and tty = (100 -
     * 50)/2 = 25. Type 1 compares 200*100 > 100*100, true, so scale = 100/100 = 1 and ttx = (100 -
     * 200)/2 = -50.
     */
    public static Matrix computeFitMatrix(Matrix outputMatrix, int width, int height, float viewWidth, float viewHeight, float tx, float tt, int scaleType) {
        Matrix matrix;
        if (outputMatrix == null) {
            matrix = scratchMatrix;
            if (matrix == null) {
                matrix = new Matrix(DeviceInfo.useIdentityMatrix() ? Matrix.IDENTITY_MATRIX : null);
                scratchMatrix = matrix;
            }
        } else {
            matrix = outputMatrix;
        }
        // Reset is needed because the matrix is either the shared scratch matrix or the caller's,
        // both of which may hold earlier transforms.
        matrix.reset();
        float scale;
        float tty;
        float ttx = 0.0f;
        if (scaleType == 1 ? width * tt > ((float) height) * tx : ((float) height) * tx > ((float) width) * tt) {
            scale = tt / ((float) height);
            ttx = (tx - (((float) width) * scale)) * 0.5f;
            tty = 0.0f;
        } else {
            scale = tx / ((float) width);
            tty = (tt - (((float) height) * scale)) * 0.5f;
        }
        matrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds positive offsets to whole pixels, e.g. 24.6
        // becomes 25.
        matrix.postTranslate(((float) ((int) (ttx + 0.5f))) + viewWidth, ((float) ((int) (tty + 0.5f))) + viewHeight);
        return matrix;
    }

    /**
     * The rect's left and top become the offsets and its width and height the box size.
     */
    public static Matrix computeFitMatrixForRect(Matrix outputMatrix, int width, int height, Rect rect, int scaleType) {
        return computeFitMatrix(outputMatrix, width, height, (float) rect.left, (float) rect.top, (float) rect.width(), (float) rect.height(), scaleType);
    }

    /**
     * When cropSquare returns the same bitmap instance the original holder is kept; otherwise the
     * crop gets a new holder, and the old holder's bitmap has already been handed to recycleBitmap
     * by cropSquare.
     */
    public static BitmapHolder cropSquareResult(BitmapHolder result) {
        if (result == null) {
            return null;
        }
        Bitmap bitmap = result.bitmap;
        Bitmap cropped = cropSquare(bitmap, false);
        if (bitmap.equals(cropped)) {
            return result;
        }
        return wrap(cropped);
    }

    /**
     * Unlike drawableToBitmap, nothing is scaled: a BitmapDrawable's bitmap comes back as is,
     * still shared with the drawable, and a drawable with no intrinsic size is drawn at width x
     * height when both are positive. Null when neither size is usable.
     */
    public static Bitmap drawableToBitmapOrEmpty(Drawable drawable, int width, int height) {
        Bitmap result = null;
        if (drawable == null) {
            return null;
        }
        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return result;
            }
            if (width > 0 && height > 0) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            return result;
        } catch (Throwable th) {
            Logger3.info("ImageUtils", StringUtils.describe(th));
            return result;
        }
    }

    /**
     * Parses an SVG and records it as a Picture laid out at width x height; null on any failure,
     * which is logged. The stream is closed on every path.
     */
    public static Picture loadSvgPicture(InputStream is, int width, int height) {
        Picture picture;
        try {
            Wrapper3 svg = Wrapper3.parseSvg(is);
            RenderOptions config = RenderOptions.create();
            svg.setWidth(width);
            svg.setHeight(height);
            picture = svg.createPicture(config);
        } catch (Throwable th) {
            try {
                AppLogger.errorFormat("ImageUtils", "SVG", StringUtils.describeShort(th));
            } finally {
                IoUtils.closeQuietly(is);
            }
            return null;
        }
        IoUtils.closeQuietly(is);
        return picture;
    }

    /**
     * Draws the source over a shadowColor fill into a pooled ARGB_8888 bitmap of the same size.
     * Width and height are the source's own, so the scale is 1:1 and the translate adds nothing.
     * The source goes to the pool in the finally block even when drawing fails, and the failure
     * then reaches the caller. A recycled source yields null through wrap.
     */
    public static BitmapHolder flattenOnBackground(Bitmap source) {
        if (source.isRecycled()) {
            return wrap(source);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result;
        try {
            result = createBitmapFromPool(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(shadowColor);
            Matrix matrix = scaleMatrix;
            matrix.setScale(((float) width) / ((float) source.getWidth()), ((float) height) / ((float) source.getHeight()));
            matrix.postTranslate(0 / 2.0f, 0 / 2.0f);
            canvas.drawBitmap(source, matrix, bitmapPaint);
        } finally {
            recycleBitmap(source);
        }
        return wrap(result);
    }

    /**
     * Returns a new bitmap whose pixels are kept only inside a rounded rectangle or, when
     * ThemeUtils.thumbRadius is not positive, a circle; the source is not recycled. The corner
     * radius is thumbRadius times the width, so 0.1 on a 200-pixel-wide bitmap gives 20-pixel
     * corners. The circle's diameter equals the width, centred vertically.
     */
    public static Bitmap makeRounded(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        // Starts fully transparent so everything outside the mask stays clear.
        c.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(-12434878);
        // With SRC_IN only the mask's alpha matters, so alpha 255 keeps the source fully opaque
        // inside the shape.
        paint.setAlpha(255);
        if (ThemeUtils.thumbRadius > 0.0f) {
            RectF rect = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
            float maxRadius = ThemeUtils.thumbRadius;
            float radius = rect.width() * maxRadius;
            c.drawRoundRect(rect, radius, radius, paint);
        } else {
            float half = ((float) bitmap.getWidth()) / 2.0f;
            c.drawCircle(half, ((float) bitmap.getHeight()) / 2.0f, half, paint);
        }
        // SRC_IN keeps the source's pixels only where the mask was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        c.drawBitmap(bitmap, bounds, bounds, paint);
        return result;
    }

    /**
     * Repaints every pixel with color while keeping each pixel's alpha, giving a flat silhouette.
     * Once drawing has been attempted the source is released, whether or not it succeeded; a draw
     * failure then returns null, while an earlier failure returns the untouched source.
     */
    public static Bitmap applyColorFilter(Bitmap bitmap, int color) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap createBitmap = null;
        Throwable drawError = null;
        try {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            paint.setFilterBitmap(true);
            try {
                // createBitmapWithRetry can return null after repeated out-of-memory errors.
                createBitmap = createBitmapWithRetry(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(createBitmap);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            } catch (Throwable th) {
                drawError = th;
            }
            recycleBitmap(bitmap);
            if (drawError == null) {
                return createBitmap;
            }
        } catch (Throwable th) {
            Logger3.info("ImageUtils", StringUtils.describe(th));
            return bitmap;
        }
        // drawing failed after the source was released
        Logger3.info("ImageUtils", StringUtils.describe(drawError));
        return null;
    }

    /**
     * Draws the foreground icon layer over the background layer, both rasterized at the icon size,
     * and returns the background bitmap holding the combined image.
     */
    public static Bitmap createMixIcon() {
        Drawable drawable = AppUtils4.appContext.getResources().getDrawable(IconRes.icon_mix_background);
        Drawable drawable2 = AppUtils4.appContext.getResources().getDrawable(IconRes.icon_mix_foreground);
        int size = DisplayUtils.iconSize;
        Bitmap bitmap = drawableToBitmap(drawable, size, size);
        Bitmap bitmap2 = drawableToBitmap(drawable2, size, size);
        try {
            new Canvas(bitmap).drawBitmap(bitmap2, 0.0f, 0.0f, new Paint(Paint.ANTI_ALIAS_FLAG));
            ViewUtils.prepareBitmap(bitmap, false);
            return bitmap;
        } catch (Throwable th) {
            if (bitmap != null) {
                recycleBitmap(bitmap2);
            }
            return bitmap;
        }
    }

    /**
     * Reads the whole DDS payload into memory, decodes its pixels with IntentHelper, and scales
     * the result, recycling the unscaled bitmap if replaced. The buffer size comes from
     * available(), so the stream must report its full remaining length. holderType 0 selects
     * ARGB_8888 and any other value RGB_565.
     */
    public static Bitmap decodeDds(PeekStream ddsStream, int width, int height, int holderType) {
        Bitmap bitmap;
        try {
            byte[] ddsData = new byte[ddsStream.available()];
            IoUtils3.readChunk(ddsStream, ddsData);
            IoUtils.closeQuietly(ddsStream);
            bitmap = scaleBitmap(Bitmap.createBitmap(IntentHelper.decodePixels(ddsData), IntentHelper.getWidth(ddsData), IntentHelper.getHeight(ddsData),
                    holderType == 0 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565), width, height, true);
        } catch (Throwable th) {
            try {
                AppLogger.errorFormat("ImageUtils", "DDS", StringUtils.describe(th));
            } finally {
                IoUtils.closeQuietly(ddsStream);
            }
            return null;
        }
        IoUtils.closeQuietly(ddsStream);
        return bitmap;
    }

    /**
     * Decodes with no target size, since 0 x 0 makes decodeInternal skip scaling; a missing file
     * or any other failure gives null. decodeInternal closes the FileInputStream.
     */
    public static BitmapHolder decodeFile(SettingsFlags flags, File file, Option filter, int sampleSize) {
        try {
            return decodeInternal(flags, new FileInputStream(file), file.length(), null, 0, 0, filter, sampleSize, null);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Draws a compiled XML drawable (a vector or shape taken from an app package) at width x
     * height; null when it cannot be parsed.
     */
    public static Bitmap decodeVector(PeekStream xmlStream, int width, int height) {
        try {
            return drawableToBitmap(loadXmlDrawable(AppUtils4.appContext, xmlStream), width, height);
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "VECTOR", StringUtils.describeShort(th));
            return null;
        } finally {
            IoUtils.closeQuietly(xmlStream);
        }
    }

    /**
     * A drawable from compiled XML, read by the platform's own compiled-XML parser as for a
     * drawable of an installed package.
     */
    public static Drawable loadXmlDrawable(android.content.Context context, InputStream xmlStream) throws Exception {
        // Reads the whole stream first because XmlBlock takes the compiled XML as one byte array.
        byte[] data = IoUtils.readAllBytes(xmlStream);
        // XmlBlock is not public API, so its byte-array constructor and newParser are reached
        // through reflection and made accessible; any reflective failure propagates to the caller.
        Class<?> blockClass = Class.forName("android.content.res.XmlBlock");
        java.lang.reflect.Constructor<?> constructor = blockClass.getDeclaredConstructor(byte[].class);
        constructor.setAccessible(true);
        Object block = constructor.newInstance((Object) data);
        java.lang.reflect.Method newParser = blockClass.getDeclaredMethod("newParser");
        newParser.setAccessible(true);
        org.xmlpull.v1.XmlPullParser parser = (org.xmlpull.v1.XmlPullParser) newParser.invoke(block);
        // The parser walks the compiled binary XML, and createFromXml inflates it with the app's
        // resources for any references it contains.
        return Drawable.createFromXml(context.getResources(), parser);
    }

    /**
     * Reads every image in an icon file, keeps the widest, and hands the others to the pool. On
     * equal widths the earlier one wins: widths 16, 32, 32, 48 keep the 48, and 32, 32 keep the
     * first. The winner is scaled and recycled if replaced; the stream is closed on every path.
     */
    public static Bitmap decodeIcon(PeekStream iconStream, int width, int height) {
        if (iconStream == null) {
            IoUtils.closeQuietly(iconStream);
            return null;
        }
        Bitmap bestBitmap = null;
        try {
            ArrayList list = IconFileReader.readIcons(iconStream);
            int count = list.size();
            for (int index = 0; index < count; index++) {
                Bitmap candidate = (Bitmap) list.get(index);
                if (candidate != null) {
                    if (bestBitmap == null) {
                        bestBitmap = candidate;
                    } else if (bestBitmap.getWidth() >= candidate.getWidth()) {
                        recycleBitmap(candidate);
                    } else {
                        recycleBitmap(bestBitmap);
                        bestBitmap = candidate;
                    }
                }
            }
            if (bestBitmap == null) {
                return null;
            }
            return scaleBitmap(bestBitmap, width, height, true);
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "ICON", StringUtils.describe(th));
            return null;
        } finally {
            IoUtils.closeQuietly(iconStream);
        }
    }

    /**
     * TIFFs are decoded by the add-on from a file, so the stream is copied once to a temp file
     * named from filePath and reused afterwards. A path that failed before returns null without
     * any work. The input stream is not closed here.
     */
    public static Bitmap[] decodeTiff(InputStream is, String filePath, BitmapFactory.Options options, int sampleSize, boolean fullDecode) {
        File tempFile;
        if (failedTiffs.contains(filePath)) {
            return null;
        }
        try {
            if (!Addons.image.checkInstalled(null)) {
                return null;
            }
            tempFile = new File(AppUtils2.getTempDir(), "temp-tiff-" + filePath);
            if (!tempFile.exists()) {
                BufferingOutputStream outputStream = null;
                try {
                    outputStream = SdFileSystem.openOutputStream(tempFile, false);
                    IoUtils3.copyStream(is, outputStream, 0L, 0L, SdFileSystem.bufferSize, null, false);
                } finally {
                    IoUtils.closeQuietly(outputStream);
                }
            }
            Bitmap[] result = new ReflectionInvoker((byte) 0).decodeTiff(tempFile.getPath(), options, sampleSize, fullDecode);
            // A bounds-only decode legitimately returns no bitmap, so only full decodes that
            // produce nothing mark the path as failed.
            if (!options.inJustDecodeBounds && (result == null || result[0] == null)) {
                failedTiffs.add(filePath);
            }
            return result;
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "TIFF", StringUtils.describe(th));
            failedTiffs.add(filePath);
            return null;
        }
    }

    /**
     * Icon exists from Marshmallow, so earlier versions get null. A null bitmap or a failure
     * building the bitmap icon falls back to the mix resource icon.
     */
    public static Object createIcon(Bitmap bitmap) {
        try {
            if (bitmap != null && DeviceInfo.isMarshmallowOrLater()) {
                return Icon.createWithBitmap(bitmap);
            }
        } catch (Throwable e) {
            AppLogger.errorFormat("ImageUtils", "CWB1", StringUtils.describe(e));
        }
        try {
            if (DeviceInfo.isMarshmallowOrLater()) {
                return Icon.createWithResource(AppUtils4.appContext, IconResources.icon_mix);
            }
        } catch (Throwable e2) {
            AppLogger.errorFormat("ImageUtils", "CWB2", StringUtils.describe(e2));
        }
        return null;
    }

    /**
     * Cuts the largest centred square. Example: 300 x 200 gives x offset (300 - 200)/2 = 50 and a
     * 200 x 200 square; 200 x 300 with top false gives y offset 50, with top true y 0. The
     * original goes to the pool only when a different instance comes back. On failure the result
     * is null and the original is left intact.
     */
    public static Bitmap cropSquare(Bitmap bitmap, boolean top) {
        Bitmap bitmap2 = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap2;
        }
        try {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                bitmap2 = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
            } else {
                bitmap2 = Bitmap.createBitmap(bitmap, 0, top ? 0 : (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
            }
            if (!bitmap2.equals(bitmap)) {
                recycleBitmap(bitmap);
            }
            return bitmap2;
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "CROPPED", StringUtils.describe(th));
            return bitmap2;
        }
    }

    /**
     * Takes one of two routes. With the add-on installed and a local entry, the add-on decodes
     * from the file, or from a hash-named temp copy when the file is unreadable. Otherwise the
     * EXIF orientation is read first; local entries with a media URI then try the system
     * thumbnail, and everything else falls back to the thumbnail embedded in the EXIF data,
     * reopening local files from offset 0. Both bitmaps are rotated to match the orientation.
     */
    public static BitmapHolder loadImage(PeekStream imageStream, FileEntry7 fileEntry, int width, int height) {
        InputStream stream = imageStream;
        try {
            if (Addons.image.checkInstalled(null) && fileEntry.isLocal) {
                File f = new File(fileEntry.path);
                if (!f.exists() || !f.canRead()) {
                    f = new File(AppUtils2.getTempDir(), "raw-" + StringUtils.hashString(fileEntry.path) + "." + fileEntry.extension);
                    if (!f.exists()) {
                        IoUtils3.copyToStream(imageStream, SdFileSystem.openOutputStream(f, false), 262144);
                    }
                }
                IoUtils.closeQuietly(imageStream);
                // The add-on result is scaled down to width x height, with the unscaled copy
                // recycled if replaced.
                Bitmap result = new ReflectionInvoker((byte) 0).decodeRaw(f.getPath(), width, height, true, true);
                BitmapHolder bitmapHolder = wrap(result != null ? scaleBitmap(result, width, height, true) : result);
                IoUtils.closeQuietly(imageStream);
                return bitmapHolder;
            }
            Integer orientation = null;
            // 180 is kept only for EXIF orientations 3 and 4; the switches below reassign every
            // other value.
            int degrees = 180;
            if (fileEntry.isLocal) {
                try {
                    // Reading the orientation consumes the local stream, so it is closed and the
                    // EXIF thumbnail is read from a freshly opened one.
                    int exifOrientation = UsbStorageHelper.getInstance().readExifOrientation(imageStream);
                    if (exifOrientation >= 0) {
                        orientation = exifOrientation;
                    }
                } catch (Throwable th) {
                }
                IoUtils.closeQuietly(imageStream);
                stream = null;
                if (fileEntry.hasMediaUri && DeviceInfo.supportsSystemThumbnails()) {
                    Bitmap thumbnail = FileUrlCheck.loadSystemThumbnail(fileEntry, width, height);
                    if (thumbnail != null) {
                        Bitmap bitmap = scaleBitmap(thumbnail, width, height, true);
                        if (orientation != null) {
                            try {
                                if (orientation.intValue() > 0) {
                                    int typeId = orientation;
                                    // EXIF orientations 5 and 6 rotate by 90, 7 and 8 by 270, 3
                                    // and 4 keep 180, and other positive values use 0, which
                                    // rotateBitmap ignores.
                                    switch (typeId) {
                                        case 3:
                                        case 4:
                                            break;
                                        case 5:
                                        case 6:
                                            degrees = 90;
                                            break;
                                        case 7:
                                        case 8:
                                            degrees = 270;
                                            break;
                                        default:
                                            degrees = 0;
                                            break;
                                    }
                                    bitmap = rotateBitmap(bitmap, degrees);
                                }
                            } catch (Throwable th) {
                            }
                        }
                        return wrap(bitmap);
                    }
                }
                // Clearing imageStream makes the code below reopen the file; for non-local entries
                // the original stream is used and no orientation was read.
                imageStream = null;
            }
            if (imageStream == null) {
                stream = fileEntry.openStream(0L);
            }
            // getThumbnailBitmap returns the small preview embedded in the EXIF data, or null when
            // there is none.
            Bitmap result3 = new android.media.ExifInterface(stream).getThumbnailBitmap();
            if (result3 == null) {
                IoUtils.closeQuietly(stream);
                return null;
            }
            Bitmap bitmap2 = scaleBitmap(result3, width, height, true);
            // Same orientation-to-degrees mapping as for the system thumbnail above.
            if (orientation != null && orientation.intValue() > 0) {
                int typeId = orientation;
                switch (typeId) {
                    case 3:
                    case 4:
                        break;
                    case 5:
                    case 6:
                        degrees = 90;
                        break;
                    case 7:
                    case 8:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
                bitmap2 = rotateBitmap(bitmap2, degrees);
            }
            BitmapHolder bitmapHolder = wrap(bitmap2);
            IoUtils.closeQuietly(stream);
            return bitmapHolder;
        } catch (Throwable e2) {
            try {
                AppLogger.errorFormat("ImageUtils", "RAW", StringUtils.describe(e2));
            } finally {
                IoUtils.closeQuietly(stream);
            }
            return null;
        }
    }

    /**
     * Takes the merged image of a PSD from ViewInfoStore and scales it, recycling the full-size
     * copy if replaced; null on failure, which is logged. The stream is closed on every path.
     */
    public static Bitmap decodePsd(PeekStream psdStream, int width, int height) {
        try {
            Bitmap mergedBitmap = new ViewInfoStore(psdStream).getBitmap();
            if (mergedBitmap == null) {
                return null;
            }
            return scaleBitmap(mergedBitmap, width, height, true);
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "PSD", StringUtils.describe(th));
        } finally {
            IoUtils.closeQuietly(psdStream);
        }
        return null;
    }

    /**
     * Reads the whole stream, decodes it with IntentHelper.decodeTarga and scales the result; null
     * on failure. The stream is closed on every path.
     */
    public static Bitmap decodeTarga(PeekStream targaStream, int width, int height) {
        try {
            Bitmap targaBitmap = IntentHelper.decodeTarga(ThreadUtils.readAll(targaStream, 65536));
            if (targaBitmap == null) {
                return null;
            }
            return scaleBitmap(targaBitmap, width, height, true);
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "TARGA", StringUtils.describe(th));
        } finally {
            IoUtils.closeQuietly(targaStream);
        }
        return null;
    }

    /**
     * Central decode path behind most callers here. The stream is wrapped in CountingInputStream2
     * unless it already is one, and the parameters fix the sample size, turn hardware bitmaps off
     * and choose a scale option. UsbStorageHelper.decodeStream does the decoding. After the call
     * the stream is closed whether it succeeded or threw; a null stream returns null at once.
     */
    public static BitmapHolder decodeInternal(SettingsFlags flags, InputStream is, long length, Integer orientation, int width, int height, Option filter, int sampleSize, ProgressForwarder progressForwarder) {
        if (is == null) {
            return null;
        }
        InputStream source = null;
        BitmapHolder holder;
        try {
            if (!(is instanceof CountingInputStream2)) {
                is = new CountingInputStream2(is);
            }
            source = is;
            Options params = new Options();
            params.put(DecodeKeys.decodeMode, sampleSize);
            params.put(DecodeKeys.preferHardware, Boolean.FALSE);
            Option filter2 = filter;
            // One non-positive side clears both, e.g. 500 x 0 becomes 0 x 0, which means no target
            // size and the NONE scale option.
            if (width <= 0 || height <= 0) {
                width = 0;
                height = 0;
            }
            params.put(DecodeKeys.scaleOption, width == 0 ? DecodeKeys.NONE : filter2);
            holder = UsbStorageHelper.getInstance().decodeStream(flags, source, length, orientation, width, height, params, progressForwarder);
        } catch (Throwable th) {
            try {
                AppLogger.errorFormat("ImageUtils", "DECODE", StringUtils.describeShort(th));
            } finally {
                IoUtils.closeQuietly(source);
            }
            return null;
        }
        IoUtils.closeQuietly(source);
        return holder;
    }

    /**
     * decodeInternal with the default filter and no known orientation.
     */
    public static BitmapHolder decodeStream(SettingsFlags flags, InputStream is, long length, int width, int height, int sampleSize) {
        return decodeInternal(flags, is, length, null, width, height, defaultFilter, sampleSize, null);
    }

    /**
     * Decodes WebP either through decodeInternal or through the add-on, then closes the stream on
     * every path. When the platform reports WebP support, WebpHeaders.isWebp decides: true sends
     * the stream to the add-on and false to decodeInternal; if the check throws, usePlugin stays
     * false.
     */
    public static BitmapHolder decodeWebp(PeekStream webpStream, long length, int width, int height, int sampleSize, Option filter) {
        InputStream webpStream2 = webpStream;
        BitmapHolder holder;
        try {
            boolean hasSystemWebp = DeviceInfo.hasSystemWebp();
            // without system support every WebP goes through the plugin
            boolean usePlugin = !hasSystemWebp;
            if (hasSystemWebp) {
                try {
                    if (!webpStream.markSupported()) {
                        // A stream without mark support is wrapped in a 16 KiB BufferedInput, and
                        // later steps read from this wrapper.
                        webpStream2 = new BufferedInput(webpStream, 16384);
                    } else {
                        webpStream2 = webpStream;
                    }
                    usePlugin = WebpHeaders.isWebp(webpStream2);
                } catch (Throwable th) {
                }
            }
            if (!usePlugin) {
                holder = decodeInternal(new SettingsFlags(), webpStream2, length, null, width, height, filter, sampleSize, null);
            } else {
                BaseAddon base = new ReflectionInvoker((byte) 0);
                Bitmap bitmap = null;
                try {
                    Class<?>[] parameterTypes = new Class[4];
                    parameterTypes[0] = InputStream.class;
                    parameterTypes[1] = int.class;
                    parameterTypes[2] = int.class;
                    parameterTypes[3] = Object.class;
                    // The add-on method is looked up by name, so these four parameter types must
                    // match its declaration; any failure is swallowed and leaves bitmap null.
                    bitmap = (Bitmap) base.invokeMethod("decodeWebp", parameterTypes, new Object[]{webpStream2, width, height, defaultDecodeOptions});
                } catch (Throwable th) {
                }
                if (bitmap == null) {
                    IoUtils.closeQuietly(webpStream2);
                    return null;
                }
                // The add-on's bitmap is scaled to the request and the full-size copy recycled if
                // replaced.
                holder = wrap(scaleBitmap(bitmap, width, height, true));
            }
        } catch (Throwable th2) {
            try {
                AppLogger.errorFormat("ImageUtils", "WEBP", StringUtils.describe(th2));
            } finally {
                IoUtils.closeQuietly(webpStream2);
            }
            return null;
        }
        IoUtils.closeQuietly(webpStream2);
        return holder;
    }

    /**
     * Gets embedded artwork for a media entry and decodes it at width x height. With the tagger
     * add-on, ArtHelper reads the artwork; otherwise, for local entries or from Oreo on,
     * MediaMetadataRetriever reads it from a descriptor opened through FileProvider. Every
     * failure, and every missing picture, returns null.
     */
    public static BitmapHolder loadFallbackImage(Object file, FileEntry7 fileEntry, int width, int height) {
        try {
            if (Addons.tagger.checkInstalled(null)) {
                ArtHelper helper = new ArtHelper(null);
                if (!helper.isAvailable()) {
                    return null;
                }
                // When no file object is given on a mid-tier device and the path is a media file,
                // ArtHelper resolves the entry itself; otherwise file is passed through as is.
                byte[] data = helper.readArtwork(file == null && DeviceInfo.isMidTier() && ItemUtils.isMediaFile(fileEntry.path) ? helper.resolve(fileEntry) : file);
                if (data != null) {
                    return decodeInternal(new SettingsFlags(), new ByteStream(data), data.length, null, width, height, defaultFilter, 1, null);
                }
                return null;
            }
            // Below Oreo only local entries reach the retriever.
            if (!DeviceInfo.isOreoOrLater() && !fileEntry.isLocal) {
                return null;
            }
        } catch (Throwable th) {
            return null;
        }
        ParcelFileDescriptor pfd = null;
        MediaMetadataRetriever retriever = null;
        try {
            try {
                retriever = new MediaMetadataRetriever();
                CancellationSignal signal = new CancellationSignal();
                pfd = FileProvider.openDescriptor(fileEntry, "r", null, signal);
                // cancel the descriptor if reading stalls
                AppUtils4.newMainHandler().postDelayed(new ActionRunnable2(signal, (byte) 10), 10000L);
                // Offset 0 and the entry's size tell the retriever to read the whole file through
                // the descriptor.
                retriever.setDataSource(pfd.getFileDescriptor(), 0L, fileEntry.size);
                byte[] data2 = retriever.getEmbeddedPicture();
                IoUtils.closeQuietly(pfd);
                if (data2 == null) {
                    IoUtils.closeQuietly(pfd);
                    IoUtils.closeQuietly(retriever);
                    return null;
                }
                BitmapHolder bitmapHolder = decodeInternal(new SettingsFlags(), new ByteStream(data2), data2.length, null, width, height, defaultFilter, 1, null);
                IoUtils.closeQuietly(pfd);
                IoUtils.closeQuietly(retriever);
                return bitmapHolder;
            } catch (Throwable th) {
                IoUtils.closeQuietly(pfd);
                IoUtils.closeQuietly(retriever);
                // Rethrown after cleanup so the outer catch turns any failure into null.
                throw th;
            }
        } catch (Throwable th2) {
            return null;
        }
    }

    /**
     * Remote entries with a thumbnail URL first try the file system's thumbnail stream, decoded
     * with unknown length -1 and sample size 1, or 0 when secure. Local entries, entries without a
     * URL and thumbnail fetches that throw go to loadFallbackImage. A decode that returns null
     * without throwing is returned as is, skipping the fallback.
     */
    public static BitmapHolder loadImageForEntry(FileEntry7 fileEntry, int width, int height, boolean secure) {
        if (fileEntry == null) {
            return null;
        }
        boolean skipThumbnail;
        try {
            skipThumbnail = fileEntry.isLocal || StringUtils.isEmpty(fileEntry.thumbnailUrl);
        } catch (Throwable th) {
            skipThumbnail = true;
        }
        if (!skipThumbnail) {
            InputStream thumbInputStream = null;
            try {
                thumbInputStream = fileEntry.getFileSystem().openThumbnail(width, height, fileEntry.thumbnailUrl);
                BitmapHolder holder = decodeInternal(new SettingsFlags(), thumbInputStream, -1L, null, width, height, defaultFilter, !secure ? 1 : 0, null);
                IoUtils.closeQuietly(thumbInputStream);
                return holder;
            } catch (Throwable th) {
                IoUtils.closeQuietly(thumbInputStream);
            }
        }
        return loadFallbackImage(null, fileEntry, width, height);
    }

    /**
     * Decodes a layered image through the add-on, scales it and wraps it; failures are logged
     * under "PSD" and give null. The stream is closed on every path.
     */
    public static BitmapHolder decodeLayeredImage(PeekStream layeredStream, int width, int height) {
        try {
            Bitmap layeredBitmap = new ReflectionInvoker((byte) 0).decodeLayered(layeredStream, width, height, defaultDecodeOptions);
            if (layeredBitmap == null) {
                return null;
            }
            Bitmap bitmap = scaleBitmap(layeredBitmap, width, height, true);
            return wrap(bitmap);
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "PSD", StringUtils.describe(th));
            return null;
        } finally {
            IoUtils.closeQuietly(layeredStream);
        }
    }

    /**
     * Renders the SVG into a square pooled bitmap whose side is the smaller requested side, but at
     * least the icon size. With an icon size of 96, a 64 x 48 request gives 96 and 300 x 200 gives
     * 200. A picture that fails to load makes drawing throw, which returns null.
     */
    public static Bitmap loadSvg(InputStream svgStream, int width, int height) {
        try {
            int finalSize = Math.max(Math.min(width, height), DisplayUtils.iconSize);
            Bitmap bitmap = createBitmapFromPool(finalSize, finalSize, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPicture(loadSvgPicture(svgStream, finalSize, finalSize));
            return bitmap;
        } catch (Throwable th) {
            AppLogger.errorFormat("ImageUtils", "SVG", StringUtils.describeShort(th));
            return null;
        } finally {
            IoUtils.closeQuietly(svgStream);
        }
    }

    /**
     * The 1x1 RGB_565 bitmap is what isPlaceholder recognises.
     */
    public static Bitmap createPlaceholder() {
        return createBitmapWithRetry(1, 1, Bitmap.Config.RGB_565);
    }

    /**
     * Reads the EXIF orientation and rewinds the stream after each attempt so the caller can still
     * decode from the start; the stream must support mark. A -1 from UsbStorageHelper, or a throw
     * there, falls back to ExifInterface, which gives 0 when the tag is missing or not a number.
     * If that also throws, -1 is returned.
     */
    public static int getExifOrientation(InputStream is, long length) {
        int orientation;
        // The mark limit is the stream length capped at 5 MiB, e.g. 1000 for a 1000-byte stream,
        // and 5 MiB when the length is unknown or zero.
        int mark = (int) (length > 0L ? Math.min(5242880L, length) : 5242880L);
        try {
            is.mark(mark);
            orientation = UsbStorageHelper.getInstance().readExifOrientation(is);
        } catch (Throwable th) {
            orientation = -1;
        }
        if (is != null) {
            try {
                is.reset();
            } catch (IOException e) {
            }
        }
        if (orientation == -1) {
            try {
                is.mark(mark);
                android.media.ExifInterface parser = new android.media.ExifInterface(is);
                String entry = parser.getAttribute("Orientation");
                if (entry != null) {
                    try {
                        orientation = Integer.parseInt(entry.trim());
                    } catch (NumberFormatException e) {
                        orientation = 0;
                    }
                } else {
                    orientation = 0;
                }
            } catch (Throwable th2) {
                if (is == null) {
                    return orientation;
                }
            }
            try {
                is.reset();
            } catch (IOException e2) {
            }
        }
        return orientation;
    }

    /**
     * Zero or negative degrees return the same bitmap untouched. Otherwise a filtered rotated copy
     * is made, e.g. 90 turns 400 x 300 into 300 x 400, and the input goes to the pool in the
     * finally block even if rotation throws.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (rotation <= 0) {
            return bitmap;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } finally {
            recycleBitmap(bitmap);
        }
    }

    /**
     * Returns 1 when the file exceeds the tier threshold (100, 50 or 20 KiB for high, mid and
     * other devices) and downsampling is enabled, otherwise 0. A 60 KiB file on a mid-tier device
     * gives 61440 > 51200, so 1. Nine-patch ".9.png" names always give 0.
     */
    public static int downsampleFactor(FileEntry7 fileEntry) {
        return fileEntry.size > (DeviceInfo.isHighTier() ? 100 : DeviceInfo.isMidTier() ? 50 : 20) * 1024L && AppImpl.storage.isDownsampleEnabled() && !fileEntry.getName().endsWith(".9.png") ? 1 : 0;
    }

    /**
     * Non-empty entries first try embedded artwork when on Oreo or local; with playIcon, the
     * duration overlay from MediaThumbnails is drawn on top. Without artwork, category 65536
     * entries get a video thumbnail and everything else null.
     */
    public static BitmapHolder loadThumbnail(FileEntry7 fileEntry, int width, int height, boolean playIcon, boolean secure) throws InterruptedException {
        if (fileEntry != null && fileEntry.size > 0L) {
            if (DeviceInfo.isOreoOrLater() || fileEntry.isLocal) {
                BitmapHolder bitmapHolder = loadFallbackImage(null, fileEntry, width, height);
                if (bitmapHolder != null) {
                    if (playIcon) {
                        long frameTime = MediaThumbnails.getVideoDuration(fileEntry);
                        return wrap(MediaThumbnails.addDurationOverlay(bitmapHolder.bitmap, frameTime, width, height, secure));
                    }
                    return bitmapHolder;
                }
            }
            if (fileEntry.category == 65536L) {
                return MediaThumbnails.getVideoThumbnail(fileEntry, width, height, playIcon, secure);
            }
        }
        return null;
    }

    /**
     * Returns a file holding a large thumbnail named after the entry key plus ".large". The cache
     * is checked first when thumbnail caching is enabled and the file system is not virtual.
     * Otherwise an image is built from embedded artwork, a generated audio card, or a
     * square-cropped video thumbnail, then stored in the cache or written to the temp directory.
     * Any failure before writing returns null; a failed write still returns the temp file.
     */
    public static File getLargeThumbnailFile(FileEntry7 fileEntry) {
        if (fileEntry == null) {
            return null;
        }
        File file;
        Bitmap bitmap;
        Options params;
        try {
            String name = fileEntry.getKey() + ".large";
            if (AppImpl.storage.isCacheThumbs() && !fileEntry.getFileSystem().isVirtual()) {
                file = UsbStorageHelper.getInstance().getCacheFile(name);
                if (file != null) {
                    return file;
                }
            } else {
                file = null;
            }
            int size;
            // Category 32768 uses the real screen width; other entries use twice the icon size.
            if (fileEntry.category == 32768L) {
                size = DisplayUtils.getRealSize().x;
            } else {
                size = DisplayUtils.iconSize * 2;
            }
            BitmapHolder holder;
            if (ItemUtils.isMediaFile(fileEntry.path)) {
                holder = loadFallbackImage(null, fileEntry, size, size);
            } else {
                holder = null;
            }
            if (holder == null) {
                if (fileEntry.category == 32768L) {
                    // Every entry of this category without artwork shares one generated image
                    // under this cache name.
                    name = "bgmusic.large";
                    file = UsbStorageHelper.getInstance().getCacheFile("bgmusic.large");
                    if (file != null) {
                        return file;
                    }
                    // The audio icon from the theme is drawn centred at alpha 120 over the player
                    // colour; if the icon fails to load, the plain colour square is used.
                    Bitmap icon = loadSvg(ThemeUtils.openThemeStream("data/svg/file_icon_audio.svg", false), size, size);
                    int color = ThemeUtils.getColor("BG_COLOR_PLAYER", "#ffa92d");
                    Bitmap background = null;
                    try {
                        background = createBitmapFromPool(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(background);
                        canvas.drawColor(color);
                        if (icon != null) {
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setAlpha(120);
                            canvas.drawBitmap(icon, (size - icon.getWidth()) / 2.0f, (size - icon.getHeight()) / 2.0f, paint);
                            recycleBitmap(icon);
                            icon = null;
                        }
                        ViewUtils.prepareBitmap(background, false);
                    } catch (Throwable th) {
                        if (background != null) {
                            recycleBitmap(background);
                        }
                        // On a drawing failure the background is dropped and the bare icon,
                        // possibly null, is used instead.
                        background = icon;
                    }
                    holder = wrap(background);
                } else {
                    holder = cropSquareResult(MediaThumbnails.getVideoThumbnail(fileEntry, size, size, false, false));
                }
            }
            // file is null on every path that reaches here, since each non-null cache hit returned
            // earlier.
            if (holder == null) {
                return file;
            }
            if (AppImpl.storage.isCacheThumbs() && !fileEntry.getFileSystem().isVirtual()) {
                // The cached bitmap is stored under the same name that getCacheFile then looks up.
                UsbStorageHelper.getInstance().cacheThumbnail(name, holder.bitmap, null);
                return UsbStorageHelper.getInstance().getCacheFile(name);
            }
            file = new File(AppUtils2.getTempDir(), name);
            bitmap = holder.bitmap;
            params = new Options();
        } catch (Throwable th) {
            return null;
        }
        try {
            BitmapWriter.write(bitmap, new FileOutputStream(file), params);
        } catch (Throwable th) {
        }
        return file;
    }

    /**
     * Builds a ThumbnailSource with no target size and obtains the result through WorkerLock keyed
     * by the entry path; an IOException gives null.
     */
    public static BitmapHolder fetchCall(LoadRequest request) {
        UsbStorageHelper.getInstance();
        try {
            return WorkerLock.obtain(new ThumbnailSource(request.entry, null), request.entry.path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads only the bounds and returns width, height and MIME type, picking the TIFF, JXL or AVIF
     * decoder from flags and BitmapFactory otherwise. The array holds whatever the decoder set, so
     * callers must check for non-positive sizes; null only when something throws. The stream is
     * closed on every path.
     */
    public static Object[] readImageSize(SettingsFlags flags, InputStream inputStream) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // 5242880 bytes is 5 MiB, the most the AVIF fallback can rewind.
            inputStream.mark(5242880);
            if (flags.isTiff) {
                decodeTiff(inputStream, flags.name, options, 0, false);
            } else if (flags.isJxl) {
                decodeJxl(inputStream, options, null);
            } else if (flags.isAvif) {
                decodeAvif(inputStream, options, 0, false);
                // An AVIF attempt that found no width rewinds and retries with BitmapFactory,
                // clearing isAvif on the caller's flags so later steps stop treating the stream as
                // AVIF.
                if (options.inJustDecodeBounds && options.outWidth <= 0) {
                    inputStream.reset();
                    inputStream.mark(5242880);
                    flags.isAvif = false;
                    BitmapFactory.decodeStream(inputStream, null, options);
                }
            } else {
                BitmapFactory.decodeStream(inputStream, null, options);
            }
            return new Object[]{options.outWidth, options.outHeight, options.outMimeType};
        } catch (Throwable th) {
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Checks only the four corners and the centre, so a bitmap opaque at those five points reports
     * false. Hardware bitmaps cannot be read pixel by pixel and are assumed transparent when they
     * report alpha.
     */
    public static boolean hasTransparentPixels(Bitmap bitmap) {
        boolean transparent;
        if (bitmap == null || bitmap.isRecycled() || !bitmap.hasAlpha()) {
            return false;
        }
        if (DeviceInfo.isOreoOrLater() && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            return true;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            // sample the corners and the center
            int[] pixels = {bitmap.getPixel(0, 0), bitmap.getPixel(width - 1, 0), bitmap.getPixel(0, height - 1), bitmap.getPixel(width - 1, height - 1), bitmap.getPixel(width / 2, height / 2)};
            int length = pixels.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    transparent = false;
                    break;
                } else if ((pixels[i] >>> 24) != 255) {
                    transparent = true;
                    break;
                } else {
                    i++;
                }
            }
            return transparent;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Retries up to three times after OutOfMemoryError, each time starting AppImpl's background
     * task and sleeping one second, so the caller can block for about three seconds. Any other
     * error is logged and returns null at once, as does a third failure.
     */
    public static Bitmap createBitmapWithRetry(int width, int height, Bitmap.Config config) {
        int attempt = 0;
        while (attempt < 3) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                AppImpl.startBackgroundTask();
                try {
                    Thread.sleep(1000L);
                } catch (Throwable th) {
                }
                attempt++;
            } catch (Throwable th2) {
                AppLogger.errorFormat("ImageUtils", "CREATE_BITMAP", StringUtils.describe(th2));
                return null;
            }
        }
        return null;
    }

    /**
     * Takes a bitmap from the shared pool instead of allocating directly.
     */
    public static Bitmap createBitmapFromPool(int width, int height, Bitmap.Config config) {
        return ((ImagePool) UsbStorageHelper.getInstance().socket).obtain(width, height, config);
    }

    /**
     * Loads the icon's drawable with the app context and rasterises and scales it through
     * drawableToBitmap.
     */
    public static Bitmap iconToBitmap(android.graphics.drawable.Icon icon, int width, int height) {
        return drawableToBitmap(icon.loadDrawable(AppUtils4.appContext), width, height);
    }

    /**
     * Lays out an offscreen TextView with centred white text on backgroundColor and returns its
     * drawing cache, a bitmap held by the view. Measuring with unspecified specs lets setWidth and
     * setHeight fix the size. Text beyond 50 lines is cut off.
     */
    public static Bitmap renderText(Spanned text, int width, int height, int textSize, int backgroundColor) {
        TextView view = new TextView(AppUtils4.appContext);
        int padding = DisplayUtils.padding;
        view.setMaxLines(50);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(17);
        view.setBackgroundColor(backgroundColor);
        view.setTextColor(-1);
        // Unit 0 is pixels, so textSize is taken as raw pixels.
        view.setTextSize(0, textSize);
        view.setText(text);
        view.setDrawingCacheEnabled(true);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setWidth(width);
        view.setHeight(height);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        return view.getDrawingCache();
    }

    /**
     * Paints up to four colours into a square: the first fills it, the second the right half, the
     * third the bottom half, the fourth the bottom-right quarter. Overlap leaves top-left colour
     * 1, top-right colour 2, bottom-left colour 3 and bottom-right colour 4; extra colours are
     * ignored.
     */
    public static BitmapDrawable createColorGridDrawable(Integer[] colors, int alpha, int size) {
        Bitmap bitmap = null;
        Paint paint = new Paint();
        Bitmap bmp = createBitmapWithRetry(size, size, Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            int ind = 1;
            Rect rect;
            for (Integer color : colors) {
                if (ind == 1) {
                    rect = new Rect(0, 0, size, size);
                } else if (ind == 2) {
                    rect = new Rect(size / 2, 0, size, size);
                } else if (ind == 3) {
                    rect = new Rect(0, size / 2, size, size);
                } else if (ind == 4) {
                    rect = new Rect(size / 2, size / 2, size, size);
                } else {
                    break;
                }
                paint.setColor(color);
                paint.setStrokeWidth((float) DisplayUtils.padding);
                // setColor also replaces the paint's alpha, so the shared alpha must be applied
                // after it.
                paint.setAlpha(alpha);
                canvas.drawRect(rect, paint);
                ind = ind + 1;
            }
            bitmap = bmp;
        }
        return ViewUtils.toDrawable(bitmap);
    }

    /**
     * Draws a file-extension label on a base icon chosen by MimeTypes.isScript. Text is truncated
     * to maxLength and uppercased, and special names become "@". Non-script icons are tinted with
     * backColor unless it is 1001. A null typeface becomes bold sans-serif; empty text or a
     * missing base icon gives null.
     */
    public static Bitmap createTextIcon(String text, int backColor, int textColor, Typeface typeface, int maxLength, int width, int height) {
        Bitmap bitmap = null;
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        if (typeface == null) {
            typeface = Typeface.create(Typeface.SANS_SERIF, 1);
        }
        if (MimeTypes.specialNames.contains(text.toLowerCase(Locale.ROOT))) {
            text = "@";
        }
        boolean script = MimeTypes.isScript(text);
        String iconText = (text.length() > maxLength ? text.substring(0, maxLength) : text).toUpperCase(Locale.ROOT);
        Bitmap temp = ThemeUtils.decodeResourceBitmap(script ? IconRes.file_icon_script : IconRes.file_icon_auto, null, true);
        if (temp == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(temp, width, height, false);
        if (scaled != null) {
            if (!scaled.isMutable()) {
                // Canvas needs a mutable bitmap, so an immutable scaled copy is duplicated and the
                // original recycled directly rather than pooled.
                bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
                if (!scaled.equals(bitmap)) {
                    scaled.recycle();
                }
            } else {
                bitmap = scaled;
            }
        }
        int size = bitmap.getWidth();
        if (!script && backColor != 1001) {
            // applyColorFilter releases the mutable copy and returns a new tinted one.
            bitmap = applyColorFilter(bitmap, backColor);
        }
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text must end up narrower than two thirds of the icon width, e.g. under 64 pixels for a
        // 96-pixel icon.
        int pad = size / 3;
        // A single character starts smaller, at the icon size minus two margins and one padding;
        // longer labels start at the full icon size.
        int fontSize = iconText.length() == 1 ? size - (DisplayUtils.margin * 2 + DisplayUtils.padding) : size;
        // shrink the text until it fits inside the icon
        do {
            textPaint.setTextSize((float) fontSize);
            // The size is set before being reduced, so the measured width always belongs to the
            // size now on the paint; each step drops by maxLength pixels, and the loop stops once
            // the next size would be 12 or less.
            fontSize -= maxLength;
            if (fontSize <= 12) {
                break;
            }
        } while (textPaint.measureText(iconText) >= ((float) (size - pad)));
        // Subtracting half of ascent plus descent centres the glyphs vertically; with ascent -30
        // and descent 8 on a 96-pixel canvas the baseline lands at 48 + 11 = 59.
        canvas.drawText(iconText, (size / 2), (float) ((int) ((canvas.getHeight() / 2.0f) - ((textPaint.ascent() + textPaint.descent()) / 2.0f))), textPaint);
        return bitmap;
    }

    /**
     * Draws a width x width mock layout: a translucent backdrop inset by height, then each colour
     * fills a fixed slot chosen by its 1-based position. A zero colour skips its slot but still
     * uses up the position, and a 26th colour ends drawing at once. Slot sizes derive from width;
     * for 120 they are image1h 20, image2w 30, line1h 15 and round about 2.7.
     */
    public static Bitmap createThumbnailCollage(Integer[] colors, int width, int height) {
        int index = 0;
        Paint paint = new Paint();
        Bitmap bitmap = createBitmapWithRetry(width, width, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.BLACK);
        paint.setAlpha(70);
        float outerStart = height;
        float outerEnd = width - height;
        // The backdrop is drawn twice, first black at alpha 70 then white at alpha 50, blending
        // the two.
        canvas.drawRect(outerStart, outerStart, outerEnd, outerEnd, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(50);
        canvas.drawRect(outerStart, outerStart, outerEnd, outerEnd, paint);
        // Slots start inside the backdrop inset by one more line width.
        int skip = height + DisplayUtils.lineWidth;
        paint.setStyle(Paint.Style.FILL);
        float size = width;
        float image1h = size / 6.0f;
        float image2w = size / 4.0f;
        float image2h = image1h / 3.0f;
        float image3w = image1h / 1.2f;
        float line1h = size / 8.0f;
        float line2h = size / 11.0f;
        float round = line2h / 4.0f;
        float start = skip;
        float end = width - skip;
        for (Integer color : colors) {
            int value = color;
            index++;
            Paint.Style style = Paint.Style.FILL;
            // The style goes back to FILL on each pass because slot 16's border leaves the paint
            // stroking.
            paint.setStyle(style);
            if (value == 0) {
                continue;
            }
            RectF rectF;
            int alpha = 255;
            boolean border = false;
            if (index == 1) {
                rectF = new RectF(start, start, end, end);
            } else if (index == 2) {
                float top = start + round;
                rectF = new RectF(start, top, end, top + image1h);
            } else if (index == 3) {
                float top = start + round + image1h;
                rectF = new RectF(start, top, end, top + image2h);
            } else if (index == 4) {
                float bottom = end - round;
                rectF = new RectF(start, bottom - image3w, end, bottom);
            } else if (index == 5) {
                float top = start + round + image1h + image2h + line2h;
                rectF = new RectF(size / 2.0f + start, 2.0f * round + top, end - round, round * 4.0f + top);
            } else if (index == 6) {
                float top = start + round + image1h + image2h + line2h;
                rectF = new RectF(size / 2.0f + start, round * 6.0f + top, end - round, round * 8.0f + top);
            } else if (index == 7) {
                float top = start + round + image1h + image2h + line2h;
                rectF = new RectF(size / 2.0f + start, 10.0f * round + top, end - round, 12.0f * round + top);
            } else if (index == 8) {
                float doubleRound = round * 2.0f;
                float top = skip + round;
                rectF = new RectF(end - doubleRound - line1h, top + line1h, end - 2.0f * line1h, top + doubleRound);
            } else if (index == 9) {
                float doubleRound = round * 2.0f;
                float top = skip + round;
                rectF = new RectF(end - doubleRound, top + line1h, end - line1h, top + doubleRound);
            } else if (index == 10) {
                float near = end - line1h;
                float far = end - round * 2.0f;
                rectF = new RectF(near, near, far, far);
            } else if (index == 11) {
                float doubleRound = round * 2.0f;
                rectF = new RectF(start + doubleRound, end - line1h, start + line1h, end - doubleRound);
            } else if (index == 12) {
                float left = round * 2.0f + start;
                float top = start + image1h + image2h;
                rectF = new RectF(left, top + line1h, left + line1h, line1h * 2.0f + top);
                // Slots 12 and 13 are drawn at alpha 120 instead of the colour's own alpha.
                alpha = 120;
            } else if (index == 13) {
                float doubleRound = round * 2.0f;
                float left = start + doubleRound;
                float top = start + image1h + image2h;
                rectF = new RectF(left, line1h * 2.0f + top + doubleRound, left + line1h, line1h * 3.0f + top + doubleRound);
                alpha = 120;
            } else if (index == 14) {
                rectF = new RectF(start, start, end, start + round);
            } else if (index == 15) {
                rectF = new RectF(start, end - round, end, end);
            } else if (index == 16) {
                rectF = new RectF(start + image2w, round * 2.0f + (start + round + image1h + image2h), end - image2w, end - round - image2w / 3.0f);
                border = true;
            } else if (index == 17) {
                float top = start + round + image1h + image2h;
                float span = 5.0f * round;
                rectF = new RectF(round * 2.0f + (start + image2w), round * 3.0f + top, end - image2w - span, top + span);
            } else if (index == 18) {
                float top = start + round + image1h + image2h;
                rectF = new RectF(7.0f * round + (start + image2w), round * 11.0f + top, end - image2w - round * 2.0f, round * 13.0f + top);
            } else if (index == 19) {
                float top = start + round + image1h + image2h;
                rectF = new RectF(7.0f * round + (start + image2w), 14.0f * round + top, end - image2w - round * 2.0f, round * 16.0f + top);
            } else if (index == 20) {
                float left = start + image2w;
                float top = start + round + image1h + image2h;
                rectF = new RectF(round * 2.0f + left, 10.0f * round + top, round * 4.0f + left, 12.0f * round + top);
            } else if (index == 21) {
                float left = start + image2w;
                float top = start + round + image1h + image2h;
                rectF = new RectF(round * 2.0f + left, round * 13.0f + top, round * 4.0f + left, 15.0f * round + top);
            } else if (index == 22) {
                float left = start + image2w;
                float top = start + round + image1h + image2h;
                rectF = new RectF(round * 2.0f + left, round * 16.0f + top, round * 4.0f + left, 18.0f * round + top);
            } else if (index == 23) {
                float right = end - image2w;
                float bottom = end - round - image2w / 3.0f;
                rectF = new RectF(right - 10.0f * round, bottom - round * 3.0f, right - round * 2.0f, bottom - round);
            } else if (index == 24) {
                float left = start + line1h;
                float half = image1h / 2.0f;
                rectF = new RectF(round * 2.0f + left, start + round + half - round, round * 13.0f + left, start + half + round);
            } else if (index == 25) {
                float left = start + line1h;
                float half = image1h / 2.0f;
                rectF = new RectF(round * 2.0f + left, start + round + half + round, round * 13.0f + left, round * 3.0f + (start + half));
            } else {
                return bitmap;
            }
            if (paint.getStyle() != style) {
                paint.setStyle(style);
            }
            paint.setColor(value);
            // setColor has already set the colour's own alpha, so only the partial-alpha slots
            // override it.
            if (alpha != 255) {
                paint.setAlpha(alpha);
            }
            canvas.drawRect(rectF, paint);
            // Slot 16 also gets an outline of lineWidth in a fixed grey, drawn after the fill so
            // it sits on top.
            if (border) {
                paint.setColor(-3355444);
                paint.setStrokeWidth((float) DisplayUtils.lineWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rectF, paint);
            }
        }
        return bitmap;
    }
}
