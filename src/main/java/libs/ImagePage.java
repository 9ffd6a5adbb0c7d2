/*
 * One page of an image viewer: it holds the FileEntry7 to show, the views it draws into, and the
 * GalleryView that displays the decoded image. load interrupts any running decode and starts apply
 * on a new InterruptibleThread. That thread registers itself as gallery.loaderThread, so
 * cancelLoad can interrupt it later. recycle2 tears down the gallery's decode state and can also
 * free thumbnail bitmaps. applyBackground and applyPalette colour the container, either from the
 * activity's background setting or, when that setting is empty, from the image's palette. Pages
 * order, compare equal and hash by item.position.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.widgets.MiCircleView;
import com.fenbemex.widgets.MiHorizontalScrollView;

import exceptions.NotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class ImagePage implements Comparable
{
    public final LargeImageSource streamHolder = new LargeImageSource(this);
    public final TaggedHolder loadTask = new TaggedHolder(this, (byte) 26);
    public final FileEntry7 item;
    public final long stamp;
    public ImageViewerActivity activity;
    public FrameLayout container;
    public LinearLayout thumbStrip;
    public MiHorizontalScrollView scrollView;
    public int index;
    public GalleryView gallery;
    public AtomicBoolean cancelled;
    public MiCircleView circleView;
    /** Runs the after-load step (ServiceTask kind 1) on the UI thread. */
    public final Handler handler = AppUtils4.mainHandler();
    /** Why the last load failed, for the after-load step; null after a good load. */
    public Throwable loadError;

    public ImagePage(final FileEntry7 item)
    {
        this.item = item;
        stamp = item.serial;
    }

    /**
     * Tear-down order matters here. The cancelled flag is cleared and the gallery is cancelled
     * first. The source is then detached, and its open streams are closed while holding the list's
     * monitor. The list is cleared so those streams are not closed a second time.
     */
    public final void recycle2(boolean keepThumbs)
    {
        GalleryView gallery = this.gallery;
        if (gallery != null)
        {
            cancelled = null;
            gallery.cancel();
            LargeImageSource source = gallery.source;
            gallery.source = null;
            if (source != null)
            {
                synchronized (source.openStreams)
                {
                    ArrayList streams = source.openStreams;
                    int size = streams.size();
                    for (int i = 0; i < size; i++)
                        IoUtils.closeQuietly((InputStream) streams.get(i));
                    source.openStreams.clear();
                }
            }
            // The decoder is detached from the gallery before it is released, and its descriptor
            // and input are closed first. The reflective path asks for decoding to stop, ignoring
            // any failure. Both paths then take the wrapper's lock before recycling, so recycling
            // waits for whoever holds that lock.
            RegionDecoderWrapper wrapper = gallery.regionDecoder;
            gallery.regionDecoder = null;
            if (wrapper != null)
            {
                ReflectionInvoker invoker = wrapper.invoker;
                boolean reflective = wrapper.useReflection;
                Object decoder = wrapper.decoder;
                ReentrantLock lock = wrapper.lock;
                try
                {
                    IoUtils.closeQuietly(wrapper.descriptor);
                    IoUtils.closeQuietly(wrapper.inputSource);
                    if (reflective)
                    {
                        try
                        {
                            invoker.invokeMethod("requestStopDecoding", new Class[]{Object.class}, new Object[]{decoder});
                        } catch (Throwable ignored)
                        {
                        }
                    }
                    lock.lock();
                    if (reflective)
                    {
                        invoker.invokeMethod("recycle", new Class[]{Object.class}, new Object[]{decoder});
                    } else
                    {
                        // Without reflection, recycling needs a platform region decoder. If there
                        // is none, a NotSupportedException is thrown, and the catch below only
                        // logs it.
                        if (!DeviceInfo.hasRegionDecoder())
                            throw new NotSupportedException();
                        ((BitmapRegionDecoder) decoder).recycle();
                    }
                } catch (Throwable e)
                {
                    // Release failures are only logged, so recycle2 never throws from this block.
                    AppLogger.infoTagged("REGION", StringUtils2.describe(e));
                } finally
                {
                    lock.unlock();
                }
            }
        }
        // Each thumbnail's bitmap is recycled. A child that is not an ImageView holding a
        // BitmapDrawable throws, and the loop skips it.
        if (!keepThumbs && thumbStrip != null)
        {
            for (int i = 0; i < thumbStrip.getChildCount(); i++)
            {
                try
                {
                    ImageUtils.recycleBitmap(((BitmapDrawable) ((ImageView) thumbStrip.getChildAt(i)).getDrawable()).getBitmap());
                } catch (Throwable ignored)
                {
                }
            }
        }
    }

    public final void load(final boolean force)
    {
        if (gallery == null)
            return;
        if (activity != null)
        {
            activity.rootLayout.getVisibility();
        }
        // Any previous loader is interrupted before a new thread starts.
        cancelLoad();
        // Without force, a page whose cancelled flag is set is not reloaded. recycle2 nulls that
        // flag, so this check passes after a recycle.
        if (!force && cancelled != null && cancelled.get())
            return;
        new InterruptibleThread(new DispatchRunnable3(this, force, (byte) 9)).start();
    }

    /**
     * The page's loader (DispatchRunnable3 kind 9, on the thread load started; force was already
     * weighed there): decodes the image from streamHolder at the screen's size and hands it to the
     * gallery as the image loader's results arrive (ResultCallback6 kind 2: size, EXIF rotation,
     * frame thumbnails). A failure is kept in loadError for the after-load step.
     */
    public final void apply(final boolean force)
    {
        GalleryView gallery = this.gallery;
        if (gallery == null)
            return;
        loadError = null;
        // Only a thread started by load is recorded as loaderThread; a direct call on another
        // thread is never interruptible through cancelLoad.
        if (Thread.currentThread() instanceof InterruptibleThread)
            gallery.loaderThread = (InterruptibleThread) Thread.currentThread();
        gallery.source = streamHolder;
        InputStream in = null;
        try
        {
            in = streamHolder.openStream();
            // With no target size, 0 x 0 is passed to the decoder.
            Point size = streamHolder.getTargetSize();
            BitmapHolder holder = UsbStorageHelper.getInstance().decodeStream(new SettingsFlags(), in, streamHolder.getSize(),
                    streamHolder.getRotation(), size == null ? 0 : size.x, size == null ? 0 : size.y, new Options(), null);
            // An interrupt that arrives during decoding drops the result silently: the gallery
            // gets nothing and loadError stays null.
            if (Thread.currentThread().isInterrupted())
                return;
            if (holder == null)
                throw new IOException("No image");
            new ResultCallback6(gallery, (byte) 2).handle(holder);
        } catch (Throwable e)
        {
            // Interruptions from cancelLoad are not recorded as errors.
            if (!ThreadUtils.isInterruption(e))
                loadError = e;
        } finally
        {
            // The stream is closed whether decoding succeeded or failed. It is still null if
            // openStream itself threw.
            streamHolder.closeStream(in);
        }
    }

    /** A tap on the page shows or hides the viewer's bars. */
    public final void toggleControls(final boolean fromTap)
    {
        if (activity != null)
            activity.toggleBars();
    }

    public final void applyBackground()
    {
        if (container != null)
        {
            String bk;
            // A running slideshow (autoSlide) always wins over the configured background.
            if (activity.slider.autoSlide)
                bk = "#000000";
            else
                bk = activity.background;
            // An empty setting means a plain black drawable. Anything else is parsed by
            // ColorMath.parse, with Color.DKGRAY as its first argument.
            if ("".equals(bk))
                ViewUtils.setBackground(container, new ColorDrawable(Color.BLACK));
            else
                container.setBackgroundColor(ColorMath.parse(Color.DKGRAY, bk));
        }
    }

    @Override
    public final int compareTo(final Object another)
    {
        // Non-pages compare as 0. Ordering uses the same position that equals and hashCode use.
        return another instanceof ImagePage ? Long.compare(item.position, ((ImagePage) another).item.position) : 0;
    }

    public final void applyPalette(final Bitmap image)
    {
        if (activity == null)
            return;
        String bk;
        if (activity.slider.autoSlide)
            bk = "#000000";
        else
            bk = activity.background;
        // The palette colour is used only when the background setting is empty, the container
        // exists and the bitmap is still usable. Otherwise the setting's colour is applied.
        if (("".equals(bk)) && container != null && image != null && !image.isRecycled())
        {
            int color;
            try
            {
                if (!image.isRecycled())
                {
                    final ColorFilter2 filter = new ColorFilter2((byte) 0);
                    ColorPalette palette;
                    try
                    {
                        palette = new ColorPalette(image);
                    } catch (Throwable th)
                    {
                        AppLogger.infoTagged("Palette", th.getMessage());
                        palette = null;
                    }
                    ((ArrayList) palette.state).add(filter);
                    palette.count = 22500;
                    DocumentHandler paletteResult = palette.generate();
                    PaletteSwatch result = null;
                    PaletteSwatch paletteSwatch;
                    // Picks the most populous swatch whose HSL lightness lies in 0.2 to 0.5. For
                    // example, swatches with lightness 0.1 and population 900, 0.3 and 400, and
                    // 0.45 and 600 give the last one, because the first is skipped.
                    for (final Iterator it = Collections.unmodifiableList((List) paletteResult.target).iterator(); it.hasNext(); )
                    {
                        paletteSwatch = (PaletteSwatch) it.next();
                        if (paletteSwatch == null)
                            continue;
                        final float lightness = paletteSwatch.getHsl()[2];
                        if (lightness < 0.2f || lightness > 0.5f)
                            continue;
                        if (result == null || paletteSwatch.population > result.population)
                        {
                            result = paletteSwatch;
                        }
                    }
                    if (result != null)
                    {
                        color = result.rgb;
                    } else
                    {
                        // If no swatch qualifies, the fallback swatch from the result is darkened
                        // to lightness 0.2. If there is none, the colour is black.
                        paletteSwatch = (PaletteSwatch) paletteResult.extra;
                        if (paletteSwatch != null)
                        {
                            final float[] colorHsl = paletteSwatch.getHsl();
                            colorHsl[2] = 0.2f;
                            color = ColorMath.hslToColor(colorHsl);
                        } else color = Color.BLACK;
                    }
                } else
                    color = Color.BLACK;
            } catch (Throwable th)
            {
                color = Color.BLACK;
            }

            // Any non-black pick is pushed to saturation 0.99 and value 0.2, which keeps its hue
            // but puts the brightest channel near 51 of 255, giving a dark tinted backdrop.
            if (color != Color.BLACK)
            {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                hsv[1] = 0.99f;
                hsv[2] = 0.2f;
                color = Color.HSVToColor(hsv);
            }
            if (color == 1001)
                color = Color.DKGRAY;
            ViewUtils.setBackground(container, new ColorDrawable(color));
        } else if (container != null)
        {
            container.setBackgroundColor(ColorMath.parse(Color.DKGRAY, bk));
        }
        // When the activity's orientation is 2, an image no wider than it is tall passes 1 to
        // setOrientationSafely, and a wider image passes 0.
        if (activity.orientation == 2 && image != null)
            activity.setOrientationSafely(image.getWidth() <= image.getHeight() ? 1 : 0);
    }

    public final void cancelLoad()
    {
        if (gallery != null)
        {
            InterruptibleThread loader = gallery.loaderThread;
            // A thread is interrupted only once. loaderThread is not cleared, and interrupting a
            // thread that has already finished has no effect.
            if (loader != null && !loader.isInterrupted())
                gallery.loaderThread.interrupt();
        }
    }

    @Override
    public final boolean equals(final Object another)
    {
        // Pages are equal whenever their positions match, even if they hold different item
        // objects.
        return another instanceof ImagePage && ((ImagePage) another).item.position == this.item.position;
    }

    @Override
    public final int hashCode()
    {
        // The long position is truncated to an int. Equal positions still give equal hashes, as
        // equals requires.
        return (int) item.position;
    }
}
