package libs;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;

import org.bouncycastle.math.ec.custom.sec.SecP224R1Field;

/**
 * Base of the key agreements, with the helpers that move elliptic-curve public values on the
 * wire: uncompressed points (0x04, then X and Y, each as wide as the field) and fixed-width
 * unsigned integers.
 */
public abstract class AbstractKeyAgreement {

	/** The unsigned big-endian bytes of value, left-padded or cut to length bytes. */
	public static byte[] toFixedLengthBytes(int length, BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes.length == length) {
			return bytes;
		}
		int start = bytes[0] == 0 ? 1 : 0;
		int count = Math.min(bytes.length - start, length);
		byte[] out = new byte[length];
		System.arraycopy(bytes, bytes.length - count, out, length - count, count);
		return out;
	}

	private static int fieldBytes(EllipticCurve curve) {
		return (curve.getField().getFieldSize() + 7) / 8;
	}

	/** The point as 0x04 || X || Y. */
	public static byte[] encodePoint(ECPoint point, EllipticCurve curve) {
		int size = fieldBytes(curve);
		byte[] x = toFixedLengthBytes(size, point.getAffineX());
		byte[] y = toFixedLengthBytes(size, point.getAffineY());
		byte[] out = new byte[1 + 2 * size];
		out[0] = 4;
		System.arraycopy(x, 0, out, 1, size);
		System.arraycopy(y, 0, out, 1 + size, size);
		return out;
	}

	/** The public key whose uncompressed point on the named curve the bytes hold. */
	public static PublicKey decodePublicKey(String curveName, byte[] encoded) throws GeneralSecurityException {
		AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
		parameters.init(new ECGenParameterSpec(curveName));
		ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
		int size = fieldBytes(spec.getCurve());
		if (encoded.length != 1 + 2 * size || encoded[0] != 4) {
			throw new java.security.InvalidKeyException("invalid uncompressed point for curve " + curveName);
		}
		byte[] x = new byte[size];
		byte[] y = new byte[size];
		System.arraycopy(encoded, 1, x, 0, size);
		System.arraycopy(encoded, 1 + size, y, 0, size);
		ECPoint point = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
		if (!(spec.getCurve().getField() instanceof ECFieldF2m)) {
			// y^2 = x^3 + ax + b over the prime field, or the point is not on the curve.
			BigInteger p = ((java.security.spec.ECFieldFp) spec.getCurve().getField()).getP();
			BigInteger px = point.getAffineX();
			BigInteger lhs = point.getAffineY().pow(2).mod(p);
			BigInteger rhs = px.pow(3).add(spec.getCurve().getA().multiply(px)).add(spec.getCurve().getB()).mod(p);
			if (!lhs.equals(rhs)) {
				throw new java.security.InvalidKeyException("point is not on curve " + curveName);
			}
		}
		return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
	}

	/**
	 * PackBits: decodes length compressed bytes of in from inOff into out from outOff. A count byte
	 * n of 0..127 copies the next n + 1 bytes, -1..-127 repeats the next byte 1 - n times, and -128
	 * is skipped.
	 */
	public static void decode(int inOff, short length, int outOff, byte[] in, byte[] out) {
		int end = inOff + length;
		int i = inOff;
		int o = outOff;
		while (i < end && o < out.length) {
			int n = in[i++];
			if (n >= 0) {
				int count = Math.min(n + 1, Math.min(end - i, out.length - o));
				System.arraycopy(in, i, out, o, count);
				i += n + 1;
				o += count;
			} else if (n != -128 && i < end) {
				byte value = in[i++];
				for (int k = 1 - n; k > 0 && o < out.length; k--) {
					out[o++] = value;
				}
			}
		}
	}

	/** Reads the trust packets (tag 12) that follow a key or signature in an OpenPGP key ring. */
	public static void skipTrustPacket(ObjectStream in) {
		while (in.nextPacketTag() == 12) {
			in.readPacket();
		}
	}

	/** Reads the signature packets (tag 2), each with the trust packets after it. */
	public static void skipSignature(ObjectStream in) {
		while (in.nextPacketTag() == 2) {
			in.readPacket();
			skipTrustPacket(in);
		}
	}

	/**
	 * Reads the user ids (tag 13) and user attributes (tag 17) of a key ring: each packet goes to
	 * ids, the trust packet after it (or null) to trusts, its signature packets as a list to sigs.
	 */
	public static void readUserIds(ObjectStream in, java.util.ArrayList ids, java.util.ArrayList trusts, java.util.ArrayList sigs) {
		while (in.nextPacketTag() == 13 || in.nextPacketTag() == 17) {
			ids.add(in.readPacket());
			trusts.add(in.nextPacketTag() == 12 ? in.readPacket() : null);
			java.util.ArrayList signatures = new java.util.ArrayList();
			while (in.nextPacketTag() == 2) {
				signatures.add(in.readPacket());
				skipTrustPacket(in);
			}
			sigs.add(signatures);
		}
	}

	/** Reads the rest of a packet body and returns it. */
	public static byte[] Run(ObjectStream in) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer, 0, buffer.length)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Everything left in the stream; a read error other than an early end is thrown unchecked. */
	public static byte[] readAll(java.io.InputStream in) throws java.io.EOFException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
		} catch (java.io.EOFException e) {
			throw e;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return out.toByteArray();
	}

	// Arithmetic in the secp224r1 prime field, as P224FieldElement calls it: values are seven
	// 32-bit limbs, least significant first, and products before reduction take 14. Bouncy
	// Castle's SecP224R1Field does the work.

	/** p = 2^224 - 2^96 + 1 as limbs. */
	public static final int[] PRIME = {1, 0, 0, -1, -1, -1, -1};

	public static void add(int[] x, int[] y, int[] z) {
		SecP224R1Field.add(x, y, z);
	}

	public static void subtract(int[] x, int[] y, int[] z) {
		SecP224R1Field.subtract(x, y, z);
	}

	public static void multiply(int[] x, int[] y, int[] z) {
		SecP224R1Field.multiply(x, y, z);
	}

	public static void square(int[] x, int[] z) {
		SecP224R1Field.square(x, z);
	}

	public static void twice(int[] x, int[] z) {
		SecP224R1Field.twice(x, z);
	}

	/** A 14-limb product reduced mod p into 7 limbs. */
	public static void reduce(int[] xx, int[] z) {
		SecP224R1Field.reduce(xx, z);
	}

	/** Folds x * 2^224 into the reduced value z. */
	public static void reduce32(int x, int[] z) {
		SecP224R1Field.reduce32(x, z);
	}

	/** z - p over the seven limbs, dropping the borrow: takes p off a value in [p, 2^224). */
	public static void subtractModulus(int[] z) {
		BigIntegerUtils.subtract(z, PRIME, z);
	}
}
