package libs;

import java.security.MessageDigestSpi;
import java.security.Provider;

/**
 * Security provider of the "QuickXor" message digest, the QuickXorHash of OneDrive: every input
 * byte is xored into a 160-bit register at a position that moves 11 bits per byte, and the total
 * length (little-endian) is xored into the last 8 bytes of the result.
 */
public final class DigestAlgorithm extends Provider {
	public DigestAlgorithm() {
		super("QuickXor", 1.0, "QuickXorHash message digest");
		put("MessageDigest.QuickXor", QuickXor.class.getName());
		put("Alg.Alias.MessageDigest.QuickXorHash", "QuickXor");
	}

	public static final class QuickXor extends MessageDigestSpi {
		private static final int WIDTH = 160;
		private static final int SHIFT = 11;
		private static final int BITS_IN_LAST_CELL = 32;
		private final long[] data = new long[3];
		private long length;
		private int shiftSoFar;

		@Override
		protected int engineGetDigestLength() {
			return 20;
		}

		@Override
		protected void engineUpdate(byte input) {
			engineUpdate(new byte[] { input }, 0, 1);
		}

		@Override
		protected void engineUpdate(byte[] input, int offset, int len) {
			int cellIndex = shiftSoFar / 64;
			int cellOffset = shiftSoFar % 64;
			int iterations = Math.min(len, WIDTH);
			for (int i = 0; i < iterations; i++) {
				boolean lastCell = cellIndex == data.length - 1;
				int bitsInCell = lastCell ? BITS_IN_LAST_CELL : 64;
				if (cellOffset <= bitsInCell - 8) {
					for (int j = offset + i; j < offset + len; j += WIDTH) {
						data[cellIndex] ^= (long) (input[j] & 0xff) << cellOffset;
					}
				} else {
					int next = lastCell ? 0 : cellIndex + 1;
					int low = bitsInCell - cellOffset;
					int xored = 0;
					for (int j = offset + i; j < offset + len; j += WIDTH) {
						xored ^= input[j] & 0xff;
					}
					data[cellIndex] ^= (long) xored << cellOffset;
					data[next] ^= (long) xored >>> low;
				}
				cellOffset += SHIFT;
				while (cellOffset >= bitsInCell) {
					cellIndex = lastCell ? 0 : cellIndex + 1;
					cellOffset -= bitsInCell;
				}
			}
			shiftSoFar = (int) ((shiftSoFar + (long) SHIFT * (len % WIDTH)) % WIDTH);
			length += len;
		}

		@Override
		protected byte[] engineDigest() {
			byte[] out = new byte[20];
			for (int i = 0; i < 20; i++) {
				out[i] = (byte) (data[i / 8] >>> (8 * (i % 8)));
			}
			for (int i = 0; i < 8; i++) {
				out[12 + i] ^= (byte) (length >>> (8 * i));
			}
			engineReset();
			return out;
		}

		@Override
		protected void engineReset() {
			java.util.Arrays.fill(data, 0);
			length = 0;
			shiftSoFar = 0;
		}
	}
}
