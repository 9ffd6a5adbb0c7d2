/*
 * Encrypts and decrypts single 16 byte blocks in twelve rounds, using a per-round schedule of
 * masks and rotation amounts that setKey must build before either block method is called. setKey
 * fills two 192 entry constant tables, loads the key into eight words, mixes them 24 times, and
 * takes four masks and four rotations out of each round. encryptBlock and decryptBlock split a
 * block into four words, run the round steps through the inherited f1, f2 and f3 helpers, and
 * write the words back. Both block methods read the same key arrays, so a new key affects every
 * later block.
 */
package libs;

/**
 * CAST6 block cipher working on 16 byte blocks.
 */
public final class Cast6Engine extends DefaultCipherSet {

    /**
     * Four rotation amounts per round for 12 rounds, each kept in 0..31 by the mask in setKey.
     */
    public final int[] rotations = new int[48];
    /**
     * Four masks per round, indexed round*4 like rotations so both arrays stay in step.
     */
    public final int[] masks = new int[48];
    /**
     * Constants read only by setKey: 24 groups of 8, consumed 16 per key-schedule round.
     */
    public final int[] rotationTable = new int[192];
    public final int[] maskTable = new int[192];
    /**
     * Working key state of eight words; it remains after setKey returns and is overwritten on the
     * next call.
     */
    public final int[] keyWords = new int[8];

    @Override
    public java.lang.String getName() {
        return "CAST6";
    }

    @Override
    public int getBlockSize() {
        return 16;
    }

    /**
     * Does nothing, so the key schedule stays in place until setKey runs again.
     */
    @Override
    public void reset() {
    }

    @Override
    public int decryptBlock(final int inOff, final int outOff, final byte[] in, final byte[] out) {
        int x0 = this.bytesToInt(inOff, in);
        int x1 = this.bytesToInt(inOff + 4, in);
        int x2 = this.bytesToInt(inOff + 8, in);
        int x3 = this.bytesToInt(inOff + 12, in);

        // round keys are applied in reverse order
        for (int round = 0; round < 6; round++) {
            // Round 0 reads slots 44..47 and round 11 reads slots 0..3, so the round keys run from
            // last to first.
            final int base = (11 - round) * 4;
            x2 ^= this.f1(x3, this.masks[base], this.rotations[base]);
            x1 ^= this.f2(x2, this.masks[base + 1], this.rotations[base + 1]);
            x0 ^= this.f3(x1, this.masks[base + 2], this.rotations[base + 2]);
            x3 ^= this.f1(x0, this.masks[base + 3], this.rotations[base + 3]);
        }

        for (int round = 6; round < 12; round++) {
            final int base = (11 - round) * 4;
            x3 ^= this.f1(x0, this.masks[base + 3], this.rotations[base + 3]);
            x0 ^= this.f3(x1, this.masks[base + 2], this.rotations[base + 2]);
            x1 ^= this.f2(x2, this.masks[base + 1], this.rotations[base + 1]);
            x2 ^= this.f1(x3, this.masks[base], this.rotations[base]);
        }

        final int words[] = {
                x0, x1, x2, x3
        };
        this.intToBytes(words[0], outOff, out);
        this.intToBytes(words[1], outOff + 4, out);
        this.intToBytes(words[2], outOff + 8, out);
        this.intToBytes(words[3], outOff + 12, out);
        // Reports the 16 bytes written to out.
        return 16;
    }

    @Override
    public int encryptBlock(final int inOff, final int outOff, final byte[] in, final byte[] out) {
        int x0 = this.bytesToInt(inOff, in);
        int x1 = this.bytesToInt(inOff + 4, in);
        int x2 = this.bytesToInt(inOff + 8, in);
        int x3 = this.bytesToInt(inOff + 12, in);

        // The first six rounds apply the four steps in the order x2, x1, x0, x3, each with its own
        // key slot.
        for (int round = 0; round < 6; round++) {
            final int base = round * 4;
            x2 ^= this.f1(x3, this.masks[base], this.rotations[base]);
            x1 ^= this.f2(x2, this.masks[base + 1], this.rotations[base + 1]);
            x0 ^= this.f3(x1, this.masks[base + 2], this.rotations[base + 2]);
            x3 ^= this.f1(x0, this.masks[base + 3], this.rotations[base + 3]);
        }

        // The last six rounds apply the same four steps in reverse order, starting with x3.
        for (int round = 6; round < 12; round++) {
            final int base = round * 4;
            x3 ^= this.f1(x0, this.masks[base + 3], this.rotations[base + 3]);
            x0 ^= this.f3(x1, this.masks[base + 2], this.rotations[base + 2]);
            x1 ^= this.f2(x2, this.masks[base + 1], this.rotations[base + 1]);
            x2 ^= this.f1(x3, this.masks[base], this.rotations[base]);
        }

        final int words[] = {
                x0, x1, x2, x3
        };
        this.intToBytes(words[0], outOff, out);
        this.intToBytes(words[1], outOff + 4, out);
        this.intToBytes(words[2], outOff + 8, out);
        this.intToBytes(words[3], outOff + 12, out);
        return 16;
    }

