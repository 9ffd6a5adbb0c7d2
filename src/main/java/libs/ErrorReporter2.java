package libs;

import java.util.concurrent.CountDownLatch;

/**
 * Holds one of several things, chosen by the constructor: a parsed URL (uri and text), a result
 * that one thread sets and another waits for (kind 23), or a reference to its owner.
 */
public class ErrorReporter2 {

    public final int kind;
    /** The URL's parts, for the URL form. */
    public Object uri;
    /** The URL text, for the URL form. */
    public Object text;
    public Object components;
    /** The owner object, for the owner form. */
    public Object owner;

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object result;

    public ErrorReporter2(String url) {
        this.kind = -1;
        this.text = url;
        this.uri = new UrlParts(url);
    }

    public ErrorReporter2(byte kind) {
        this.kind = kind;
    }

    public ErrorReporter2(Object owner) {
        this.kind = -2;
        this.owner = owner;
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
}
