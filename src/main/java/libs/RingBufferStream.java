/*
 * Reads bytes from either a packet writer (mode 0) or a ring buffer it creates itself (mode 1),
 * locking the ring buffer for each access. isFull and wouldOverflow cast the source to a ring
 * buffer, so they apply only to mode 1.
 */
package libs;

import java.io.IOException;

public final class RingBufferStream extends ByteSource {
	public final byte mode;
	public java.lang.Object source;

	@Override
	public final int getPosition() {
		switch (mode) {
		case 0:
			final PacketWriter packetWriter = (PacketWriter) source;
			return packetWriter.remaining();

		default:
			final RingBuffer ringBuffer = (RingBuffer) source;
			if (ringBuffer == null) {
				return 0;
			}
			return ringBuffer.available();
		}
	}

	@Override
	public final int read(final byte[] bArr) throws IOException {
		switch (mode) {
		case 0:
			int length = bArr.length;
			final PacketWriter packetWriter = (PacketWriter) source;
			// Reads are clamped to what remains: a 10-byte array with 4 bytes left reads and
			// returns 4.
			if (packetWriter.remaining() < bArr.length) {
				length = packetWriter.remaining();
			}
			try {
				packetWriter.readBytes(length, bArr);
				return length;
			} catch (final BufferException e) {
				// Buffer failures are rethrown as IOException, the type read declares.
				throw new IOException(e);
			}
		default:
			final RingBuffer ringBuffer = (RingBuffer) source;
			synchronized (ringBuffer) {
				return ringBuffer.read(bArr.length, bArr);
			}
		}
	}

	@Override
	public final boolean isEmpty() {
		switch (mode) {
		case 0:
			return ((PacketWriter) source).remaining() > 0;
		default:
			RingBuffer ringBuffer = (RingBuffer) source;
			if (ringBuffer != null) {
				synchronized (ringBuffer) {
					if (ringBuffer.size > 0)
						return true;
				}
			}
			return false;
		}
	}

	public boolean isFull() {
		final RingBuffer buf = (RingBuffer) source;
		synchronized (buf) {
			return buf.available() == ((byte[]) buf.data).length;
		}
	}

	public boolean wouldOverflow(final int i) {
		final RingBuffer buf = (RingBuffer) source;
		synchronized (buf) {
			final byte[] bArr = (byte[]) buf.data;
			int length = bArr.length;
			// Asking for more than the capacity is an error; otherwise capacity 8 holding 5 bytes
			// overflows on 4 more, since 9 exceeds 8.
			if (i <= length) {
				final byte[] bArr2 = (byte[]) buf.data;
				length = bArr2.length;
				if (buf.size + i > length) {
					return true;
				}
				return false;
			}
			throw new IllegalArgumentException("RingBuffer of length "
					+ ((byte[]) buf.data).length + " cannot accomodate " + i
					+ " bytes.");
		}
	}

	public RingBufferStream(final PacketWriter buf) {
		super();
		mode = 0;
		source = buf;
		return;
	}

	public RingBufferStream(final int i, final long j) {
		super();
		mode = 1;
		// Mode 1 owns a new ring buffer built from i and records j as the inherited size.
		source = new RingBuffer(i);
		size = j;
		return;
	}
}
