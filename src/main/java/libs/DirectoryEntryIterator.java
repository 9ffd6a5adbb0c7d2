/*
 * Lists directory entries from an SMB2 query-directory exchange, one response batch at a time. The
 * constructor looks up the FileInfoClass registered for OpenSink and sends the first query with
 * the restart-scan flag. It then moves forward to the first entry. next() returns that buffered
 * entry and reads ahead to the following one, calling fetchBatch(false) whenever the current
 * EntryIterator is exhausted. The listing ends on either end status or when a response repeats the
 * previous buffer. hasNext() simply checks that an entry is buffered.
 */
package libs;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;

public final class DirectoryEntryIterator implements Iterator {
    /**
     * Look-ahead entry; null means the listing is exhausted.
     */
    public NamedValue nextEntry;
    public EntryIterator currentBatch;
    /**
     * Bytes of the previous response, kept to detect a repeated batch.
     */
    public byte[] lastBuffer;
    public final DirectoryListing session;
    public final FileInfoClass infoClass;

    public DirectoryEntryIterator(final DirectoryListing session) {

        this.session = session;

        final FileInfoClass fileInfoClass = (FileInfoClass) MessageCodecRegistry.writerRegistry.get(OpenSink.class);
        if (fileInfoClass != null) {
            this.infoClass = fileInfoClass;

            this.fetchBatch(true);
            // Empty batches are skipped by fetching again until an entry appears or fetchBatch
            // clears currentBatch.
            while (this.currentBatch != null) {
                if (this.currentBatch.hasNext()) {
                    this.nextEntry = (NamedValue) currentBatch.next();
                    break;
                } else {
                    this.fetchBatch(false);
                }
            }

        } else {
            ErrorThrower.throwIllegalArgumentWith(OpenSink.class, "FileInformationClass not supported - ");
            // If the helper returns instead of throwing, throwing null raises a
            // NullPointerException, so construction never completes.
            throw null;
        }

    }

    public final void fetchBatch(boolean restartScan) {
        final ConnectionBase connection = (ConnectionBase) this.session.connection;

        // Only the first query restarts the scan; later queries continue from where the server
        // stopped.
        EnumSet<Smb2QueryDirFlags> qdFlags = restartScan ? EnumSet.of(Smb2QueryDirFlags.SMB2_RESTART_SCANS) : EnumSet.noneOf(Smb2QueryDirFlags.class);
        final int infoClassValue = this.infoClass.getValue();
        final KdfParams fileId = this.session.fileId;
        ByteArrayBlock buffer = (ByteArrayBlock) connection.executeChecked(
                new Smb2QueryDirectoryRequest(connection.codec, connection.sessionId, connection.connectionId, fileId, infoClassValue, qdFlags, connection.maxInputSize),
                "Query directory", fileId, ConnectionBase.TYPE_ELEVEN, connection.timeoutMillis);
        long status = ((PacketHeader) buffer.getHeader()).status;

        byte[] array = buffer.data;
        // STATUS_NO_MORE_FILES or STATUS_NO_SUCH_FILE ends the listing
        if (status == 2147483654L || status == 3221225487L) {
            this.currentBatch = null;
            this.lastBuffer = null;
        } else if (this.lastBuffer != null && Arrays.equals(lastBuffer, array)) {
            this.currentBatch = null;
            this.lastBuffer = null;
        } else {
            lastBuffer = array;
            this.currentBatch = new EntryIterator(array, infoClass);
        }
    }

    @Override
    public final boolean hasNext() {
        return this.nextEntry != null;
    }

    @Override
    public final java.lang.Object next() {
        if (!this.hasNext()) {
            Dispatcher.throwNoSuchElement();
            return null;
        }

        NamedValue current = this.nextEntry;
        NamedValue following;

        // This uses the same skip-empty-batches loop as the constructor, to fill the look-ahead
        // slot.
        while (true) {
            if (this.currentBatch == null) {
                following = null;
                break;
            }
            if (this.currentBatch.hasNext()) {
                following = (NamedValue) currentBatch.next();
                break;
            } else {
                this.fetchBatch(false);
            }
        }
        this.nextEntry = following;

        return current;

    }

    @Override
    public final void remove() {
        // Entries cannot be removed through this iterator.
        throw new UnsupportedOperationException();
    }

}
