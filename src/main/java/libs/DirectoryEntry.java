/*
 * Exposes an exFAT directory as a file node whose children map is keyed by names upcased through
 * the volume's upcase table. The constructor reads the directory's first cluster from the block
 * device and walks its records through an InlineCallback bound to this entry. getChild and
 * createChild add a file or a directory entry to the map, and listChildren turns the map's entries
 * into ClusterWriter or DirectoryEntry nodes. All three run under FileSystemFactory.LOCK.
 */
package libs;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** Directory whose children are kept by their upcased names. */
public final class DirectoryEntry extends ExFatFile {

    public final ExFatUpcaseTable                upcaseTable;
    /**
     * Names that differ only in case share one key, so a later put replaces the earlier child;
     * LinkedHashMap keeps insertion order for listChildren.
     */
    public final LinkedHashMap<java.lang.String, ExFatFile> children;


    public DirectoryEntry(FatVolume root, EntryLocation node, DirectoryEntry parent, java.lang.String name) {
        super(root, node, parent, name);
        this.upcaseTable = ((FsVolume) root.second).upcaseTable;
        this.children = new LinkedHashMap<>();

        // Load the first cluster of the directory into the reader's buffer.
        DirectoryReader reader = new DirectoryReader(node);
        long cluster = reader.cluster;
        BlockLayout map = reader.layout;
        // Byte offset of the directory's first cluster, derived from the reader's block layout.
        long offset = map.positionOf(cluster);
        BlockDevice device = map.table.storage;
        ByteBuffer buffer = reader.buffer;
        device.read(buffer, offset);
        ((Buffer) buffer).rewind();
        // The reader must start without an upcase table; otherwise fail is called and the
        // constructor ends by throwing.
        if (reader.upcaseTable != null) {
            ErrorThrower.fail("already had an upcase table");
            throw null;
        }
        // The table is attached before accept so the records are read with the volume's case
        // mapping.
        reader.upcaseTable = upcaseTable;

        // Walk the directory records with the volume's upcase table.
        reader.accept(new InlineCallback(this, (byte) 18));
    }

    public final java.lang.String getPath2() {
        // A null path marks the root, which reports "/"; any other entry joins its path with its
        // own name.
        return path == null ? "/" : StringUtils2.joinPath(path, getName());
    }

    @Override
    public final FileNode getChild(java.lang.String name) {
        ClusterWriter file;
        // Creating the node and storing it in children happen under one lock, so listChildren
        // never sees a half-added child.
        synchronized (FileSystemFactory.LOCK) {
            java.lang.String path = getPath2();
            // createFile gets false here and true in createChild, which selects a file or a
            // directory record.
            ExFatFile child = new ExFatFile(root, node.createFile(name, false), this, path);
            // The child is stored before the exists check, so it stays in the map even when that
            // check throws.
            children.put(upcaseTable.toUpperCase(name), child);
            if (child.exists()) {
                throw new UnsupportedOperationException("Not a file!");
            }
            file = new ClusterWriter(root, child.node, this, path);
        }
        return file;
    }

    @Override
    public final List listChildren() {
        // Each call builds a new list; an interrupted thread gets an empty list rather than a
        // partial one.
        synchronized (FileSystemFactory.LOCK) {
            final List FileNodes = new ArrayList<>();
            final Thread thread = Thread.currentThread();
            final java.lang.String path = getPath2();
            for (final ExFatFile child : Collections.unmodifiableCollection(children.values())) {
                if (thread.isInterrupted()) {
                    return new ArrayList<>();
                }

                final java.lang.String name = child.getName();

                // The self and parent records are skipped so callers see only real children.
                if (!".".equals(name) && !"..".equals(name)) {
                    if (child.exists()) {
                        if (!child.exists()) {
                            throw new UnsupportedOperationException("Not a directory!");
                        }
                        // Building a DirectoryEntry reads that child's first cluster, so listing
                        // costs one device read per subdirectory.
                        FileNodes.add(new DirectoryEntry(child.root, child.node, this, path));
                        continue;
                    }
                    if (child.exists()) {
                        throw new UnsupportedOperationException("Not a file!");
                    }
                    FileNodes.add(new ClusterWriter(child.root, child.node, this, path));
                }
            }

            return FileNodes;
        }
    }


    @Override
    public final boolean exists() {
        // A directory entry reports itself as present in every case.
        return true;
    }

    @Override
    public final FileNode createChild(java.lang.String name) {
        DirectoryEntry directory;
        synchronized (FileSystemFactory.LOCK) {
            java.lang.String path = getPath2();
            ExFatFile child = new ExFatFile(root, node.createFile(name, true), this, path);
            children.put(upcaseTable.toUpperCase(name), child);
            if (!child.exists()) {
                throw new UnsupportedOperationException("Not a directory!");
            }
            directory = new DirectoryEntry(root, child.node, this, path);
        }
        return directory;
    }

    @Override
    public final long getPosition() {
        // Directories have no byte position, so this returns zero.
        return 0L;
    }
}
