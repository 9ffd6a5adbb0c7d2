/*
 * Packs one small job into a Runnable so it can be posted to a handler, run on the UI thread or
 * run on a worker thread. The byte kind picks the job inside run(), and target and payload are its
 * two inputs, cast to the types that job expects. Several jobs chain into others. Playlist
 * building (13) posts the dialog step (15), and the lyrics lookup (16) posts the text step (18).
 * Database loading (28) posts its result step (26), and image format detection (7) posts an
 * ImageLoadTask. Jobs such as 28 must run off the UI thread, while the ones they post touch views.
 */
package libs;

import com.fenbemex.addons.Codecs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.addons.FileInfoListener;
import com.fenbemex.beta.R;
import com.fenbemex.services.PlayerService;
import com.fenbemex.widgets.MiCircleImageView;
import com.fenbemex.widgets.MiCircleView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one of several small tasks; {@code kind} selects the task and
 * {@code target}/{@code payload} are its two arguments.
 */
public final class UiTask2 implements Runnable {

    /**
     * Selects the branch of run(). Values 0 to 28 have their own cases, and any other value falls
     * to the default rename case.
     */
    public final byte kind;
    /**
     * First input of the job, usually the activity, dialog or view the job acts on. Each case
     * casts it to its own expected type.
     */
    public final java.lang.Object target;
    /**
     * Second input of the job, such as a URL, a bitmap, a list or an intent. It is cast per case
     * like target.
     */
    public final java.lang.Object payload;

