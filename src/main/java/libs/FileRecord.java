package libs;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One NTFS MFT file record (NetInfo kind 3 is its volume). The constructor undoes the update
 * sequence fix-ups at the end of each 512-byte sector; parse checks the "FILE" signature and
 * lists the attributes (ResourceAttribute when resident, NonResident otherwise). getLength and
 * readAt give the size and bytes of the unnamed $DATA attribute, following its data runs over
 * the volume's clusters.
 */
public class FileRecord extends ByteBufferReader {
    public final NetInfo parent;
    public final long referenceNumber;
    public ArrayList attributes;

    public FileRecord(NetInfo parent, long reference, byte[] data) {
        super(0, data);
        this.parent = parent;
        this.referenceNumber = reference;
        int usaOffset = getInt16(4);
        int usaCount = getInt16(6);
        if (usaOffset + usaCount * 2 <= data.length) {
            for (int i = 1; i < usaCount; i++) {
                int end = i * 512 - 2;
                if (end + 1 < data.length && getInt16(end) == getInt16(usaOffset)) {
                    data[end] = data[usaOffset + i * 2];
                    data[end + 1] = data[usaOffset + i * 2 + 1];
                }
            }
        }
    }

    public void parse() {
        if (getInt32(0) != 0x454C4946) { // "FILE"
            ErrorThrower.throwIoMessage("Invalid MFT record " + referenceNumber);
            return;
        }
        ArrayList list = new ArrayList();
        int offset = getInt16(0x14);
        while (offset + 8 <= data.length && getInt32(offset) != -1) {
            int length = getInt32(offset + 4);
            if (length <= 0) {
                break;
            }
            if (data[offset + 8] != 0) {
                list.add(new NonResident(this, offset));
            } else if (getInt32(offset) == 0x10) {
                list.add(new DirEntryRecord(this, offset));
            } else {
                list.add(new ResourceAttribute(this, offset));
            }
            offset += length;
        }
        attributes = list;
        // A record too full for its attributes lists them in $ATTRIBUTE_LIST (0x20); the ones kept
        // in other (extension) records are read from there.
        for (Object attribute : new ArrayList(list)) {
            TextChunkReader reader = (TextChunkReader) attribute;
            if (reader.entryCount != 0x20 || this instanceof MftFile) {
                continue;
            }
            int length = reader instanceof ResourceAttribute ? ((ResourceAttribute) reader).getSize() : (int) reader.getInt64(0x30);
            byte[] entries = new byte[length];
            if (reader instanceof ResourceAttribute) {
                System.arraycopy(reader.data, reader.offset + reader.getInt16(0x14), entries, 0, length);
            } else {
                ((NonResident) reader).read(0, length, entries);
            }
            java.util.HashSet<Long> loaded = new java.util.HashSet<>();
            ByteBuffer view = ByteBuffer.wrap(entries).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int at = 0; at + 0x1A <= length; ) {
                int size = view.getShort(at + 4) & 0xFFFF;
                long record = view.getLong(at + 0x10) & 0xFFFFFFFFFFFFL;
                if (size == 0) {
                    break;
                }
                if (record != referenceNumber && loaded.add(record)) {
                    FileRecord extension = parent.getStream().readRecord(record);
                    if (extension != null) {
                        list.addAll(extension.getAttributes());
                    }
                }
                at += size;
            }
        }
    }

    public ArrayList getAttributes() {
        if (attributes == null) {
            parse();
        }
        return attributes;
    }

    /** The first attribute of a type (0x10 standard information, 0x30 file name, 0x80 data...), or null. */
    public TextChunkReader getAttribute(int type) {
        for (Object attribute : getAttributes()) {
            if (((TextChunkReader) attribute).entryCount == type) {
                return (TextChunkReader) attribute;
            }
        }
        return null;
    }

    /** The standard information attribute (times and file attribute flags). */
    public DirEntryRecord getInfo() {
        return (DirEntryRecord) getAttribute(0x10);
    }

    /** The long name from the $FILE_NAME attributes (a DOS 8.3 name only when there is no other). */
    public String getName() {
        String name = null;
        for (Object attribute : getAttributes()) {
            TextChunkReader reader = (TextChunkReader) attribute;
            if (reader.entryCount == 0x30 && reader instanceof ResourceAttribute) {
                int value = reader.getInt16(0x14);
                int length = reader.data[reader.offset + value + 0x40] & 0xFF;
                int namespace = reader.data[reader.offset + value + 0x41] & 0xFF;
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    chars[i] = reader.getChar(value + 0x42 + i * 2);
                }
                name = new String(chars);
                if (namespace != 2) {
                    return name;
                }
            }
        }
        return name;
    }

    public TextChunkReader getData() {
        for (Object attribute : getAttributes()) {
            TextChunkReader reader = (TextChunkReader) attribute;
            if (reader.entryCount == 0x80 && reader.readString() == null) {
                return reader;
            }
        }
        return null;
    }

    /** The byte size of the unnamed $DATA attribute; 0 without one. */
    public long getLength() {
        TextChunkReader data = getData();
        if (data == null) {
            return 0;
        }
        return data instanceof ResourceAttribute ? ((ResourceAttribute) data).getSize() : data.getInt64(0x30);
    }

    /** Reads length bytes of $DATA from position into dst, from its start. */
    public void readAt(long position, int length, byte[] dst) {
        TextChunkReader data = getData();
        if (data == null) {
            ErrorThrower.throwIoMessage("No data in MFT record " + referenceNumber);
            return;
        }
        if (data instanceof ResourceAttribute) {
            System.arraycopy(data.data, data.offset + data.getInt16(0x14) + (int) position, dst, 0, length);
            return;
        }
        ((NonResident) data).read(position, length, dst);
    }

    /** A non-resident attribute: its value lies in the clusters its data runs list. */
    public static final class NonResident extends TextChunkReader {
        public final FileRecord record;

        public NonResident(FileRecord record, int offset) {
            super(record, offset);
            this.record = record;
        }

        public void read(long position, int length, byte[] dst) {
            NetInfo volume = record.parent;
            long clusterSize = volume.blockSize;
            AlignedStorage storage = (AlignedStorage) volume.buffer;
            int run = getInt16(0x20);
            long vcn = getInt64(0x10);
            long lcn = 0;
            int done = 0;
            while (done < length && (data[offset + run] & 0xFF) != 0) {
                int header = data[offset + run] & 0xFF;
                int lengthBytes = header & 0x0F;
                int offsetBytes = header >> 4;
                long count = readRunValue(run + 1, lengthBytes, false);
                long delta = readRunValue(run + 1 + lengthBytes, offsetBytes, true);
                run += 1 + lengthBytes + offsetBytes;
                long runStart = vcn * clusterSize;
                long runEnd = (vcn + count) * clusterSize;
                vcn += count;
                // A run without an offset is sparse: its clusters read as zeros.
                boolean sparse = offsetBytes == 0;
                if (!sparse) {
                    lcn += delta;
                }
                long from = position + done;
                if (from >= runEnd) {
                    continue;
                }
                int chunk = (int) Math.min(length - done, runEnd - from);
                if (sparse) {
                    java.util.Arrays.fill(dst, done, done + chunk, (byte) 0);
                } else {
                    storage.read(ByteBuffer.wrap(dst, done, chunk), lcn * clusterSize + (from - runStart));
                }
                done += chunk;
            }
            if (done < length) {
                ErrorThrower.throwIoMessage("Read past the end of attribute data");
            }
        }

        private long readRunValue(int at, int size, boolean signed) {
            long value = 0;
            for (int i = size - 1; i >= 0; i--) {
                value = (value << 8) | (data[offset + at + i] & 0xFF);
            }
            if (signed && size > 0 && size < 8 && (data[offset + at + size - 1] & 0x80) != 0) {
                value -= 1L << (size * 8);
            }
            return value;
        }
    }
}
