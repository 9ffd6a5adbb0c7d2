package libs;

/**
 * The SSH public key type "ssh-dss" (DSA); VerifyContext matches and writes its keys by name.
 */
public final class DsaKeyType extends VerifyContext {
	public DsaKeyType() {
		super("ssh-dss");
	}
}
