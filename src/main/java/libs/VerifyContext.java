package libs;

import java.security.Key;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * An SSH public key type: its wire name, which JCA keys are of it, and how such a key is written
 * in the SSH public key format (RFC 4253 6.6, RFC 5656 3.1, RFC 8709 4). The certificate types
 * are known by name only.
 */
public class VerifyContext {
	public static final VerifyContext RSA = new VerifyContext("ssh-rsa");
	public static final DsaKeyType DSA = new DsaKeyType();
	public static final VerifyContext ED25519 = new VerifyContext("ssh-ed25519");
	public static final Ecdsa256KeyType ECDSA256 = new Ecdsa256KeyType();
	public static final Ecdsa384KeyType ECDSA384 = new Ecdsa384KeyType();
	public static final Ecdsa521KeyType ECDSA521 = new Ecdsa521KeyType();
	public static final VerifyContext RSA_CERT = new VerifyContext("ssh-rsa-cert-v01@openssh.com");
	public static final VerifyContext DSA_CERT = new VerifyContext("ssh-dss-cert-v01@openssh.com");
	public static final VerifyContext ED25519_CERT = new VerifyContext("ssh-ed25519-cert-v01@openssh.com");
	public static final VerifyContext ECDSA256_CERT = new VerifyContext("ecdsa-sha2-nistp256-cert-v01@openssh.com");
	public static final VerifyContext ECDSA384_CERT = new VerifyContext("ecdsa-sha2-nistp384-cert-v01@openssh.com");
	public static final VerifyContext ECDSA521_CERT = new VerifyContext("ecdsa-sha2-nistp521-cert-v01@openssh.com");
	public static final VerifyContext UNKNOWN = new VerifyContext("unknown");

	private static final VerifyContext[] VALUES = { RSA, DSA, ED25519, ECDSA256, ECDSA384, ECDSA521, RSA_CERT, DSA_CERT,
			ED25519_CERT, ECDSA256_CERT, ECDSA384_CERT, ECDSA521_CERT };

	/** The SSH name of the type, e.g. "ssh-rsa". */
	public final String name;
	public final String typeName;

	protected VerifyContext(String name) {
		this.name = name;
		this.typeName = name;
	}

	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/** The type with this SSH name; UNKNOWN when there is none. */
	public static VerifyContext fromName(String name) {
		for (VerifyContext type : VALUES) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	/** The type of the key; UNKNOWN when it is none of the plain key types. */
	public static VerifyContext fromKey(Key key) {
		for (VerifyContext type : VALUES) {
			if (type.isMyType(key)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	private int ecFieldSize() {
		switch (name) {
			case "ecdsa-sha2-nistp256":
				return 256;
			case "ecdsa-sha2-nistp384":
				return 384;
			case "ecdsa-sha2-nistp521":
				return 521;
			default:
				return 0;
		}
	}

	public boolean isMyType(Key key) {
		switch (name) {
			case "ssh-rsa":
				return key instanceof RSAPublicKey || key instanceof java.security.interfaces.RSAPrivateKey;
			case "ssh-dss":
				return key instanceof java.security.interfaces.DSAKey;
			case "ssh-ed25519":
				// Conscrypt names its Ed25519 keys by the algorithm's OID (RFC 8410).
				return key != null && ("Ed25519".equalsIgnoreCase(key.getAlgorithm()) || "EdDSA".equalsIgnoreCase(key.getAlgorithm())
						|| "1.3.101.112".equals(key.getAlgorithm()));
			default:
				return ecFieldSize() != 0 && key instanceof ECKey
						&& ((ECKey) key).getParams().getCurve().getField().getFieldSize() == ecFieldSize();
		}
	}

	/** Writes the key in the SSH public key format: the type name, then the key's values. */
	public void writeKey(PublicKey key, ByteSink sink) {
		switch (name) {
			case "ssh-rsa": {
				RSAPublicKey rsa = (RSAPublicKey) key;
				sink.putString(name);
				sink.putMPInt(rsa.getPublicExponent());
				sink.putMPInt(rsa.getModulus());
				return;
			}
			case "ssh-dss": {
				DSAPublicKey dsa = (DSAPublicKey) key;
				sink.putString(name);
				sink.putMPInt(dsa.getParams().getP());
				sink.putMPInt(dsa.getParams().getQ());
				sink.putMPInt(dsa.getParams().getG());
				sink.putMPInt(dsa.getY());
				return;
			}
			case "ssh-ed25519": {
				// The X.509 form of an Ed25519 key ends with the 32 raw key bytes.
				byte[] encoded = key.getEncoded();
				byte[] raw = new byte[32];
				System.arraycopy(encoded, encoded.length - 32, raw, 0, 32);
				sink.putString(name);
				sink.putBytes(raw);
				return;
			}
			default:
				if (ecFieldSize() == 0) {
					throw new IllegalArgumentException("can't write a key of type " + name);
				}
				ECPublicKey ec = (ECPublicKey) key;
				sink.putString(name);
				sink.putString(name.substring("ecdsa-sha2-".length()));
				sink.putBytes(AbstractKeyAgreement.encodePoint(ec.getW(), ec.getParams().getCurve()));
		}
	}
}
