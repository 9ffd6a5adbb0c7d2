package libs;

/**
 * The three keys of the traditional PKWARE ZIP encryption (APPNOTE 6.1): seeded from the
 * password, advanced by every plain byte, and giving one key byte per data byte.
 */
public final class ZipCipherState {
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private int key0;
	private int key1;
	private int key2;

	private static int crc32(int crc, byte b) {
		return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
	}

	/** Starts the keys from their fixed values and runs the password through them. */
	public void initKeys(char[] password) {
		key0 = 0x12345678;
		key1 = 0x23456789;
		key2 = 0x34567890;
		for (char c : password) {
			updateKeys((byte) c);
		}
	}

	/** Advances the keys by one plain byte. */
	public void updateKeys(byte b) {
		key0 = crc32(key0, b);
		key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
		key2 = crc32(key2, (byte) (key1 >>> 24));
	}

	/** The byte xored with the next data byte. */
	public byte nextKeyByte() {
		int temp = (key2 | 2) & 0xffff;
		return (byte) ((temp * (temp ^ 1)) >>> 8);
	}
}
