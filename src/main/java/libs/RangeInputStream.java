/*
 * Streams a remote file by keeping a queue of ReadRequests ahead of the reading point. When the
 * buffer is empty, read queues requests for the next ranges, and fillBuffer waits on the oldest
 * one and wraps its data in current; available drains only replies that are already ready.
 * position is the offset the next accepted data must start at, and finished is set by a status
 * reply with code 3.
 */
package libs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class RangeInputStream extends InputStream {
	public final byte[] singleByte;
	public ByteArrayInputStream current;
	public int chunkSize;
	public boolean finished;
	public final ArrayDeque pending;

	public final long totalLength;
	public long        position;
	public final int   prefetchCount;

	public final RemoteHandle dataSource;

	public RangeInputStream(int prefetch, long startPos, RemoteHandle ds) {
		this.singleByte = new byte[1];
		this.pending    = new ArrayDeque();
		// Lowered to the length of the first short reply, so later requests ask for no more than
		// that.
		this.chunkSize  = Integer.MAX_VALUE;
		this.current    = new ByteArrayInputStream( new byte[0] );

		this.totalLength   = Long.MAX_VALUE;
		this.dataSource    = ds;
		this.position      = startPos;
		this.prefetchCount = prefetch;
	}

	@Override
	public final int available() throws IOException {
		while  (!this.finished && this.current.available() <= 0 && fillBuffer(false)) {
		}
		return this.current.available();
	}

	public final boolean fillBuffer(boolean forced) throws IOException {
		ReadRequest request = (ReadRequest)this.pending.peek();
		// When not forced, returns false instead of waiting for a reply that has not arrived.
		if (request == null || (!forced && !request.getHandle().isReady()) ) {
			return false;
		}
		this.pending.remove(request);
		PendingResponse pc     = ReadRequest.handleOf(request);
		this.dataSource.session.getClass();
		StatusResponse response = pc.awaitResponse(30000L);
		SftpCommand command = response.packetType;
		switch (command.ordinal()) {
			case 21:  // status reply; any code but 3 is an error
				int s = response.readStatusCode();
				if (s != 3) {
					response.raiseError(s);
					throw null;
				} else {
					this.finished = true;
				}
				return true;

			case 23:  // data reply
				int dataLength = (int) response.readLong();
				// Data whose offset differs from position is dropped, yet still returns true.
				if (ReadRequest.idOf(request) == this.position) {
					this.position = this.position + (long)dataLength;
					this.current = new ByteArrayInputStream(response.data, response.offset, (int)dataLength);
					// A short reply discards the queue, whose offsets assumed full-size chunks;
					// read then requests again from the new position.
					if (dataLength < ReadRequest.countOf(request)) {
						this.chunkSize = dataLength;
						this.pending.clear();
					}
				}
				return true;

			default:
				ErrorThrower.throwLibraryException(command, "Unexpected packet: ");
				return false;

		}
	}

	@Override
	public final int read(byte[] arr, int offset, int len) throws IOException {
		while  (!this.finished && this.current.available() <= 0) {
			long requestedPosition;
			if (this.pending.isEmpty()) {
				requestedPosition = this.position;
			} else {
				ReadRequest request = (ReadRequest) this.pending.getLast();
				requestedPosition = ReadRequest.idOf(request) + (long) ReadRequest.countOf(request);
			}
			// Keeps up to prefetchCount + 1 requests outstanding.
			while (this.pending.size() <= this.prefetchCount) {
				// len 100 asks for 1024 bytes; len 8192 with chunkSize 4000 asks for 4000.
				int count = Math.min(Math.max(1024, len), this.chunkSize);
				long remaining = this.totalLength - requestedPosition;
				if (this.totalLength > requestedPosition && (long)count > remaining) {
					count = (int) remaining;
				}
				this.pending.add( new ReadRequest(this, requestedPosition, count) );
				requestedPosition += (long)count;
				if (requestedPosition >= this.totalLength) {
					break;
				}
			}
			if ( !fillBuffer(true) ) {
				ErrorThrower.throwIllegalState("Could not retrieve data for pending read request");
				return 0;
			}
		}
		// Once finished with nothing buffered, this returns -1 for a nonzero len.
		return this.current.read(arr, offset, len);
	}

	@Override
	public final int read() throws IOException {
		return (this.read(this.singleByte, 0, 1) == -1) ? -1 : this.singleByte[0] & 0xFF;
	}
}
