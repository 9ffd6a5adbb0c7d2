/*
 * Multi-purpose holder whose five untyped slots mean different things depending on which
 * constructor built it, recorded in kind. Kind 5 is the image side: disk thumbnail cache, array
 * pool, bitmap pool and stream decoder. Kind 8 is the USB side: main handler, broadcast receiver,
 * listener list and UsbManager. Kinds 3, 0 and 6 hold a socket with charset reader and writer, a
 * shell callback, or HTTP request parts. Each instance method casts the slots to what its own kind
 * stored, so a method only works on an instance of the matching kind. For USB, handleUsbIntent
 * calls setupDevice, which starts a scan thread running scanDevice that posts its outcome to the
 * main handler, and the static scanCancelled flag lets a newer broadcast stop a scan still waiting
 * for a volume.
 */
package libs;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class UsbStorageHelper {
    /**
     * Lazily created by getInstance with the application context, so it is always the image-cache
     * variant (kind 5).
     */
    public static UsbStorageHelper instance;
    /**
     * Set to true by handleUsbIntent for every broadcast that carries a device, and reset to false
     * by scanDevice just before its volume wait loop, which polls it to return early.
     */
    public static boolean scanCancelled;
    // Shared slots; what each one holds depends on kind.
    public java.lang.Object cache;
    public java.lang.Object holder;
    public java.lang.Object listeners;
    public java.lang.Object resource;
    public java.lang.Object socket;
    /**
     * Records which constructor built the instance and so how the shared slots must be cast;
     * toString uses it to pick URL output for kind 1.
     */
    public final byte kind;

    /**
     * Builds the image side: a lazily opened disk cache for thumbnails, an array pool, a bitmap
     * pool and a decoder that shares both pools.
     */
    public UsbStorageHelper(Context context) {
        this.kind = 5;
        this.listeners = new WorkerLock();
        // The size is chosen in MiB by the first device capability that holds, then multiplied by
        // 1048576; for example, limited mode with none of the capabilities gives 400 MiB, which is
        // 419430400 bytes.
        long l = (DeviceInfo.supportsLargeThumbCache() ? 3000 : DeviceInfo.supportsMediumThumbCache() ? 2000 : DeviceInfo.supportsSmallThumbCache() ? 1000 : AppImpl.limitedMode ? 400 : 500) * 1048576L;
        AppLogger.debugTagged("ImageDecoder", "Disk space for thumbs > ".concat(DisplayUtils.formatSize(2, l)));
        DiskCacheConfig diskConfig = new DiskCacheConfig(l);
        // The disk cache is wrapped so it is only built on the first get(), which cacheThumbnail,
        // getCacheFile and removeFromCache call.
        this.resource = new LazyHolder(diskConfig);
        ActivityManager systemService = (ActivityManager) context.getSystemService("activity");
        java.lang.Object bitMasks = Wrapper2.BIT_MASKS;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Wrapper2 screenInfo = new Wrapper2(displayMetrics, (byte) 17);
        // Pool sizes are derived from the activity manager and screen metrics, and both the array
        // pool and the bitmap pool below take their capacity from this object.
        ParseRange sizes = new ParseRange(systemService, screenInfo);
        int arrayPoolSize = sizes.arrayPoolSize;
        ArrayPool arrayPool = new ArrayPool(arrayPoolSize);
        // The array pool lives in cache, where decodeStream (through the decoder),
        // readExifOrientation and trimMemory all reach the same instance.
        this.cache = arrayPool;
        ImagePool pool;
        if (DeviceInfo.supportsBitmapPool()) {
            java.lang.Object poolDefault = LruImagePool.DEFAULT;
            int bitmapPoolSize = sizes.bitmapPoolSize;
            // The pooling strategy is picked by the same capability that later decides whether
            // null is an allowed config.
            PoolStrategy strategy = DeviceInfo.supportsConfigStrategy() ? new BitmapPool() : new ErrorReporter2((byte) 1);
            java.util.List bitmapConfigs = Arrays.asList(Bitmap.Config.values());
            java.util.Set hashSet = new HashSet(bitmapConfigs);
            if (DeviceInfo.supportsConfigStrategy()) {
                // With the config strategy, a null Bitmap.Config is also accepted, so bitmaps
                // whose config is not reported can still be pooled.
                hashSet.add(null);
            }
            java.util.Set allowedConfigs = Collections.unmodifiableSet(hashSet);
            pool = new LruImagePool(bitmapPoolSize, strategy, allowedConfigs);
            // The bitmap pool goes into socket for this kind, and trimMemory casts socket back to
            // ImagePool.
            this.socket = pool;
        } else {
            pool = new PoolAdapter((byte) 7, false);
            this.socket = pool;
        }
        // Both pool variants are initialized the same way before the decoder is given the pool.
        pool.initialize();
        HandlerCallbackDispatcher callback = new HandlerCallbackDispatcher();
        int apiLevel = AppUtils4.apiLevel;
        Looper mainLooper = Looper.getMainLooper();
        new Handler(mainLooper, callback);
        java.lang.Object decoderDefaults = ImageStreamDecoder.DEFAULTS;
        DisplayMetrics displayMetrics1 = context.getResources().getDisplayMetrics();
        // The decoder reuses the same bitmap pool and array pool, so memory trimmed through
        // trimMemory is memory the decoder would otherwise reuse.
        ImageStreamDecoder decoder = new ImageStreamDecoder(displayMetrics1, pool, arrayPool);
        // holder keeps the decoder inside a wrapper, and decodeStream unwraps it through target.
        this.holder = new Wrapper2(decoder, (byte) 2);
    }

    /**
     * Opens the system storage settings on top of the current main activity, and does nothing when
     * no main activity is registered.
     */
    public static void showMemoryCardSettings() {
        BaseActivity baseActivity;
        try {
            baseActivity = AppUtils4.mainActivity;
            if (baseActivity == null) {
                baseActivity = null;
            }
            if (baseActivity != null) {
                Intent intent = new Intent("android.settings.MEMORY_CARD_SETTINGS");
                intent.addFlags(0x14000000);
                // Any failure, including a missing settings screen, is only logged, so callers
                // never see an exception.
                ViewUtils.startActivity(baseActivity, intent, null);
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("UsbHelper", StringUtils2.describeMessage(th));
        }
    }

    /**
     * Asks the system to show the USB permission dialog, and the answer comes back as a broadcast
     * that handleUsbIntent reads.
     */
    public static void requestUsbPermission(UsbDevice usbDevice, UsbManager usbManager) {
        AppLogger.debugTagged("UsbHelper", "Request permission for UsbDevice");
        try {
            // The intent is limited to this package and carries the device under "device", which
            // is the extra handleUsbIntent reads to find the device again.
            Intent intent = new Intent("com.fenbemex.permission.USB");
            intent.setPackage(AppUtils4.packageName());
            intent.putExtra("device", usbDevice);
            int flags = ViewUtils.pendingIntentFlags(0);
            // UsbManager adds its permission result to this broadcast; handleUsbIntent reads it as
            // the "permission" boolean extra.
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(AppUtils4.appContext, 0x0, intent, flags));
        } catch (Exception e) {
            AppLogger.errorTagged("UsbHelper", StringUtils2.describe(e));
        }
    }

    /**
     * Runs on the scan thread started by setupDevice: it waits briefly, then either reads
     * partitions through the custom driver or waits for a new system volume, and hands the result
     * to the main thread; the set holds USB volume paths already mounted before this device.
     */
    public static void scanDevice(UsbStorageHelper helper, boolean z, UsbDeviceInfo ir, boolean z2, LinkedHashSet set, UsbDevice usbDevice) {
        // On kind 8 the socket slot holds the main-thread handler, so every result below is posted
        // back to the UI thread.
        Handler handler = (Handler) helper.socket;
        if (z) {
            // When z is true, a task is posted before scanning starts.
            handler.post(new Codec((byte) 12));
        }
        Thread thread = Thread.currentThread();
        AppLogger.debugTagged("UsbHelper", "Sleep 0.5 second…");
        try {
            // An interrupt during the sleep is swallowed here, and the isInterrupted check below
            // then skips the rest of the scan.
            Thread.sleep(500L);
        } catch (Throwable ignored) {
        }
        // setupDevice interrupts the previous scan thread before starting a new one, so an older
        // scan stops here.
        if (!thread.isInterrupted()) {
            try {
                ArrayList partitions;
                // With the custom USB driver, partitions are read directly; an empty list is
                // treated the same as not using the driver and falls through to the system-volume
                // path.
                if (AppImpl.storage.isCustomUsbOtg()) {
                    partitions = UsbHelper.getPartitions(ir);
                    if (partitions.size() == 0) {
                        AppLogger.debugTagged("UsbHelper", "No partitions!");
                        partitions = null;
                    }
                } else {
                    partitions = null;
                }
                // Without driver partitions, the device has to appear as a system volume, so the
                // registry is refreshed and polled.
                if (partitions == null) {
                    AppLogger.debugTagged("UsbHelper", "Finding USB drive path…");
                    AppImpl.volumeRegistry.refresh();
                    java.util.Set usbVolumes = AppImpl.volumeRegistry.getVolumes();
                    int i = 0;
                    // Cleared before waiting so that only a broadcast arriving during this wait
                    // ends it.
                    scanCancelled = false;
                    // Waits up to seven seconds for the new volume to show up
                    while (usbVolumes.size() == 0 && i < 7) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Throwable ignored) {
                        }
                        i++;
                        if (scanCancelled) {
                            return;
                        }
                        AppImpl.volumeRegistry.refresh();
                        usbVolumes = AppImpl.volumeRegistry.getVolumes();
                        if (scanCancelled) {
                            return;
                        }
                        if (usbVolumes.size() > 0) {
                            break;
                        }
                        AppLogger.debugTagged("UsbHelper", "Waiting for list to be updated…");
                    }
                    // Picks the first volume whose path is not in the pre-existing set; if every
                    // volume was already known, the loop leaves the last one iterated, and volume
                    // stays null only when the registry has no volumes.
                    Iterator it = usbVolumes.iterator();
                    CallerInfo volume = null;
                    while (it.hasNext()) {
                        volume = (CallerInfo) it.next();
                        if (!set.contains(volume.path)) {
                            break;
                        }
                    }
                    // With no volume found and the capability present, a browse activity that is
                    // not in limited mode is asked through a posted task to let the user choose a
                    // document provider for the device.
                    if (volume == null) {
                        AppLogger.debugTagged("UsbHelper", "No path!");
                        if (DeviceInfo.supportsWebpLossless()) {
                            AppLogger.debugTagged("UsbHelper", "Path not found. Opening doc provider selector...");
                            BaseActivity baseActivity = AppUtils4.mainActivity;
                            if ((baseActivity instanceof BrowseActivity) && !AppImpl.limitedMode) {
                                handler.post(new DispatchTask((BrowseActivity) baseActivity, usbDevice, (byte) 22));
                                return;
                            }
                        }
                        return;
                    }
                    // A found volume is handed to a main-thread task together with z2.
                    handler.post(new ActionCommand(helper, volume, z2, (byte) 2));
                    return;
                }
                // Driver partitions go to a main-thread task with the scan thread, so the
                // receiving side can still check for interruption, as registerPartitions does.
                handler.post(new PartitionSetupTask(helper, thread, partitions, z2, z));
            } catch (Throwable th) {
                java.lang.String message = StringUtils2.describe(th);
                AppLogger.errorTagged("UsbHelper", "Setup failed > " + message);
                // Any failure is logged and its description is posted to the main thread instead
                // of being thrown on the scan thread.
                handler.post(new BackgroundTask5((byte) 2, message));
            }
        }
    }

    public static UsbStorageHelper getInstance() {
        UsbStorageHelper usbHelper = instance;
        if (usbHelper == null) {
            usbHelper = new UsbStorageHelper(AppUtils4.appContext);
            instance = usbHelper;
        }
        return usbHelper;
    }

    /**
     * Returns a decrypting stream when a password is given, and a plain stream otherwise; an empty
     * password counts as none, and any failure returns null instead of throwing.
     */
    public static FileInputStream openFile(java.io.File file, java.lang.String password) {
        try {
            if (!StringUtils2.isEmpty(password)) {
                XorFileInputStream xorFileInputStream = new XorFileInputStream(file, password);
                return xorFileInputStream;
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            return fileInputStream;
        } catch (Throwable th) {
            return null;
        }
    }

    public static java.lang.String buildUsbPath(ArchiveHandle archive, UsbDevice usbDevice, int i) {
        java.lang.String str = "";
        // The product name is only read on devices that support it, and when present it becomes a
        // prefix ending in "-".
        if (DeviceInfo.supportsUsbProductName() && !StringUtils2.isEmpty(usbDevice.getProductName())) {
            str = usbDevice.getProductName().trim() + "-";
        }
        java.lang.String str2 = str;
        java.lang.String fsType = archive.getType();
        java.lang.String str3 = "";
        if (archive.getLabel() != null) {
            str3 = ("" + archive.getLabel()).trim();
        }
        // With no label, the file system type stands in for it after the product prefix.
        java.lang.String name = StringUtils2.isEmpty(str3) ? str + fsType : StringBuilders.concat(str2, str3);
        // The type is appended only when the label does not already contain it, so a label such as
        // "FAT32 disk" is not given the type twice.
        if (!StringUtils2.isEmpty(str3) && !str3.contains(fsType)) {
            name = StringUtils.concat(name, "-", fsType);
        }
        // Spaces become dashes and the name is lower-cased with the root locale so the result does
        // not depend on the user's language; the index i tells partitions of one device apart.
        java.lang.String str4 = ("usb://" + StringUtils2.toSafeFileName(name.trim().replace(" ", "-").toLowerCase(Locale.ROOT) + "." + i));
        AppLogger.debugTagged("UsbHelper", "USB path > ".concat(str4));
        return str4;
    }

    public static boolean isKnownPath(java.lang.String str) {
        Iterator iterator = AppImpl.volumeRegistry.getVolumes().iterator();
        while (iterator.hasNext()) {
            if (VolumeRegistry.isUnderPath(str, ((CallerInfo) iterator.next()).path)) {
                return true;
            }
        }
        return str.startsWith("usb://");
    }

    /**
     * Loads through the worker, keyed by the source's own cache key.
     */
    public static BitmapHolder createCall(SourceBase source) throws IOException {
        return WorkerLock.obtain(source, source.getCacheKey());
    }

    /**
     * Finds the mass-storage device with the same device id, records the USB volumes already
     * mounted, and replaces any running scan thread with a new one.
     */
    public void setupDevice(UsbDevice usbDevice, boolean z, boolean z2) {
        AppLogger.debugTagged("UsbHelper", "SETUP_DEVICE");
        int deviceId = usbDevice.getDeviceId();
        AppLogger.debugTagged("UsbHelper", "Get Storage Device > " + deviceId);
        UsbDeviceInfo found = null;
        // Only mass-storage devices are searched, so a device with that id but another class is
        // reported as not found.
        Iterator<UsbDeviceInfo> it = UsbHelper.getMassStorageDevices((UsbManager) AppUtils4.appContext.getSystemService("usb")).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            UsbDeviceInfo next = (UsbDeviceInfo) it.next();
            if (UsbHelper.getDeviceId(next) == deviceId) {
                found = next;
                break;
            }
        }
        UsbDeviceInfo ir = found;
        if (ir == null) {
            AppLogger.debugTagged("UsbHelper", "Couldn't find it…");
        }
        // Without a matching mass-storage device, nothing is scanned.
        if (ir == null) {
            AppLogger.warnTagged("UsbHelper", "UsbMassStorage is null!");
            return;
        }
        // The registry is refreshed first so the "already mounted" set reflects the state just
        // before the new device is scanned.
        AppImpl.volumeRegistry.refresh();
        VolumeRegistry registry = AppImpl.volumeRegistry;
        // Paths of USB volumes that were already mounted before this device
        LinkedHashSet volumes = new LinkedHashSet<>();
        // Volumes of type 4 are collected as the paths that existed before, so scanDevice can tell
        // the new volume apart; without volume types the set stays empty and the first volume
        // found is taken.
        if (DeviceInfo.supportsVolumeTypes()) {
            for (CallerInfo volume : (LinkedHashSet<CallerInfo>) registry.getVolumes()) {
                if (volume.type == 4) {
                    volumes.add(volume.path);
                }
            }
        }
        // resource holds the previous scan thread on this kind; interrupting it makes its
        // isInterrupted check fail, so at most one scan is meant to proceed.
        InterruptibleThread previous = (InterruptibleThread) resource;
        if (previous != null && !previous.isInterrupted()) {
            ((InterruptibleThread) resource).interrupt();
        }

        // The arguments are passed in a different order: this method's z2 becomes scanDevice's z
        // (the early post) and z becomes scanDevice's z2 (passed to the result tasks).
        InterruptibleThread scanThread = new InterruptibleThread(() -> scanDevice(this, z2, ir, z, volumes, usbDevice), "T_SD");
        resource = scanThread;
        scanThread.start();
    }

    /**
     * Wraps the connected socket in TLS over the same connection, then rebuilds the reader and
     * writer on the encrypted streams using the charset kept in cache.
     */
    public void upgradeSocket(SSLSocketFactory factory, java.lang.String hostname) throws IOException {
        if (hostname == null) {
            // Without a host name, the peer's IP address is used, both for the handshake and for
            // configure.
            hostname = ((Socket) socket).getInetAddress().getHostAddress();
        }
        Socket s = (Socket) this.socket;
        // The final true makes closing the SSL socket also close the plain socket underneath.
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(s, hostname, s.getPort(), true);
        // Timeout, keep-alive and no-delay are copied from the plain socket so the upgraded
        // connection behaves the same way.
        SocketFactory2.configure(sslSocket, hostname,
                ((Socket) socket).getSoTimeout(), ((Socket) socket).getKeepAlive(), ((Socket) socket).getTcpNoDelay(),
                true);

        socket = sslSocket;
        // The old reader and writer are replaced because they still point at the plain streams,
        // which would bypass TLS.
        resource = new CharsetStreamReader(((Socket) socket).getInputStream(), (java.lang.String) this.cache);
        listeners = new CharsetStreamWriter(((Socket) socket).getOutputStream(), (java.lang.String) this.cache);
    }

    /**
     * Only valid on kind 6, where cache holds the header collection.
     */
    public void setHeaderValue(java.lang.String headerValue) {
        ((HttpHeaders) this.cache).add(headerValue);
    }

    /**
     * Normalizes WebSocket schemes to HTTP ones before parsing, so the URL parser only has to
     * handle http and https.
     */
    public void setUrl(java.lang.String url) {
        if (url != null) {
            java.lang.String Key = "ws:";
            if (url.regionMatches(true, 0, Key, 0, 3)) {
                url = "http:" + url.substring("ws:".length());
            } else {
                java.lang.String sslKey = "wss:";
                if (url.regionMatches(true, 0, sslKey, 0, 4)) {
                    url = "https:" + url.substring("wss:".length());
                }
            }
            UrlBuilder builder = new UrlBuilder((byte) 0);
            // The parsed and built URL replaces holder, which createBuilder then requires to be
            // non-null.
            builder.parse(null, url);
            holder = builder.build();
            return;
        }
        ErrorThrower.fail("url == null");
    }

    /**
     * Encodes the bitmap into the disk thumbnail cache under thumbPath, picking format and quality
     * from its size and transparency, and returns whether the cache accepted it.
     */
    public boolean cacheThumbnail(java.lang.String thumbPath, Bitmap bitmap, java.lang.String originalPath) {
        Options v = new Options();
        long length = ImageUtils.byteSize(bitmap);
        Bitmap.CompressFormat format;
        // Opaque bitmaps over 716800 bytes (700 KiB) go to lossy JPEG; smaller or transparent ones
        // stay lossless, with WebP when supported and PNG otherwise.
        if (!ImageUtils.hasTransparentPixels(bitmap) && length > 716800) {
            format = Bitmap.CompressFormat.JPEG;
        } else {
            if (DeviceInfo.supportsWebpLossless()) {
                format = Bitmap.CompressFormat.WEBP_LOSSLESS;
            } else {
                format = Bitmap.CompressFormat.PNG;
            }
        }
        v.put(ImageCrypto.FORMAT_OPTION, format);
        // Quality scales with screen density and is capped at 100; a scale factor of 1.5 gives 90,
        // while 2.0 gives 120, which is capped to 100.
        float quality = Math.min(100.0f, DisplayUtils.scaleFactor * 60.0f);
        int calculate = ((int) quality);
        v.put(ImageCrypto.QUALITY_OPTION, AppUtils4.parseIntOr(calculate, calculate + java.lang.String.valueOf("")));
        // The first call here opens the disk cache if it is not open yet.
        return ((LazyHolder) resource).get().accept(thumbPath, new ActionTask2(originalPath, bitmap, v, (byte) 5));
    }

    /**
     * Assembles a full URI from host, authority parts, path, query and fragment slots, making sure
     * the path is absolute when a host part is present.
     */
    public FullUri parseUrl() {
        RelativePath relativePath = (RelativePath) cache;
        // A missing or null-marker path is replaced by the empty path, and no slash is added in
        // that case.
        if (relativePath != null && relativePath != RelativePath.NULL_PATH) {
            // A leading slash is only needed when something comes before the path, meaning a host
            // string or a non-null authority value.
            if ((java.lang.String) holder != null || (socket != null && (ParcelValue) socket != ParcelValue.NULL)) {
                java.lang.String encodedPath = relativePath.encodedValue;
                boolean hasEncodedPath = encodedPath != UnsetMarker.NOT_SET;
                java.lang.String firstPath = hasEncodedPath ? relativePath.encodedValue : relativePath.decodedValue;
                // Relative paths get a leading "/"
                if (firstPath != null && firstPath.length() != 0 && !firstPath.startsWith("/")) {
                    // Both forms get the slash, for example "a/b" becomes "/a/b", while a form
                    // marked unset stays unset so it is not turned into "/" plus the marker.
                    java.lang.String encodedPath2 = hasEncodedPath ? "/" + relativePath.encodedValue : UnsetMarker.NOT_SET;
                    java.lang.String path = relativePath.decodedValue != UnsetMarker.NOT_SET ? "/" + relativePath.decodedValue : UnsetMarker.NOT_SET;
                    relativePath = new RelativePath(encodedPath2, path);
                }
            }
        } else {
            relativePath = RelativePath.EMPTY_PATH;
        }
        return new FullUri((java.lang.String) holder, (ParcelValue) socket,
                relativePath, (ParcelValue) resource,
                (ParcelValue) listeners);
    }

    /**
     * A request can only be built once a URL is set.
     */
    public Request createBuilder() {
        if ((Request2) holder != null) {
            return new Request(this);
        }
        ErrorThrower.illegalState("url == null");
        return null;
    }

    public void addListener(TaskCallback callback) {
        WorkerLock.add(callback);
    }

    /**
     * Switches the charset of a socket-backed instance (kind 3) and stores the name in cache so
     * upgradeSocket reuses it.
     */
    public void setCharset(java.lang.String charset) throws UnsupportedEncodingException {
        cache = charset;
        CharsetStreamReader stringPair = (CharsetStreamReader) resource;
        // The reader is swapped under its own lock, so a concurrent read does not see a
        // half-replaced reader.
        synchronized (stringPair) {
            stringPair.reader = new InputStreamReader(stringPair.stream, charset);
        }
        ((CharsetStreamWriter) listeners).setCharset(charset);
    }

    /**
     * Decodes an image from any stream through the shared decoder, wrapping the stream so read
     * errors are captured and pooled buffers are returned afterwards.
     */
    public BitmapHolder decodeStream(SettingsFlags aCollection, InputStream inputStream, long maxSize, Integer length,
            int width, int height, Options v, Object object) {
        try {
            ImageStreamDecoder decoder = (ImageStreamDecoder) ((Wrapper2) holder).target;
            RecyclableBufferedStream bufferedInputStream;
            boolean ownsBufferedStream;
            // A stream that is already a recyclable buffer is used as is and is not released here,
            // because its owner releases it.
            if (inputStream instanceof RecyclableBufferedStream) {
                bufferedInputStream = (RecyclableBufferedStream) inputStream;
                ownsBufferedStream = false;
            } else {
                bufferedInputStream = new RecyclableBufferedStream(inputStream, decoder.arrayPool);
                ownsBufferedStream = true;
            }
            // The catching stream records IO errors instead of throwing them, so the decoder sees
            // an early end of data.
            CatchingInputStream catchingStream = CatchingInputStream.obtain(bufferedInputStream);

            StreamImageSource source = new StreamImageSource(catchingStream);
            ErrorReporter2 callbacks = new ErrorReporter2(bufferedInputStream, catchingStream, false, (byte) 4);
            BitmapHolder result;
            try {
                result = decoder.decode(aCollection, source, maxSize, length, width, height, v, callbacks, object);
                // A failed read is kept by the stream and surfaces here
                if (result == null) {
                    Throwable error = catchingStream.exception;
                    if (error != null) {
                        throw error;
                    }
                }
            } finally {
                // The catching wrapper is always released, and the buffered stream only when it
                // was created here.
                catchingStream.release();
                if (ownsBufferedStream) {
                    bufferedInputStream.release();
                }
            }
            return result;
        } catch (Throwable th) {
            // Checked exceptions are rethrown unchecked, so the method needs no throws clause.
            throw sneakyThrow(th);
        }
    }

    /**
     * Uses an empty body so that setMethod's body check sees a zero length.
     */
    public void delete() {
        setMethod("DELETE", MapHelper.createBodyFromBytes(null, new byte[0]));
    }

    /**
     * The disk cache is opened on first use here too.
     */
    public java.io.File getCacheFile(java.lang.String str) {
        return ((LazyHolder) resource).get().resolveFile(str);
    }

    /**
     * Reads the EXIF orientation, returning 0 for a null stream and -1 when the data is not JPEG
     * or TIFF, has no EXIF segment, or any read fails.
     */
    public int readExifOrientation(InputStream inputStream) {
        if (inputStream != null) {
            try {
                ArrayPool arrayPool;
                ExifReader exifReader = new ExifReader(inputStream, arrayPool = (ArrayPool) this.cache);
                Wrapper2 header = exifReader.reader;
                InputStream input = (InputStream) header.target;
                int magic = header.readUInt16BE();
                // Accepts a JPEG start marker or either TIFF byte-order mark; any other start
                // returns -1.
                if ((magic & 0xffd8) == 65496 || magic == 19789 || magic == 18761) {
                    // Walks the segments until the EXIF (APP1) one
                    int segmentLength;
                    while (true) {
                        // A byte other than 0xFF where a marker is expected, a start-of-scan (218)
                        // or an end-of-image (217) marker, or a short skip all end the search with
                        // -1.
                        if ((short) (input.read() & 0xff) == 255) {
                            short marker = (short) (input.read() & 0xff);
                            if (marker != 218 && marker != 217) {
                                // The two-byte length field counts itself, so 2 is subtracted to
                                // get the payload length; a value of 18, for example, means 16
                                // bytes follow.
                                segmentLength = header.readUInt16BE() - 2;
                                if (marker == 225) {
                                    break;
                                }
                                long skipLength = segmentLength;
                                // A skip shorter than asked means the stream ended, so the search
                                // ends.
                                if (header.skipBytes(skipLength) == skipLength) {
                                    continue;
                                }
                            }
                        }
                        segmentLength = -1;
                        break;
                    }
                    if (segmentLength == -1) {
                        return -1;
                    }
                    // The buffer is borrowed from the shared array pool and returned in finally,
                    // even if parsing throws.
                    byte[] buffer = (byte[]) arrayPool.getArray(segmentLength);
                    try {
                        return exifReader.readOrientation(segmentLength, buffer);
                    } finally {
                        arrayPool.putArray(buffer);
                    }
                }
                return -1;
            } catch (Throwable th) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Records each partition read through the driver in the bookmark store, optionally opens it in
     * every listener, and refreshes the volume registry; it stops at once if the scan thread was
     * interrupted.
     */
    public void registerPartitions(Thread thread, ArrayList arrayList, boolean z, boolean z2) {
        // On kind 8, listeners holds the UsbListener list.
        ArrayList arrayList2 = (ArrayList) listeners;
        if (thread.isInterrupted()) {
            return;
        }
        AppLogger.debugTagged("UsbHelper", "Read partitions…");
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FsPartition partition = (FsPartition) it.next();
            java.lang.String fSlabel = partition.label;
            java.lang.String fsType = partition.fsDriver.getType();
            java.lang.String str = "";
            if (!StringUtils2.isEmpty(partition.fsDriver.getLabel())) {
                str = partition.fsDriver.getLabel().trim();
            }
            // An empty driver label, or one that reads "null" in any case, is replaced by the file
            // system type.
            java.lang.String finalLabel = (StringUtils2.isEmpty(str) || str.equalsIgnoreCase("null")) ? fsType : str;
            // A new entry is inserted and a URI record created only when none exists for the
            // partition label; an existing entry is only updated when its label is empty, so
            // user-set labels are kept.
            FileEntry9 entry = AppImpl.zipHelper.getEntry(14, fSlabel);
            if (entry == null) {
                AppImpl.zipHelper.insertEntry(14, fSlabel, finalLabel, "usb", "", "");
                UriDatabase.createFromPath(finalLabel, fSlabel);
            } else if (StringUtils2.isEmpty(entry.getLabel())) {
                entry.label = finalLabel;
                java.lang.String details = entry.content;
                entry.mode = "usb";
                entry.content = details;
                AppImpl.zipHelper.updateEntry(entry);
            }
            // When opening is requested, every listener opens every partition, and a listener's
            // failure is shown as a toast without stopping the others.
            if (z) {
                Iterator it2 = arrayList2.iterator();
                while (it2.hasNext()) {
                    try {
                        ((UsbListener) it2.next()).onOpen(fSlabel);
                    } catch (Throwable th) {
                        ToastUtils.show(StringUtils2.describe(th));
                    }
                }
            }
        }
        // Only the first listener is told that partitions were read, and only when nothing was
        // opened.
        if (!z && z2) {
            Iterator it3 = arrayList2.iterator();
            if (it3.hasNext()) {
                ((UsbListener) it3.next()).onPartitionsRead();
            }
        }
        AppImpl.volumeRegistry.refresh();
    }

    /**
     * Tells every listener that the volume is mounted, using the localized "usb" text when the
     * volume has no label, and opens it in each listener when z is true.
     */
    public void notifyMounted(CallerInfo volume, boolean z) {
        java.lang.String str = "";
        java.lang.String str2 = volume.path;
        try {
            ArrayList arrayList = (ArrayList) listeners;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                UsbListener listener = (UsbListener) it.next();
                java.lang.String str3 = volume.label;
                if (StringUtils2.isEmpty(str3)) {
                    str3 = LocaleHelper.getStringFor(R.string.usb, LocaleHelper.defaultLocale, str);
                }
                listener.onMounted(str2, str3);
                // A failure to open in one listener is shown as a toast and does not skip the
                // remaining listeners.
                if (z) {
                    try {
                        listener.onOpen(str2);
                    } catch (Throwable th) {
                        ToastUtils.show(th.toString());
                    }
                }
            }
            // The refresh runs after all listeners; an exception from onMounted skips the
            // remaining listeners and the refresh and is only logged.
            AppImpl.volumeRegistry.refresh();
        } catch (Throwable th2) {
            AppLogger.errorFormat("UsbHelper", "2", "Setup failed > " + StringUtils2.describe(th2));
        }
    }

    /**
     * Both forwarders expect the worker lock that the kind-5 constructor put into listeners.
     */
    public void dispatch(SourceBase key, Request4 callback) {
        ((WorkerLock) listeners).dispatch(key, callback);
    }

    /** Drops the loads still pending for callback, as when the player that asked for art closes. */
    public void cancel(Request4 callback) {
        ((WorkerLock) listeners).cancel(callback);
    }

    /**
     * Checks the method and body against HTTP rules before storing them: a non-empty body on a
     * method that does not permit one is rejected, as is a missing body on a method that requires
     * one.
     */
    public void setMethod(java.lang.String method, MapHelper body) {
        if (method.length() != 0) {
            if (body != null && !ColorMath.permitsRequestBody(method)) {
                boolean emptyBody = false;
                try {
                    // If the length cannot be read, the body is treated as non-empty.
                    emptyBody = body.contentLength() <= 0L;
                } catch (Throwable th) {
                }
                if (!emptyBody) {
                    ErrorThrower.illegalArgument("method " + method + " must not have a request body.");
                    return;
                }
            }
            // POST, PUT, PATCH, PROPPATCH and REPORT need a body; any other method passes here
            // with or without one.
            if (body != null || !(method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT"))) {
                socket = method;
                resource = body;
                return;
            }
            ErrorThrower.illegalArgument("method " + method + " must have a request body.");
            return;
        }
        ErrorThrower.illegalArgument("method.length() == 0");
    }

    /**
     * Only kind 1 renders the URL built from the slots; every other kind falls back to the default
     * object text.
     */
    @Override
    public java.lang.String toString() {
        switch (this.kind) {
            case 1:
                return parseUrl().toString();
            default:
                return super.toString();
        }
    }

    /**
     * Frees cached memory for the given trim level: the bitmap pool trims itself first, then the
     * array pool is cleared or halved under its own lock.
     */
    public void trimMemory(int i) {
        try {
            ((ImagePool) socket).trimMemory(i);
            ArrayPool arrayPool = (ArrayPool) cache;
            synchronized (arrayPool) {
                // Level 40 or higher empties the array pool, 20 to 39 evicts down to half its
                // maximum, and lower levels leave it untouched; for example, level 20 with a 4 MiB
                // maximum keeps at most 2 MiB.
                if (i >= 40) {
                    arrayPool.clear();
                } else if (i >= 20) {
                    arrayPool.evictTo(arrayPool.maxSize / 2);
                }
            }
        } catch (Throwable th) {
            AppLogger.warnTagged("ImageDecoder", StringUtils2.describeMessage(th));
        }
    }

    /**
     * Handles the USB attach, detach and permission broadcasts registered by the kind-8
     * constructor.
     */
    public void handleUsbIntent(Intent intent) {
        AppLogger.debugTagged("UsbHelper", "USB_RECEIVE");
        try {
            java.lang.String action = intent.getAction();
            AppLogger.debugFormat("UsbHelper", "ACTION", action);
            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
            if (usbDevice == null) {
                AppLogger.debugTagged("UsbHelper", "DEVICE NULL");
                return;
            }
            // Any new device broadcast cancels a scan still waiting for a volume, before this one
            // is handled.
            scanCancelled = true;
            AppLogger.debugFormat("UsbHelper", "DEVICE", usbDevice.toString());
            boolean booleanExtra = intent.getBooleanExtra("usb_folder", false);
            boolean booleanExtra2 = intent.getBooleanExtra("add_tab", true);
            boolean booleanExtra3 = intent.getBooleanExtra("perm", false);
            // A permission already granted by the system counts even when the intent does not say
            // so.
            if (!booleanExtra3 && UsbPermissionUtils.hasPermission(usbDevice, (UsbManager) holder)) {
                booleanExtra3 = true;
            }
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                AppLogger.infoTagged("UsbHelper", "USB device attached > has permission=" + booleanExtra3);
                // With the custom driver, permission is needed before setup, so a device without
                // it only gets a permission request; without the driver, setup starts right away.
                if (AppImpl.storage.isCustomUsbOtg()) {
                    if (!booleanExtra3) {
                        requestUsbPermission(usbDevice, (UsbManager) holder);
                        return;
                    }
                    AppLogger.infoTagged("UsbHelper", "Received usb device via intent");
                    setupDevice(usbDevice, booleanExtra2, booleanExtra);
                    return;
                }
                AppLogger.debugTagged("UsbHelper", "Not Custom Driver");
                setupDevice(usbDevice, booleanExtra2, booleanExtra);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                AppLogger.infoTagged("UsbHelper", "USB device detached");
                // On detach, each partition path of the device is reported as removed to every
                // listener, and only with the custom driver.
                if (AppImpl.storage.isCustomUsbOtg()) {
                    try {
                        ArrayList paths = UsbHelper.getPartitionPaths(usbDevice);
                        int count = paths.size();
                        int p = 0;
                        while (p < count) {
                            java.lang.String remove = (java.lang.String) paths.get(p);
                            p++;
                            ArrayList arrayList = (ArrayList) listeners;
                            int size = arrayList.size();
                            int i = 0;
                            while (i < size) {
                                Object obj = arrayList.get(i);
                                i++;
                                ((UsbListener) obj).onRemoved(remove);
                            }
                        }
                    } catch (Throwable th) {
                        AppLogger.errorTagged("UsbHelper", StringUtils2.describe(th));
                    }
                }
            } else if ("com.fenbemex.permission.USB".equals(action)) {
                // The permission broadcast triggers setup when permission is already held or when
                // the system reports it as granted.
                if (booleanExtra3 || intent.getBooleanExtra("permission", false)) {
                    AppLogger.infoTagged("UsbHelper", "Received usb device after accepted permission");
                    setupDevice(usbDevice, booleanExtra2, booleanExtra);
                }
            }
        } catch (Throwable th2) {
            AppLogger.errorFormat("UsbHelper", "RECEIVE", StringUtils2.describe(th2));
        }
    }

    public void post(MapHelper lr) {
        setMethod("POST", lr);
    }

    /**
     * Runs a command on an ADB shell stream and copies what comes back into a screenshot file,
     * opening a new stream first when none is open.
     */
    public void captureScreenshot() throws IOException, InterruptedException {

        java.io.File screenshotFile = new java.io.File("/storage/emulated/ 0/screenshot.png");
        SdFileSystem.prepare(screenshotFile);

        StringBuilder cmdBuilder = new StringBuilder();

        ChannelStream current = (ChannelStream) holder;
        if (current == null || current.closed) {
            ChannelStream channel;

            ConnectionKey pair = (ConnectionKey) socket;
            // The connection is checked and the stream opened under the connection's lock so
            // another thread cannot close or replace the connection in between.
            synchronized (pair.lock) {
                AdbConnection connection = pair.connection;
                if (connection == null || !connection.isConnected()) {
                    throw new IOException("Not connected to ADB.");
                }

                channel = pair.connection.openStream();
            }

            // The new stream is kept in holder so later calls reuse it until it is closed.
            holder = channel;
            new BufferedReader(new InputStreamReader(new SourceInputStream((ChannelStream) holder, (byte) 0), (Charset) cache), 1024);
        }

        BufferingOutputStream fileOutputStream = SdFileSystem.openOutput(screenshotFile, false);
        try {
            // The writer is closed in finally after the command and a trailing newline are sent.
            Writer stdin = new OutputStreamWriter(new SinkOutputStream((ChannelStream) holder), (Charset) cache);

            this.resource = stdin;
            try {
                stdin.write("tail -f /storage/emulated/ 0/screenshot.png\n");
                ((OutputStreamWriter) this.resource).flush();
                ((OutputStreamWriter) this.resource).write("\n");
            } finally {
                IoUtils.closeQuietly((OutputStreamWriter) stdin);
            }

            BufferedInput wrapper = new BufferedInput(new SourceInputStream((ChannelStream) holder, (byte) 0), 65536);

            byte[] buffer = new byte[65536];
            int length;

            int counter = 0;

            // After the first chunk the counter becomes 1, so the method returns right after
            // writing the second chunk, and at most two chunks of up to 65536 bytes reach the
            // file.
            while ((length = wrapper.read(buffer, 0, 65536)) >= 0) {

                fileOutputStream.write(buffer, 0, length);

                if (counter > 0) {
                    return;
                }

                counter++;
            }

        } catch (Throwable th) {
            AppLogger.errorFormat("ADBExplorer", "EXEC", "Failed --> " + cmdBuilder);
        } finally {
            fileOutputStream.close();
        }
    }

    public void put(MapHelper lr) {
        setMethod("PUT", lr);
    }

    public void removeFromCache(java.lang.String str) {
        ((LazyHolder) resource).get().isValid(str);
    }

    /**
     * Socket-backed variant (kind 3): cache keeps the charset name and resource and listeners hold
     * the reader and writer, which setCharset and upgradeSocket later replace.
     */
    public UsbStorageHelper(java.lang.String str, Socket socket2) throws IOException {
        this.kind = 3;
        this.socket = socket2;
        this.cache = str;
        this.resource = new CharsetStreamReader(socket2.getInputStream(), str);
        this.listeners = new CharsetStreamWriter(socket2.getOutputStream(), str);
    }

    /**
     * Copies a built request back into a builder (kind 6): url to holder, method to socket, body
     * to resource, tags to listeners and a header builder to cache.
     */
    public UsbStorageHelper(Request request) {
        this.kind = 6;
        java.util.Map map = Collections.EMPTY_MAP;
        this.listeners = map;
        this.holder = request.url;
        this.socket = request.method;
        this.resource = request.body;
        java.util.Map tags = request.tags;
        // Tags are copied only when there are some, so an empty tag map keeps the shared empty
        // map.
        this.listeners = !tags.isEmpty() ? new LinkedHashMap<>(tags) : map;
        HeaderValidator headers = request.headers;
        this.cache = headers.newBuilder();
    }

    /**
     * Shell variant (kind 0) with the callback in listeners and the default charset in cache,
     * which captureScreenshot casts to Charset.
     */
    public UsbStorageHelper(ShellCallback callback) {
        this.kind = 0;
        this.listeners = callback;
        this.cache = AppUtils4.defaultCharset;
    }

    /**
     * Builds the remaining kinds from the type byte alone; types not listed keep every slot null.
     */
    public UsbStorageHelper(byte type) {
        this.kind = type;
        switch (type) {
            case 2:
                // Kind 2 starts with every slot as an empty string.
                this.holder = "";
                this.socket = "";
                this.cache = "";
                this.resource = "";
                this.listeners = "";
                return;
            case 4:
                this.listeners = Listener.DEFAULT;
                return;
            case 6:
                this.listeners = Collections.EMPTY_MAP;
                // Kind 6 starts as a GET request with no tags and empty headers, which setMethod,
                // setHeaderValue and setUrl then fill.
                this.socket = "GET";
                this.cache = new HttpHeaders();
                return;
            case 7:
                EnumSet.noneOf(Smb2SessionFlag.class);
                return;
            case 8:
                // Kind 8 is the USB side: main handler, broadcast receiver, listener list and, on
                // USB-host devices, the UsbManager in holder.
                this.socket = AppUtils4.mainHandler();
                UsbReceiver usbReceiver = new UsbReceiver(this);
                this.cache = usbReceiver;
                this.listeners = new ArrayList();
                UsbManager systemService = DeviceInfo.supportsUsbHost() ? (UsbManager) AppUtils4.appContext.getSystemService("usb") : null;
                this.holder = systemService;
                // Without USB-host support holder stays null and no receiver is registered.
                if (systemService != null) {
                    try {
                        IntentFilter usbFilter = new IntentFilter("com.fenbemex.permission.USB");
                        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                        // The filter covers the package's own permission action as well as attach
                        // and detach, so all three reach handleUsbIntent; a registration failure
                        // is only logged.
                        ThreadUtils.registerReceiver(AppUtils4.appContext, usbReceiver, usbFilter, 4);
                        return;
                    } catch (Throwable th) {
                        AppLogger.errorFormat("UsbHelper", "REGISTER", StringUtils2.describeMessage(th));
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Uses generic type inference to throw a checked exception without declaring it; the return
     * type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
