/*
 * A FileNode over one record of a FatVolume. The MobiRecord node holds, at offset 0, a 48-bit
 * number used to load a FileRecord from the volume's stream, cached on first use. Name, directory
 * flag, position and reads come from that record. Operations that change the node throw
 * StorageErrorException code 6 or do nothing, and child lookups return null. Reads are serialized
 * on FileSystemFactory.LOCK.
 */
package libs;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NtfsEntry implements FileNode {
    public final MobiRecord node;
    public final FatVolume context;
    public final String path;
    /**
     * Loaded lazily by getRecord; stays null after a failed load, so the next call retries.
     */
    public FileRecord cachedRecord;

    public NtfsEntry(FatVolume fsys, MobiRecord curNode, FileEntry5 parent, String path) {
        this.context = fsys;
        this.node = curNode;
        this.path = path;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public FileNode getChild(String name) {
        return null;
    }

    @Override
    public void addChild(FileNode node) throws StorageErrorException {
        throw new StorageErrorException((byte) 6);
    }

    @Override
    public FileNode createChild(String name) {
        return null;
    }

    @Override
    public List listChildren() {
        return null;
    }

    @Override
    public boolean isDirectory() {
        // Bit 1 of the info attribute's flags marks a directory.
        return (getRecord().getInfo().getAttributes() & 1) != 0;
    }

    @Override
    public boolean isOpen() {
        getRecord().getInfo().getAttributes();
        return false;
    }

    @Override
    public boolean isReadOnly() {
        // Names beginning with "$" are reported read-only.
        return getName().startsWith("$");
    }

    @Override
    public void close() {
        // Code 6 is thrown unchecked through sneakyThrow; rename below does the same.
        throw sneakyThrow(new StorageErrorException((byte) 6));
    }

    @Override
    public String getName() {
        return getRecord().getName();
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public int getMode() {
        // Returns the block size of the volume's first member, cast to NetInfo.
        return ((NetInfo) this.context.first).blockSize;
    }

    @Override
    public void flush() {
    }

    @Override
    public long getPosition() {
        Iterator it = ((ArrayList) getRecord().getAttributes()).iterator();
        TextChunkReader unnamed = null;
        // looks for an attribute of type 128 that has no name
        while (it.hasNext()) {
            TextChunkReader attribute = (TextChunkReader) it.next();
            if (attribute.entryCount == 128 && attribute.readString() == null) {
                unnamed = attribute;
                break;
            }
        }
        // Without such an attribute, the node's 64-bit value at offset 64 is used if a node
        // exists; otherwise, and whenever the attribute exists, the record length is returned.
        if (unnamed == null) {
            ByteBufferReader reader = this.node;
            if (reader != null) {
                return reader.getInt64(64);
            }
        }
        return getRecord().getLength();
    }

    @Override
    public void seek(long position) {
    }

    @Override
    public void transferTo(long offset, ByteBuffer buffer, long length, int position) {
    }

    @Override
    public void truncate(long offset) {
    }

    @Override
    public void rename(String newName) {
        throw sneakyThrow(new StorageErrorException((byte) 6));
    }

    @Override
    public long size() {
        // The 64-bit value sits 8 bytes past the offset stored as a 32-bit value at position 20 of
        // the info attribute.
        ByteBufferReader reader = getRecord().getInfo();
        // 100 ns ticks since 1601 to milliseconds since 1970, rounded down
        long m = reader.getInt64(reader.getInt32(20) + 8) - 116444736000000000L;
        // Negative values are floored rather than truncated: m = -1 gives -1 and m = -10001 gives
        // -2, where plain division would give 0 and -1.
        if (m < 0) {
            return -1L - (-m - 1L) / 10000L;
        }
        return m / 10000;
    }

    @Override
    public void write(ByteBuffer buffer, long position) {
        // Reads the file's bytes from position into the buffer's remaining space (FileNode.write is
        // the node's read); the buffer ends consumed.
        synchronized (FileSystemFactory.LOCK) {
            int position2 = buffer.position();
            int limit = buffer.limit();
            // get advances the position, so position and limit are saved and restored to let put
            // write the read bytes back over the same range.
            byte[] junk = new byte[buffer.remaining()];
            buffer.get(junk);
            getRecord().readAt(position, junk.length, junk);
            ((Buffer) buffer).position(position2);
            ((Buffer) buffer).limit(limit);
            buffer.put(junk);
        }
    }

    public FileRecord getRecord() {
        MobiRecord record = this.node;
        try {
            if (this.cachedRecord == null) {
                // Failures are printed and swallowed, so this returns null when the record cannot
                // be loaded.
                this.cachedRecord = record.owner.volume.getStream().readRecord(record.getUint48(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.cachedRecord;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
