package libs;

/**
 * An entry of an NTFS folder as the folder's listing walks it (FileIterator): the index entry
 * (nextSibling), the volume, and the node made for it once (cachedNode). A folder's own cursor
 * holds its record instead.
 */
public final class FatDirEntry {
    public final FatVolume volume;
    public final FileRecord record;
    public final MobiRecord nextSibling;
    public Object cachedNode;

    /** The cursor of a folder: its own record. */
    public FatDirEntry(FatVolume volume, FileRecord record) {
        this.volume = volume;
        this.record = record;
        this.nextSibling = null;
    }

    public FatDirEntry(FatVolume volume, MobiRecord entry) {
        this.volume = volume;
        this.record = null;
        this.nextSibling = entry;
    }

    /** The node of a sub-folder entry, read from its MFT record. */
    public FileNode createChildNode(FileEntry5 parent, String path) {
        if (cachedNode == null) {
            FileRecord child = ((NetInfo) volume.first).getStream().readRecord(nextSibling.getUint48(0));
            cachedNode = new FileEntry5(volume, child, parent, path);
        }
        return (FileNode) cachedNode;
    }
}
