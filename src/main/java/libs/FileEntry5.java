/*
 * Presents a directory record of a FatVolume as a read-only FileNode. Queries read the record's
 * info block: attribute bits give the read-only and directory flags, and size() returns a FILETIME
 * value from that block converted to milliseconds. Directory contents come from a FileIterator
 * over the cursor built in the constructor, and both findChild and listChildren hold
 * FileSystemFactory.LOCK while they scan. listChildren fills the children list when it finds it
 * empty and otherwise returns it as is. Renames, writes, closing and child creation throw
 * StorageErrorException with code 6, while truncate, seek and flush do nothing.
 */
package libs;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class FileEntry5 implements FileNode {
    public final FileRecord entry;
    public final FileEntry5 parent;
    /**
     * Cache filled by listChildren; an empty list triggers a fresh scan.
     */
    public final ArrayList children;
    public final FatVolume provider;
    public final FatDirEntry cursor;
    /**
     * Path of the containing directory; listChildren joins it with getName to form the path handed
     * to each child, and uses "/" when it is null.
     */
    public final java.lang.String path;

    @Override
    public final void truncate(long size) {
    }

    @Override
    public final boolean exists() {
        return true;
    }

    /**
     * Linear scan under the global lock comparing names with equals, so the match is
     * case-sensitive; returns the first matching entry or null.
     */
    public final FatDirEntry findChild(final java.lang.String name) {
        synchronized (FileSystemFactory.LOCK) {
            final FileIterator fileIterator = new FileIterator(this.provider, this.cursor);
            while (fileIterator.hasNext()) {
                final FatDirEntry current = fileIterator.current;
                fileIterator.advance();
                if (((MobiRecord)current.nextSibling).getName().equals(name)) {
                    return current;
                }
            }
            return null;
        }
    }

    @Override
    public final FileNode getChild(final java.lang.String name) {
        // Lookup by name is not supported here; the same code 6 is thrown by close, createChild,
        // addChild, transferTo, rename and write.
        throw sneakyThrow(new StorageErrorException((byte) 6));
    }

    @Override
    public final boolean isReadOnly() {
        // Bit 0x2 of the attribute word marks the record read-only.
        return (this.entry.getInfo().getAttributes() & 0x2) != 0x0;
    }

    @Override
    public final void close() {
        throw sneakyThrow(new StorageErrorException((byte) 6));
    }

    @Override
    public final FileNode createChild(final java.lang.String name) {
        throw sneakyThrow(new StorageErrorException((byte) 6));
    }

    @Override
    public final java.lang.String getName() {
        if (this.parent == null) {
            // The root node, which has no parent, is named by the volume label.
            return this.provider.getLabel();
        }
        return this.entry.getName();
    }

    @Override
    public final void seek(final long position) {
    }

    @Override
    public final boolean isOpen() {
        this.entry.getInfo().getAttributes();
        return true;
    }

    @Override
    public final void addChild(final FileNode fileNode) throws StorageErrorException {
        throw new StorageErrorException((byte) 6);
    }

    @Override
    public final void transferTo(final long position, final ByteBuffer byteBuffer,
                                 final long offset, final int length) throws StorageErrorException {
        throw new StorageErrorException((byte) 6);
    }

    @Override
    public final void rename(final java.lang.String name) {
        throw sneakyThrow(new StorageErrorException((byte) 6));
    }

    @Override
    public final int getMode() {
        // Reads the block size from the volume's first field, cast to NetInfo.
        return ((NetInfo) this.provider.first).blockSize;
    }

    @Override
    public final void flush() {
    }

    @Override
    public final long getPosition() {
        // Always 0; seek ignores its argument, so the position never moves.
        return 0L;
    }

    @Override
    public final long size() {
        final DirEntryRecord record = this.entry.getInfo();
        // Windows FILETIME (100 ns units since 1601) to milliseconds since 1970, rounded down
        final long time = record.getInt64(record.getInt32(20) + 8) - 116444736000000000L;
        // Floor division for negative times: -15000 gives -1 - 14999 / 10000 = -2, matching
        // floor(-1.5), where plain division would give -1.
        if (time < 0L) {
            return -1L - (-time - 1L) / 10000L;
        }
        return time / 10000L;
    }

    @Override
    public final boolean isDirectory() {
        // Bit 0x1 of the attribute word marks a directory.
        return (this.entry.getInfo().getAttributes() & 0x1) != 0x0;
    }

    @Override
    public final void write(final ByteBuffer byteBuffer, final long position) throws StorageErrorException {
        throw new StorageErrorException((byte) 6);
    }

    @Override
    public final java.util.List listChildren() {
        synchronized (FileSystemFactory.LOCK) {
            // Only an empty list is scanned, so a directory with no children is rescanned on every
            // call.
            if (this.children.size() == 0) {
                final FileIterator fileIterator = new FileIterator(this.provider, this.cursor);
                final Thread currentThread = Thread.currentThread();
                java.lang.String name;
                if (this.path == null) {
                    name = "/";
                }
                else {
                    name = StringUtils2.joinPath(this.path, this.getName());
                }
                while (fileIterator.hasNext()) {
                    // An interrupted thread ends the scan early and the children added so far
                    // remain cached.
                    if (currentThread.isInterrupted()) {
                        break;
                    }
                    final FatDirEntry current = fileIterator.current;
                    fileIterator.advance();
                    // The self and parent entries "." and ".." are left out.
                    if (".".equals(((MobiRecord)current.nextSibling).getName())) {
                        continue;
                    }
                    if ("..".equals(((MobiRecord)current.nextSibling).getName())) {
                        continue;
                    }
                    // Entries with bit 0x10000000 set in the 64-bit value at offset 72 get their
                    // node from createChildNode.
                    if ((((MobiRecord)current.nextSibling).getInt64(72)
                            & 0x10000000L) != 0x0) {
                        this.children.add(current.createChildNode(this, name));
                        continue;
                    }
                    if (((((MobiRecord)current.nextSibling).getInt64(72)
                            & 0x10000000L) != 0x0 ? 1 : 0) != 0x0) {
                        continue;
                    }
                    // Other entries get a node that is cached on the cursor
                    FileNode node;
                    if ((((MobiRecord)current.nextSibling).getInt64(72)
                            & 0x10000000L) == 0x0) {
                        node = (FileNode) current.cachedNode;
                        if (node == null) {
                            final MobiRecord record = (MobiRecord) current.nextSibling;
                            final FatVolume volume = (FatVolume) current.volume;
                            final NtfsEntry entryNode = new NtfsEntry(volume, record, this, name);
                            current.cachedNode = entryNode;
                            node = entryNode;
                        }
                    }
                    else {
                        node = null;
                    }
                    this.children.add(node);
                }
            }
        }
        return this.children;
    }

    @Override
    public final java.lang.String getPath() {
        return this.path;
    }

    public FileEntry5(final FatVolume provider, final FileRecord entry,
               final FileEntry5 parent, final java.lang.String path) {
        this.children = new ArrayList();
        this.provider = provider;
        // The cursor is the starting point for every FileIterator this node creates.
        this.cursor = new FatDirEntry(provider, entry);
        this.entry = entry;
        this.parent = parent;
        this.path = path;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
