package libs;

/**
 * Parameters of a KDF2 generator: the shared secret and the extra data hashed after it.
 */
public final class KdfParameters implements Marker6 {
	public final byte[] sharedInfo;
	public final byte[] iv;

	public KdfParameters(byte[] sharedInfo, byte[] iv) {
		this.sharedInfo = sharedInfo;
		this.iv = iv;
	}
}
