/*
 * Produces video thumbnails and durations for file entries. Each source is opened through a
 * read-only descriptor or a DataSourceCallback, and each decode attempt is guarded by a delayed
 * task that is handed the cancellation signal. From Lollipop on, getVideoThumbnail decodes a frame
 * itself with MediaExtractor and FrameExtractor, picks the seek time from rotating static budgets
 * and passes square crops to addDurationOverlay. Older releases use a reflected
 * MediaMetadataRetriever tuned by file size and type, with a MediaStore fallback for local files.
 * Every decode attempt ends in releaseResources, and the static scheduler, canvas, paint and
 * budgets are shared by all callers.
 */
package libs;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Size;

import com.fenbemex.providers.FileProvider;

import exceptions.NotSupportedException;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MediaThumbnails {
    /**
     * A single background thread that runs the timeout tasks of getVideoDuration and the Lollipop
     * thumbnail path, for every caller at once.
     */
    public static final ScheduledExecutorService scheduler;
    public static TextPaint durationPaint;
    /**
     * One canvas shared by every overlay. Callers lock on it so that pointing it at a bitmap with
     * setBitmap and drawing on it stay paired.
     */
    public static final Canvas overlayCanvas;
    /**
     * Seek positions in microseconds for local and URL videos respectively. getVideoThumbnail
     * advances them by 5242880 on each long video, and each starts one step below its wrap-back
     * value, so its first use yields 26214400 or 159383552.
     */
    public static long smallBudget = 20971520;
    public static long largeBudget = 154140672;

    static {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        overlayCanvas = new Canvas();
    }

    /**
     * Closes the descriptor first and then cancels the signal. Cancelling only happens where the
     * platform supports it, and any failure is ignored. A MediaExtractor is released only when
     * cancellation is supported. A MediaMetadataRetriever is released only from API 10, where
     * release() exists. Nothing is released when release is false.
     */
    public static void releaseResources(java.lang.Object mediaObj, FileEntry7 item, CancellationSignal ancel, ParcelFileDescriptor fd, boolean release) {
        // Runs even when release is false, so every caller gives up the descriptor and the signal
        // here.
        IoUtils.closeQuietly(fd);
        if (DeviceInfo.supportsCancellationSignal()) {
            try {
                // ancel is null only on devices without cancellation support, where this call is
                // skipped.
                ancel.cancel();
            } catch (Throwable th) {
            }
        }
        if (release && mediaObj != null) {
            try {
                if (!DeviceInfo.supportsCancellationSignal() || !(mediaObj instanceof MediaExtractor)) {
                    if (DeviceInfo.sdkInt() >= 10 && (mediaObj instanceof MediaMetadataRetriever)) {
                        ((MediaMetadataRetriever) mediaObj).release();
                        return;
                    }
                    // Objects of any other type are left as they are.
                    return;
                }
                ((MediaExtractor) mediaObj).release();
            } catch (Throwable th2) {
            }
        }
    }

    public static Bitmap addDurationOverlay(Bitmap b, long duration, int targetW, int targetH, boolean rounded) {
        // The picture is cropped to a square and scaled to exactly targetW by targetH. The
        // intermediate is recycled only when createScaledBitmap returned a different instance.
        b = ImageUtils.cropSquare(b, false);
        Bitmap small = Bitmap.createScaledBitmap(b, targetW, targetH, true);
        if (b != small) {
            ImageUtils.recycleBitmap(b);
        }
        // rounded is the only switch for the text overlay, and nothing in this method changes the
        // bitmap's corners.
        if (!rounded) {
            return small;
        }
        // Text is drawn only for a positive duration and a target width above twice the minimum
        // grid width, so small cells stay plain.
        if (duration > 0 && targetW > Dimens.minGridWidth * 2) {
            // Created on first use and reused afterwards, with anti-aliased white text and a black
            // shadow.
            if (durationPaint == null) {
                durationPaint = new TextPaint(1);
                durationPaint.setColor(-1);
                durationPaint.setTextSize(Dimens.primaryTextSize);
                durationPaint.setShadowLayer(6.0f, 1.0f, 1.0f, -16777216);
                durationPaint.setTypeface(ThemeUtils.typeface);
            }
            // duration is in microseconds
            double us = duration;
            // The value is rounded up to whole seconds. 65000001 microseconds becomes 66 s and is
            // shown as "01:06". 3725000000 becomes 3725 s, which is 1 hour, 2 minutes and 5
            // seconds, shown as "1:02:05".
            duration = (long) Math.ceil(us / 1000000.0d);
            long hours = duration / 3600;
            long mins = (duration % 3600) / 60;
            long secs = duration % 60;
            java.lang.String text = hours > 0 ? java.lang.String.format(Locale.ROOT, "%d:%02d:%02d", new java.lang.Object[]{Long.valueOf(hours), Long.valueOf(mins), Long.valueOf(secs)}) : java.lang.String.format(Locale.ROOT, "%02d:%02d", new java.lang.Object[]{Long.valueOf(mins), Long.valueOf(secs)});
            synchronized (overlayCanvas) {
                overlayCanvas.setBitmap(small);
                // The baseline sits primaryTextSize below the size5 margin, so the top of the text
                // lands roughly at that margin, size10 in from the left.
                overlayCanvas.drawText(text, Dimens.size10, Dimens.size5 + Dimens.primaryTextSize, durationPaint);
            }
        }
        return small;
    }

    public static long getVideoDuration(FileEntry7 info) {
        // Returns 0 here and on every failure, so an unknown duration looks the same as a zero
        // one.
        if (!DeviceInfo.supportsCancellationSignal()) {
            return 0;
        }
        long duration = 0;
        CancellationSignal signal = new CancellationSignal();
        Thread tt = Thread.currentThread();
        MediaMetadataRetriever util = null;
        ParcelFileDescriptor fp = null;
        ScheduledFuture schedule = null;
        try {
            util = new MediaMetadataRetriever();
            ParcelFileDescriptor[] fds = new ParcelFileDescriptor[1];
            // The descriptor slot is created empty and shared with the timeout task before
            // anything is opened, so a descriptor stored into it later is visible to the task. The
            // task runs after 5 s unless one of the exits below cancels it.
            schedule = scheduler.schedule(new TimeoutCanceller(info, signal, fds, (byte) 1), 5000, TimeUnit.MILLISECONDS);
            // Descriptor mode or a local entry reads through a read-only descriptor. Otherwise
            // Marshmallow and later stream through DataSourceCallback, and older releases give up
            // with 0.
            if (DeviceInfo.isDescriptorMode() || info.isLocal) {
                fp = FileProvider.openDescriptor(info, "r", null, signal);
                fds[0] = fp;
                // Offset 0 with a length of Integer.MAX_VALUE bytes lets the retriever read from
                // the start of the file.
                util.setDataSource(fp.getFileDescriptor(), 0, 2147483647L);
            } else if (DeviceInfo.atLeastMarshmallow()) {
                util.setDataSource(new DataSourceCallback(info, signal, tt));
            } else {
                if (schedule != null) {
                    schedule.cancel(false);
                }
                releaseResources(util, info, signal, null, true);
                return 0;
            }
            // The extracted value is multiplied by 1000. A missing value makes parseLong throw,
            // which ends in the catch below with a result of 0.
            duration = Long.parseLong(util.extractMetadata(9)) * 1000;
        } catch (Throwable th) {
            // Every exit cancels the pending timeout without interrupting it and releases the
            // retriever, descriptor and signal. schedule is null only when the failure came before
            // scheduling.
            if (schedule != null) {
                schedule.cancel(false);
            }
            releaseResources(util, info, signal, fp, true);
            return 0;
        }
        if (schedule != null) {
            schedule.cancel(false);
        }
        releaseResources(util, info, signal, fp, true);
        return duration;
    }

    public static BitmapHolder getVideoThumbnail(FileEntry7 info, int targetW, int targetH, boolean cropSquare, boolean roundedCorners) throws InterruptedException {
        // From Lollipop on, a frame is decoded directly from the first video track. Older releases
        // take the reflected retriever path in the else branch.
        if (DeviceInfo.atLeastLollipop()) {
            CancellationSignal signal = new CancellationSignal();
            Thread tt = Thread.currentThread();
            boolean isUrl = ItemUtils.isUrl(info.path);
            MediaExtractor mediaExtractor = null;
            ParcelFileDescriptor fp = null;
            ScheduledFuture schedule = null;
            Bitmap thumbnail = null;
            try {
                mediaExtractor = new MediaExtractor();
                ParcelFileDescriptor[] fds = new ParcelFileDescriptor[1];
                // Same timeout arrangement as getVideoDuration, but slow sources get 15 s before
                // the task runs.
                schedule = scheduler.schedule(new TimeoutCanceller(info, signal, fds, (byte) 0), 15000, TimeUnit.MILLISECONDS);
                if (DeviceInfo.isDescriptorMode() || info.isLocal) {
                    fp = FileProvider.openDescriptor(info, "r", null, signal);
                    fds[0] = fp;
                    mediaExtractor.setDataSource(fp.getFileDescriptor(), 0, 2147483647L);
                } else if (DeviceInfo.atLeastMarshmallow()) {
                    mediaExtractor.setDataSource(new DataSourceCallback(info, signal, tt));
                } else {
                    if (schedule != null) {
                        schedule.cancel(false);
                    }
                    releaseResources(mediaExtractor, info, signal, null, true);
                    return null;
                }
                // Checked after the possibly slow data-source setup, so an interrupted caller
                // leaves through the catch and its cleanup.
                if (ThreadUtils.isInterrupted(tt)) {
                    throw new InterruptedException();
                }
                int videoTrackIndex = -1;
                int trackCount = mediaExtractor.getTrackCount();
                // Only the first track whose MIME type starts with "video/" is used. Tracks
                // without a MIME string are skipped.
                for (int i = 0; i < trackCount; i++) {
                    java.lang.String mime = mediaExtractor.getTrackFormat(i).getString("mime");
                    if (mime != null && mime.startsWith("video/")) {
                        videoTrackIndex = i;
                        break;
                    }
                }
                // A source with no video track returns null directly rather than an empty wrapped
                // result.
                if (videoTrackIndex < 0) {
                    if (schedule != null) {
                        schedule.cancel(false);
                    }
                    releaseResources(mediaExtractor, info, signal, fp, true);
                    return null;
                }
                long timeUs;
                mediaExtractor.selectTrack(videoTrackIndex);
                MediaFormat format = mediaExtractor.getTrackFormat(videoTrackIndex);
                long durationUs = format.getLong("durationUs");
                // A non-positive duration falls back to 15728640. That is below the long-video
                // threshold, so it seeks to floor(15728640 / 3.8) = 4139115.
                if (durationUs <= 0) {
                    durationUs = 15728640;
                }
                // Longer videos seek to the next budget value unless it lies beyond two thirds of
                // the duration. For 60000000 microseconds the threshold is 40000000, so a budget
                // of 26214400 is used as is. For 52000000 the threshold is about 34666666, so a
                // budget of 36700160 is replaced.
                if (durationUs > 51380224) {
                    // The seek budgets advance on every call and wrap around
                    long thresholdUs = (long) Math.floor(durationUs / 1.5f);
                    if (isUrl) {
                        largeBudget += 5242880;
                        if (largeBudget > 314572800) {
                            largeBudget = 159383552;
                        }
                        timeUs = largeBudget;
                    } else {
                        smallBudget += 5242880;
                        if (smallBudget > 52428800) {
                            smallBudget = 26214400;
                        }
                        timeUs = smallBudget;
                    }
                    if (timeUs > thresholdUs) {
                        // timeUs >> 20 counts whole 2^20 steps, and dividing by 5 gives budget
                        // increments. Its parity picks a sixth or a half of the duration, and
                        // successive budgets alternate. 36700160 gives 35 / 5 = 7, which is odd,
                        // so a 52000000 video seeks to 26000000.
                        if (((timeUs >> 20) / 5) % 2 == 0) {
                            timeUs = durationUs / 6;
                        } else {
                            timeUs = durationUs / 2;
                        }
                    }
                } else {
                    // Shorter videos seek about a quarter of the way in, so 38000000 seeks to
                    // 10000000.
                    timeUs = (long) Math.floor(durationUs / 3.8f);
                }
                int width = format.getInteger("width");
                int height = format.getInteger("height");
                int rotation = 0;
                try {
                    // A missing rotation key leaves rotation at 0. For 90 or 270 the sides are
                    // swapped so scaling uses the displayed orientation, while the raw rotation
                    // still goes to the extractor.
                    rotation = format.getInteger("rotation-degrees");
                    if (rotation == 90 || rotation == 270) {
                        int tempW = width;
                        width = height;
                        height = tempW;
                    }
                } catch (Throwable th) {
                }
                // The scaled size is used only when both sides are positive. Otherwise the frame
                // keeps the track's own dimensions.
                Point target = ImageUtils.computeScaledSize(width, height, targetW, targetH);
                if (target.x > 0 && target.y > 0) {
                    width = target.x;
                    height = target.y;
                }
                thumbnail = FrameExtractor.extractFrame(mediaExtractor, format, width, height, rotation, timeUs, tt);
                // Only square crops reach the overlay step, and roundedCorners decides whether
                // duration text is drawn there.
                if (thumbnail != null && cropSquare) {
                    thumbnail = addDurationOverlay(thumbnail, durationUs, targetW, targetH, roundedCorners);
                }
            } catch (Throwable th) {
                // A partial bitmap is recycled. An interruption is rethrown as
                // InterruptedException only after the finally block cancels the timeout and
                // releases everything, and any other failure returns an empty wrap.
                try {
                    ImageUtils.recycleBitmap(thumbnail);
                    thumbnail = null;
                    if (ThreadUtils.isInterruptedError(th)) {
                        throw new InterruptedException();
                    }
                } finally {
                    if (schedule != null) {
                        schedule.cancel(false);
                    }
                    releaseResources(mediaExtractor, info, signal, fp, true);
                }
                return ImageUtils.wrap(thumbnail);
            }
            if (schedule != null) {
                schedule.cancel(false);
            }
            releaseResources(mediaExtractor, info, signal, fp, true);
            return ImageUtils.wrap(thumbnail);
        } else {
            // MP4 and MPEG are detected by MIME type and the other formats by extension. These
            // flags steer the quality and descriptor choices below.
            boolean isMp4 = "video/mp4".equals(info.getMimeType()) || "video/mpeg".equals(info.getMimeType());
            boolean mkv = "mkv".equalsIgnoreCase(info.extension);
            boolean flv = "flv".equalsIgnoreCase(info.extension);
            boolean vob = "vob".equalsIgnoreCase(info.extension);
            boolean mov = "mov".equalsIgnoreCase(info.extension);
            boolean m4v = "m4v".equalsIgnoreCase(info.extension);
            boolean avi = "avi".equalsIgnoreCase(info.extension);
            boolean wmv = "wmv".equalsIgnoreCase(info.extension);
            boolean webm = "webm".equalsIgnoreCase(info.extension);
            Bitmap outBitmap = null;
            // VOB files are never decoded and fall through to an empty result.
            if (!vob) {
                AtomicBoolean canceled = new AtomicBoolean(false);
                // quality depends on locality, size and MKV, and is shifted left by 20 bits into
                // quality2 for getFrame. A local 50000000-byte file gets 40 in descriptor mode or
                // 18 otherwise. A remote non-MKV file of that size gets 6, and one above 94371840
                // keeps the starting 15.
                long quality = 15;
                if (info.isLocal) {
                    if (info.size > 94371840) {
                        if (DeviceInfo.isDescriptorMode()) {
                            quality = 50;
                        } else {
                            quality = 22;
                        }
                    } else if (info.size < 10485760) {
                        quality = 7;
                    } else if (info.size < 20971520) {
                        quality = 10;
                    } else {
                        if (DeviceInfo.isDescriptorMode()) {
                            quality = 40;
                        } else {
                            quality = 18;
                        }
                    }
                } else if (info.size > 94371840) {
                    if (mkv) {
                        quality = 25;
                    }
                } else if (info.size >= 10485760) {
                    if (info.size >= 20971520) {
                        if (mkv) {
                            quality = 15;
                        } else {
                            quality = 6;
                        }
                    } else if (mkv) {
                        quality = 10;
                    } else {
                        quality = 6;
                    }
                } else {
                    quality = 6;
                }
                long quality2 = quality << 20;
                CancellationSignal ancel;
                if (DeviceInfo.supportsCancellationSignal()) {
                    ancel = new CancellationSignal();
                } else {
                    ancel = null;
                }
                java.lang.Object medex = null;
                ParcelFileDescriptor fd = null;
                try {
                    Class retrieverClass = MediaQueries.retrieverClass;
                    // The reflected class is looked up once and cached in
                    // MediaQueries.retrieverClass.
                    if (retrieverClass == null) {
                        retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
                        MediaQueries.retrieverClass = retrieverClass;
                    }
                    // Any failure in reflection or construction lands in the catch, which yields
                    // no frame.
                    medex = retrieverClass.newInstance();
                    // Remote WMV, and remote files that are neither MP4/MPEG nor streamable, are
                    // refused by throwing. The catch turns this into a null frame, and cleanup
                    // still runs.
                    if (wmv && !info.isLocal) {
                        throw new NotSupportedException();
                    }
                    if (!isMp4 && !info.isLocal && !ItemUtils.isStreamable(info.path)) {
                        throw new NotSupportedException();
                    }
                    long sizeLimit;
                    // A sizeLimit of 0, meaning no descriptor is opened, happens only for remote
                    // entries outside descriptor mode. Listed container types get no limit. The
                    // rest get 15728640, or 7340032 for MKV, which here can only be remote because
                    // local MKV matched the line above.
                    if (!DeviceInfo.isDescriptorMode() && !info.isLocal) {
                        sizeLimit = 0;
                    } else if ((info.isLocal && webm) || (info.isLocal && mkv) || isMp4 || mov || wmv || m4v || avi) {
                        sizeLimit = Long.MAX_VALUE;
                    } else {
                        sizeLimit = mkv ? 7340032 : 15728640;
                    }
                    if (sizeLimit > 0) {
                        fd = FileProvider.openDescriptor(info, "r", null, ancel);
                    }
                    Handler handler = AppUtils4.mainHandler();
                    // A main-thread task holding the retriever, signal and descriptor is posted
                    // for 10 s later, before the data source is set, so it is already pending
                    // while setDataSource and getFrame run.
                    handler.postDelayed(new UiTask3(medex, info, ancel, fd, (byte) 7), 10000L);
                    MediaQueries.setDataSource(medex, info, ancel, sizeLimit, fd);
                    outBitmap = MediaQueries.getFrame(medex, canceled, quality2, targetW, targetH);
                    // Large remote MKV files without a frame get one retry with a limit of
                    // 31457280. removeCallbacksAndMessages(null) clears every pending callback on
                    // the main handler, so the earlier task is dropped and a fresh 10 s one is
                    // posted.
                    if (outBitmap == null && mkv && !info.isLocal && info.size >= 41943040) {
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new UiTask3(medex, info, ancel, fd, (byte) 7), 10000L);
                        MediaQueries.setDataSource(medex, info, ancel, 31457280L, fd);
                        outBitmap = MediaQueries.getFrame(medex, canceled, quality2, targetW, targetH);
                    }
                } catch (Throwable th) {
                    outBitmap = null;
                }
                // Runs on success and failure alike, after the frame attempts and before the
                // MediaStore fallback.
                releaseResources(medex, info, ancel, fd, true);
                // Local files without a frame fall back to the system thumbnail. Audio entries
                // are skipped.
                if (outBitmap == null && info.isLocal) {
                    java.lang.String[] projection = FileStateTracker.projectionBasic;
                    Cursor durationCursor = null;
                    try {
                        if (info.category != 32768L) {
                            if (DeviceInfo.hasLoadThumbnail()) {
                                // Builds a size string such as "96*96", a separator Size.parseSize
                                // accepts alongside "x".
                                outBitmap = UiUtils.loadThumbnail(AppUtils4.resolver, FileProvider.buildUri(info), Size.parseSize(targetW + "*" + targetH));
                            } else {
                                // Without loadThumbnail, the video's MediaStore row is found by
                                // its file path, and column 0 of that row is passed to
                                // getThumbnail as the id.
                                durationCursor = IoUtils.query(AppUtils4.resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FileStateTracker.projectionBasic, "_data=?", new java.lang.String[]{info.path});
                                if (durationCursor != null && durationCursor.moveToFirst()) {
                                    long id = durationCursor.getLong(0);
                                    outBitmap = MediaStore.Video.Thumbnails.getThumbnail(AppUtils4.resolver, id, 1, null);
                                }
                            }
                        }
                    } catch (Throwable th) {
                        Logger3.errorFormat("MediaHelper", "VIDEO", StringUtils.toMessage(th));
                    } finally {
                        IoUtils.closeQuietly(durationCursor);
                    }
                }
                // canceled is shared only with getFrame. When it ends up set, the bitmap is
                // returned without this scaling.
                if (!canceled.get()) {
                    outBitmap = ImageUtils.scaleBitmap(outBitmap, targetW, targetH, true);
                }
            }
            // Unlike the Lollipop path, square crops here get no duration overlay. The
            // intermediate crop is recycled only when scaling produced a new bitmap.
            if (outBitmap != null && cropSquare) {
                Bitmap cropped = ImageUtils.cropSquare(outBitmap, false);
                outBitmap = Bitmap.createScaledBitmap(cropped, targetW, targetH, true);
                if (cropped != outBitmap) {
                    ImageUtils.recycleBitmap(cropped);
                }
            }
            return ImageUtils.wrap(outBitmap);
        }
    }
}
