/*
 * Computes the MD5 digest: processBlock packs each four input bytes into a little-endian word of
 * blockWords, and finishBlock compresses the block once sixteen words are held. finishBlock mixes
 * the block into the chaining registers H1 to H4 over four rounds of sixteen steps, then clears
 * the buffer. doFinal runs the base class's padAndFinish, writes the registers as 16 bytes and
 * resets, so one instance can hash message after message. The copy constructor, getNext and
 * setNext duplicate the whole running state, so a partial hash can be continued on two objects.
 */
package libs;

public final class MD5Digest extends DigestBase {

	public int H1, H2, H3, H4; // IV's
	/**
	 * Index of the next free word in blockWords; it stays within 0 to 15 between calls, because
	 * reaching 16 triggers finishBlock, which sets it back to 0.
	 */
	public int bufferOffset;
	public final int[] blockWords = new int[16]; // storage for input+padding+size (512 bits)

	public MD5Digest() {
		// Without this the registers would start at zero rather than at the MD5 starting values.
		this.reset();
	}

	@Override
	public final String getAlgorithmName() {
		return "MD5";
	}

	@Override
	public final int doFinal(int offset, byte[] out) {
		// Must run before the registers are read, because the last partial block and the length
		// are still waiting in blockWords.
		this.padAndFinish();
		// out needs at least 16 bytes from offset; each register is written low byte first.
		writeIntLE(this.H1, offset,  out);
		writeIntLE(this.H2, offset+4,  out);
		writeIntLE(this.H3, offset+8,  out);
		writeIntLE(this.H4, offset+12, out);
		// Resetting here means the result can be taken only once, and the next input starts a new
		// message.
		this.reset();
		return 16;
	}

	@Override
	public final ChainNode getNext() {
		// Hashing can then continue on both objects without either one affecting the other.
		return new MD5Digest(this);
	}

	@Override
	public final int getDigestSize() {
		return 16;
	}

	@Override
	public final void setNext(ChainNode copySrc) {
		// Throws ClassCastException if copySrc is not an MD5Digest.
		this.copyStateFrom((MD5Digest)copySrc);
	}

