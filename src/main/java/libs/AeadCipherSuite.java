/*
 * Enumerates two AEAD cipher suites, each pairing a numeric flag value with a JCA transformation
 * string and an IV length.
 */
package libs;

import java.lang.String;

public enum AeadCipherSuite implements FlagValue {
	AES_128_CCM(1, "AES/CCM/NoPadding", 11),
	AES_128_GCM(2, "AES/GCM/NoPadding", 12);

	public final int value;
	public final String transformation;
	public final int ivLength;

	private AeadCipherSuite(final long value2, final String transformation, final int ivLength) {
		this.value = (int) value2;
		this.transformation = transformation;
		this.ivLength = ivLength;
	}

	@Override
	public final long getValue() {
		return (long)this.value;
	}
}
