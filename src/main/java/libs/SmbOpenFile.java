package libs;

import java.io.Closeable;

/**
 * A file opened for reading on an SMB2 share, by its file id. Reads are SMB2 READ requests on the
 * share's connection; close sends SMB2 CLOSE.
 */
public final class SmbOpenFile extends FileQueryBase implements Closeable {
    /** STATUS_END_OF_FILE: a read at or past the end of the file. */
    private static final long END_OF_FILE = 0xC0000011L;

    /** A read succeeds or stops at the end of the file. */
    private static final StringTransform READ_STATUSES = status -> status == NtStatus.STATUS_SUCCESS.value || status == END_OF_FILE;

    public SmbOpenFile(KdfParams fileId, ConnectionBase share, SessionKey2 path) {
        super(fileId, share, path);
    }

    /**
     * Reads up to length bytes from fileOffset into buffer at offset: one READ, at most the share's
     * read size. The count read, or -1 at the end of the file.
     */
    public int read(byte[] buffer, long fileOffset, int offset, int length) {
        ConnectionBase share = this.connection;
        HeaderRecord2 response = (HeaderRecord2) ConnectionBase.awaitResult(
                share.execute(new Smb2ReadRequest(share.codec, this.fileId, share.sessionId, share.connectionId,
                        fileOffset, Math.min(length, share.maxPageSize))),
                "Read", this.fileId, READ_STATUSES, share.timeoutMillis);
        if (((PacketHeader) response.getHeader()).status == END_OF_FILE || response.count <= 0) {
            return -1;
        }
        int count = Math.min(response.count, length);
        // The data starts at the offset the reply gives, counted from the start of the packet.
        System.arraycopy(response.payload, response.kind, buffer, offset, count);
        return count;
    }

    /** Fills buffer from the start of the file; the count read, less than its length at the end. */
    public int read(byte[] buffer) {
        int done = 0;
        while (done < buffer.length) {
            int n = read(buffer, done, done, buffer.length - done);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        return done;
    }
}
