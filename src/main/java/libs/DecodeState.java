/*
 * Holds one mutable state object used in two unrelated ways. decodeSurrogate sets it to a
 * CoderResult or to null. The byte-length and modPowCrt methods cast it to BigIntegerKeyParams.
 * The Byte flag is set to true by a surrogate pair and to false by a single char, and it also
 * shifts both byte-length results by one.
 */
package libs;

import java.math.BigInteger;
import java.nio.CharBuffer;
import java.nio.charset.CoderResult;

public final class DecodeState {
	public boolean Byte;

	public java.lang.Object state;

	/**
	 * Only kind 1 starts the state as UNDERFLOW; any other kind leaves it null.
	 */
	public DecodeState(byte kind) {
		switch(kind) {
			case 1:
				this.state = CoderResult.UNDERFLOW;
			default:
		}
	}

	public int getByteLengthTrimmed() {
		BigIntegerKeyParams params = (BigIntegerKeyParams) this.state;
		// Rounds bits up to whole bytes: a 1024-bit modulus gives 128, or 127 when Byte is set.
		int length = (params.modulus.bitLength() + 7) / 8;
		int result;
		if (this.Byte) {
			result = length - 1;
		} else {
			result = length;
		}

		return result;
	}

	public int getByteLength() {
		BigIntegerKeyParams params = (BigIntegerKeyParams) this.state;
		int bitLength = params.modulus.bitLength();
		byte roundUp = 7;
		int trim;
		// This is the reverse of getByteLengthTrimmed: a byte is dropped only when Byte is false,
		// so 1025 bits give 129 with Byte set and 128 without.
		if (this.Byte) {
			trim = 0;
		} else {
			trim = 1;
		}

		int length = (bitLength + roundUp) / 8;
		return length - trim;
	}

	public int decodeSurrogate(char ch, CharBuffer buffer) {
		if (Character.isHighSurrogate(ch)) {
			// A high surrogate at the end of the buffer reports UNDERFLOW and returns -1, leaving
			// the caller to supply more input.
			if (!buffer.hasRemaining()) {
				this.state = CoderResult.UNDERFLOW;
				return -1;
			} else {
				char low = buffer.get();
				int codePoint;
				if (Character.isLowSurrogate(low)) {
					codePoint = Character.toCodePoint(ch, low);
					this.Byte = true;
					this.state = null;
				} else {
					// The char that was not a low surrogate has already been taken from the
					// buffer.
					this.state = CoderResult.malformedForLength(1);
					codePoint = -1;
				}

				return codePoint;
			}
		} else if (Character.isLowSurrogate(ch)) {
			this.state = CoderResult.malformedForLength(1);
			return -1;
		} else {
			this.Byte = false;
			this.state = null;
			return ch;
		}
	}

	public BigInteger modPowCrt(BigInteger input) {
		BigIntegerKeyParams params = (BigIntegerKeyParams) this.state;
		if (params instanceof CrtKeyParams) {
			// Chinese remainder theorem: combine the results modulo both primes
			CrtKeyParams crt = (CrtKeyParams) params;
			BigInteger p = crt.p;
			BigInteger q = crt.q;
			BigInteger dP = crt.dP;
			BigInteger dQ = crt.dQ;
			BigInteger qInv = crt.qInv;
			BigInteger m1 = input.remainder(p).modPow(dP, p);
			BigInteger m2 = input.remainder(q).modPow(dQ, q);
			// Garner recombination: h = (m1 - m2) * qInv mod p, and the result is m2 + h * q.
			return m1.subtract(m2).multiply(qInv).mod(p).multiply(q).add(m2);
		} else {
			return input.modPow(params.exponent, params.modulus);
		}
	}
}
