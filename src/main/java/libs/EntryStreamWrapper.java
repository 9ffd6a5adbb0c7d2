package libs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An archive entry's stream from the archive plug-in. Closing it closes the entry stream and, when
 * releaseOnClose is set, gives the archive handle back to its file system. A second close does
 * nothing.
 */
public final class EntryStreamWrapper extends FilterInputStream {
    public final ArchiveFileSystem2 fileSystem;
    public final boolean releaseOnClose;
    public final PersistentCookieStore handle;
    private boolean closed;

    public EntryStreamWrapper(ArchiveFileSystem2 fileSystem, InputStream stream, boolean releaseOnClose, PersistentCookieStore handle) {
        super(stream);
        this.fileSystem = fileSystem;
        this.releaseOnClose = releaseOnClose;
        this.handle = handle;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            if (releaseOnClose) {
                fileSystem.releaseHandle(handle);
            }
        }
    }
}