	@Override
	public final void finishBlock() {
		// Works on local copies, and the registers are added back only after all 64 steps, so each
		// block's result depends on the state left by earlier blocks.
		int a = this.H1;
		int b = this.H2;
		int c = this.H3;
		int d = this.H4;
		int[] k = this.blockWords;

		// Each step passes the mixed sum, one message word, a fixed constant, a shift and the next
		// register to rotateAdd; the updated register cycles a, d, c, b.
		a = StringUtils.rotateAdd(funcF(b, c, d) + a, k[ 0], 0xD76AA478,  7, b);  //  ROUND 1
		d = StringUtils.rotateAdd(funcF(a, b, c) + d, k[ 1], 0xE8C7B756, 12, a);
		c = StringUtils.rotateAdd(funcF(d, a, b) + c, k[ 2], 0x242070DB, 17, d);
		b = StringUtils.rotateAdd(funcF(c, d, a) + b, k[ 3], 0xC1BDCEEE, 22, c);
		a = StringUtils.rotateAdd(funcF(b, c, d) + a, k[ 4], 0xF57C0FAF,  7, b);
		d = StringUtils.rotateAdd(funcF(a, b, c) + d, k[ 5], 0x4787C62A, 12, a);
		c = StringUtils.rotateAdd(funcF(d, a, b) + c, k[ 6], 0xA8304613, 17, d);
		b = StringUtils.rotateAdd(funcF(c, d, a) + b, k[ 7], 0xFD469501, 22, c);
		a = StringUtils.rotateAdd(funcF(b, c, d) + a, k[ 8], 0x698098D8,  7, b);
		d = StringUtils.rotateAdd(funcF(a, b, c) + d, k[ 9], 0x8B44F7AF, 12, a);
		c = StringUtils.rotateAdd(funcF(d, a, b) + c, k[10], 0xFFFF5BB1, 17, d);
		b = StringUtils.rotateAdd(funcF(c, d, a) + b, k[11], 0x895CD7BE, 22, c);
		a = StringUtils.rotateAdd(funcF(b, c, d) + a, k[12], 0x6B901122,  7, b);
		d = StringUtils.rotateAdd(funcF(a, b, c) + d, k[13], 0xFD987193, 12, a);
		c = StringUtils.rotateAdd(funcF(d, a, b) + c, k[14], 0xA679438E, 17, d);
		b = StringUtils.rotateAdd(funcF(c, d, a) + b, k[15], 0x49B40821, 22, c);
		a = StringUtils.rotateAdd(funcG(b, c, d) + a, k[ 1], 0xF61E2562,  5, b);  //  ROUND 2
		d = StringUtils.rotateAdd(funcG(a, b, c) + d, k[ 6], 0xC040B340,  9, a);
		c = StringUtils.rotateAdd(funcG(d, a, b) + c, k[11], 0x265E5A51, 14, d);
		b = StringUtils.rotateAdd(funcG(c, d, a) + b, k[ 0], 0xE9B6C7AA, 20, c);
		a = StringUtils.rotateAdd(funcG(b, c, d) + a, k[ 5], 0xD62F105D,  5, b);
		d = StringUtils.rotateAdd(funcG(a, b, c) + d, k[10], 0x02441453,  9, a);
		c = StringUtils.rotateAdd(funcG(d, a, b) + c, k[15], 0xD8A1E681, 14, d);
		b = StringUtils.rotateAdd(funcG(c, d, a) + b, k[ 4], 0xE7D3FBC8, 20, c);
		a = StringUtils.rotateAdd(funcG(b, c, d) + a, k[ 9], 0x21E1CDE6,  5, b);
		d = StringUtils.rotateAdd(funcG(a, b, c) + d, k[14], 0xC33707D6,  9, a);
		c = StringUtils.rotateAdd(funcG(d, a, b) + c, k[ 3], 0xF4D50D87, 14, d);
		b = StringUtils.rotateAdd(funcG(c, d, a) + b, k[ 8], 0x455A14ED, 20, c);
		a = StringUtils.rotateAdd(funcG(b, c, d) + a, k[13], 0xA9E3E905,  5, b);
		d = StringUtils.rotateAdd(funcG(a, b, c) + d, k[ 2], 0xFCEFA3F8,  9, a);
		c = StringUtils.rotateAdd(funcG(d, a, b) + c, k[ 7], 0x676F02D9, 14, d);
		b = StringUtils.rotateAdd(funcG(c, d, a) + b, k[12], 0x8D2A4C8A, 20, c);
		// Round three writes its mixing function inline as the XOR of the three registers.
		a = StringUtils.rotateAdd(a + (b ^ c ^ d), k[ 5], 0xFFFA3942,  4, b); //  ROUND 3
		d = StringUtils.rotateAdd(d + (a ^ b ^ c), k[ 8], 0x8771F681, 11, a);
		c = StringUtils.rotateAdd(c + (d ^ a ^ b), k[11], 0x6D9D6122, 16, d);
		b = StringUtils.rotateAdd(b + (c ^ d ^ a), k[14], 0xFDE5380C, 23, c);
		a = StringUtils.rotateAdd(a + (b ^ c ^ d), k[ 1], 0xA4BEEA44,  4, b);
		d = StringUtils.rotateAdd(d + (a ^ b ^ c), k[ 4], 0x4BDECFA9, 11, a);
		c = StringUtils.rotateAdd(c + (d ^ a ^ b), k[ 7], 0xF6BB4B60, 16, d);
		b = StringUtils.rotateAdd(b + (c ^ d ^ a), k[10], 0xBEBFBC70, 23, c);
		a = StringUtils.rotateAdd(a + (b ^ c ^ d), k[13], 0x289B7EC6,  4, b);
		d = StringUtils.rotateAdd(d + (a ^ b ^ c), k[ 0], 0xEAA127FA, 11, a);
		c = StringUtils.rotateAdd(c + (d ^ a ^ b), k[ 3], 0xD4EF3085, 16, d);
		b = StringUtils.rotateAdd(b + (c ^ d ^ a), k[ 6], 0x04881D05, 23, c);
		a = StringUtils.rotateAdd(a + (b ^ c ^ d), k[ 9], 0xD9D4D039,  4, b);
		d = StringUtils.rotateAdd(d + (a ^ b ^ c), k[12], 0xE6DB99E5, 11, a);
		c = StringUtils.rotateAdd(c + (d ^ a ^ b), k[15], 0x1FA27CF8, 16, d);
		b = StringUtils.rotateAdd(b + (c ^ d ^ a), k[ 2], 0xC4AC5665, 23, c);
		a = StringUtils.rotateAdd(funcI(b, c, d) + a, k[ 0], 0xF4292244,  6, b);  //  ROUND 4
		d = StringUtils.rotateAdd(funcI(a, b, c) + d, k[ 7], 0x432AFF97, 10, a);
		c = StringUtils.rotateAdd(funcI(d, a, b) + c, k[14], 0xAB9423A7, 15, d);
		b = StringUtils.rotateAdd(funcI(c, d, a) + b, k[ 5], 0xFC93A039, 21, c);
		a = StringUtils.rotateAdd(funcI(b, c, d) + a, k[12], 0x655B59C3,  6, b);
		d = StringUtils.rotateAdd(funcI(a, b, c) + d, k[ 3], 0x8F0CCC92, 10, a);
		c = StringUtils.rotateAdd(funcI(d, a, b) + c, k[10], 0xFFEFF47D, 15, d);
		b = StringUtils.rotateAdd(funcI(c, d, a) + b, k[ 1], 0x85845DD1, 21, c);
		a = StringUtils.rotateAdd(funcI(b, c, d) + a, k[ 8], 0x6FA87E4F,  6, b);
		d = StringUtils.rotateAdd(funcI(a, b, c) + d, k[15], 0xFE2CE6E0, 10, a);
		c = StringUtils.rotateAdd(funcI(d, a, b) + c, k[ 6], 0xA3014314, 15, d);
		b = StringUtils.rotateAdd(funcI(c, d, a) + b, k[13], 0x4E0811A1, 21, c);
		a = StringUtils.rotateAdd(funcI(b, c, d) + a, k[ 4], 0xF7537E82,  6, b);
		d = StringUtils.rotateAdd(funcI(a, b, c) + d, k[11], 0xBD3AF235, 10, a);
		c = StringUtils.rotateAdd(funcI(d, a, b) + c, k[ 2], 0x2AD7D2BB, 15, d);
		b = StringUtils.rotateAdd(funcI(c, d, a) + b, k[ 9], 0xEB86D391, 21, c);
		// Int wraparound makes these additions modulo 2^32.
		this.H1 += a;
		this.H2 += b;
		this.H3 += c;
		this.H4 += d;
		// The next block, or the length padding, then starts from all-zero words.
		this.bufferOffset = 0;
		for (int i=0;  i != k.length;  i++) {
			k[i] = 0;
		}
	}