    @Override
    public void setKey(final byte[] key) {
        // The mask constant grows by a fixed step and wraps on int overflow, while the rotation
        // constant advances by 17 mod 32, giving 19, 4, 21, 6 and so on.
        int mKey = 0x5a827999;
        int rKey = 19;
        for (int group = 0; group < 24; group++) {
            for (int step = 0; step < 8; step++) {
                final int index = group * 8 + step;
                this.maskTable[index] = mKey;
                mKey += 0x6ed9eba1;
                this.rotationTable[index] = rKey;
                rKey = rKey + 17 & 31;
            }
        }

        // A key shorter than 64 bytes is zero padded, only the first 32 bytes reach keyWords, and
        // a key longer than 64 bytes makes arraycopy throw.
        final byte keyBytes[] = new byte[64];
        java.lang.System.arraycopy(key, 0, keyBytes, 0, key.length);
        for (int word = 0; word < 8; word++) {
            this.keyWords[word] = this.bytesToInt(word * 4, keyBytes);
        }

        // Each round runs two passes of eight steps and consumes table entries round*16 to
        // round*16+15, with the second pass starting at round*16+8.
        for (int round = 0; round < 12; round++) {
            final int first = round * 16;
            this.keyWords[6] ^= this.f1(this.keyWords[7], this.maskTable[first], this.rotationTable[first]);
            this.keyWords[5] ^= this.f2(this.keyWords[6], this.maskTable[first + 1], this.rotationTable[first + 1]);
            this.keyWords[4] ^= this.f3(this.keyWords[5], this.maskTable[first + 2], this.rotationTable[first + 2]);
            this.keyWords[3] ^= this.f1(this.keyWords[4], this.maskTable[first + 3], this.rotationTable[first + 3]);
            this.keyWords[2] ^= this.f2(this.keyWords[3], this.maskTable[first + 4], this.rotationTable[first + 4]);
            this.keyWords[1] ^= this.f3(this.keyWords[2], this.maskTable[first + 5], this.rotationTable[first + 5]);
            this.keyWords[0] ^= this.f1(this.keyWords[1], this.maskTable[first + 6], this.rotationTable[first + 6]);
            this.keyWords[7] ^= this.f2(this.keyWords[0], this.maskTable[first + 7], this.rotationTable[first + 7]);

            final int second = (round * 2 + 1) * 8;
            this.keyWords[6] ^= this.f1(this.keyWords[7], this.maskTable[second], this.rotationTable[second]);
            this.keyWords[5] ^= this.f2(this.keyWords[6], this.maskTable[second + 1], this.rotationTable[second + 1]);
            this.keyWords[4] ^= this.f3(this.keyWords[5], this.maskTable[second + 2], this.rotationTable[second + 2]);
            this.keyWords[3] ^= this.f1(this.keyWords[4], this.maskTable[second + 3], this.rotationTable[second + 3]);
            this.keyWords[2] ^= this.f2(this.keyWords[3], this.maskTable[second + 4], this.rotationTable[second + 4]);
            this.keyWords[1] ^= this.f3(this.keyWords[2], this.maskTable[second + 5], this.rotationTable[second + 5]);
            this.keyWords[0] ^= this.f1(this.keyWords[1], this.maskTable[second + 6], this.rotationTable[second + 6]);
            this.keyWords[7] ^= this.f2(this.keyWords[0], this.maskTable[second + 7], this.rotationTable[second + 7]);

            // Rotations take the low 5 bits of the even words and masks take the odd words in
            // descending order, filling slots round*4 to round*4+3.
            final int target = round * 4;
            this.rotations[target] = this.keyWords[0] & 31;
            this.rotations[target + 1] = this.keyWords[2] & 31;
            this.rotations[target + 2] = this.keyWords[4] & 31;
            this.rotations[target + 3] = this.keyWords[6] & 31;
            this.masks[target] = this.keyWords[7];
            this.masks[target + 1] = this.keyWords[5];
            this.masks[target + 2] = this.keyWords[3];
            this.masks[target + 3] = this.keyWords[1];
        }
    }
}
