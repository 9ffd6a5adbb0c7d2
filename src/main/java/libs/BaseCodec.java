package libs;

/**
 * The EncFS base64 alphabet's characters below 'A' (',', '-', '0' to '9', values 0 to 11), by
 * character: decodeTable[c] - '0' is the value of c.
 */
public final class BaseCodec {
	public static final byte[] decodeTable = new byte[128];

	static {
		for (int i = 0; i < ColorMath.symbolTable.length; i++) {
			decodeTable[ColorMath.symbolTable[i]] = (byte) ('0' + i);
		}
	}

	private BaseCodec() {
	}
}