	@Override
	public final void writeLength(long bitLen) {

		// Words 14 and 15 hold the length, so at bufferOffset 15 or 16 the current block is
		// compressed first and the length goes into a fresh zeroed block.
		if (this.bufferOffset > 14) {
			this.finishBlock();
		}
		// For bitLen 0x100000008, word 14 gets 8 and word 15 gets 1.
		this.blockWords[14] = (int)bitLen;
		this.blockWords[15] = (int)(bitLen >>> 32);
	}

	public static int funcF(int x, int y, int z) {
		// Each bit comes from y where x is 1, and from z where x is 0.
		return (x & y) | ((~x) & z);
	}

	public static int funcG(int x, int y, int z) {
		// Each bit comes from x where z is 1, and from y where z is 0.
		return (x & z) | (y & (~z));
	}

	public static int funcI(int x, int y, int z) {
		// With z all ones, ~z is 0, so the result reduces to y ^ x.
		return y ^ (x | (~z));
	}

	public static void writeIntLE(int val, int offset, byte[] arr) {
		// For val 0x12345678 the bytes written are 0x78, 0x56, 0x34, 0x12.
		arr[offset] = (byte)val;
		arr[offset + 1] = (byte)(val >>> 8);
		arr[offset + 2] = (byte)(val >>> 16);
		arr[offset + 3] = (byte)(val >>> 24);
	}

	@Override
	public final void processBlock(int in, byte[] input) {
		int i;
		i = this.bufferOffset++;
		// The byte at input[in] becomes the lowest; masking with 0xFF stops negative bytes from
		// sign-extending into the higher bits.
		this.blockWords[i] = ((input[in+3] & 0xFF) << 24) | ((input[in+2] & 0xFF) << 16) | ((input[in+1] & 0xFF) << 8) | (input[in] & 0xFF);
		if (this.bufferOffset == 16) {
			this.finishBlock();
		}
	}

	public final void copyStateFrom(MD5Digest src) {
		this.copyBaseState(src);
		this.H1 = src.H1;
		this.H2 = src.H2;
		this.H3 = src.H3;
		this.H4 = src.H4;
		// Copies into this object's own final array, so the two digests never share a buffer.
		System.arraycopy( src.blockWords, 0, this.blockWords, 0, src.blockWords.length );
		this.bufferOffset = src.bufferOffset;
	}

	@Override
	public final void reset() {
		// The base state is reset before the registers and word buffer are restored below.
		super.reset();
		this.H1 = 0x67452301; // initialize the IV's to the magic values

		this.H2 = 0xEFCDAB89;
		this.H3 = 0x98BADCFE;
		this.H4 = 0x10325476;

		this.bufferOffset = 0;    // clean the input buffer for the next use

		for (int i=0;  i != this.blockWords.length;  i++) {
			this.blockWords[i] = 0;
		}
	}

	public MD5Digest(MD5Digest toCopy) {
		super(toCopy);
		this.copyStateFrom(toCopy);    // copy everything from toCopy
	}
}
