/*
 * Exposes one FAT directory entry as a FileNode. It pairs the long name with its short-name entry,
 * and most operations run through the FatDirectory that holds it. Every method that reads or
 * changes the volume synchronizes on FileSystemFactory.LOCK. buildLfnEntries produces the chain of
 * long-name entries plus the short entry for the directory to store, and rename and addChild keep
 * names unique within a directory, compared in lowercase.
 */
package libs;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

public final class VirtualFatFile extends Guarded implements FileNode {
    public java.lang.String path;
    public java.lang.String parentPath;
    public FatDirectory volume;
    public java.lang.String name;
    /**
     * The short-name entry; its attribute bits drive isDirectory, isReadOnly, exists, truncate and
     * getPosition.
     */
    public final FatDirectoryEntry shortEntry;

    public VirtualFatFile(FatDirectory volume, FatDirectoryEntry dirEnt, java.lang.String name) {
        super(volume.readOnly);
        this.volume = volume;
        shortEntry = dirEnt;
        this.name = name;
    }

    /**
     * Creates a new entry for the given short name, stamped with the current time as creation time
     * and as a DOS date at offset 18 of its data; the node is not read-only.
     */
    public VirtualFatFile(java.lang.String name, ShortName sfn, FatDirectory volume) {
        super(false);
        this.volume = volume;
        this.name = name;
        long now = java.lang.System.currentTimeMillis();
        shortEntry = FatDirectoryEntry.createNew(volume.fileSystem.fatType, false);
        shortEntry.setName(sfn);
        shortEntry.setCreationTime(now);
        ByteOrder2.writeShort(18, LimbOps.toDosDate(now), shortEntry.data);
    }

    /**
     * Builds one 32-byte long-name entry. namePart must hold at most 13 characters, or getChars
     * overflows the array. The 13 UTF-16 units go to offsets 1-10, 14-25 and 28-31, and byte 11 is
     * set to 15.
     */
    public static FatDirectoryEntry createLfnEntry(FatType fatType, java.lang.String namePart, int ordinal, byte checksum, boolean isLastEntry) {
        char[] chars = new char[13];
        namePart.getChars(0, namePart.length(), chars, 0);
        // a shorter part ends with a terminator and is padded with 0xFFFF
        for (int i = namePart.length(); i < 13; i++) {
            // A full 13-character part gets no terminator. For "abc", index 3 holds 0 and indices
            // 4 to 12 hold 0xFFFF.
            if (i == namePart.length()) {
                chars[i] = 0;
            } else {
                chars[i] = 65535;
            }
        }
        byte[] data = new byte[32];
        if (isLastEntry) {
            // The entry placed first, with the highest ordinal, has 64 added to its ordinal as the
            // last-entry flag.
            data[0] = (byte) (64 + ordinal);
        } else {
            data[0] = (byte) ordinal;
        }
        ByteOrder2.writeShort(1, chars[0], data);
        ByteOrder2.writeShort(3, chars[1], data);
        ByteOrder2.writeShort(5, chars[2], data);
        ByteOrder2.writeShort(7, chars[3], data);
        ByteOrder2.writeShort(9, chars[4], data);
        data[11] = 15;
        data[12] = 0;
        data[13] = (byte) (checksum & 255);
        ByteOrder2.writeShort(14, chars[5], data);
        ByteOrder2.writeShort(16, chars[6], data);
        ByteOrder2.writeShort(18, chars[7], data);
        ByteOrder2.writeShort(20, chars[8], data);
        ByteOrder2.writeShort(22, chars[9], data);
        ByteOrder2.writeShort(24, chars[10], data);
        ByteOrder2.writeShort(26, 0, data);
        ByteOrder2.writeShort(28, chars[11], data);
        ByteOrder2.writeShort(30, chars[12], data);
        return new FatDirectoryEntry(fatType, data, false);
    }

    /**
     * An empty buffer does nothing.
     */
    @Override
    public final void write(ByteBuffer src, long offset) throws EOFException {
        synchronized (FileSystemFactory.LOCK) {
            FatFile file = this.volume.getFile(this.shortEntry);
            int count = src.remaining();
            if (count != 0) {
                // Rejects any range that ends past the value reported by
                // file.entry.getFirstCluster(), throwing EOFException.
                if (count + offset > file.entry.getFirstCluster()) {
                    throw new EOFException();
                }
                if (!file.readOnly) {
                    long now = java.lang.System.currentTimeMillis();
                    ByteOrder2.writeShort(18, LimbOps.toDosDate(now), file.entry.data);
                }
                file.chain.read(src, offset);
            }
        }
    }

