package libs;

/**
 * The SSH public key type "ecdsa-sha2-nistp521" (ECDSA over NIST P-521); VerifyContext matches and writes its keys by name.
 */
public final class Ecdsa521KeyType extends VerifyContext {
	public Ecdsa521KeyType() {
		super("ecdsa-sha2-nistp521");
	}
}
