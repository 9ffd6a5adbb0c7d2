package libs;

import java.io.Closeable;

/**
 * The file behind one descriptor that FileProvider hands out, with the callback told when it is
 * closed. direct is false in the provider's own process, where streams are opened and closed
 * through FileProvider.dispatch instead of on the calling thread.
 */
public final class Source2 {
    public final FileEntry7 file;
    public final boolean write;
    public final FileAccessCallback callback;
    public final boolean direct;

    public Source2(FileEntry7 file, boolean write, FileAccessCallback callback) {
        this.file = file;
        this.write = write;
        this.callback = callback;
        this.direct = !IoUtils.isProviderProcess();
    }

    public final void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        if (direct) {
            IoUtils.closeQuietly(closeable);
            return;
        }
        try {
            com.fenbemex.providers.FileProvider.dispatch(5, closeable);
        } catch (Throwable th) {
            IoUtils.closeQuietly(closeable);
        }
    }
}
