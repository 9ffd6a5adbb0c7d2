/*
 * Computes a 256-bit digest named RIPEMD256 by collecting little-endian 32-bit words into a
 * 16-word block and compressing each full block into eight chaining values. processBlock takes
 * four bytes at a time and calls finishBlock once 16 words are held. finishBlock runs two lines of
 * four 16-step rounds, one on h0 to h3 and one on h4 to h7, exchanging one word between them after
 * each round. doFinal calls the inherited padAndFinish, writes the chaining values out and resets;
 * getNext and setNext fork or restore a partial hash.
 */
package libs;

public final class RipeMd256Digest extends DigestBase {

    /**
     * Chaining values carried between blocks: h0 to h3 seed the left line and h4 to h7 the right
     * line of finishBlock, and each block adds its result into them.
     */
    public int h0;
    public int h1;
    public int h2;
    public int h3;
    public int h4;
    public int h5;

    public int h6;
    public int h7;
    /**
     * Words of the block being filled, in input order; writeLength puts the bit length in indexes
     * 14 and 15.
     */
    public final int[] block = new int[16];
    /**
     * Count of words stored in block, 0 to 15 between calls; reaching 16 triggers finishBlock,
     * which sets it back to 0.
     */
    public int bufferOffset;

    /**
     * Starts from the fixed initial chaining values and an empty block.
     */
    public RipeMd256Digest() {
        reset();
    }

