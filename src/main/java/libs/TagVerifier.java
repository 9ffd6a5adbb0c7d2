package libs;

import java.io.IOException;
import java.security.PublicKey;

/**
 * One line of an OpenSSH known_hosts file: a host key entry, or a comment or unreadable line that
 * matches nothing and is written back as it was.
 */
public interface TagVerifier {
	/** Whether the entry is for this key type and host ("host" or "[host]:port"). */
	boolean appliesTo(VerifyContext keyType, String host);

	boolean matchesHost(String host);

	/** Whether the entry's key is this key. */
	boolean verifyKey(PublicKey key) throws IOException;

	/** The line as written to the file. */
	String getLine();
}
