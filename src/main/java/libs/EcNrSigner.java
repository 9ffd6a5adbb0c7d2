package libs;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * EC Nyberg-Rueppel signer (ECNR, IEEE P1363) of the SHAnnnwithECNR signature services, over a
 * prime-field curve: r = (x(kG) + e) mod n, s = (k - r d) mod n; verifying recovers e as
 * (r - x(sG + rQ)) mod n. The message (a digest) may not be longer than the order. Keys come as
 * BaseClient.KeyParam; the point arithmetic is DefaultAuth's.
 */
public final class EcNrSigner implements Signer2 {
	public ECKey key;
	public SecureRandom random;

	@Override
	public void init(boolean forSigning, Marker3 param) {
		BaseClient.KeyParam keyParam = (BaseClient.KeyParam) param;
		if (forSigning ? !(keyParam.key instanceof ECPrivateKey) : !(keyParam.key instanceof ECPublicKey)) {
			throw new IllegalArgumentException("EC " + (forSigning ? "private" : "public") + " key required, got " + keyParam.key.getAlgorithm());
		}
		this.key = (ECKey) keyParam.key;
		if (forSigning) {
			this.random = keyParam.random != null ? keyParam.random : new SecureRandom();
		}
	}

	private BigInteger messageValue(BigInteger n, byte[] message) {
		BigInteger e = new BigInteger(1, message);
		if (e.bitLength() > n.bitLength()) {
			throw new IllegalArgumentException("input too large for ECNR key");
		}
		return e;
	}

	private static BigInteger[] toArray(ECPoint point) {
		return point == ECPoint.POINT_INFINITY ? null : new BigInteger[] { point.getAffineX(), point.getAffineY() };
	}

	@Override
	public BigInteger[] splitSignature(byte[] message) {
		ECParameterSpec spec = key.getParams();
		BigInteger n = spec.getOrder();
		BigInteger e = messageValue(n, message);
		BigInteger d = ((ECPrivateKey) key).getS();
		while (true) {
			BigInteger k;
			do {
				k = new BigInteger(n.bitLength(), random);
			} while (k.signum() == 0 || k.compareTo(n) >= 0);
			BigInteger[] v = DefaultAuth.multiply(spec.getCurve(), toArray(spec.getGenerator()), k);
			if (v == null) {
				continue;
			}
			BigInteger r = v[0].add(e).mod(n);
			if (r.signum() != 0) {
				return new BigInteger[] { r, k.subtract(r.multiply(d)).mod(n) };
			}
		}
	}

	@Override
	public boolean verifySignature(BigInteger r, BigInteger s, byte[] message) {
		ECParameterSpec spec = key.getParams();
		BigInteger n = spec.getOrder();
		BigInteger e = messageValue(n, message);
		if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() < 0 || s.compareTo(n) >= 0) {
			return false;
		}
		BigInteger[] p = DefaultAuth.add(spec.getCurve(), DefaultAuth.multiply(spec.getCurve(), toArray(spec.getGenerator()), s),
				DefaultAuth.multiply(spec.getCurve(), toArray(((ECPublicKey) key).getW()), r));
		return p != null && r.subtract(p[0]).mod(n).equals(e.mod(n));
	}
}