    /**
     * Any exception while reading the entry fields gives 0.
     */
    @Override
    public final long size() {
        long j;
        synchronized (FileSystemFactory.LOCK) {
            try {
                j = LimbOps.toMillis(ByteOrder2.readShort(24, this.shortEntry.data), ByteOrder2.readShort(22, this.shortEntry.data));
            } catch (Throwable th) {
                return 0L;
            }
        }
        return j;
    }

    @Override
    public final boolean isDirectory() {
        return (this.shortEntry.getAttributes() & 2) != 0;
    }

    /**
     * The child's path is set to this node's parentPath, and its parentPath becomes that path
     * joined with the name.
     */
    @Override
    public final FileNode getChild(java.lang.String name) {
        synchronized (FileSystemFactory.LOCK) {
            FatDirectory dirBuilder = this.volume.getDirectory(this.shortEntry);
            VirtualFatFile file = dirBuilder.getChildEntry(name);
            file.path = this.parentPath;
            file.parentPath = StringUtils2.joinPath(file.path, name);
            return file;
        }
    }

    @Override
    public final boolean isOpen() {
        return true;
    }

    /**
     * Moves this node, not child, into the directory backed by child's entry, keeping its current
     * name.
     */
    @Override
    public final void addChild(FileNode child) {
        synchronized (FileSystemFactory.LOCK) {
            FatDirectory parentDir = ((VirtualFatFile) child).volume.getDirectory(((VirtualFatFile) child).shortEntry);
            java.lang.String newName = this.getName();
            checkEnabled();
            // Names are compared in lowercase with Locale.ROOT, so a name that differs from one in
            // the target directory only in case still counts as taken.
            if (!parentDir.names.contains(newName.toLowerCase(Locale.ROOT))) {
                this.volume.removeEntry(this);
                this.volume = parentDir;
                this.name = newName;
                parentDir.addEntry(this);
            } else {
                ErrorThrower.throwIoMessage(StringUtils.concat("the name \"", newName, "\" is already in use"));
            }
        }
    }

    @Override
    public final void flush() {
    }

    @Override
    public final int getMode() {
        return this.volume.fileSystem.clusterSize;
    }

    @Override
    public final java.lang.String getName() {
        return this.name;
    }

    @Override
    public final boolean isReadOnly() {
        return (this.shortEntry.getAttributes() & 4) != 0;
    }

    @Override
    public final List listChildren() {
        synchronized (FileSystemFactory.LOCK) {
            FatDirectory dirHandler = this.volume.getDirectory(this.shortEntry);
            return DirectoryLister.listEntries(dirHandler, this.parentPath);
        }
    }

    /**
     * Does nothing when attribute bit 8 or bit 16 is set.
     */
    @Override
    public final void truncate(long offset) {
        synchronized (FileSystemFactory.LOCK) {
            if ((this.shortEntry.getAttributes() & 24) == 0) {
                FatFile file = this.volume.getFile(this.shortEntry);
                file.setLength(offset);
            }
        }
    }

    /**
     * Returns 0 when bit 8 or bit 16 is set, or when the lookup throws.
     */
    @Override
    public final long getPosition() {
        long j;
        synchronized (FileSystemFactory.LOCK) {
            j = 0;
            try {
                if ((this.shortEntry.getAttributes() & 24) == 0) {
                    FatFile file = this.volume.getFile(this.shortEntry);
                    j = file.entry.getFirstCluster();
                }
            } catch (Throwable th) {
                return 0L;
            }
        }
        return j;
    }

    @Override
    public final FileNode createChild(java.lang.String name) {
        synchronized (FileSystemFactory.LOCK) {
            FatDirectory dirBuilder = this.volume.getDirectory(this.shortEntry);
            VirtualFatFile file = dirBuilder.createChildEntry(name);
            file.path = this.parentPath;
            file.parentPath = StringUtils2.joinPath(file.path, name);
            return file;
        }
    }

    @Override
    public final void rename(java.lang.String newName) {
        synchronized (FileSystemFactory.LOCK) {
            rename2(newName);
        }
    }

    /**
     * True only when bit 16 is set and bit 8 is clear, for example attributes 0x10 but not 0x18.
     */
    @Override
    public final boolean exists() {
        return (this.shortEntry.getAttributes() & 24) == 16;
    }

    @Override
    public final java.lang.String getPath() {
        return this.path;
    }

