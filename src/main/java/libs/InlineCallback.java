package libs;

/**
 * Kind 18: fills a DirectoryEntry's children from the entry sets of its clusters, keyed by the
 * up-cased name.
 */
public final class InlineCallback extends FsVolume {
    public final DirectoryEntry directory;

    public InlineCallback(DirectoryEntry directory, byte kind) {
        super(directory.node.volume, kind);
        this.directory = directory;
    }

    @Override
    public void foundNode(DirectoryEntry2 entry) {
        EntryLocation location = new EntryLocation((FsVolume) directory.root.second, entry);
        ExFatFile child = new ExFatFile(directory.root, location, directory, directory.getPath2());
        directory.children.put(directory.upcaseTable.toUpperCase(entry.name), child);
    }
}
