package libs;

import java.math.BigInteger;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECField;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * DSA signer: kind 2 signs with a DSA key, kind 4 with an EC key over a prime field (ECDSA).
 * The per-signature value k comes from the KCalculator given, or else from the key's random.
 * Keys are handed in as BaseClient.KeyParam.
 */
public class DefaultAuth implements Signer2 {

	/**
	 * Source of the per-signature secret k in [1, n-1].
	 */
	public interface KCalculator {
		boolean isDeterministic();

		void init(BigInteger n, SecureRandom random);

		void init(BigInteger n, BigInteger d, byte[] message);

		BigInteger nextK();
	}

	public final byte kind;
	public final KCalculator kCalculator;
	public Key key;
	public SecureRandom random;

	public DefaultAuth(byte kind) {
		this(null, kind);
	}

	public DefaultAuth(KCalculator kCalculator, byte kind) {
		this.kCalculator = kCalculator;
		this.kind = kind;
	}

	@Override
	public void init(boolean forSigning, Marker3 param) {
		BaseClient.KeyParam keyParam = (BaseClient.KeyParam) param;
		boolean ec = keyParam.key instanceof ECPrivateKey || keyParam.key instanceof ECPublicKey;
		boolean dsa = keyParam.key instanceof DSAPrivateKey || keyParam.key instanceof DSAPublicKey;
		if (kind == 4 ? !ec : !dsa) {
			throw new IllegalArgumentException((kind == 4 ? "EC" : "DSA") + " key required, got " + keyParam.key.getAlgorithm());
		}
		this.key = keyParam.key;
		if (forSigning) {
			this.random = keyParam.random != null ? keyParam.random : new SecureRandom();
		}
	}

	/** The order of the group the signature values live in. */
	public BigInteger getOrder() {
		if (kind == 4) {
			return ecParams().getOrder();
		}
		return key instanceof DSAPrivateKey ? ((DSAPrivateKey) key).getParams().getQ()
				: ((DSAPublicKey) key).getParams().getQ();
	}

	/**
	 * Signs the message (a digest), giving r and s.
	 */
	@Override
	public BigInteger[] splitSignature(byte[] message) {
		BigInteger n = getOrder();
		BigInteger e = calculateE(n, message);
		BigInteger d = kind == 4 ? ((ECPrivateKey) key).getS() : ((DSAPrivateKey) key).getX();
		if (kCalculator != null && kCalculator.isDeterministic()) {
			kCalculator.init(n, d, message);
		} else if (kCalculator != null) {
			kCalculator.init(n, random);
		}
		while (true) {
			BigInteger k = nextK(n);
			BigInteger r;
			if (kind == 4) {
				ECParameterSpec spec = ecParams();
				BigInteger[] point = multiply(spec.getCurve(), toArray(spec.getGenerator()), k);
				if (point == null) {
					continue;
				}
				r = point[0].mod(n);
			} else {
				java.security.interfaces.DSAParams params = ((DSAPrivateKey) key).getParams();
				r = params.getG().modPow(k, params.getP()).mod(n);
			}
			if (r.signum() == 0) {
				continue;
			}
			BigInteger s = k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n);
			if (s.signum() != 0) {
				return new BigInteger[] { r, s };
			}
		}
	}

	@Override
	public boolean verifySignature(BigInteger r, BigInteger s, byte[] message) {
		BigInteger n = getOrder();
		if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
			return false;
		}
		BigInteger e = calculateE(n, message);
		BigInteger w = s.modInverse(n);
		BigInteger u1 = e.multiply(w).mod(n);
		BigInteger u2 = r.multiply(w).mod(n);
		if (kind == 4) {
			ECParameterSpec spec = ecParams();
			EllipticCurve curve = spec.getCurve();
			BigInteger[] point = add(curve, multiply(curve, toArray(spec.getGenerator()), u1),
					multiply(curve, toArray(((ECPublicKey) key).getW()), u2));
			return point != null && point[0].mod(n).equals(r);
		}
		DSAPublicKey publicKey = (DSAPublicKey) key;
		BigInteger p = publicKey.getParams().getP();
		BigInteger v = publicKey.getParams().getG().modPow(u1, p).multiply(publicKey.getY().modPow(u2, p)).mod(p).mod(n);
		return v.equals(r);
	}

	private BigInteger nextK(BigInteger n) {
		if (kCalculator != null) {
			return kCalculator.nextK();
		}
		BigInteger k;
		do {
			k = new BigInteger(n.bitLength(), random);
		} while (k.signum() == 0 || k.compareTo(n) >= 0);
		return k;
	}

	private ECParameterSpec ecParams() {
		return key instanceof ECPrivateKey ? ((ECPrivateKey) key).getParams() : ((ECPublicKey) key).getParams();
	}

	/** The leftmost bits of the message, as many as the order has. */
	public static BigInteger calculateE(BigInteger n, byte[] message) {
		int messageBitLength = message.length * 8;
		BigInteger e = new BigInteger(1, message);
		if (n.bitLength() < messageBitLength) {
			e = e.shiftRight(messageBitLength - n.bitLength());
		}
		return e;
	}

	private static BigInteger[] toArray(ECPoint point) {
		return point == ECPoint.POINT_INFINITY ? null : new BigInteger[] { point.getAffineX(), point.getAffineY() };
	}

	private static BigInteger prime(EllipticCurve curve) {
		ECField field = curve.getField();
		if (!(field instanceof ECFieldFp)) {
			throw new IllegalArgumentException("only curves over prime fields are supported");
		}
		return ((ECFieldFp) field).getP();
	}

	/** Affine point addition; null stands for the point at infinity. */
	public static BigInteger[] add(EllipticCurve curve, BigInteger[] a, BigInteger[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		BigInteger p = prime(curve);
		BigInteger lambda;
		if (a[0].equals(b[0])) {
			if (!a[1].equals(b[1]) || a[1].signum() == 0) {
				return null;
			}
			BigInteger x2 = a[0].multiply(a[0]);
			lambda = x2.add(x2).add(x2).add(curve.getA()).multiply(a[1].shiftLeft(1).modInverse(p)).mod(p);
		} else {
			lambda = b[1].subtract(a[1]).multiply(b[0].subtract(a[0]).modInverse(p)).mod(p);
		}
		BigInteger x = lambda.multiply(lambda).subtract(a[0]).subtract(b[0]).mod(p);
		BigInteger y = lambda.multiply(a[0].subtract(x)).subtract(a[1]).mod(p);
		return new BigInteger[] { x, y };
	}

	/** Double-and-add scalar multiplication. */
	public static BigInteger[] multiply(EllipticCurve curve, BigInteger[] point, BigInteger k) {
		BigInteger[] result = null;
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			result = add(curve, result, result);
			if (k.testBit(i)) {
				result = add(curve, result, point);
			}
		}
		return result;
	}
}
