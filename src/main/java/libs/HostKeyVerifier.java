package libs;

import java.security.PublicKey;

/**
 * Decides whether an SSH server's host key is accepted for a host and port.
 */
public interface HostKeyVerifier {
	boolean verify(String host, int port, PublicKey key);

	/** Forgets any state kept between verifications. */
	void reset();
}
