package libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.fenbemex.widgets.MiSliderLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One page of the image viewer: shows the page's bitmap fitted to the view, zooms (pinch, double
 * tap) and pans (drag, fling). When a region decoder is set and the image is zoomed past the
 * bitmap's own resolution, the visible part is decoded again at a finer sample size as tiles
 * (TileDecodeTask). rotation is in degrees (0, 90, 180, 270); imageWidth and imageHeight are the
 * full image's unrotated size. setImage may be called from any thread.
 */
public class GalleryView extends View {
    /** Tile side in screen pixels at the tile's own sample size. */
    private static final int TILE_SIZE = 512;
    private static final long ZOOM_DURATION = 250L;

    public final Handler handler = AppUtils4.newMainHandler();
    public final AtomicInteger atomicToken = new AtomicInteger();
    public final RecyclerHolder frameCache = new RecyclerHolder(this);
    public int token;
    public Bitmap bitmap;
    public int imageWidth;
    public int imageHeight;
    public float rotation;
    public boolean highQuality;
    public boolean exifRotation = true;
    public LargeImageSource source;
    public RegionDecoderWrapper regionDecoder;
    public InterruptibleThread loaderThread;
    public ErrorReporter parent;
    public ScaleListener scaleListener;
    public int mode;
    /** Cleared while the pager moves away from this page; refresh sets it again. */
    public boolean active = true;
    public boolean isZooming;
    public boolean isScrolling;
    public boolean isFlinging;
    public boolean isScaling;
    public boolean isAnimating;
    public boolean isDragging;
    public String mimeType;
    public boolean isMime;
    public boolean isGif;
    public boolean isTgs;
    public boolean isJxl;
    public boolean isAvif;
    public boolean isJxlFlag;
    public boolean isWebp;
    public boolean isApng;
    public Drawable gifDrawable;
    public Drawable avifDrawable;
    public Drawable apngDrawable;
    public Drawable webpDrawable;
    public Drawable tgsDrawable;
    public Drawable jxlDrawable;
    /** Decodes and shows the next frame of an animated image; scheduleNextFrame posts it. */
    public Runnable frameRequest;
    /** Lets one animated image decode at a time (ImageLoadTask kind 0). */
    public static final Object decodeLock = new Object();
    /** The slider the page belongs to; a page of a slider no longer shown skips its decode. */
    public MiSliderLayout slider;
    /** The Image add-on that decodes animated formats (set by ImageLoadTask's other kinds). */
    public ReflectionInvoker decoder;
    /** The add-on's native handles of the animated image, one per format. */
    public Object gifHandle, webpHandle, avifHandle, apngHandle, tgsHandle, jxlHandle;
    /** A readable local GIF is handed to the add-on by path instead of through a cached copy. */
    public boolean useLocalPath;
    public boolean error;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Rect imageRect = new Rect();
    private final RectF tempRect = new RectF();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final OverScroller scroller;
    private final ArrayList tiles = new ArrayList();
    private final ArrayList tileTasks = new ArrayList();
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            checkReady();
            updateTiles(true);
            invalidate();
        }
    };
    private int tileSample;
    /** View pixels per full-size image pixel. */
    public float scale;
    /** The scale at which the whole image fits the view. */
    public float fitScale;
    /** Where the rotated image's top left corner is drawn, in view pixels. */
    public final PointF offset = new PointF();
    public boolean ready;
    // Gesture zoom state read by ViewGestureListener kind 2 and ZoomAnimation.
    public boolean zoomEnabled = true;
    /** Set by ViewGestureListener kind 2; when set it takes this view's touches instead of its own detector. */
    public GestureDetector gestureDetector;
    public boolean doubleTapZooming;
    public float doubleTapZoomScale = 2f;
    /** Double tap zoom: 0 animates towards the finger, 1 towards the middle, 2 jumps on the next draw. */
    public int zoomStyle;
    public PointF pendingOrigin;
    public float pendingScale;
    public PointF pendingCenter;
    public long zoomDuration = ZOOM_DURATION;
    /** Whether a single tap also toggles the viewer's bars through the page (parent). */
    public boolean toggleOnTap;
    /** The running ZoomAnimation; a new one replaces it. */
    public ZoomAnimation animation;
    private boolean imageLoaded;
    private volatile int pendingRotation;

    public GalleryView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (isFlinging) {
                    scroller.forceFinished(true);
                    isFlinging = false;
                    isAnimating = false;
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!ready) {
                    return false;
                }
                // Zoomed out, a double tap zooms in on the tapped point; zoomed in, it fits again.
                float target = scale > fitScale * 1.05f ? fitScale : Math.min(getMaxScale(), Math.max(fitScale * 2.5f, 1f));
                animateZoom(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!ready || isScaling) {
                    return false;
                }
                isScrolling = true;
                setTranslation(offset.x - dx, offset.y - dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!ready || isScaling) {
                    return false;
                }
                float width = displayedWidth() * scale;
                float height = displayedHeight() * scale;
                int minX = (int) Math.min(getWidth() - width, (getWidth() - width) / 2f);
                int maxX = (int) Math.max(0f, (getWidth() - width) / 2f);
                int minY = (int) Math.min(getHeight() - height, (getHeight() - height) / 2f);
                int maxY = (int) Math.max(0f, (getHeight() - height) / 2f);
                scroller.fling((int) offset.x, (int) offset.y, (int) vx, (int) vy, minX, maxX, minY, maxY);
                isFlinging = true;
                isAnimating = true;
                postInvalidateOnAnimation();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                isScaling = ready;
                return ready;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScaling = false;
                updateTiles(true);
            }
        });
    }

    public final void setScaleListener(ScaleListener listener) {
        scaleListener = listener;
    }

    public final void setOnImageEventListener(ErrorReporter listener) {
        parent = listener;
    }

    /**
     * Shows a decoded image (or the next frame of an animated one). Any thread may call it; the
     * view takes the bitmap on the UI thread. The size and rotation are taken only for the first
     * image, or for every call with reset set, so that frames keep the zoom.
     */
    public final void setImage(Bitmap bitmap, int width, int height, int rotation, boolean reset) {
        int next = atomicToken.incrementAndGet();
        if (reset) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imageWidth = 0;
                    imageHeight = 0;
                    ready = false;
                    imageLoaded = false;
                }
            });
        }
        pendingRotation = rotation;
        handler.post(new BitmapUpdater(this, bitmap, next, width, height));
    }

    /** The image size became known: the pending rotation applies and the image is fitted. */
    public final void onImageSizeChanged() {
        rotation = pendingRotation;
        error = false;
        clearTiles();
        ready = false;
        imageLoaded = false;
        checkReady();
        requestLayout();
    }

    /** rotation was changed: tiles are decoded again, and without keepScale the image is fitted. */
    public final void applyRotation(boolean keepScale) {
        clearTiles();
        if (!ready) {
            return;
        }
        float old = scale;
        computeMinScale();
        if (keepScale) {
            zoomAround(old, getWidth() / 2f, getHeight() / 2f);
        } else {
            fitToView();
        }
        invalidate();
    }

    /** Marks the page current again and redraws it after delay milliseconds. */
    public final void refresh(int delay) {
        active = true;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, delay);
    }

    /** Shows the next animation frame after delay milliseconds, while the page is current. */
    public final void scheduleNextFrame(int delay) {
        Runnable request = frameRequest;
        if (request != null && active) {
            handler.removeCallbacks(request);
            handler.postDelayed(request, Math.max(0, delay));
        }
    }

    /** Stops the animation; with nothing to show, the page is told that loading failed. */
    public final void showError() {
        error = true;
        if (frameRequest != null) {
            handler.removeCallbacks(frameRequest);
        }
        if (bitmap == null && parent != null) {
            parent.onLoadFailed("Image", new IllegalStateException("No image"));
        }
        invalidate();
    }

    /**
     * Starts the animated decode (ImageLoadTask kind 0) on a worker thread after delay
     * milliseconds; its first frame arrives through RenameTask kind 21, which asks for the next
     * one with scheduleNextFrame: each request reads the next frame from the add-on's handle.
     */
    public final void startLoad(int delay) {
        if (frameRequest == null) {
            frameRequest = new Runnable() {
                @Override
                public void run() {
                    new InterruptibleThread(new Runnable() {
                        @Override
                        public void run() {
                            Object handle = currentHandle();
                            ReflectionInvoker invoker = decoder;
                            if (handle == null || invoker == null) {
                                return;
                            }
                            try {
                                Object[] frame = invoker.getInfo(handle);
                                handler.post(new RenameTask(Thread.currentThread(), GalleryView.this, frame, (byte) 21));
                            } catch (Throwable e) {
                                handler.post(new ErrorPoster(e, (byte) 29));
                            }
                        }
                    }).start();
                }
            };
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new InterruptibleThread(new ImageLoadTask(GalleryView.this, (byte) 0)).start();
            }
        }, Math.max(0, delay));
    }

    /** The decoder handle of the detected format, in ImageLoadTask's order; GIF last. */
    private Object currentHandle() {
        if (isApng) {
            return apngHandle;
        } else if (isWebp) {
            return webpHandle;
        } else if (isAvif) {
            return avifHandle;
        } else if (isTgs) {
            return tgsHandle;
        }
        return isJxl ? jxlHandle : gifHandle;
    }

    /** Forgets the animated image: its frame requests stop and its decoder handles are dropped. */
    public final void clear() {
        if (frameRequest != null) {
            handler.removeCallbacks(frameRequest);
        }
        gifHandle = null;
        webpHandle = null;
        avifHandle = null;
        apngHandle = null;
        tgsHandle = null;
        jxlHandle = null;
    }

    /** Stops every background job of the view: tile decodes, refreshes and animation frames. */
    public final void cancel() {
        handler.removeCallbacks(refreshTask);
        if (frameRequest != null) {
            handler.removeCallbacks(frameRequest);
        }
        clearTiles();
    }

    /** A tile arrived: ready and loaded states are checked again. */
    public final void notifyTileLoaded() {
        checkReady();
        checkImageLoaded();
    }

    /** Drops the tiles that are no longer visible, without starting new decodes. */
    public final void refreshState() {
        updateTiles(false);
    }

    /**
     * Ready once both the view and the image have a size and something can be drawn; the image is
     * fitted the first time.
     */
    public final boolean checkReady() {
        boolean now = getWidth() > 0 && getHeight() > 0 && imageWidth > 0 && imageHeight > 0
                && (bitmap != null || regionDecoder != null);
        if (now && !ready) {
            ready = true;
            computeMinScale();
            fitToView();
        }
        return ready;
    }

    /** Loaded once the bitmap is there, or every visible tile has been decoded. */
    public final boolean checkImageLoaded() {
        if (!imageLoaded && ready) {
            boolean loaded = bitmap != null && !bitmap.isRecycled();
            if (!loaded && !tiles.isEmpty()) {
                loaded = true;
                for (int i = 0; i < tiles.size(); i++) {
                    TileState tile = (TileState) tiles.get(i);
                    if (tile.isDirty && tile.bitmap == null) {
                        loaded = false;
                    }
                }
            }
            imageLoaded = loaded;
        }
        return imageLoaded;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!ready) {
            return false;
        }
        float width = displayedWidth() * scale;
        if (width <= getWidth() + 1) {
            return false;
        }
        return direction < 0 ? offset.x < -0.5f : offset.x > getWidth() - width + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isDragging = true;
            if (animation != null && animation.interruptible) {
                // The running ZoomAnimation sees it is no longer current and stops.
                animation = null;
                isZooming = false;
            }
        }
        scaleGestures.onTouchEvent(event);
        (gestureDetector != null ? gestureDetector : gestures).onTouchEvent(event);
        if (ready && scale > fitScale * 1.01f && getParent() != null) {
            // A zoomed image keeps the pager from paging until its edge is reached.
            getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(1) && canScrollHorizontally(-1));
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isDragging = false;
            if (isScrolling) {
                isScrolling = false;
                updateTiles(true);
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (isFlinging) {
            if (scroller.computeScrollOffset()) {
                setTranslation(scroller.getCurrX(), scroller.getCurrY());
                postInvalidateOnAnimation();
            } else {
                isFlinging = false;
                isAnimating = isZooming;
                updateTiles(true);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready) {
            computeMinScale();
            fitToView();
        } else {
            checkReady();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready && !checkReady()) {
            return;
        }
        applyPending();
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        imageRect.set(0, 0, imageWidth, imageHeight);
        Drawable animated = animatedDrawable();
        if (animated != null) {
            animated.setBounds(imageRect);
            animated.draw(canvas);
            if (active && animated instanceof Animatable && ((Animatable) animated).isRunning()) {
                postInvalidateOnAnimation();
            }
        } else if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, imageRect, paint);
        }
        for (int i = 0; i < tiles.size(); i++) {
            TileState tile = (TileState) tiles.get(i);
            if (tile.bitmap != null && !tile.bitmap.isRecycled() && tile.sampleSize == tileSample) {
                canvas.drawBitmap(tile.bitmap, null, tile.clipRect, paint);
            }
        }
        canvas.restore();
    }

    private Drawable animatedDrawable() {
        if (isGif && gifDrawable != null) {
            return gifDrawable;
        }
        if (isAvif && avifDrawable != null) {
            return avifDrawable;
        }
        if (isApng && apngDrawable != null) {
            return apngDrawable;
        }
        if (isWebp && webpDrawable != null) {
            return webpDrawable;
        }
        if (isTgs && tgsDrawable != null) {
            return tgsDrawable;
        }
        return isJxlFlag ? jxlDrawable : null;
    }

    private boolean isSideways() {
        int degrees = ((int) rotation % 360 + 360) % 360;
        return degrees == 90 || degrees == 270;
    }

    private float displayedWidth() {
        return isSideways() ? imageHeight : imageWidth;
    }

    private float displayedHeight() {
        return isSideways() ? imageWidth : imageHeight;
    }

    private float getMaxScale() {
        return Math.max(fitScale * 4f, 2f);
    }

    private void computeMinScale() {
        fitScale = Math.min(getWidth() / displayedWidth(), getHeight() / displayedHeight());
    }

    private void fitToView() {
        setScale(fitScale);
        offset.x = (getWidth() - displayedWidth() * scale) / 2f;
        offset.y = (getHeight() - displayedHeight() * scale) / 2f;
        updateTiles(true);
        invalidate();
    }

    void setScale(float value) {
        if (value != scale) {
            scale = value;
            if (scaleListener != null) {
                scaleListener.onScaleChanged(this, value, fitScale);
            }
        }
    }

    /** Zooms to value, keeping the image point under the focus in place. */
    private void zoomAround(float value, float focusX, float focusY) {
        float clamped = Math.max(fitScale, Math.min(getMaxScale(), value));
        float imageX = (focusX - offset.x) / scale;
        float imageY = (focusY - offset.y) / scale;
        setScale(clamped);
        setTranslation(focusX - imageX * clamped, focusY - imageY * clamped);
    }

    private void animateZoom(final float target, final float focusX, final float focusY) {
        final float start = scale;
        final long begin = SystemClock.uptimeMillis();
        isZooming = true;
        isAnimating = true;
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - begin) / (float) ZOOM_DURATION);
                // Ease out: fast at first, slowing towards the target.
                float eased = 1f - (1f - t) * (1f - t);
                zoomAround(start + (target - start) * eased, focusX, focusY);
                if (t < 1f) {
                    postOnAnimation(this);
                } else {
                    isZooming = false;
                    isAnimating = isFlinging;
                    updateTiles(true);
                }
            }
        });
    }

    /** Keeps the image centred along an axis where it is smaller than the view, else inside it. */
    void setTranslation(float x, float y) {
        float width = displayedWidth() * scale;
        float height = displayedHeight() * scale;
        offset.x = width <= getWidth() ? (getWidth() - width) / 2f : Math.max(getWidth() - width, Math.min(0f, x));
        offset.y = height <= getHeight() ? (getHeight() - height) / 2f : Math.max(getHeight() - height, Math.min(0f, y));
        invalidate();
    }

    public static int viewWidth(GalleryView view) {
        return view.getWidth();
    }

    public static int viewHeight(GalleryView view) {
        return view.getHeight();
    }

    /** Drops a fling or drag in progress, before a new gesture detector takes over. */
    public final void resetGestures() {
        scroller.forceFinished(true);
        isFlinging = false;
        isScrolling = false;
        isAnimating = isZooming;
    }

    /** Zoom style 2: the scale and image centre asked for are applied on the next draw. */
    private void applyPending() {
        if (pendingScale > 0f && pendingCenter != null) {
            setScale(pendingScale);
            setTranslation(getWidth() / 2f - pendingCenter.x * scale, getHeight() / 2f - pendingCenter.y * scale);
            updateTiles(true);
        }
        pendingScale = 0f;
        pendingCenter = null;
        pendingOrigin = null;
    }

    /** Maps full-size, unrotated image pixels to view pixels. */
    private void updateMatrix() {
        matrix.setRotate(rotation);
        tempRect.set(0f, 0f, imageWidth, imageHeight);
        matrix.mapRect(tempRect);
        matrix.postTranslate(-tempRect.left, -tempRect.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate(offset.x, offset.y);
    }

    /**
     * Works out the tiles the current zoom needs. Tiles are used only when a region decoder is set
     * and the zoom asks for more detail than the bitmap holds; visible tiles are decoded (when load
     * is set and the page is current), the others are recycled.
     */
    void updateTiles(boolean load) {
        RegionDecoderWrapper decoder = regionDecoder;
        if (!ready || decoder == null || scale <= 0f) {
            return;
        }
        int sample = 1;
        while (sample * 2 <= 1f / scale) {
            sample *= 2;
        }
        float baseSample = bitmap != null && bitmap.getWidth() > 0 ? Math.max(1f, imageWidth / (float) bitmap.getWidth()) : Float.MAX_VALUE;
        if (sample >= baseSample) {
            clearTiles();
            return;
        }
        if (sample != tileSample) {
            clearTiles();
            tileSample = sample;
            int side = TILE_SIZE * sample;
            int width = (int) displayedWidth();
            int height = (int) displayedHeight();
            for (int top = 0; top < height; top += side) {
                for (int left = 0; left < width; left += side) {
                    TileState tile = new TileState();
                    tile.sampleSize = sample;
                    tile.srcRect = new Rect(left, top, Math.min(width, left + side), Math.min(height, top + side));
                    tile.clipRect = new Rect();
                    tile.destRect = new Rect();
                    TileDecodeTask.transformRect(this, tile.srcRect, tile.clipRect);
                    tiles.add(tile);
                }
            }
        }
        // The visible part of the view in displayed (rotated) image pixels.
        float left = -offset.x / scale;
        float top = -offset.y / scale;
        float right = (getWidth() - offset.x) / scale;
        float bottom = (getHeight() - offset.y) / scale;
        for (int i = 0; i < tiles.size(); i++) {
            TileState tile = (TileState) tiles.get(i);
            Rect src = tile.srcRect;
            tile.isDirty = src.right > left && src.left < right && src.bottom > top && src.top < bottom;
            if (!tile.isDirty) {
                if (tile.bitmap != null) {
                    tile.bitmap.recycle();
                    tile.bitmap = null;
                }
            } else if (load && active && tile.bitmap == null && !tile.isLoaded) {
                TileDecodeTask task = new TileDecodeTask(this, decoder, tile);
                tileTasks.add(task);
                task.execute(BackgroundTask2.MODE_SECONDARY);
            }
        }
        for (int i = tileTasks.size() - 1; i >= 0; i--) {
            if (((BackgroundTask2) tileTasks.get(i)).future.isDone()) {
                tileTasks.remove(i);
            }
        }
    }

    private void clearTiles() {
        for (int i = 0; i < tileTasks.size(); i++) {
            ((BackgroundTask2) tileTasks.get(i)).cancel(true);
        }
        tileTasks.clear();
        for (int i = 0; i < tiles.size(); i++) {
            TileState tile = (TileState) tiles.get(i);
            tile.isDirty = false;
            if (tile.bitmap != null) {
                tile.bitmap.recycle();
                tile.bitmap = null;
            }
        }
        tiles.clear();
        tileSample = 0;
    }
}
