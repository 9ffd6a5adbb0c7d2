package libs;

import java.math.BigInteger;

import org.bouncycastle.math.ec.custom.sec.SecP160R2Field;

/**
 * Base of a family of values told apart by kind. Kind 8 is an element of an elliptic-curve field:
 * those subclasses override the arithmetic below, and the defaults here are written in terms of
 * those overrides. Kinds that are not field elements do no arithmetic.
 */
public class FieldElement {
	public final byte kind;

	/** z^(2^130) in GF(2^131), modulo x^131 + x^8 + x^3 + x^2 + 1: the square root of z (Sect131FieldElement.sqrt). */
	public static final long[] REDUCTION_TABLE = {0x26BC4D789AF13523L, 0x26BC4D789AF135E2L, 0x6L};

	public FieldElement(byte kind) {
		this.kind = kind;
	}

	public BigInteger toBigInteger() {
		throw new UnsupportedOperationException("not a field element");
	}

	public int getFieldSize() {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement add(FieldElement b) {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement addOne() {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement subtract(FieldElement b) {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement multiply(FieldElement b) {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement divide(FieldElement b) {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement negate() {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement square() {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement invert() {
		throw new UnsupportedOperationException("not a field element");
	}

	public FieldElement sqrt() {
		throw new UnsupportedOperationException("not a field element");
	}

	public int bitLength() {
		return toBigInteger().bitLength();
	}

	public boolean isOne() {
		return bitLength() == 1;
	}

	public boolean isZero() {
		return toBigInteger().signum() == 0;
	}

	public boolean testBitZero() {
		return toBigInteger().testBit(0);
	}

	public boolean isOdd() {
		return testBitZero();
	}

	public FieldElement twice() {
		return add(this);
	}

	/** This element divided by two. */
	public FieldElement half() {
		FieldElement one = subtract(this).addOne();
		return divide(one.add(one));
	}

	public FieldElement normalize() {
		return this;
	}

	public FieldElement squarePow(int pow) {
		FieldElement r = this;
		for (int i = 0; i < pow; ++i) {
			r = r.square();
		}
		return r;
	}

	public FieldElement multiplyPlusProduct(FieldElement b, FieldElement x, FieldElement y) {
		return multiply(b).add(x.multiply(y));
	}

	public FieldElement multiplyMinusProduct(FieldElement b, FieldElement x, FieldElement y) {
		return multiply(b).subtract(x.multiply(y));
	}

	public FieldElement squarePlusProduct(FieldElement x, FieldElement y) {
		return square().add(x.multiply(y));
	}

	public FieldElement squareMinusProduct(FieldElement x, FieldElement y) {
		return square().subtract(x.multiply(y));
	}

	@Override
	public String toString() {
		return kind == 8 ? toBigInteger().toString(16) : super.toString();
	}

	/** zz = x * y, over unsigned 32-bit limbs, least significant first; zz holds twice x's limbs. */
	public static void multiplyWide(int[] x, int[] y, int[] zz) {
		int n = x.length;
		java.util.Arrays.fill(zz, 0, n + y.length, 0);
		for (int i = 0; i < n; ++i) {
			long xi = x[i] & 0xFFFFFFFFL;
			long c = 0;
			for (int j = 0; j < y.length; ++j) {
				c += xi * (y[j] & 0xFFFFFFFFL) + (zz[i + j] & 0xFFFFFFFFL);
				zz[i + j] = (int) c;
				c >>>= 32;
			}
			zz[i + y.length] = (int) c;
		}
	}

	/** zz = x * x, over unsigned 32-bit limbs, least significant first. */
	public static void squareWide(int[] x, int[] zz) {
		multiplyWide(x, x, zz);
	}

	// Arithmetic in the secp160r2 prime field, as SecP160R2FieldElement calls it: five 32-bit
	// limbs, least significant first, always reduced. Bouncy Castle's SecP160R2Field does the work.

	/** p = 2^160 - 2^32 - 538, the secp160r2 prime, as limbs. */
	public static final int[] PRIME_LIMBS = {0xFFFFAC73, 0xFFFFFFFE, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};

	public static void multiplyLimbs(int[] x, int[] y, int[] z) {
		SecP160R2Field.multiply(x, y, z);
	}

	public static void squareLimbs(int[] x, int[] z) {
		SecP160R2Field.square(x, z);
	}

	/** x squared n times in a row (n of at least 1). */
	public static void squareLimbsN(int n, int[] x, int[] z) {
		SecP160R2Field.squareN(x, n, z);
	}

	public static void subtractLimbs(int[] x, int[] y, int[] z) {
		SecP160R2Field.subtract(x, y, z);
	}

	/** Passes a caught failure on unchanged, checked or not, to the caller's caller. */
	public static void logFailure(Throwable e) {
		FieldElement.<RuntimeException>rethrow(e);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void rethrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * Reads SubRip (.srt) subtitles: numbered cues "start --> end" with comma milliseconds, text
	 * lines joined with "<br />".
	 */
	public static SubtitleDocument parseSrt(PeekStream in, java.nio.charset.Charset charset) {
		SubtitleDocument document = new SubtitleDocument();
		try {
			ByteReader.readCues(new java.io.BufferedReader(new java.io.InputStreamReader(in, charset)), document, true);
		} catch (Exception e) {
			document.warnings = document.warnings + e + "\n\n";
		} finally {
			IoUtils.closeQuietly(in);
		}
		return document;
	}
}
