package libs;

/**
 * The password that decrypts a PEM private key (TaskDispatcher2.decrypt).
 */
public final class PasswordSource {
	public final char[] password;

	public PasswordSource(char[] password) {
		this.password = password;
	}
}
