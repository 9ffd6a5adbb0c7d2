/*
 * Collects written bytes in an array that grows on demand; count is the number of valid bytes, and
 * toByteArray, toString and size expose only that prefix.
 */
package libs;

import java.io.OutputStream;

public class GrowableByteStream extends OutputStream {

	public byte buf[];

	public int count;

	public GrowableByteStream() {
		// The starting capacity is 512 bytes when DeviceInfo.isLargeBuffer is true, else 32.
		this(DeviceInfo.isLargeBuffer() ? 512 : 32);
	}

	public GrowableByteStream(int size) {
		if (size < 0) {
			ErrorThrower.throwIllegalArgumentMessage("Negative initial size: "+size);
		}
		buf = new byte[size];
	}

	public final void ensureCapacity(int minCapacity) {
		// Example: 32 bytes needing 40 grow to 64, and needing 100 grow to 100.
		if (minCapacity - buf.length > 0) {

			int oldCapacity = buf.length;
			int newCapacity = oldCapacity << 1;

			if (newCapacity - minCapacity < 0){
				newCapacity = minCapacity;
			}

			// Near the array limit the capacity is capped at Integer.MAX_VALUE - 8 unless the
			// request needs more; a negative request throws OutOfMemoryError.
			if (newCapacity - (Integer.MAX_VALUE - 8) > 0) {
				if (minCapacity < 0)
					throw new OutOfMemoryError();

				newCapacity = (minCapacity > Integer.MAX_VALUE - 8) ? Integer.MAX_VALUE : Integer.MAX_VALUE - 8;
			}

			buf = AppUtils3.copyOfPrefix(newCapacity, buf);
		}
	}

	@Override
	public final synchronized void write(int b) {
		ensureCapacity(count + 1);
		buf[count] = (byte) b;
		count += 1;
	}

	@Override
	public final synchronized void write(byte b[], int off, int len) {
		if (off < 0 || off > b.length || len < 0 || off + len - b.length > 0) {
			throw new IndexOutOfBoundsException();
		}

		ensureCapacity(count + len);
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	@Override
	public final void close() {
	}

	public final synchronized void reset() {
		count = 0;
	}

	public final synchronized byte[] toByteArray() {
		return AppUtils3.copyOfPrefix(count, buf);
	}

	@Override
	public synchronized String toString() {
		// Decodes with the platform default charset.
		return new String(buf, 0, count);
	}

	public final synchronized int size() {
		return count;
	}

}