    /**
     * One step: add the round's boolean function of b, c and d, the message word x and the round
     * constant to a, then rotate left by s. This first left-line function is b XOR c XOR d with no
     * constant.
     */
    public static int leftF1(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a +              ( b ^ c ^ d) + x, s);
    }

    /**
     * Selects c where b has a 1 bit and d elsewhere; all eight step helpers share this shape and
     * differ only in function and constant.
     */
    public static int leftF2(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a + ((b & c) | (~b & d)) + x + 0x5a827999, s);
    }

    /**
     * Function is (b OR NOT c) XOR d.
     */
    public static int leftF3(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a + ((b | ~c) ^ d)       + x + 0x6ed9eba1, s);
    }

    /**
     * Selects b where d has a 1 bit and c elsewhere.
     */
    public static int leftF4(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a + ((b & d) | (c & ~d)) + x + 0x8f1bbcdc, s);
    }

    /**
     * Same computation as leftF1; the right line uses it in its last round.
     */
    public static int rightF1(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a +              ( b ^ c ^ d) + x, s);
    }

    /**
     * Same function as leftF2 with its own constant; the right line uses it in its third round.
     */
    public static int rightF2(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a + ((b & c) | (~b & d)) + x + 0x6d703ef3, s);
    }

    /**
     * Same function as leftF3 with its own constant; used in the right line's second round.
     */
    public static int rightF3(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a + ((b | ~c) ^ d)       + x + 0x5c4dd124, s);
    }

    /**
     * Same function as leftF4 with its own constant; the right line starts with it.
     */
    public static int rightF4(int a, int b, int c, int d, int x, int s) {
        return rotateLeft(a + ((b & d) | (c & ~d)) + x + 0x50a28be6, s);
    }

    /**
     * Rotates the 32 bits of i left. Callers pass distances 5 to 15, so both shifts stay in range.
     * Example: 0x80000001 rotated by 1 gives 0x00000003.
     */
    public static int rotateLeft(int i, int distance) {
        return (i << distance) | (i >>> (32 - distance));
    }

    /**
     * Writes value as four bytes, lowest first, at sink[srcOff] to sink[srcOff + 3]; 0x04030201
     * becomes 01 02 03 04. The caller must leave room for four bytes.
     */
    public static void encodeIntLittleEndian(int value, int srcOff, byte[] sink) {
        sink[srcOff] = (byte) value;
        sink[srcOff + 1] = (byte) (value >>> 8);
        sink[srcOff + 2] = (byte) (value >>> 16);
        sink[srcOff + 3] = (byte) (value >>> 24);
    }

    /**
     * Builds a second digest holding the other's partial state, so both can continue hashing
     * separately.
     */
    public RipeMd256Digest(RipeMd256Digest ripeMd256Digest) {
        super(ripeMd256Digest);
        copyIn(ripeMd256Digest);
    }

    /**
     * Copies the base class state first, then the eight chaining values, the block words and the
     * fill count.
     */
    public final void copyIn(RipeMd256Digest ripeMd256Digest) {
        copyBaseState(ripeMd256Digest);
        this.h0 = ripeMd256Digest.h0;
        this.h1 = ripeMd256Digest.h1;
        this.h2 = ripeMd256Digest.h2;
        this.h3 = ripeMd256Digest.h3;
        this.h4 = ripeMd256Digest.h4;
        this.h5 = ripeMd256Digest.h5;
        this.h6 = ripeMd256Digest.h6;
        this.h7 = ripeMd256Digest.h7;
        int[] ripeMd256DigestBlock = ripeMd256Digest.block;
        int[] blockInt = this.block;
        // Copies the contents, so the two instances never share one block array.
        System.arraycopy(ripeMd256DigestBlock, 0, blockInt, 0, ripeMd256DigestBlock.length);
        this.bufferOffset = ripeMd256Digest.bufferOffset;
    }

    @Override
    public final int doFinal(int srcOff, byte[] sink) {
        padAndFinish();
        encodeIntLittleEndian(this.h0, srcOff, sink);
        encodeIntLittleEndian(this.h1, srcOff + 4, sink);
        encodeIntLittleEndian(this.h2, srcOff + 8, sink);
        encodeIntLittleEndian(this.h3, srcOff + 12, sink);
        encodeIntLittleEndian(this.h4, srcOff + 16, sink);
        encodeIntLittleEndian(this.h5, srcOff + 20, sink);
        encodeIntLittleEndian(this.h6, srcOff + 24, sink);
        encodeIntLittleEndian(this.h7, srcOff + 28, sink);
        // Reset must come after the output is written, because it overwrites the chaining values.
        reset();
        return 32;
    }

    @Override
    public final void finishBlock() {
        int l0, l1, l2, l3, l4, l5, l6, l7, l8, l9, l10, l11, l12, l13, l14, l15;
        int r0, r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15;
        // Local copies; the fields change only in the final additions.
        int h0 = this.h0;
        int h1 = this.h1;
        int h2 = this.h2;
        int h3 = this.h3;
        int h4 = this.h4;
        int h5 = this.h5;
        int h6 = this.h6;
        int h7 = this.h7;
        int[] block = this.block;

        // Left line, first round: message words in order 0 to 15; each result becomes word b of
        // the next step while the other words shift one place.
        l0 = leftF1(h0, h1, h2, h3, block[0], 11);
        l1 = leftF1(h3, l0, h1, h2, block[1], 14);
        l2 = leftF1(h2, l1, l0, h1, block[2], 15);
        l3 = leftF1(h1, l2, l1, l0, block[3], 12);
        l4 = leftF1(l0, l3, l2, l1, block[4], 5);
        l5 = leftF1(l1, l4, l3, l2, block[5], 8);
        l6 = leftF1(l2, l5, l4, l3, block[6], 7);
        l7 = leftF1(l3, l6, l5, l4, block[7], 9);
        l8 = leftF1(l4, l7, l6, l5, block[8], 11);
        l9 = leftF1(l5, l8, l7, l6, block[9], 13);
        l10 = leftF1(l6, l9, l8, l7, block[10], 14);
        l11 = leftF1(l7, l10, l9, l8, block[11], 15);
        l12 = leftF1(l8, l11, l10, l9, block[12], 6);
        l13 = leftF1(l9, l12, l11, l10, block[13], 7);
        l14 = leftF1(l10, l13, l12, l11, block[14], 9);
        l15 = leftF1(l11, l14, l13, l12, block[15], 8);

        // Right line, first round: same layout, but with rightF4, its own constant and a permuted
        // word order beginning 5, 14, 7.
        r0 = rightF4(h4, h5, h6, h7, block[5], 8);
        r1 = rightF4(h7, r0, h5, h6, block[14], 9);
        r2 = rightF4(h6, r1, r0, h5, block[7], 9);
        r3 = rightF4(h5, r2, r1, r0, block[0], 11);
        r4 = rightF4(r0, r3, r2, r1, block[9], 13);
        r5 = rightF4(r1, r4, r3, r2, block[2], 15);
        r6 = rightF4(r2, r5, r4, r3, block[11], 15);
        r7 = rightF4(r3, r6, r5, r4, block[4], 5);
        r8 = rightF4(r4, r7, r6, r5, block[13], 7);
        r9 = rightF4(r5, r8, r7, r6, block[6], 7);
        r10 = rightF4(r6, r9, r8, r7, block[15], 8);
        r11 = rightF4(r7, r10, r9, r8, block[8], 11);
        r12 = rightF4(r8, r11, r10, r9, block[1], 14);
        r13 = rightF4(r9, r12, r11, r10, block[10], 14);
        r14 = rightF4(r10, r13, r12, r11, block[3], 12);
        r15 = rightF4(r11, r14, r13, r12, block[12], 6);
        // exchange the first state word of the two lines
        int t = l12;
        l12 = r12;
        r12 = t;
        // Second round reads the exchanged words; the left line uses leftF2 and the right line
        // rightF3, each with its own word order and rotation amounts.
        l0 = leftF2(l12, l15, l14, l13, block[7], 7);
        l1 = leftF2(l13, l0, l15, l14, block[4], 6);
        l2 = leftF2(l14, l1, l0, l15, block[13], 8);
        l3 = leftF2(l15, l2, l1, l0, block[1], 13);
        l4 = leftF2(l0, l3, l2, l1, block[10], 11);
        l5 = leftF2(l1, l4, l3, l2, block[6], 9);
        l6 = leftF2(l2, l5, l4, l3, block[15], 7);
        l7 = leftF2(l3, l6, l5, l4, block[3], 15);
        l8 = leftF2(l4, l7, l6, l5, block[12], 7);
        l9 = leftF2(l5, l8, l7, l6, block[0], 12);
        l10 = leftF2(l6, l9, l8, l7, block[9], 15);
        l11 = leftF2(l7, l10, l9, l8, block[5], 9);
        l12 = leftF2(l8, l11, l10, l9, block[2], 11);
        l13 = leftF2(l9, l12, l11, l10, block[14], 7);
        l14 = leftF2(l10, l13, l12, l11, block[11], 13);
        l15 = leftF2(l11, l14, l13, l12, block[8], 12);
        r0 = rightF3(r12, r15, r14, r13, block[6], 9);
        r1 = rightF3(r13, r0, r15, r14, block[11], 13);
        r2 = rightF3(r14, r1, r0, r15, block[3], 15);
        r3 = rightF3(r15, r2, r1, r0, block[7], 7);
        r4 = rightF3(r0, r3, r2, r1, block[0], 12);
        r5 = rightF3(r1, r4, r3, r2, block[13], 8);
        r6 = rightF3(r2, r5, r4, r3, block[5], 9);
        r7 = rightF3(r3, r6, r5, r4, block[10], 11);
        r8 = rightF3(r4, r7, r6, r5, block[14], 7);
        r9 = rightF3(r5, r8, r7, r6, block[15], 7);
        r10 = rightF3(r6, r9, r8, r7, block[8], 12);
        r11 = rightF3(r7, r10, r9, r8, block[12], 7);
        r12 = rightF3(r8, r11, r10, r9, block[4], 6);
        r13 = rightF3(r9, r12, r11, r10, block[9], 15);
        r14 = rightF3(r10, r13, r12, r11, block[1], 13);
        r15 = rightF3(r11, r14, r13, r12, block[2], 11);
        // exchange the second state word of the two lines
        t = l15;
        l15 = r15;
        r15 = t;
        // Third round: leftF3 on the left line, rightF2 on the right.
        l0 = leftF3(l12, l15, l14, l13, block[3], 11);
        l1 = leftF3(l13, l0, l15, l14, block[10], 13);
        l2 = leftF3(l14, l1, l0, l15, block[14], 6);
        l3 = leftF3(l15, l2, l1, l0, block[4], 7);
        l4 = leftF3(l0, l3, l2, l1, block[9], 14);
        l5 = leftF3(l1, l4, l3, l2, block[15], 9);
        l6 = leftF3(l2, l5, l4, l3, block[8], 13);
        l7 = leftF3(l3, l6, l5, l4, block[1], 15);
        l8 = leftF3(l4, l7, l6, l5, block[2], 14);
        l9 = leftF3(l5, l8, l7, l6, block[7], 8);
        l10 = leftF3(l6, l9, l8, l7, block[0], 13);
        l11 = leftF3(l7, l10, l9, l8, block[6], 6);
        l12 = leftF3(l8, l11, l10, l9, block[13], 5);
        l13 = leftF3(l9, l12, l11, l10, block[11], 12);
        l14 = leftF3(l10, l13, l12, l11, block[5], 7);
        l15 = leftF3(l11, l14, l13, l12, block[12], 5);
        r0 = rightF2(r12, r15, r14, r13, block[15], 9);
        r1 = rightF2(r13, r0, r15, r14, block[5], 7);
        r2 = rightF2(r14, r1, r0, r15, block[1], 15);
        r3 = rightF2(r15, r2, r1, r0, block[3], 11);
        r4 = rightF2(r0, r3, r2, r1, block[7], 8);
        r5 = rightF2(r1, r4, r3, r2, block[14], 6);
        r6 = rightF2(r2, r5, r4, r3, block[6], 6);
        r7 = rightF2(r3, r6, r5, r4, block[9], 14);
        r8 = rightF2(r4, r7, r6, r5, block[11], 12);
        r9 = rightF2(r5, r8, r7, r6, block[8], 13);
        r10 = rightF2(r6, r9, r8, r7, block[12], 5);
        r11 = rightF2(r7, r10, r9, r8, block[2], 14);
        r12 = rightF2(r8, r11, r10, r9, block[10], 13);
        r13 = rightF2(r9, r12, r11, r10, block[0], 13);
        r14 = rightF2(r10, r13, r12, r11, block[4], 7);
        r15 = rightF2(r11, r14, r13, r12, block[13], 5);
        // exchange the third state word of the two lines
        t = l14;
        l14 = r14;
        r14 = t;
        // Fourth round: leftF4 on the left line, rightF1 on the right.
        l0 = leftF4(l12, l15, l14, l13, block[1], 11);
        l1 = leftF4(l13, l0, l15, l14, block[9], 12);
        l2 = leftF4(l14, l1, l0, l15, block[11], 14);
        l3 = leftF4(l15, l2, l1, l0, block[10], 15);
        l4 = leftF4(l0, l3, l2, l1, block[0], 14);
        l5 = leftF4(l1, l4, l3, l2, block[8], 15);
        l6 = leftF4(l2, l5, l4, l3, block[12], 9);
        l7 = leftF4(l3, l6, l5, l4, block[4], 8);
        l8 = leftF4(l4, l7, l6, l5, block[13], 9);
        l9 = leftF4(l5, l8, l7, l6, block[3], 14);
        l10 = leftF4(l6, l9, l8, l7, block[7], 5);
        l11 = leftF4(l7, l10, l9, l8, block[15], 6);
        l12 = leftF4(l8, l11, l10, l9, block[14], 8);
        l13 = leftF4(l9, l12, l11, l10, block[5], 6);
        l14 = leftF4(l10, l13, l12, l11, block[6], 5);
        l15 = leftF4(l11, l14, l13, l12, block[2], 12);
        r0 = rightF1(r12, r15, r14, r13, block[8], 15);
        r1 = rightF1(r13, r0, r15, r14, block[6], 5);
        r2 = rightF1(r14, r1, r0, r15, block[4], 8);
        r3 = rightF1(r15, r2, r1, r0, block[1], 11);
        r4 = rightF1(r0, r3, r2, r1, block[3], 14);
        r5 = rightF1(r1, r4, r3, r2, block[11], 14);
        r6 = rightF1(r2, r5, r4, r3, block[15], 6);
        r7 = rightF1(r3, r6, r5, r4, block[0], 14);
        r8 = rightF1(r4, r7, r6, r5, block[5], 6);
        r9 = rightF1(r5, r8, r7, r6, block[12], 9);
        r10 = rightF1(r6, r9, r8, r7, block[2], 12);
        r11 = rightF1(r7, r10, r9, r8, block[13], 9);
        r12 = rightF1(r8, r11, r10, r9, block[9], 12);
        r13 = rightF1(r9, r12, r11, r10, block[7], 5);
        r14 = rightF1(r10, r13, r12, r11, block[10], 15);
        r15 = rightF1(r11, r14, r13, r12, block[14], 8);
        // the fourth state word is exchanged when adding into the chaining values
        this.h0 += l12;
        this.h1 += l15;

        this.h2 += l14;

        this.h3 += r13;
        this.h4 += r12;

        this.h5 += r15;
        this.h6 += r14;

        this.h7 += l13;
        // Block is consumed; the next word goes to index 0.
        this.bufferOffset = 0;

        // writeLength sets only words 14 and 15, so every word not written later must already be
        // zero or stale words would enter the hash.
        for (int b = 0; b != block.length; b++) {
            block[b] = 0;
        }
    }

    @Override
    public final void processBlock(int i, byte[] array) {
        int bufferIndex = this.bufferOffset;
        this.bufferOffset = bufferIndex + 1;
        int[] iArr = this.block;
        // Example: bytes 01 02 03 04 starting at i give the word 0x04030201.
        int bytesToInt = (array[i + 2] & 255) << 16;
        int bytesToInt2 = (array[i + 1] & 255) << 8;
        int bytesToInt3 = bytesToInt | bytesToInt2;
        int bytesToInt4 = bytesToInt3 | (array[i] & 255);
        int bytesToInt5 = ((array[i + 3] & 255) << 24) | bytesToInt4;
        iArr[bufferIndex] = bytesToInt5;

        if (this.bufferOffset == 16) {
            finishBlock();
        }
    }

    @Override
    public final void reset() {
        super.reset();
        // The left line starts from h0 to h3 and the right line from h4 to h7, whose values differ
        // from the left ones.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = 1985229328;
        this.h5 = -19088744;
        this.h6 = -1985229329;
        this.h7 = 19088743;
        this.bufferOffset = 0;

        for (int i = 0; i != this.block.length; i++) {
            this.block[i] = 0;
        }
    }

    @Override
    public final void writeLength(long bitLength) {
        // With 15 words already held, word 14 is taken, so that block is compressed first and the
        // length lands in a fresh, zeroed block.
        if (this.bufferOffset > 14) {
            finishBlock();
        }
        int[] iArr = this.block;
        // Example: 0x100000008 bits gives block[14] = 8 and block[15] = 1.
        iArr[14] = (int) bitLength;
        iArr[15] = (int) (bitLength >>> 32);
    }

    @Override
    public final ChainNode getNext() {
        return new RipeMd256Digest(this);
    }

    @Override
    public final String getAlgorithmName() {
        return "RIPEMD256";
    }

    @Override
    public final int getDigestSize() {
        return 32;
    }

    @Override
    public final void setNext(ChainNode ripeMd256Digest) {
        copyIn((RipeMd256Digest) ripeMd256Digest);
    }
}
