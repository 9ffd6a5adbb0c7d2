package libs;

import android.net.Uri;

import com.fenbemex.providers.FileProvider;

/**
 * Told when a descriptor that FileProvider.openFile gave out is closed: the uri is no longer
 * being written, and the cached entry of the file (key hash) is dropped so that the next query
 * reads its new size and date.
 */
public final class FileAccessCallback implements Runnable {
    public final Uri uri;
    public final int hash;
    public final byte kind;

    public FileAccessCallback(Uri uri, int hash, byte kind) {
        this.uri = uri;
        this.hash = hash;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (FileProvider.pendingWrites) {
            FileProvider.pendingWrites.remove(HashUtils.uriHash(uri));
        }
        synchronized (FileProvider.fileCache) {
            FileProvider.fileCache.remove(hash);
        }
    }
}
