/*
 * Presents one channel of a Connection as a blocking byte stream. Incoming arrays are queued by
 * enqueue and handed out by read through readBuffer, which holds what remains of the last array.
 * write waits on this object until writable grants a permit, then sends packets tagged with
 * channelId and streamId. shutdown and close set the closing flags and wake threads blocked in
 * read and write.
 */
package libs;

import java.io.Closeable;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelStream implements Closeable {
	public final int         channelId;
	public final Connection  connection;
	public final ConcurrentLinkedQueue<byte[]> inbox;
	public final ByteBuffer  readBuffer;
	public final AtomicBoolean writable;
	public volatile boolean closed;
	/**
	 * Set when closing with data still queued, so readers can consume it before reaching end of
	 * stream.
	 */
	public volatile boolean draining;

	// Stream id sent with every outgoing packet.
	public volatile int streamId;

	// Queues received data for read().
	public final void enqueue(byte[] data) {
		synchronized (inbox) { inbox.add(data); inbox.notifyAll(); }
	}

	public ChannelStream(Connection conn, int channelId) {
		this.connection = conn;
		this.channelId = channelId;
		this.inbox = new ConcurrentLinkedQueue<byte[]>();
		if (!conn.connected) ErrorThrower.throwIllegalState("connect() must be called first");
		conn.setTimeout(Long.MAX_VALUE);
		// Flipping the empty buffer leaves zero bytes remaining, so the first read goes straight
		// to the inbox.
		this.readBuffer = ((ByteBuffer) ((Buffer) ByteBuffer.allocate(conn.maxChunk)).flip());
		// Starts without a permit, so write blocks until something sets writable to true and
		// notifies this object.
		this.writable = new AtomicBoolean(false);
		this.closed = false;
	}

	@Override
	public final void close() throws IOException {
		// The flag check makes repeated close calls send the close packet only once.
		synchronized (this) { if (closed) return; shutdown(false); }
		// 1163086915 is the close packet type
		connection.send(HeaderBuilder.buildHeader(1163086915, channelId, streamId, null));
	}

	public final void shutdown(boolean drain) {
		if (drain && !inbox.isEmpty()) draining = true;
		else closed = true;
		synchronized (this) { notifyAll(); }
		synchronized (inbox) { inbox.notifyAll(); }
	}

	public final int read(byte[] buffer, int offset, int length) throws IOException, InterruptedException {
		// Leftover bytes from the previous array are served first, without blocking; a request for
		// 3 bytes with 5 left returns 3 and keeps 2.
		if (readBuffer.hasRemaining()) {
			int available = 0;
			var buf = readBuffer; for (int i = offset; i < offset + length; i++) { if (buf.hasRemaining()) { buffer[i] = buf.get(); available++; } }
			return available;
		}
		synchronized (inbox) {
			// Block until data arrives or stream closes
			byte[] data2; while ((data2 = inbox.poll()) == null && !closed && !draining) inbox.wait();
			if (data2 != null) {
				((Buffer) readBuffer).clear(); readBuffer.put(data2); ((Buffer) readBuffer).flip();
				if (readBuffer.hasRemaining()) {
					int snes = 0;
					var buf = readBuffer; for (int i = offset; i < offset + length; i++) { if (buf.hasRemaining()) { buffer[i] = buf.get(); snes++; } }
					return snes;
				}
			}
			if (closed) throw new IOException("Stream closed.");
			// Mark fully drained if the stream closed cleanly and inbox is empty
			if (draining && inbox.isEmpty()) closed = true;
			return -1; // EOF
		}
	}

	// Waits until a write is permitted, then sends the data in packets of at most maxChunk bytes.
	public final void write(byte[] buffer, int offset, int length) throws IOException, InterruptedException {
		// The compare-and-set uses up the permit, so each write needs writable set to true again.
		synchronized (this) { while (!closed && !writable.compareAndSet(true, false)) wait(); if (closed) throw new IOException("Stream closed"); }
		Connection conn = connection; if (!conn.connected) { ErrorThrower.throwIllegalState("connect() must be called first"); return; }
		conn.setTimeout(Long.MAX_VALUE);
		int maxChunkSize = conn.maxChunk; var remainingLength = length; var buf = buffer; var off = offset;
		// Example: 10 bytes with maxChunk 4 go out as 4, 4 and 2 bytes; a length of 0 sends
		// nothing but still uses the permit.
		while (remainingLength != 0) {// Send single chunk; 1163154007 is the write packet type
			if (remainingLength <= maxChunkSize) {
				connection.send(HeaderBuilder.buildHeaderWithPayload(1163154007, channelId, streamId, buf, off, remainingLength));
				off += remainingLength;
				remainingLength = 0;
			} else {
				connection.send(HeaderBuilder.buildHeaderWithPayload(1163154007, channelId, streamId, buf, off, maxChunkSize));
				off += maxChunkSize;
				remainingLength -= maxChunkSize;
			}
		}
	}
} // class ChannelStream
