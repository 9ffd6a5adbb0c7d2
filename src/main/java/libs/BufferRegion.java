/*
 * Holds a region's offset, length and capacity as three final longs, each set once by the
 * constructor.
 */
package libs;

import java.nio.ByteBuffer;

public final class BufferRegion {
	public final long offset;
	public final long length;
	public final long capacity;

	public BufferRegion(long offset, long length, long capacity, final ByteBuffer threadBuf) {
		this.offset = offset;
		this.length = length;
		this.capacity = capacity;
	}
}