    /**
     * Takes kind last, after the two inputs, although the fields list it first. Callers such as
     * cases 13, 16 and 28 pass (activity, value, kind).
     */
    public UiTask2(java.lang.Object target, java.lang.Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The target and payload casts come first in each case, so a pair of the wrong types throws
     * ClassCastException before that job does any work.
     */
    @Override
    public final void run() {
        // Every case returns, so no case falls through into the next.
        switch (kind) {
            case 0: {
                Init init = (Init) target;
                android.content.Intent intent = (android.content.Intent) payload;
                // Calling getClass() dereferences init, so a null target throws
                // NullPointerException here, outside the try that swallows failures of the intent
                // launch.
                init.getClass();
                // The intent is started from the context of the editor view held by init. Any
                // failure to start it is dropped without logging.
                try {
                    Context context = ((EditorView) init.target).getContext();
                    ViewUtils.startIntent(context, intent, null);
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
            case 1: {
                FileItemViewHolder viewHolder = (FileItemViewHolder) target;
                Bitmap bitmap = (Bitmap) payload;
                // The shader flag is cleared before the drawable is set, so the thumbnail is
                // drawn plain rather than clipped round like an icon.
                viewHolder.getThumbView().useShader = false;
                // The same thumb view is fetched again after the flag change, so the drawable goes
                // onto the view that now has its shader turned off.
                MiCircleImageView squareImageWithVideoIcon = viewHolder.getThumbView();
                Drawable drawable = ViewUtils.toDrawable(bitmap);
                squareImageWithVideoIcon.setImageDrawable(drawable);
                // Invalidating forces a redraw so the cleared shader flag and the new image show
                // at once.
                viewHolder.getThumbView().invalidate();
                return;
            }
            case 2: {
                LocalizeActivity activity = (LocalizeActivity) target;
                FileEntry7 entry = (FileEntry7) payload;
                int index = LocalizeActivity.wideColumnWidth;
                // A one-element LinkedHashSet lets a single file go through the batch share path.
                LinkedHashSet<FileEntry7> set = new LinkedHashSet<>();
                set.add(entry);
                IntentHelper.shareFilesBatch(activity, set);
                return;
            }
            case 3: {
                Activity activity = (LocalizeActivity) target;
                java.lang.String s = (java.lang.String) payload;
                int index = LocalizeActivity.wideColumnWidth;
                // A non-empty message means failure. The activity is closed and the message is
                // shown in a fresh toast after any earlier one is hidden. An empty message does
                // nothing.
                if (!StringUtils2.isEmpty(s)) {
                    activity.finish();
                    ToastUtils.hide();
                    ToastUtils.show(s);
                }
                return;
            }
            case 4: {
                LoginDialog dialog = (LoginDialog) target;
                java.lang.String s = (java.lang.String) payload;
                // Loads the URL into the login dialog's WebView. If loading throws, the stack
                // trace is logged, a "failed" toast is shown and the dialog is dismissed.
                try {
                    AppLogger.infoTagged("LoginDialog", "Load url > " + s);
                    android.webkit.WebView codeWebView = dialog.webView;
                    codeWebView.loadUrl(s);
                } catch (java.lang.Throwable e) {
                    AppLogger.errorTagged("LoginDialog", StringUtils2.stackTrace(e));
                    ToastUtils.show(R.string.failed);
                    dialog.dismiss();
                }
                return;
            }
            case 5: {
                LoginWebViewClient client = (LoginWebViewClient) target;
                java.lang.String urlTagged = (java.lang.String) payload;
                LoginDialog dialog = client.dialog;
                android.webkit.WebView codeWebView = dialog.webView;
                // A null WebView ends the job before the progress indicator is shown or any URL is
                // loaded.
                if (codeWebView == null) {
                    return;
                }
                MiCircleView miCircleView = dialog.progressBar;
                try {
                    // The progress circle is made visible (0 is View.VISIBLE) only when it exists.
                    // The URL is then loaded through the dialog, and errors are only logged.
                    if (miCircleView != null) {
                        miCircleView.setVisibility(0);
                        miCircleView.show();
                    }
                    dialog.loadUrl(urlTagged);
                    return;
                } catch (java.lang.Throwable e) {
                    java.lang.String stackTrace = StringUtils2.stackTrace(e);
                    AppLogger.errorFormat("LoginDialog", "ERR", stackTrace);
                    return;
                }
            }
            case 6: {
                DialogHost host = (DialogHost) target;
                SliderState state = (SliderState) payload;
                // Reopens the slider with the host's own namespace, max and step, and the slider
                // state given as payload.
                host.showSlider(host.namespace, host.max, 192L, host.step, state, null);
                return;
            }
            case 7: {
                GalleryView gallery = (GalleryView) target;
                java.lang.Thread loaderThread = (java.lang.Thread) payload;
                gallery.getClass();
                // The running thread is captured so the later interrupt check covers both this
                // thread and the loader thread passed as payload.
                Thread currentThread = Thread.currentThread();
                LargeImageSource source = gallery.source;
                if (source == null) {
                    return;
                }
                java.lang.String fileExtension = StringUtils2.getFileExtension(source.toString());
                // Format probing runs only on devices that pass isGoodDevice and when the image
                // addon is installed. Otherwise every flag keeps its earlier value and only the
                // interrupt check and the hand-off below run.
                if (DeviceInfo.isGoodDevice() && Addons.image.isInstalled()) {
                    gallery.mimeType = MimeTypes.getMimeType(fileExtension);
                    // The GIF, TGS and JXL flags come from the extension alone. The AVIF,
                    // JXL-content and WebP flags are reset to false first and set only when a
                    // content probe confirms them. For example, "photo.GIF" sets isGif, because
                    // the comparison ignores case.
                    gallery.isMime = MimeTypes.isMimeType(fileExtension);
                    gallery.isGif = "gif".equalsIgnoreCase(fileExtension);
                    gallery.isTgs = "tgs".equalsIgnoreCase(fileExtension);
                    gallery.isJxl = "jxl".equalsIgnoreCase(fileExtension);
                    gallery.isAvif = false;
                    gallery.isJxlFlag = false;
                    gallery.isWebp = false;
                    InputStream inputStream = null;
                    try {
                        if ("apng".equalsIgnoreCase(fileExtension) || "png".equalsIgnoreCase(fileExtension)) {
                            inputStream = eb_open(source);
                            // The APNG check is made through ReflectionInvoker. It calls the
                            // addon's "isApng" with the opened stream and treats any exception or
                            // failed call as false.
                            BaseAddon invoker = new ReflectionInvoker((byte) 0);
                            java.lang.Object[] args = {inputStream};
                            Class<?>[] sig = {InputStream.class};
                            boolean booleanRes = false;
                            try {
                                booleanRes = (Boolean) invoker.invokeMethod("isApng", sig, args);
                            } catch (Throwable e) {
                            }
                            gallery.isApng = booleanRes;
                        }
                        // AVIF files are probed the same way, through "isAAvif", but only when the
                        // extension is one that MimeTypes accepts as AVIF.
                        if (MimeTypes.isAvifExt(fileExtension)) {
                            inputStream = eb_open(source);
                            BaseAddon invoker = new ReflectionInvoker((byte) 0);
                            java.lang.Object[] args = {inputStream};
                            Class<?>[] sig = {InputStream.class};
                            boolean booleanRes = false;
                            try {
                                booleanRes = (Boolean) invoker.invokeMethod("isAAvif", sig, args);
                            } catch (Throwable e) {
                            }
                            gallery.isAvif = booleanRes;
                        }
                        // A .jxl extension alone only sets isJxl. isJxlFlag, which counts as
                        // animated below, is set only when "isAJxl" returns true for the content.
                        if (gallery.isJxl) {
                            inputStream = eb_open(source);
                            BaseAddon invoker = new ReflectionInvoker((byte) 0);
                            java.lang.Object[] args = {inputStream};
                            Class<?>[] sig = {InputStream.class};
                            boolean booleanRes = false;
                            try {
                                booleanRes = (Boolean) invoker.invokeMethod("isAJxl", sig, args);
                            } catch (Throwable e) {
                            }
                            gallery.isJxlFlag = booleanRes;
                        }
                        // WebP is checked by reading the stream header with WebpHeaders, not
                        // through the addon.
                        if ("webp".equalsIgnoreCase(fileExtension)) {
                            InputStream openStream = eb_open(source);
                            inputStream = openStream;
                            gallery.isWebp = WebpHeaders.isWebp(openStream);
                        }
                    } catch (Throwable e) {
                    }
                    // The stream held in inputStream is handed back to the source for closing. It
                    // is null when no probe ran.
                    source.closeStream(inputStream);
                }
                // If either thread was interrupted while probing, the result is dropped and no
                // image task is posted.
                if (currentThread.isInterrupted() || loaderThread.isInterrupted()) {
                    return;
                }
                // Any animated format found hands off to an ImageLoadTask posted on the gallery
                // handler.
                if (gallery.isGif || gallery.isAvif || gallery.isApng || gallery.isWebp || gallery.isTgs || gallery.isJxlFlag) {
                    gallery.handler.post(new ImageLoadTask(gallery, (byte) 1));
                    return;
                }
                return;
            }
            case 8: {
                ResultCallback6 callback = (ResultCallback6) target;
                BitmapHolder holder = (BitmapHolder) payload;
                GalleryView gallery = (GalleryView) callback.target;
                // Static decoding is skipped when an animated format is flagged and its drawable
                // already exists, because that drawable is already on screen. The checks cover
                // GIF, AVIF, APNG, WebP, TGS and JXL.
                if (gallery.isGif && gallery.gifDrawable != null) {
                    return;
                }
                if (!gallery.isAvif || gallery.avifDrawable == null) {
                    if ((!gallery.isApng || gallery.apngDrawable == null) && ((!gallery.isWebp || gallery.webpDrawable == null) && ((!gallery.isTgs || gallery.tgsDrawable == null) && (!gallery.isJxlFlag || gallery.jxlDrawable == null)))) {
                        Bitmap bitmap = holder.bitmap;
                        LargeImageSource source = gallery.source;
                        if (source == null) {
                            return;
                        }
                        int width;
                        int height;
                        int rotation;
                        // Rotation and true size are read from the file only when exifRotation is
                        // set. Otherwise both fall back to the decoded bitmap with no rotation.
                        if (gallery.exifRotation) {
                            SettingsFlags flags = new SettingsFlags();
                            flags.isTiff = gallery.isMime;
                            flags.isJxl = gallery.isJxl;
                            flags.isAvif = gallery.isAvif;
                            flags.name = source.getEntry().path;
                            // One stream serves both the EXIF orientation read and the size read
                            // that follows. It is closed in the finally below.
                            InputStream stream = source.openStream();
                            int orientation = ImageUtils.getExifOrientation(stream, source.getSize());
                            // EXIF orientation to degrees
                            switch (orientation) {
                                // EXIF values pair up as normal and mirrored forms of the same
                                // turn. For example, orientation 6 (or its mirror 5) gives 90
                                // degrees, 8 or 7 gives 270, 3 or 4 gives 180, and 1, 2 or unknown
                                // gives 0. The mirroring itself is not applied here.
                                case 3:
                                case 4:
                                    rotation = 180;
                                    break;
                                case 5:
                                case 6:
                                    rotation = 90;
                                    break;
                                case 7:
                                case 8:
                                    rotation = 270;
                                    break;
                                default:
                                    rotation = 0;
                                    break;
                            }
                            width = 0;
                            height = 0;
                            try {
                                // readImageSize returns {width, height}. The flags built above
                                // tell it the file's TIFF, JXL and AVIF nature and its path.
                                java.lang.Object[] readSize = ImageUtils.readImageSize(flags, stream);
                                if (readSize != null) {
                                    width = (Integer) readSize[0];
                                    height = (Integer) readSize[1];
                                }
                            } catch (Throwable e) {
                            } finally {
                                source.closeStream(stream);
                            }
                        } else {
                            width = 0;
                            height = 0;
                            rotation = 0;
                        }
                        // A failed or zero size read falls back to the bitmap's own size. For
                        // example, when readImageSize throws, width stays 0, so a 1024x768 bitmap
                        // gives 1024 and 768.
                        if (width <= 0 || height <= 0) {
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                        }
                        // The reported size may differ from the bitmap size, such as the full size
                        // of a downsampled bitmap. The rotation from EXIF is passed along with
                        // both.
                        gallery.setImage(bitmap, width, height, rotation, false);
                        if (gallery.parent != null) {
                            ViewGroup viewGroup = ((ImagePage) ((TaggedHolder) gallery.parent).state).thumbStrip;
                            // The thumbnail strip is filled only while it has no children, so
                            // running this job again does not add duplicates.
                            if (viewGroup != null && viewGroup.getChildCount() <= 0) {
                                java.lang.String name = source.getEntry().getName();
                                // The loop has no upper bound. It tries cache files name-t1,
                                // name-t2 and so on, and it ends only when getCacheFile returns
                                // null.
                                for (int index = 0; ; index++) {
                                    try {
                                        java.io.File cacheFile = UsbStorageHelper.getInstance().getCacheFile(name + "-t" + (index + 1));
                                        // The first missing numbered cache file ends the whole
                                        // job, not just the loop.
                                        if (cacheFile == null) {
                                            return;
                                        }
                                        SdFileSystem localRoot = EncryptionChecker.localRoot;
                                        FileEntry7 entry = FileEntry7.create(cacheFile.getPath(), "", localRoot, false);
                                        entry.size = cacheFile.length();
                                        // The cached file is wrapped as a local FileEntry7 with
                                        // its real length, so downsampleFactor can choose the
                                        // decode step from its size.
                                        int detectType = ImageUtils.downsampleFactor(entry);
                                        BitmapHolder decoded = ImageUtils.decodeFile(new SettingsFlags(), cacheFile, ImageUtils.defaultFilter, detectType);
                                        if (decoded != null) {
                                            // Each decoded thumbnail is posted to the gallery
                                            // handler with its zero-based index, so views are
                                            // touched on the handler's thread. A failed decode or
                                            // an exception skips that index.
                                            gallery.handler.post(new ActionTask4(callback, decoded, index, (byte) 3));
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 9: {
                // Binds the player's display to the surface holder. Errors, such as a released
                // player, are ignored.
                MediaPlayer mediaPlayer = (MediaPlayer) target;
                SurfaceHolder surfaceHolder = (SurfaceHolder) payload;
                try {
                    mediaPlayer.setDisplay(surfaceHolder);
                } catch (Throwable e) {
                }
                return;
            }
            // Same as case 9, but binds a bare Surface through setSurface.
            case 10: {
                MediaPlayer mediaPlayer = (MediaPlayer) target;
                Surface surface = (Surface) payload;
                try {
                    mediaPlayer.setSurface(surface);
                } catch (Throwable e) {
                }
                return;
            }
            case 11: {
                NetBiosResponder responder = (NetBiosResponder) target;
                DatagramPacket datagramPacket = (DatagramPacket) payload;
                try {
                    byte[] data = datagramPacket.getData();
                    // The packet must be longer than the 12-byte NetBIOS name service header. The
                    // 248 mask keeps the top five bits of the third byte, which hold the response
                    // flag and opcode, so only plain queries are answered.
                    if (datagramPacket.getLength() > 12 && (data[2] & 248) == 0) {
                        // The first two bytes are the transaction ID. They are copied into the
                        // reply so the sender can match it to its query.
                        byte[] transactionId = new byte[2];
                        transactionId[0] = data[0];
                        transactionId[1] = data[1];
                        // The reply carries the responder's own address and is sent back to the
                        // sender's address and port. The packet length is fixed at 62 bytes of the
                        // built buffer.
                        byte[] buildResponse = NetBiosResponder.buildResponse(transactionId, responder.address);
                        InetAddress address = datagramPacket.getAddress();
                        int port = datagramPacket.getPort();
                        DatagramPacket response = new DatagramPacket(buildResponse, 62, address, port);
                        responder.socket.send(response);
                    }
                    return;
                } catch (java.lang.Exception e) {
                    NetBiosResponder.logger.error("Error handling NetBIOS packet", e);
                    return;
                }
            }
            case 12: {
                ArchiveJob token = (ArchiveJob) target;
                // Counting is delegated to CryptoMath with the raw list and the job object.
                CryptoMath.countItems((ArrayList) payload, token);
                return;
            }
            case 13: {
                Activity activity = (PlayerActivity) target;
                java.util.List list = (java.util.List) payload;
                boolean active = PlayerActivity.isOpen;
                // Entries are built off the UI thread. The dialog itself is shown by case 15,
                // posted at the end.
                ArrayList<ListEntry> entries = new ArrayList<>();
                try {
                    // The number prefix is colored with the theme's secondary popup text color,
                    // with "#000000" as the fallback.
                    int color = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
                    Iterator<FileEntry7> iterator = list.iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        FileEntry7 entry = iterator.next();
                        // Rows are numbered from 1 while tags keep the zero-based index. For
                        // example, the first file shows as "1- name" and is tagged {0, extra}.
                        int number = index + 1;
                        SpannableStringBuilder append = AppUtils2.colorText(color, number + "- ").append(java.lang.String.valueOf(entry.getDisplayName()));
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(append);
                        java.lang.Object[] tag = {index, entry.extra};
                        ListEntry item = new ListEntry(index, null, spannableStringBuilder, "", tag);
                        item.selected = false;
                        entries.add(item);
                        index = number;
                    }
                } catch (Throwable e) {
                    AppLogger.errorFormat("PlayerAct", "TOC", StringUtils2.stackTrace(e));
                }
                // Case 15 is posted even after an error, so the dialog may show a partial or empty
                // list.
                activity.runOnUiThread(new UiTask2(activity, entries, (byte) 15));
                return;
            }
            case 14: {
                PlayerActivity activity = (PlayerActivity) target;
                // If the intent cannot be handled, playback is finished. onLoaded still runs
                // afterwards on the UI thread in both outcomes.
                if (!PlayerActivity.handleIntent((android.content.Intent) payload, activity)) {
                    activity.finishPlayback();
                }
                activity.runOnUiThread(activity::onLoaded);
                return;
            }
            case 15: {
                PlayerActivity activity = (PlayerActivity) target;
                ArrayList entries = (ArrayList) payload;
                boolean active = PlayerActivity.isOpen;
                java.lang.String title = LocaleHelper.getString(R.string.playlist);
                // The playlist dialog can only be closed by picking an item. Back and outside
                // touches do not cancel it.
                OptionDialog dialog = new OptionDialog(activity, title, null);
                dialog.setItems(entries, new PlaylistItemClickHandler(activity, (byte) 1), false);
                dialog.setBackCancelable(false);
                dialog.setOutsideCancelable(false);
                dialog.show();
                return;
            }
            case 16: {
                PlayerActivity activity = (PlayerActivity) target;
                ThemeParams params = (ThemeParams) payload;
                boolean active = PlayerActivity.isOpen;
                Handler handler = activity.handler;
                // lyrics stays null unless a tag yields text, and a null value leads to the "not
                // found" post at the end.
                java.lang.Object lyrics = null;
                try {
                    Addons.listInstalled(false);
                    ActionCallback2 taggerAddon;
                    // Lyrics are looked up only when the tagger addon is installed; otherwise
                    // "not found" is shown through case 18.
                    if (Addons.tagger.isInstalled()) {
                        taggerAddon = new ActionCallback2();
                    } else {
                        taggerAddon = null;
                    }
                    if (taggerAddon != null) {
                        FileEntry7 entry = params.entry;
                        java.lang.Object tagFile;
                        if (taggerAddon != null) {
                            // The addon's "read" gets a FileInfoListener for the entry and 0,
                            // called through reflection.
                            tagFile = taggerAddon.invokeMethod("read", new Class[]{java.lang.Object.class, int.class},
                                    new java.lang.Object[]{new FileInfoListener(entry), 0});
                            if (tagFile == null) {
                                // A null read result is treated as an error, so it takes the
                                // failure path and shows "failed" through case 18.
                                throw new NullPointerException("READ_TAG");
                            }
                        } else {
                            FileInfoListener listener = new FileInfoListener(entry);
                            TagSource eventPayload = new TagSource(listener);
                            int type = entry.getBufferSize();
                            tagFile = new TagFile(eventPayload, type, false, 0);
                        }
                        java.lang.Object tag;
                        // A TagFile result gives its ID3v2 tag directly. Any other object is an
                        // addon handle whose tag is fetched, and its values come back through
                        // reflection.
                        if (!(tagFile instanceof TagFile)) {
                            tag = taggerAddon.getHandle(tagFile);
                        } else {
                            tag = ((TagFile) tagFile).id3v2Tag;
                        }
                        if (tag != null) {
                            if (!(tagFile instanceof TagFile)) {
                                java.lang.String[] values = (java.lang.String[]) taggerAddon.invokeMethod("getValues",
                                        new Class[]{java.lang.Object.class}, new java.lang.Object[]{tag});
                                if (values != null) {
                                    // The lyrics are taken from slot 13 of the addon's value array
                                    // when the array is not null.
                                    lyrics = values[13];
                                }
                            } else {
                                lyrics = ((Tag) tag).getLyrics();
                            }
                        }
                        if (lyrics != null) {
                            // Found lyrics go to case 18 and return early, so "not found" is not
                            // posted as well.
                            handler.post(new UiTask2(activity, lyrics, (byte) 18));
                            return;
                        }
                    }
                } catch (java.lang.Throwable e) {
                    AppLogger.errorFormat("PlayerAct", "LYRICS", StringUtils2.stackTrace(e));
                    handler.post(new UiTask2(activity, LocaleHelper.getString(R.string.failed), (byte) 18));
                    return;
                }
                handler.post(new UiTask2(activity, LocaleHelper.getString(R.string.not_found), (byte) 18));
                return;
            }
            case 17: {
                PlayerActivity activity = (PlayerActivity) target;
                OptionDialog dialog = (OptionDialog) payload;
                boolean active = PlayerActivity.isOpen;
                int position = activity.playlistIndex;
                // Position 0 is already the top of the list, so only later positions scroll. A
                // missing list view leaves the dialog as it is.
                if (position > 0) {
                    ListView listView = dialog.listView;
                    if (listView != null) {
                        listView.setSelectionFromTop(position, 0);
                        return;
                    }
                }
                return;
            }
            case 18: {
                PlayerActivity activity = (PlayerActivity) target;
                java.lang.String text = (java.lang.String) payload;
                boolean active = PlayerActivity.isOpen;
                activity.subtitleView.setText(text);
                // The subtitle view shows the lyrics or status text, then animates in over 200 ms.
                PlayerActivity.animateIn(activity.subtitleView, true, 0.0f, 200);
                return;
            }
            case 19: {
                PlayerActivity activity = (PlayerActivity) target;
                PermissionHelper helper = (PermissionHelper) payload;
                boolean active = PlayerActivity.isOpen;
                // Pending control callbacks are cleared and any thumbnail load for this activity's
                // callback is cancelled, before the player check.
                activity.controlsHandler.removeCallbacksAndMessages(null);
                activity.pending = false;
                ResultCallback6 callback = activity.callback;
                int sizeType = Dimens.thumbSize;
                UsbStorageHelper.getInstance().cancel(callback);
                // Service shutdown happens only when a helper is given and this activity is still
                // the current one. Teardown from an activity that is no longer current leaves the
                // service running.
                if (helper != null && PlayerActivity.current == activity) {
                    helper.reset();
                    helper.setVideoView(null);
                    MiXServiceConnection connection = helper.serviceConnection;
                    if (connection.isConnected()) {
                        com.fenbemex.services.PlayerService service = (com.fenbemex.services.PlayerService) connection.service;
                        service.getClass();
                        try {
                            // The service's notification is cancelled by its id and the reference
                            // is cleared. A failure to cancel still lets the reference clear and
                            // the unbind go ahead.
                            NotificationHelper.cancel(132470);
                        } catch (java.lang.Throwable e) {
                        }
                        service.notification = null;
                    }
                    // Unbinds and stops the player service through the helper's connection. The
                    // connection check above only guards the notification step.
                    ManagedService.unbindAndStop(PlayerService.class, connection);
                    return;
                }
                return;
            }
            case 20: {
                ItemClickListener listener = (ItemClickListener) target;
                ListEntry entry = (ListEntry) payload;
                try {
                    PermissionHelper helper = AppImpl.permissionHelper;
                    // The list entry's itemId is used as the audio track number.
                    int trackId = entry.itemId;
                    MiXServiceConnection connection = helper.serviceConnection;
                    // Without a bound service there is nothing to switch, so the job ends quietly.
                    if (!connection.isConnected()) {
                        return;
                    }
                    com.fenbemex.services.PlayerService service = (com.fenbemex.services.PlayerService) connection.service;
                    service.getClass();
                    // The track is switched through reflection on the playback's player, and only
                    // when that player object exists.
                    Codecs invoker = service.getPlayback().reflectivePlayer;
                    if (invoker != null) {
                        invoker.invoke("setAudioTrack", new Class[]{Integer.TYPE}, new java.lang.Object[]{Integer.valueOf(trackId)});
                    }
                    return;
                } catch (java.lang.Throwable e) {
                    // Any failure shows a short "failed" toast on the player activity held by the
                    // listener.
                    ToastUtils.showText((PlayerActivity) listener.target, R.string.failed, 0, false);
                    return;
                }
            }
            case 21: {
                PlayerService service = (PlayerService) target;
                PermissionHelper helper = (PermissionHelper) payload;
                int flags = PlayerService.DEFAULT_FLAGS;
                try {
                    // Starts playback with 0 and shows the play/pause button as playing. Any error
                    // leaves both as they were, without notice.
                    helper.play(0L);
                    service.updatePlayPauseButton(true);
                } catch (java.lang.Throwable ignored) {
                }
                return;
            }
            case 22: {
                ScannerDialog dialog = (ScannerDialog) target;
                Activity activity = (Activity) payload;
                // The item list is locked for the whole pass, so other code that syncs on the same
                // list cannot change it mid-iteration. The iterator is passed to each step.
                synchronized (dialog.adapter.items) {
                    Iterator iterator = dialog.adapter.items.iterator();
                    while (iterator.hasNext()) {
                        DeferredAction2.process(dialog, activity, (ListEntry) iterator.next(), iterator);
                    }
                }
                return;
            }
            case 23: {
                BrowseActivity activity = (BrowseActivity) target;
                java.lang.String s = (java.lang.String) payload;
                // Any visible toast is cancelled first so the new message, shown with duration 1,
                // replaces it.
                ToastUtils.cancel();
                ToastUtils.showText(activity, s, 1, false);
                return;
            }
            case 24: {
                InputStream inputStream = (InputStream) target;
                StringBuilder sb = (StringBuilder) payload;
                try {
                    // Reads the stream in 1024-char chunks with the platform default charset and
                    // appends each chunk to the builder. The stream is not closed here.
                    char[] buffer = new char[1024];
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    Reader pushbackLineReader = new PushbackLineReader(inputStreamReader);
                    while (true) {
                        int read = pushbackLineReader.read(buffer);
                        // A read of -1 at end of stream ends the job, and so does a read of 0.
                        if (read <= 0) {
                            return;
                        }
                        sb.append(buffer, 0, read);
                    }
                } catch (java.lang.Throwable e) {
                    AppLogger.errorFormat("RI", "WR", StringUtils2.stackTrace(e));
                    return;
                }
            }
            case 25: {
                DocxElementHandler handler = (DocxElementHandler) target;
                CountDownLatch countDownLatch = (CountDownLatch) payload;
                // Applies the handler's palette to its list on this thread.
                try {
                    new PaletteApplier((ColorPalette) handler.payload, (ArrayList) handler.context).run();
                } finally {
                    // The latch is counted down in finally, so a thread waiting on it is released
                    // even if applying the palette throws.
                    countDownLatch.countDown();
                }
            }
            return;
            case 26: {
                SQLiteEditorActivity activity = (SQLiteEditorActivity) target;
                java.lang.String s = (java.lang.String) payload;
                int defaultFlag = SQLiteEditorActivity.MODE_DEFAULT;
                // This is case 28's result step. A non-empty message is an error that closes the
                // editor with a toast. An empty one shows the save button only when the database
                // is writable (0 VISIBLE, 8 GONE).
                if (!StringUtils2.isEmpty(s)) {
                    activity.finish();
                    ToastUtils.hide();
                    ToastUtils.show(s);
                } else {
                    activity.saveButton.setVisibility(activity.isWritable ? 0 : 8);
                }
                return;
            }
            case 27: {
                SQLiteEditorActivity activity = (SQLiteEditorActivity) target;
                AtomicBoolean done = (AtomicBoolean) payload;
                int defaultFlag = SQLiteEditorActivity.MODE_DEFAULT;
                activity.getClass();
                // The "done" toast shows only when the operation set the flag. The table is
                // reloaded in both outcomes.
                if (done.get()) {
                    ToastUtils.cancel();
                    ToastUtils.showText(activity, R.string.done, 0, false);
                }
                activity.reloadTable();
                return;
            }
            case 28: {
                SQLiteEditorActivity activity = (SQLiteEditorActivity) target;
                android.content.Intent intent = (android.content.Intent) payload;
                int defaultFlag = SQLiteEditorActivity.MODE_DEFAULT;
                // Must run on an InterruptibleThread. On any other thread this cast throws
                // ClassCastException before work starts.
                InterruptibleThread worker = (InterruptibleThread) Thread.currentThread();
                android.net.Uri uri = ViewUtils.uriFromIntent(intent);
                ArrayList<java.lang.String> intentUris = BaseActivity.getIntentUris(intent);
                // A single URI in the intent's list replaces the intent's own data URI. With zero
                // or several, the data URI is kept.
                if (intentUris != null && intentUris.size() > 0 && intentUris.size() == 1) {
                    uri = IoUtils.parseUri(intentUris.get(0), false);
                }
                java.lang.String s = null;
                // Without a URI the message is "failed", and case 26 then closes the editor.
                if (uri == null) {
                    AppLogger.errorTagged("SQLiteAct", "No file!");
                    s = LocaleHelper.getString(R.string.failed);
                } else {
                    FileEntry7 entry = BaseActivity.createFromIntent(intent, uri, false);
                    // An interrupted worker skips loading, leaving s null so case 26 treats it as
                    // success.
                    if (!worker.isInterrupted()) {
                        // Joining with "" turns a null extension or MIME type into "null", so
                        // endsWith never throws. A match only logs the CSV import and opens no
                        // database.
                        if (("" + entry.getExtension()).endsWith("csv") || ("" + intent.getType()).endsWith("csv")) {
                            AppLogger.debugTagged("SQLiteAct", "Importing CSV\u2026");
                        } else if (activity.currentEntry != entry) {
                            activity.closeDatabase();
                            activity.currentEntry = entry;
                            java.lang.String path = entry.path;
                            java.lang.String trimPath = StringUtils2.normalizePath(path, false);
                            FileInputStream inputStream = null;
                            boolean isDatabase = false;
                            try {
                                // Read the file in place when possible, otherwise through a temporary copy
                                if ((activity.currentEntry.getStorage() instanceof SdFileSystem) && !activity.currentEntry.getStorage().isReadOnly(false)) {
                                    AbstractFileSystem storage = activity.currentEntry.getStorage();
                                    storage.getClass();
                                    if (!(storage instanceof LocalStorageRoot)) {
                                        AbstractFileSystem storage2 = activity.currentEntry.getStorage();
                                        storage2.getClass();
                                        if (!(storage2 instanceof RemoteStorageRoot) && SdFileSystem.isSupportedPath(trimPath)) {
                                            try {
                                                inputStream = new FileInputStream(path);
                                            } catch (Throwable e) {
                                                inputStream = null;
                                            }
                                        }
                                    }
                                }
                                // A file read in place is marked not writable. A local copy made
                                // by toLocalFile is marked writable, and that flag later drives
                                // the save button in case 26.
                                if (inputStream != null) {
                                    activity.databaseFile = new java.io.File(path);
                                    activity.isWritable = false;
                                } else {
                                    activity.databaseFile = activity.currentEntry.toLocalFile(null, null);
                                    activity.isWritable = true;
                                    inputStream = new FileInputStream(activity.databaseFile);
                                }
                                // A length that differs from the entry's recorded size throws, so
                                // the catch below puts the stack trace in s and case 26 closes the
                                // editor with it.
                                if (activity.databaseFile.length() != activity.currentEntry.size) {
                                    throw new java.lang.IllegalStateException("Wrong Size!");
                                }
                                // SQLite files begin with the text "SQLite format", so the first
                                // 16 bytes are decoded and checked for it without regard to case.
                                byte[] header = new byte[16];
                                StreamCopier.readChunk(inputStream, header);
                                java.lang.String headerText = StringUtils2.decodeSafe(header, Charsets.defaultCharset);
                                if (headerText.toLowerCase(Locale.ROOT).contains("sqlite format")) {
                                    isDatabase = true;
                                } else {
                                    AppLogger.errorTagged("SQLiteAct", "Not an SQLite database!");
                                    activity.closeDatabase();
                                    s = LocaleHelper.getString(R.string.not_supported);
                                }
                            } catch (java.lang.Throwable e) {
                                // Any failure while opening or checking the file becomes the stack
                                // trace in s, and isDatabase stays false.
                                s = StringUtils2.stackTrace(e);
                                AppLogger.errorFormat("SQLiteAct", "TEMP", s);
                            } finally {
                                IoUtils.closeQuietly(inputStream);
                            }
                            // The database is opened only after the header check passes. The table
                            // is shown only when openDatabase does not throw. Otherwise its stack
                            // trace becomes the error message.
                            if (isDatabase) {
                                boolean loaded = true;
                                try {
                                    activity.openDatabase();
                                } catch (java.lang.Throwable e) {
                                    s = StringUtils2.stackTrace(e);
                                    AppLogger.errorFormat("SQLiteAct", "LOAD_DB2", s);
                                    loaded = false;
                                }
                                if (loaded) {
                                    activity.showTable(null);
                                }
                            }
                        }
                    }
                }
                // The result goes to case 26 on the UI thread in every path. s is null on success,
                // for a CSV file and when the same entry was already open.
                activity.runOnUiThread(new UiTask2(activity, s, (byte) 26));
                return;
            }
            // Any kind outside 0 to 28 is treated as a rename result. It goes to the scanner
            // dialog's listener only when one is set.
            default: {
                ResultSink sink = (ResultSink) target;
                java.lang.String name = (java.lang.String) payload;
                ScannerDialog dialog = sink.dialog;
                SelectionListener listener = dialog.listener;
                if (listener != null) {
                    listener.onRename(dialog, name);
                }
                return;
            }
        }
    }

    /**
     * Opens a fresh stream from the source. The callers in case 7 hand it back through
     * source.closeStream.
     */
    private static InputStream eb_open(LargeImageSource source) {
        return source.openStream();
    }
}
