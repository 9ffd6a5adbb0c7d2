package libs;

/**
 * The SSH public key type "ecdsa-sha2-nistp384" (ECDSA over NIST P-384); VerifyContext matches and writes its keys by name.
 */
public final class Ecdsa384KeyType extends VerifyContext {
	public Ecdsa384KeyType() {
		super("ecdsa-sha2-nistp384");
	}
}
