package libs;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * A certificate together with the private key of its public key, as made for a key store entry.
 */
public final class KeyCertPair {
	public final Certificate certificate;
	public final PrivateKey privateKey;

	public KeyCertPair(Certificate certificate, PrivateKey privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}
}
