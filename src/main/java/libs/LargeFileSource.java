/*
 * Exposes a FileEntry7 as a non-seekable BaseFileSource whose size, file system and display name
 * all come from that entry. Each opened stream starts at offset 0 and is recorded in a shared
 * list.
 */
package libs;

import java.io.InputStream;
import java.lang.String;
import java.util.ArrayList;

public final class LargeFileSource extends BaseFileSource {
    public final FileEntry7 entry;
    /**
     * Every stream handed out by openStream is added here, with the list itself as the lock.
     */
    public final ArrayList openStreams = new ArrayList();

    public LargeFileSource(FileEntry7 fileEntry7) {
        entry = fileEntry7;
    }

    @Override // libs.BaseFileSource
    public final boolean isSeekable() {
        return false;
    }

    @Override // libs.BaseFileSource
    public final FileEntry7 getEntry() {
        return entry;
    }

    @Override // libs.BaseFileSource
    public final String getCacheKey() {
        // The suffix keeps this key apart from the entry's plain key; for example, key "k" becomes
        // "k.large".
        return entry.getKey() + ".large";
    }

    @Override // libs.BaseFileSource
    public final InputStream openStream() {
        InputStream inputStream = entry.openStream(0L);
        synchronized (openStreams) {
            openStreams.add(inputStream);
        }
        return inputStream;
    }

    @Override // libs.BaseFileSource
    public final long getSize() {
        return entry.size;
    }

    @Override // libs.BaseFileSource
    public final AbstractFileSystem getMetadata() {
        return entry.getFileSystem();
    }

    @Override
    public final String toString() {
        return entry.getDisplayPath();
    }
}
