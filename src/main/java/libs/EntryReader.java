package libs;

/**
 * Opens the archive of a ZipManager, or one part file of a split archive, at a byte offset: from
 * the entry the manager's cache holds for that path, else through the manager's source.
 */
public final class EntryReader {
    public final ZipManager manager;

    public EntryReader(ZipManager manager) {
        this.manager = manager;
    }

    public CountingInputStream open(long offset, String path) {
        FileEntry7 entry = (FileEntry7) manager.cache.get(path);
        if (entry == null) {
            entry = path.equals(manager.path) && manager.file != null ? manager.file : FileEntry7.create(path, "", manager.source, false);
        }
        java.io.InputStream stream = entry.openStream(offset);
        if (stream == null) {
            throw new CheckException("Can't open " + path);
        }
        return new CountingInputStream(stream);
    }
}
