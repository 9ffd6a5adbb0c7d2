package libs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class XorFileInputStream extends FileInputStream {
	public int position = 0;
	public final byte[] key;

	/**
	 * key is fixed at construction and position starts at 0, so the first file byte is paired with
	 * key[0].
	 */
	public XorFileInputStream(java.io.File file, java.lang.String keyival) throws FileNotFoundException {
		super(file);
		this.key = libs.StringUtils.getBytesOrDefault(keyival, "UTF-8");
	}

	@Override
	public final int read(byte[] buffer, int offset, int count) throws IOException {
		// Both read methods advance the same position, so the key stream continues across mixed
		// single-byte and bulk reads.
		final int bytesRead = super.read(buffer, offset, count);
		
		if (bytesRead > 0) {
			for (int i = 0; i < bytesRead; i++) {
				// The key cycles by position; with a 3-byte key, position 5 uses key[2]. A
				// zero-length key makes this modulo throw ArithmeticException.
				buffer[offset + i] ^= key[position++ % key.length];
			}
		}
		
		return bytesRead;
	}

	@Override
	public final int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public final int read() throws IOException {
		final int byteRead = super.read();
		// End of stream returns -1 without consuming a key byte.
		if (byteRead == -1) return -1;

		// The key byte is signed, so (x ^ key) might be negative,
        // but the read() method must return a value in the range 0-255.
        final byte result = (byte) (byteRead ^ key[position++ % key.length]);
      
        // Mask with 0xFF to ensure the result is positive and within the expected range.
        return result & 0xFF;
	}
}