    /**
     * The file must be writable before anything changes. If the write ends past the current size
     * it grows the file first; otherwise it only refreshes the dates. For example, size 100,
     * position 90 and 20 bytes remaining give 110, so setLength(110) runs.
     */
    @Override
    public final void transferTo(long position, ByteBuffer buffer, long count, int octets) {
        synchronized (FileSystemFactory.LOCK) {
            FatFile file = this.volume.getFile(this.shortEntry);
            file.checkWritable();
            long size = file.entry.getFirstCluster();
            long off = buffer.remaining() + position;
            if (off > size) {
                file.setLength(off);
            } else {
                long now = java.lang.System.currentTimeMillis();
                FatDirectoryEntry entry = file.entry;
                ByteOrder2.writeShort(18, LimbOps.toDosDate(now), entry.data);
                entry.setModificationTime(now);
            }
            file.chain.write(buffer, position);
        }
    }

    /**
     * Removes this entry from its directory by name.
     */
    @Override
    public final void close() {
        synchronized (FileSystemFactory.LOCK) {
            this.volume.removeByName(this.name);
        }
    }

    /**
     * The value is stored through setModificationTime, and the directory is flagged dirty.
     */
    @Override
    public final void seek(long position) {
        synchronized (FileSystemFactory.LOCK) {
            checkEnabled();
            this.shortEntry.setModificationTime(position);
            this.volume.dirty = true;
        }
    }

    @Override
    public final java.lang.String toString() {
        return "LFN = " + this.name + " / SFN = " + this.shortEntry.getName();
    }

    /**
     * The "." and ".." entries, and names that survive ShortName.parse unchanged, are stored as
     * the single short entry. Any other name gets its long-name entries followed by the short
     * entry.
     */
    public final FatDirectoryEntry[] buildLfnEntries() {
        FatDirectoryEntry sfnEntry = this.shortEntry;
        if (sfnEntry.getName().equals(ShortName.CURRENT_DIR) || sfnEntry.getName().equals(ShortName.PARENT_DIR)) {
            return new FatDirectoryEntry[]{sfnEntry};
        }
        boolean as83 = false;
        try {
            if (ShortName.parse(this.name).asString().equals(this.name)) {
                as83 = true;
            }
        } catch (IllegalArgumentException e) {
        }
        if (as83) {
            sfnEntry.setName(ShortName.parse(this.name));
            return new FatDirectoryEntry[]{sfnEntry};
        }
        // entryCount is the number of 13-character parts plus one for the short entry. A
        // 30-character name gives 2 full parts plus a remainder, so 4 entries; a 26-character name
        // gives 3.
        int lfnCount = this.name.length() / 13;
        int entryCount = lfnCount + 1;
        if (this.name.length() % 13 != 0) {
            entryCount++;
        }
        FatDirectoryEntry[] lfnEntries = new FatDirectoryEntry[entryCount];
        ShortName sfn = sfnEntry.getName();
        byte[] shortNameBytes = new byte[11];
        for (int i = 0; i < 11; i++) {
            shortNameBytes[i] = sfn.bytes[i];
        }
        sfn.getClass();
        // checksum of the short name, stored in every long-name entry
        byte checksum = (byte) (shortNameBytes[0] & 0xFF);
        // Each step rotates the running checksum right by one bit and then adds the next
        // short-name byte, modulo 256.
        for (int i = 1; i < 11; i++) {
            checksum = (byte) ((((checksum & 1) << 7) + ((checksum & 254) >> 1) + shortNameBytes[i]) & 0xFF);
        }
        FatType fatType = this.volume.fileSystem.fatType;
        int k = 0;
        // Parts are filled from the back: index entryCount - 2 holds the first 13 characters with
        // ordinal 1. For 30 characters, index 2 holds characters 0-12 (ordinal 1), index 1 holds
        // 13-25 (ordinal 2), and index 0 holds the remaining 4 (ordinal 3, flagged).
        for (int i = entryCount - 2; i > 0; i--) {
            int offset = k * 13;
            java.lang.String namePart = this.name.substring(offset, offset + 13);
            k++;
            lfnEntries[i] = createLfnEntry(fatType, namePart, k, checksum, false);
        }
        java.lang.String lastPart = this.name.substring(k * 13);
        lfnEntries[0] = createLfnEntry(fatType, lastPart, k + 1, checksum, true);
        lfnEntries[entryCount - 1] = sfnEntry;
        return lfnEntries;
    }

    /**
     * Expects the caller to hold FileSystemFactory.LOCK, as rename does. The entry is removed and
     * added again so the directory registers it under the new name; a name already taken throws an
     * IOException-style error and changes nothing.
     */
    public final void rename2(java.lang.String newName) {
        checkEnabled();
        if (!this.volume.names.contains(newName.toLowerCase(Locale.ROOT))) {
            this.volume.removeEntry(this);
            this.name = newName;
            this.volume.addEntry(this);
            return;
        }
        ErrorThrower.throwIoMessage(StringUtils.concat("the name \"", newName, "\" is already in use"));
    }
}
