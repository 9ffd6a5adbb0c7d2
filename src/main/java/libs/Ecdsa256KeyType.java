package libs;

/**
 * The SSH public key type "ecdsa-sha2-nistp256" (ECDSA over NIST P-256); VerifyContext matches and writes its keys by name.
 */
public final class Ecdsa256KeyType extends VerifyContext {
	public Ecdsa256KeyType() {
		super("ecdsa-sha2-nistp256");
	}
}
