/*
 * Reads a Palm database header from a stream. The fixed 78-byte header is decoded field by field.
 * The stream is then copied on until the record list that follows is complete, and one
 * RecordHeader is built per record from that buffer. Checked exceptions, including the
 * InterruptedIOException raised when the thread is interrupted mid-copy, escape unwrapped through
 * rethrow.
 */
package libs;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;

public final class PalmDatabaseHeader {
    public long appInfoId;
    public int attributes;
    public long creationDate;
    public long creator;
    public long lastBackupDate;
    public long modificationDate;
    public long modificationNumber;
    public java.lang.String name;
    public long nextRecordListId;
    /**
     * Raw list of RecordHeader, one per record in file order; toString reads its size, so it needs
     * a parsed header.
     */
    public ArrayList records;
    public long sortInfoId;
    public long type;
    public long uniqueIdSeed;
    public int version;

    public static PalmDatabaseHeader parse(InputStream stream) {
        try {
            PalmDatabaseHeader header = new PalmDatabaseHeader();
            byte[] tmp_buff = new byte[78];
            GrowableByteStream out = new GrowableByteStream(4096);
            // The header bytes go into out first, so record offsets in the final buffer count from
            // the start of the file.
            int headerLength = IoUtils3.readChunk(stream, tmp_buff);
            int index = 0;
            out.write(tmp_buff, 0, headerLength);
            // Header layout as read here: a 32-byte name, two-byte attributes and version, ten
            // four-byte unsigned fields at offsets 36 through 72, and the two-byte record count at
            // 76.
            header.name = ByteReader.decodeString(ByteReader.slice(0, 32, tmp_buff), null);
            header.attributes = ByteReader.readInt(32, 2, tmp_buff);
            header.version = ByteReader.readInt(34, 2, tmp_buff);
            header.creationDate = ByteReader.readUInt32(36, tmp_buff);
            header.modificationDate = ByteReader.readUInt32(40, tmp_buff);
            header.lastBackupDate = ByteReader.readUInt32(44, tmp_buff);
            header.modificationNumber = ByteReader.readUInt32(48, tmp_buff);
            header.appInfoId = ByteReader.readUInt32(52, tmp_buff);
            header.sortInfoId = ByteReader.readUInt32(56, tmp_buff);
            header.type = ByteReader.readUInt32(60, tmp_buff);
            header.creator = ByteReader.readUInt32(64, tmp_buff);
            header.uniqueIdSeed = ByteReader.readUInt32(68, tmp_buff);
            header.nextRecordListId = ByteReader.readUInt32(72, tmp_buff);
            int recordCount = ByteReader.readInt(76, 2, tmp_buff); //record count
            // 78-byte header followed by one 8-byte entry per record
            int expectedLength = recordCount * 8 + 78;

            Thread thread = Thread.currentThread();
            byte[] buffer = new byte[4096];
            boolean done = false;
            do {
                int read = stream.read(buffer);
                // End of stream ends the copy early, so the buffer can be shorter than
                // expectedLength.
                if (read == -1) {
                    break;
                }

                // Interruption is checked after each read returns, not while a read blocks.
                if (thread.isInterrupted()) {
                    throw new InterruptedIOException();
                }

                // Example: with 3 records expectedLength is 102; after the 78 header bytes, a
                // 4096-byte read is cut to 24 bytes and the loop ends, and the rest of that read
                // is not kept.
                if (expectedLength > 0 && out.size() + read > expectedLength) {
                    read = expectedLength - out.size();
                    done = true;
                }

                out.write(buffer, 0, read);
            } while (!done);

            buffer = out.toByteArray();
            header.records = new ArrayList(recordCount);
            while (index < recordCount) {
                // Record i starts at 78 + 8 * i in the buffer, e.g. record 2 at 94.
                RecordHeader record = new RecordHeader(index * 8 + 78, buffer);
                header.records.add(record);
                ++index;
            }

            return header;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final java.lang.String toString() {
        StringBuilder obj = new StringBuilder();
        obj.append("name > ");
        obj.append(this.name);
        obj.append("attributes > ");
        obj.append(this.attributes);
        obj.append("version > ");
        obj.append(this.version);
        obj.append("creationDate > ");
        obj.append(this.creationDate);
        obj.append("modificationDate > ");
        obj.append(this.modificationDate);
        obj.append("lastBackupDate > ");
        obj.append(this.lastBackupDate);
        obj.append("modificationNumber > ");
        obj.append(this.modificationNumber);
        obj.append("appInfoID > ");
        obj.append(this.appInfoId);
        obj.append("sortInfoID > ");
        obj.append(this.sortInfoId);
        obj.append("type > ");
        obj.append(this.type);
        obj.append("creator > ");
        obj.append(this.creator);
        obj.append("uniqueIDSeed > ");
        obj.append(this.uniqueIdSeed);
        obj.append("nextRecordListID > ");
        obj.append(this.nextRecordListId);
        obj.append("numRecords > ");
        obj.append(this.records.size());
        return obj.toString();
    }

    /**
     * Throws any Throwable as it is; erasure leaves the cast to T unchecked, so checked exceptions
     * leave parse without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
