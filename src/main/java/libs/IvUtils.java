package libs;

/** The chained file-name IV of an EncFS volume. */
public final class IvUtils {
	private IvUtils() {
	}

	/**
	 * The name IV for entries of the plain folder path: the IV chained over the folder's
	 * components (IoUtils.encfsChain), as 8 big-endian bytes; all zero for a volume without
	 * chained name IVs or a folder that can't be encoded.
	 */
	public static byte[] nameIv(CryptoVolume volume, String path) {
		byte[] iv = new byte[8];
		try {
			long[] chain = IoUtils.encfsChain((EncFsConfig) volume.volume, path);
			long value = chain != null ? chain[0] : 0L;
			for (int i = 7; i >= 0; i--) {
				iv[i] = (byte) value;
				value >>>= 8;
			}
		} catch (java.security.GeneralSecurityException e) {
			AppLogger.errorTagged("EncFS", StringUtils2.stackTrace(e));
		}
		return iv;
	}
}
