/*
 * Splits a ByteSource into chunks of at most the connection's maxWriteSize and sends one
 * SmbWriteRequest per chunk without waiting for replies. It returns one future that combines every
 * chunk's future. The source's size field serves as the running file offset and moves forward
 * after each chunk.
 */
package libs;

import java.io.IOException;
import java.util.ArrayList;

public final class AsyncWriter {
    public static final Logger2 LOG = new Logger2(AsyncWriter.class.getSimpleName());

    public final ConnectionBase fileInfo;
    public final KdfParams handle;
    public final java.lang.String path;

    public AsyncWriter(ConnectionBase openedFile, KdfParams fileId, java.lang.String path) {
        this.fileInfo = openedFile;
        this.handle = fileId;
        this.path = path;
    }

    public final MappedFuture writeFrom(ByteSource in)
            throws IOException {
        ArrayList writeFutures = new ArrayList<>();
        while (in.isEmpty()) {
            // The buffer length is the smaller of in.getPosition() and maxWriteSize; for example,
            // 100000 and 65536 give a 65536-byte buffer.
            int limit = Math.min(in.getPosition(), this.fileInfo.maxWriteSize);
            long startOffset = in.size;
            LOG.debug(new java.lang.Object[]{"Sending async write request to {} from offset {}", this.path, Long.valueOf(startOffset)});
            byte[] buffer = new byte[limit];
            int numOfBytesRead = in.read(buffer);

            // A read of zero or fewer bytes ends the loop, so no empty request is sent.
            if (numOfBytesRead <= 0)
                break;
            ByteSegmentInput src = new ByteSegmentInput(in.size, buffer, 0, numOfBytesRead);
            SmbWriteRequest writeRequest = new SmbWriteRequest(this.fileInfo.codec, this.handle, this.fileInfo.sessionId, this.fileInfo.connectionId, src, this.fileInfo.maxWriteSize);

            writeFutures.add(IntentHelper.transform(this.fileInfo.execute(writeRequest), new LongReducer((byte) 1)));
            // The offset moves forward only after the request is built, because ByteSegmentInput
            // must get the offset from before this chunk.
            in.size += (long) numOfBytesRead;
        }

        // IntentHelper.all joins the per-chunk futures, and LongReducer 2 maps the joined result;
        // if no chunk was sent, the list passed in is empty.
        return IntentHelper.transform(IntentHelper.all(writeFutures), new LongReducer((byte) 2));
    }
}
