package libs;

import java.util.concurrent.CountDownLatch;

/**
 * Holds one of several things, chosen by the constructor: a parsed URL (uri and text), a result
 * that one thread sets and another waits for (kind 23), or a reference to its owner.
 */
public class ErrorReporter2 implements PoolStrategy {

    public final int kind;
    /** The URL's parts, for the URL form. */
    public Object uri;
    /** The URL text, for the URL form. */
    public Object text;
    public Object components;
    /** The owner object, for the owner form. */
    public Object owner;

    private final CountDownLatch done = new CountDownLatch(1);
    public volatile Object result;

    public ErrorReporter2(String url) {
        this.kind = -1;
        this.text = url;
        this.uri = new UrlParts(url);
    }

    public ErrorReporter2(byte kind) {
        this.kind = kind;
        if (kind == 2) {
            this.serviceConnection = new MiXServiceConnection();
            this.artHelper = new ArtHelper(null);
        }
    }

    /** Kind 2, the auto-tag context: the binding to TaggerService and the tag engine its runs write with. */
    public Object serviceConnection;
    public Object artHelper;

    /** Kind 2: whether TaggerService, bound through this context, runs an auto-tag thread. */
    public boolean isActive() {
        MiXServiceConnection connection = (MiXServiceConnection) serviceConnection;
        return connection != null && connection.isConnected() && ((com.fenbemex.services.TaggerService) connection.service).hasRunningThreads();
    }

    public ErrorReporter2(Object owner) {
        this.kind = -2;
        this.owner = owner;
    }

    /** An opened USB path (UsbHelper.open): the file node and the file system it is on. */
    public Object node;
    public Object handle;

    public ErrorReporter2(Object node, Object handle) {
        this.kind = -3;
        this.node = node;
        this.handle = handle;
    }

    /** Kind 4: the decode callbacks of one image stream (the buffered stream and the stream that keeps read errors). */
    public ErrorReporter2(Object bufferedStream, Object catchingStream, boolean flag, byte kind) {
        this.kind = kind;
        this.owner = bufferedStream;
        this.components = catchingStream;
    }

    /** The URL's host, for the URL form. */
    public String getHost() {
        return ((UrlParts) uri).host;
    }

    /** The URL's port, or -1 when it names none, for the URL form. */
    public int getPort() {
        return ((UrlParts) uri).port;
    }

    /** Hands the result to the waiting thread. */
    public void setResult(Object value) {
        this.result = value;
        done.countDown();
    }

    /** Waits until setResult is called and returns its value. */
    public Object getResult() throws InterruptedException {
        done.await();
        return result;
    }

    @Override
    public String toString() {
        return text != null ? text.toString() : super.toString();
    }

    // ---- owner form for a CryptoVolume: the file access its volume engine calls back for, by
    // name (EncfsVolume), on the file system that holds the volume

    private AbstractFileSystem volumeFileSystem() {
        return ((CryptoVolume) owner).cipherOptions;
    }

    public String getRootVolumePath() {
        return ((CryptoVolume) owner).path;
    }

    public boolean exists(String path) {
        return volumeFileSystem().exists(path);
    }

    /** id (path), label, name, MIME type, folder, size and modified time; null when missing. */
    public Object[] getFileInfo(String path) {
        FileEntry7 entry = volumeFileSystem().findFile(path);
        if (entry == null) {
            return null;
        }
        return new Object[]{entry.path, entry.label, entry.getName(), entry.getMimeType(), entry.isDirectory, entry.size, entry.lastModified};
    }

    public java.io.InputStream openInputStream(String path) throws java.io.IOException {
        AbstractFileSystem fs = volumeFileSystem();
        FileEntry7 entry = fs.findFile(path);
        java.io.InputStream in = entry == null ? null : fs.openInputStream(fs.getBufferSize(), 0L, entry);
        if (in == null) {
            throw new java.io.FileNotFoundException(path);
        }
        return in;
    }

    /** Writes the whole stream to path, replacing what is there. */
    public void upload(java.io.InputStream in, String path) throws java.io.IOException {
        byte[] data = ThreadUtils.readAll(in, 4096);
        java.io.OutputStream out = volumeFileSystem().openOutputStream(data.length, path);
        if (out == null) {
            throw new java.io.IOException("Cannot write " + path);
        }
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // ---- kind 1: the bitmap pool strategy that keys bitmaps by exact width, height and config
    // (LruImagePool below Android 4.4, where a reused bitmap must match exactly)

    private final java.util.LinkedHashMap<String, java.util.ArrayDeque<android.graphics.Bitmap>> groups = new java.util.LinkedHashMap<>(16, 0.75f, true);

    private static String keyOf(int width, int height, android.graphics.Bitmap.Config config) {
        return width + "x" + height + ":" + config;
    }

    @Override
    public void put(android.graphics.Bitmap bitmap) {
        String key = keyOf(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        java.util.ArrayDeque<android.graphics.Bitmap> group = groups.get(key);
        if (group == null) {
            group = new java.util.ArrayDeque<>();
            groups.put(key, group);
        }
        group.push(bitmap);
    }

    @Override
    public android.graphics.Bitmap get(int width, int height, android.graphics.Bitmap.Config config) {
        java.util.ArrayDeque<android.graphics.Bitmap> group = groups.get(keyOf(width, height, config));
        return group == null ? null : group.poll();
    }

    /** From the group used longest ago. */
    @Override
    public android.graphics.Bitmap removeLast() {
        java.util.Iterator<java.util.ArrayDeque<android.graphics.Bitmap>> it = groups.values().iterator();
        while (it.hasNext()) {
            android.graphics.Bitmap bitmap = it.next().pollLast();
            if (bitmap != null) {
                return bitmap;
            }
            it.remove();
        }
        return null;
    }

    @Override
    public int sizeOf(android.graphics.Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Kind 2 (the tagger's context), once TaggerService is bound (LocalizedPluralResources.release):
     * the targets are tagged by the file name pattern under the service, keyed by their folder, and
     * then callback runs (the grid drops its selection).
     */
    public final void register(java.util.LinkedHashSet targets, String pattern, VarargsPredicate callback) {
        if (targets != null && !targets.isEmpty()) {
            String path = ((FileEntry7) targets.iterator().next()).getParentPath();
            com.fenbemex.services.TaggerService.addThread(StringUtils2.hashString(path), new AutoTagThread(this, new java.util.LinkedHashSet(targets), pattern, path));
        }
        if (callback != null) {
            callback.test();
        }
    }
}
