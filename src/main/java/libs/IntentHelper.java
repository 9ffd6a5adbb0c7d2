package libs;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Trace;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * Helpers around intents and activities, with a few that their callers keep here: futures over
 * queued writes, trace sections, XML escaping, whole-file reads and DDS image decoding.
 */
public abstract class IntentHelper {

    // Intents and activities.

    public static ClipData getClipData(Intent intent) {
        return intent == null ? null : intent.getClipData();
    }

    public static Uri getDataUri(Intent intent) {
        return intent == null ? null : intent.getData();
    }

    /**
     * The intent that brings back the file browser when a viewer that was started on its own is
     * left with back, or null when the browser is already below it or is this activity.
     */
    public static Intent createBrowseIntent(BaseActivity activity) {
        if (activity instanceof BrowseActivity || !activity.isTaskRoot()) {
            return null;
        }
        return new Intent(activity, BrowseActivity.class);
    }

    public static void launchActivity(BaseActivity activity, Intent intent) {
        ViewUtils.startActivity(activity, intent, null);
    }

    /**
     * The file-open engine: hands entry to an app through its FileProvider content URI. choose
     * (Open with, BrowseDrawerController.openContent) asks which app views it; else, unless
     * skipCheck, this app's own viewers are tried first (closeOnFinish, true from a tap and from Open
     * alike, shows no chooser). With allowSelection the other selected
     * entries go along as clip data (a viewer pages through them). A requestCode above 0 starts
     * the app for a result. With allowSearch (a file tapped in the browse listing, requestCode its
     * position there) this app's viewers page through that listing (BaseActivity.loadItems).
     * directAccess, needsCopy and listener are the options of ActivityActionHandler's waiting
     * dialog; the provider serves the bytes on demand in every case. Runs the start on the UI
     * thread, as callers may be on a worker.
     */
    public static void openEntry(final Activity activity, boolean allowSelection, Set selection, FileEntry7 entry,
            final boolean choose, boolean directAccess, boolean needsCopy, final boolean closeOnFinish,
            boolean allowSearch, final boolean skipCheck, ByteProgressListener listener, final int requestCode) {
        if (activity == null || entry == null) {
            return;
        }
        Uri uri = FileProvider.buildUri(entry);
        String mime = entry.getMimeType();
        if (mime == null || mime.length() == 0) {
            mime = MimeTypes.mimeOf(entry.extension);
        }
        if (mime == null || mime.length() == 0) {
            mime = "*/*";
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (allowSearch) {
            intent.putExtra("current_folder_count", true).putExtra("package_name", AppUtils4.packageName()).putExtra("current_folder_idx", requestCode);
        }
        if (allowSelection) {
            addSelectionClip(intent, entry, selection);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent target = intent;
                if (!skipCheck && !choose) {
                    Intent own = new Intent(intent).setPackage(activity.getPackageName());
                    if (own.resolveActivity(activity.getPackageManager()) != null) {
                        target = own;
                    }
                }
                if (choose) {
                    target = Intent.createChooser(intent, LocaleHelper.getString(R.string.open_with));
                }
                if (requestCode > 0) {
                    ViewUtils.startActivityForResult(activity, target, requestCode);
                } else {
                    ViewUtils.startActivity(activity, target, null);
                }
            }
        });
    }

    /** Closes the activity when it was opened only for this job. */
    public static void finishIfBrowseOnly(Activity activity, boolean finishOnDone) {
        if (finishOnDone && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Offers the files to other apps through the share job on a worker (ActionCallback3: an app
     * split over several APKs goes as one bundle).
     */
    public static void shareFilesBatch(Activity activity, Set entries) {
        TaskRunner.startWaiting(activity, true, true, new ActionCallback3(entries, activity, false, (byte) 2));
    }

    /**
     * The share intent for the files: one file as a single stream, several as a list, or null for
     * none. The type is the common MIME type of the files, else their common major type with any
     * subtype, else any. writable also lets the receiving app write the files.
     */
    public static Intent buildShareIntent(Set entries, boolean writable) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (Object o : entries) {
            FileEntry7 entry = (FileEntry7) o;
            uris.add(FileProvider.buildUri(entry));
            String mime = entry.getMimeType();
            if (mime == null || mime.length() == 0) {
                mime = "application/octet-stream";
            }
            if (type == null) {
                type = mime;
            } else if (!type.equals(mime)) {
                int slash = type.indexOf('/');
                type = slash > 0 && mime.startsWith(type.substring(0, slash + 1)) ? type.substring(0, slash) + "/*" : "*/*";
            }
        }
        if (uris.isEmpty()) {
            return null;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | (writable ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0));
        return intent;
    }

    /**
     * Lets the user pick the app for intent, titled titleRes, on the UI thread. extra (such as
     * the Bluetooth sender, which some systems leave out of share lists) is offered first when
     * given.
     */
    public static void showChooser(final Activity activity, Intent intent, ResolveInfo extra, int titleRes) {
        final Intent chooser = Intent.createChooser(intent, LocaleHelper.getString(titleRes));
        if (extra != null && extra.activityInfo != null) {
            Intent direct = new Intent(intent).setClassName(extra.activityInfo.packageName, extra.activityInfo.name);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{direct});
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.startActivity(activity, chooser, null);
            }
        });
    }

    // The app's own open-with list.

    /**
     * The view intent for entry as mime: its data is contentUri (the provider's URI) or, without
     * one, fileUri. With multiple, this app's viewers page through the current folder from the
     * entry at position (see PermissionHelper), and the selected entries go along as clip data.
     */
    public static Intent buildOpenIntent(FileEntry7 entry, Uri fileUri, Uri contentUri, String extension, String mime,
            ArrayList selection, boolean multiple, int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri != null ? contentUri : fileUri != null ? fileUri : FileProvider.buildUri(entry), mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (multiple) {
            intent.putExtra("current_folder_count", true);
            intent.putExtra("package_name", AppUtils4.packageName());
            intent.putExtra("current_folder_idx", position);
            addSelectionClip(intent, entry, selection);
        }
        return intent;
    }

    /** With more than one entry selected, their provider URIs go along as the intent's clip data. */
    private static void addSelectionClip(Intent intent, FileEntry7 entry, java.util.Collection selection) {
        if (selection != null && selection.size() > 1) {
            ClipData clip = null;
            for (Object o : selection) {
                Uri item = FileProvider.buildUri((FileEntry7) o);
                if (clip == null) {
                    clip = ClipData.newRawUri(entry.name, item);
                } else {
                    clip.addItem(new ClipData.Item(item));
                }
            }
            intent.setClipData(clip);
        }
    }

    /**
     * Starts the chosen app on the UI thread. A file: URI becomes the provider's contentUri from
     * Android 7 on, where file: URIs may not leave the app; newTask starts it in a task of its
     * own, and finish then closes the activity (as when it was opened only for this file).
     */
    public static void startIntent(final Activity activity, final boolean finish, final Intent intent, Uri fileUri,
            Uri contentUri, FileEntry7 entry, boolean newTask, boolean multiple) {
        Uri data = intent.getData();
        if (data != null && "file".equals(data.getScheme()) && DeviceInfo.isAndroidN()) {
            intent.setDataAndType(contentUri != null ? contentUri : FileProvider.buildUri(entry), intent.getType());
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.startActivity(activity, intent, null);
                finishIfBrowseOnly(activity, finish);
            }
        });
    }

    /**
     * Lists the apps that take intent, pinned ones first, titled titleRes. A tap starts the app
     * (and can remember it for the extension), a long press pins it or shows its app info. With
     * one app and no forceChooser the app starts at once; extra is offered first when given.
     */
    public static void showOpenWithDialog(final Activity activity, final boolean finish, Intent intent, final FileEntry7 entry,
            final String pattern, final Uri fileUri, final Uri contentUri, ResolveInfo extra, final int titleRes,
            ArrayList selection, final String extension, boolean forceChooser, final boolean multiple, final boolean newTask,
            int position) {
        final ArrayList rows = new ArrayList();
        final String label = intent.getType();
        try {
            ArrayList keys = new ArrayList();
            if (extra != null && extra.activityInfo != null) {
                keys.add(new ResolveKey(extra, intent));
            }
            for (Object key : PackageUtils.queryIntents(entry, fileUri, intent, DeviceInfo.isNewApi() ? 0x20000 : 0, null)) {
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
            Set pinned = getPinned(extension, label);
            for (int pass = 0; pass < 2; pass++) {
                for (Object key : keys) {
                    if (pinned.contains(((ResolveKey) key).resolveInfo.activityInfo.name) == (pass == 0)) {
                        rows.add(new ListEntry(rows.size(), null, null, new Object[]{key}));
                    }
                }
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("IntentHelper", StringUtils2.describeMessage(th));
        }
        if (rows.isEmpty()) {
            ToastUtils.show(activity, R.string.not_found, 0, false);
            return;
        }
        if (rows.size() == 1 && !forceChooser) {
            ResolveKey only = (ResolveKey) ((ListEntry) rows.get(0)).getDataAt(0);
            only.intent.setClassName(only.resolveInfo.activityInfo.packageName, only.resolveInfo.activityInfo.name);
            startIntent(activity, finish, only.intent, fileUri, contentUri, entry, newTask, multiple);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OptionDialog dialog = new OptionDialog(activity, LocaleHelper.getString(titleRes), null);
                if (entry != null) {
                    dialog.addCheckBoxRes(R.string.remember, 0);
                    dialog.addCheckBoxRes(R.string.remove_from_recent, 0);
                }
                ActivityListAdapter adapter = new ActivityListAdapter(dialog.getItems(), activity, entry, extension, pattern,
                        finish, fileUri, contentUri, newTask, multiple, label, dialog);
                dialog.setItems(rows, adapter, false);
                dialog.listView.setOnItemLongClickListener(adapter);
                dialog.show();
            }
        });
    }

    private static String pinnedKey(String extension, String label) {
        return "pinned_apps:" + ("" + extension).toLowerCase(java.util.Locale.ROOT) + ":" + label;
    }

    /** The class names of the apps pinned to the top of the open-with list for extension and label. */
    public static Set getPinned(String extension, String label) {
        java.util.LinkedHashSet names = new java.util.LinkedHashSet();
        String stored = AppImpl.storage == null ? null : AppImpl.storage.getCustomKey(pinnedKey(extension, label), null);
        if (!StringUtils2.isEmpty(stored)) {
            names.addAll(java.util.Arrays.asList(stored.split("\n")));
        }
        return names;
    }

    /** Stores names as the apps pinned for extension and label. */
    public static void setPinned(String extension, String label, Set names) {
        StringBuilder sb = new StringBuilder();
        for (Object name : names) {
            sb.append(sb.length() == 0 ? "" : "\n").append(name);
        }
        if (AppImpl.storage != null) {
            AppImpl.storage.setCustomKey(pinnedKey(extension, label), sb.toString());
        }
    }

    // Futures.

    /** A future whose result is mapper applied to the result of future. */
    public static MappedFuture transform(Future future, Function<Object, Object> mapper) {
        return new MappedFuture(future, mapper::apply);
    }

    /** A future whose result is the list of the results of all futures, in their order. */
    public static Future all(final List<Future> futures) {
        return new Future() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                boolean cancelled = false;
                for (Future f : futures) {
                    cancelled |= f.cancel(mayInterruptIfRunning);
                }
                return cancelled;
            }

            @Override
            public boolean isCancelled() {
                for (Future f : futures) {
                    if (f.isCancelled()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean isDone() {
                for (Future f : futures) {
                    if (!f.isDone()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public Object get() throws InterruptedException, ExecutionException {
                ArrayList results = new ArrayList(futures.size());
                for (Future f : futures) {
                    results.add(f.get());
                }
                return results;
            }

            @Override
            public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                long end = System.nanoTime() + unit.toNanos(timeout);
                ArrayList results = new ArrayList(futures.size());
                for (Future f : futures) {
                    results.add(f.get(Math.max(0L, end - System.nanoTime()), TimeUnit.NANOSECONDS));
                }
                return results;
            }
        };
    }

    // Trace sections.

    public static void beginTrace(String section) {
        if (DeviceInfo.getApiLevel() >= 18) {
            Trace.beginSection(section);
        }
    }

    public static void endTrace() {
        if (DeviceInfo.getApiLevel() >= 18) {
            Trace.endSection();
        }
    }

    // Text and files.

    /** Escapes the five XML special characters; null gives "". */
    public static String escapeXml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True when the stream holds Android binary XML (as in an APK: a chunk of type 3 with an 8-byte
     * header, whose size fits the length), which must be decoded before it can be shown. The
     * stream is left at its start.
     */
    public static boolean canParseAsXml(PeekStream stream, int length) {
        byte[] head = new byte[8];
        int n = 0;
        try {
            stream.mark(8);
            while (n < 8) {
                int r = stream.read(head, n, 8 - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            stream.reset();
        } catch (java.io.IOException e) {
            return false;
        }
        if (n < 8 || head[0] != 3 || head[1] != 0 || head[2] != 8 || head[3] != 0) {
            return false;
        }
        long size = (head[4] & 255L) | (head[5] & 255L) << 8 | (head[6] & 255L) << 16 | (head[7] & 255L) << 24;
        return size >= 8 && size <= length;
    }

    /** The whole content of the entry, or null when it cannot be read. */
    public static byte[] readAll(FileEntry7 entry) {
        InputStream in = null;
        try {
            in = entry.openStream(0L);
            return in == null ? null : IoUtils.readAllBytes(in);
        } catch (Throwable th) {
            AppLogger.errorTagged("IntentHelper", "READ " + entry.path + " > " + StringUtils2.describeMessage(th));
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    // DDS images: a 128-byte header ("DDS ", then the header from offset 4), then the top mip
    // level as DXT1, DXT3, DXT5 or 32-bit uncompressed pixels.

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    public static int getHeight(byte[] dds) {
        return le32(dds, 12);
    }

    public static int getWidth(byte[] dds) {
        return le32(dds, 16);
    }

    /** The pixels of the top level as ARGB colours, row by row. */
    public static int[] decodePixels(byte[] dds) {
        int width = getWidth(dds);
        int height = getHeight(dds);
        int[] pixels = new int[width * height];
        int flags = le32(dds, 80);
        int fourCc = le32(dds, 84);
        int at = 128;
        if ((flags & 4) == 0) {
            // Uncompressed: bit masks at 92..108 say where each channel sits.
            int bits = le32(dds, 88);
            int rMask = le32(dds, 92), gMask = le32(dds, 96), bMask = le32(dds, 100);
            int aMask = (flags & 1) != 0 ? le32(dds, 104) : 0;
            int step = bits / 8;
            for (int i = 0; i < pixels.length && at + step <= dds.length; i++, at += step) {
                int v = 0;
                for (int k = 0; k < step; k++) {
                    v |= (dds[at + k] & 0xff) << (8 * k);
                }
                int a = aMask == 0 ? 255 : channel(v, aMask);
                pixels[i] = a << 24 | channel(v, rMask) << 16 | channel(v, gMask) << 8 | channel(v, bMask);
            }
            return pixels;
        }
        int kind = fourCc == 0x31545844 ? 1 : fourCc == 0x33545844 ? 3 : fourCc == 0x35545844 ? 5 : 0;
        if (kind == 0) {
            throw new IllegalArgumentException("Unsupported DDS format");
        }
        int blockSize = kind == 1 ? 8 : 16;
        int[] colors = new int[4];
        int[] alphas = new int[16];
        for (int by = 0; by < (height + 3) / 4; by++) {
            for (int bx = 0; bx < (width + 3) / 4; bx++, at += blockSize) {
                if (at + blockSize > dds.length) {
                    return pixels;
                }
                int colorAt = kind == 1 ? at : at + 8;
                for (int p = 0; p < 16; p++) {
                    alphas[p] = 255;
                }
                if (kind == 3) {
                    for (int p = 0; p < 16; p++) {
                        int nibble = (dds[at + p / 2] >> ((p & 1) * 4)) & 15;
                        alphas[p] = nibble * 17;
                    }
                } else if (kind == 5) {
                    int a0 = dds[at] & 0xff, a1 = dds[at + 1] & 0xff;
                    long bitsA = 0;
                    for (int k = 0; k < 6; k++) {
                        bitsA |= (long) (dds[at + 2 + k] & 0xff) << (8 * k);
                    }
                    for (int p = 0; p < 16; p++) {
                        int code = (int) (bitsA >> (3 * p)) & 7;
                        int a;
                        if (code == 0) {
                            a = a0;
                        } else if (code == 1) {
                            a = a1;
                        } else if (a0 > a1) {
                            a = ((8 - code) * a0 + (code - 1) * a1) / 7;
                        } else if (code == 6) {
                            a = 0;
                        } else if (code == 7) {
                            a = 255;
                        } else {
                            a = ((6 - code) * a0 + (code - 1) * a1) / 5;
                        }
                        alphas[p] = a;
                    }
                }
                int c0 = (dds[colorAt] & 0xff) | (dds[colorAt + 1] & 0xff) << 8;
                int c1 = (dds[colorAt + 2] & 0xff) | (dds[colorAt + 3] & 0xff) << 8;
                colors[0] = rgb565(c0);
                colors[1] = rgb565(c1);
                if (kind != 1 || c0 > c1) {
                    colors[2] = mix(colors[0], colors[1], 2, 1, 3);
                    colors[3] = mix(colors[0], colors[1], 1, 2, 3);
                } else {
                    colors[2] = mix(colors[0], colors[1], 1, 1, 2);
                    colors[3] = 0;
                }
                int indices = le32(dds, colorAt + 4);
                for (int p = 0; p < 16; p++) {
                    int x = bx * 4 + (p & 3);
                    int y = by * 4 + (p >> 2);
                    if (x >= width || y >= height) {
                        continue;
                    }
                    int index = (indices >>> (2 * p)) & 3;
                    int color = colors[index];
                    boolean transparent = kind == 1 && c0 <= c1 && index == 3;
                    pixels[y * width + x] = transparent ? 0 : (alphas[p] << 24) | (color & 0xffffff);
                }
            }
        }
        return pixels;
    }

    private static int channel(int value, int mask) {
        if (mask == 0) {
            return 0;
        }
        int shift = Integer.numberOfTrailingZeros(mask);
        int max = mask >>> shift;
        return ((value & mask) >>> shift) * 255 / max;
    }

    private static int rgb565(int c) {
        int r = (c >> 11) & 31, g = (c >> 5) & 63, b = c & 31;
        return 0xff000000 | (r * 255 / 31) << 16 | (g * 255 / 63) << 8 | (b * 255 / 31);
    }

    private static int mix(int a, int b, int wa, int wb, int sum) {
        int r = (((a >> 16) & 255) * wa + ((b >> 16) & 255) * wb) / sum;
        int g = (((a >> 8) & 255) * wa + ((b >> 8) & 255) * wb) / sum;
        int bl = ((a & 255) * wa + (b & 255) * wb) / sum;
        return 0xff000000 | r << 16 | g << 8 | bl;
    }

    /**
     * Decodes a TGA image: colour-mapped, true-colour or grey, plain or run-length encoded, 8 to
     * 32 bits a pixel. Rows are stored bottom up unless bit 5 of the descriptor says top down.
     * null for a type it does not know.
     */
    public static android.graphics.Bitmap decodeTarga(byte[] data) {
        int idLength = data[0] & 255;
        int mapType = data[1] & 255;
        int type = data[2] & 255;
        int mapStart = (data[3] & 255) | (data[4] & 255) << 8;
        int mapLength = (data[5] & 255) | (data[6] & 255) << 8;
        int mapDepth = data[7] & 255;
        int width = (data[12] & 255) | (data[13] & 255) << 8;
        int height = (data[14] & 255) | (data[15] & 255) << 8;
        int depth = data[16] & 255;
        int descriptor = data[17] & 255;
        int kind = type & 7;
        if (kind < 1 || kind > 3 || width == 0 || height == 0) {
            return null;
        }
        int pos = 18 + idLength;
        int[] palette = null;
        if (mapType == 1) {
            palette = new int[mapStart + mapLength];
            int mapBytes = (mapDepth + 7) / 8;
            for (int i = 0; i < mapLength; i++, pos += mapBytes) {
                palette[mapStart + i] = targaPixel(data, pos, mapDepth, 2, null);
            }
        }
        int bytes = (depth + 7) / 8;
        int[] pixels = new int[width * height];
        boolean rle = (type & 8) != 0;
        int n = 0;
        while (n < pixels.length) {
            int count = 1;
            boolean repeat = false;
            if (rle) {
                int head = data[pos++] & 255;
                count = (head & 127) + 1;
                repeat = (head & 128) != 0;
            }
            for (int i = 0; i < count && n < pixels.length; i++) {
                pixels[n++] = targaPixel(data, pos, depth, kind, palette);
                if (!repeat) {
                    pos += bytes;
                }
            }
            if (repeat) {
                pos += bytes;
            }
        }
        if ((descriptor & 32) == 0) {
            int[] row = new int[width];
            for (int top = 0, bottom = height - 1; top < bottom; top++, bottom--) {
                System.arraycopy(pixels, top * width, row, 0, width);
                System.arraycopy(pixels, bottom * width, pixels, top * width, width);
                System.arraycopy(row, 0, pixels, bottom * width, width);
            }
        }
        return android.graphics.Bitmap.createBitmap(pixels, width, height, android.graphics.Bitmap.Config.ARGB_8888);
    }

    /** One pixel as ARGB: kind 1 looks it up in the palette, 3 is grey, 2 is BGR(A) or 5-5-5. */
    private static int targaPixel(byte[] data, int pos, int depth, int kind, int[] palette) {
        if (kind == 1) {
            int index = depth > 8 ? (data[pos] & 255) | (data[pos + 1] & 255) << 8 : data[pos] & 255;
            return index < palette.length ? palette[index] : 0xff000000;
        }
        if (kind == 3) {
            int grey = data[pos] & 255;
            return 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        if (depth <= 16) {
            int v = (data[pos] & 255) | (data[pos + 1] & 255) << 8;
            int r = (v >> 10 & 31) * 255 / 31;
            int g = (v >> 5 & 31) * 255 / 31;
            int b = (v & 31) * 255 / 31;
            return 0xff000000 | r << 16 | g << 8 | b;
        }
        int alpha = depth == 32 ? data[pos + 3] & 255 : 255;
        return alpha << 24 | (data[pos + 2] & 255) << 16 | (data[pos + 1] & 255) << 8 | (data[pos] & 255);
    }
}
