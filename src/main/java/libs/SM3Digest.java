/*
 * Computes the SM3 hash and produces 32-byte digests. processBlock feeds input into block one
 * big-endian 32-bit word at a time. Every 16 words, finishBlock expands them into w and wPrime,
 * runs 64 rounds and XORs the result into state. writeLength places the 64-bit bit count in the
 * block's last two words, and doFinal calls padAndFinish, writes the eight state words and resets.
 * getNext and setNext copy the working state out and back in.
 */
package libs;

public final class SM3Digest extends DigestBase {
   /**
    * Shared by all instances and filled once by the static initializer; round j uses entry j.
    */
   public static final int[] roundConstants = new int[64];
   public final int[] state = new int[8];
   public final int[] block = new int[16];
   public int blockOffset;
   /**
    * w and wPrime are scratch arrays rebuilt by every finishBlock call, which is why the copy
    * constructor and setNext leave them alone.
    */
   public final int[] w = new int[68];
   public final int[] wPrime = new int[64];

   // round constants, each rotated left by its round index
   static {
      for (int j = 0; j < 16; ++j) {
         // For j = 0 the right shift is by 32, which Java masks to 0, so the OR yields the
         // constant itself, a rotation by zero.
         roundConstants[j] = 2043430169 << j | 2043430169 >>> 32 - j;
      }

      for (int j = 16; j < 64; ++j) {
         // Rounds 16 to 63 rotate a second constant by j mod 32, so round 32 uses it unrotated and
         // round 33 rotates it by one.
         int n = j % 32;
         roundConstants[j] = 2055708042 << n | 2055708042 >>> 32 - n;
      }
   }

   public SM3Digest() {
      this.reset();
   }

   public SM3Digest(SM3Digest other) {
      super(other);
      java.lang.System.arraycopy(other.state, 0, this.state, 0, this.state.length);
      java.lang.System.arraycopy(other.block, 0, this.block, 0, this.block.length);
      this.blockOffset = other.blockOffset;
   }

   @Override
   public final java.lang.String getAlgorithmName() {
      return "SM3";
   }

   @Override
   public final int getDigestSize() {
      return 32;
   }

   @Override
   public final void processBlock(int offset, byte[] in) {
      // Packs the four bytes at offset into one word with the first byte highest, so bytes 01 02
      // 03 04 give 0x01020304.
      int word = (in[offset] & 255) << 24 | (in[offset + 1] & 255) << 16 | (in[offset + 2] & 255) << 8;
      word = in[offset + 3] & 255 | word;
      int position = this.blockOffset;
      this.block[position] = word;
      // The sixteenth word completes a 512-bit block and triggers compression, which sets
      // blockOffset back to 0.
      if ((this.blockOffset = position + 1) >= 16) {
         this.finishBlock();
      }
   }

   @Override
   public final void writeLength(long bitLength) {
      int position = this.blockOffset;
      int[] block = this.block;
      // At position 15 there is no room for the two length words, so the rest of this block is
      // zeroed and compressed first, and the length goes into a fresh block.
      if (position > 14) {
         block[position] = 0;
         this.blockOffset = position + 1;
         this.finishBlock();
      }

      while (true) {
         position = this.blockOffset;
         // Words 14 and 15 receive the high and low halves of the bit count; a 24-bit message
         // gives 0 and 24.
         if (position >= 14) {
            this.blockOffset = position + 1;
            block[position] = (int) (bitLength >>> 32);
            this.blockOffset = position + 2;
            block[position + 1] = (int) bitLength;
            return;
         }

         block[position] = 0;
         this.blockOffset = position + 1;
      }
   }

   @Override
   public final int doFinal(int offset, byte[] out) {
      this.padAndFinish();
      int[] state = this.state;
      IoUtils.writeIntBigEndian(state[0], offset, out);
      IoUtils.writeIntBigEndian(state[1], offset + 4, out);
      IoUtils.writeIntBigEndian(state[2], offset + 8, out);
      IoUtils.writeIntBigEndian(state[3], offset + 12, out);
      IoUtils.writeIntBigEndian(state[4], offset + 16, out);
      IoUtils.writeIntBigEndian(state[5], offset + 20, out);
      IoUtils.writeIntBigEndian(state[6], offset + 24, out);
      IoUtils.writeIntBigEndian(state[7], offset + 28, out);
      // Resetting after output lets the next hash start from the initial values without a separate
      // call.
      this.reset();
      return 32;
   }

   @Override
   public final void reset() {
      super.reset();
      int[] state = this.state;
      // Fixed initial chaining values for each new hash; reset also calls the base reset and sets
      // the word position to 0.
      state[0] = 1937774191;
      state[1] = 1226093241;
      state[2] = 388252375;
      state[3] = -628488704;
      state[4] = -1452330820;
      state[5] = 372324522;
      state[6] = -477237683;
      state[7] = -1325724082;
      this.blockOffset = 0;
   }

   @Override
   public final ChainNode getNext() {
      // Returns an independent snapshot, because the copy constructor copies state, pending words
      // and position into the new object's own arrays.
      return new SM3Digest(this);
   }

   @Override
   public final void setNext(ChainNode node) {
      // Restores from a snapshot; node must be an SM3Digest or the cast throws ClassCastException.
      SM3Digest other = (SM3Digest) node;
      this.copyBaseState(other);
      java.lang.System.arraycopy(other.state, 0, this.state, 0, this.state.length);
      java.lang.System.arraycopy(other.block, 0, this.block, 0, this.block.length);
      this.blockOffset = other.blockOffset;
   }

   @Override
   public final void finishBlock() {
      int[] w = this.w;
      for (int j = 0; j < 16; ++j) {
         w[j] = this.block[j];
      }

      // message expansion
      for (int j = 16; j < 68; ++j) {
         int w3 = w[j - 3];
         int w13 = w[j - 13];
         // p is passed through a permutation that XORs it with its rotations by 15 and 23, and the
         // result is then XORed with w[j-13] rotated left by 7 and with w[j-6].
         int p = (w3 >>> 17 | w3 << 15) ^ (w[j - 16] ^ w[j - 9]);
         w[j] = p ^ (p << 15 | p >>> 17) ^ (p << 23 | p >>> 9) ^ (w13 >>> 25 | w13 << 7) ^ w[j - 6];
      }

      int[] wPrime = this.wPrime;
      for (int j = 0; j < 64; ++j) {
         // wPrime pairs each word with the word four places later; tt1 uses wPrime while tt2 uses
         // w.
         wPrime[j] = w[j] ^ w[j + 4];
      }

      int[] state = this.state;
      int a = state[0];
      int b = state[1];
      int c = state[2];
      int d = state[3];
      int e = state[4];
      int f = state[5];
      int g = state[6];
      int h = state[7];

      // In rounds 0 to 15, both boolean functions are plain three-way XOR.
      for (int j = 0; j < 16; ++j) {
         int a12 = a << 12 | a >>> 20;
         int sum = a12 + e + roundConstants[j];
         int ss1 = sum << 7 | sum >>> 25;
         int tt1 = (a ^ b ^ c) + d + (ss1 ^ a12) + wPrime[j];
         int tt2 = (e ^ f ^ g) + h + ss1 + w[j];
         d = c;
         c = b << 9 | b >>> 23;
         b = a;
         a = tt1;
         h = g;
         g = f << 19 | f >>> 13;
         f = e;
         e = tt2 ^ (tt2 << 9 | tt2 >>> 23) ^ (tt2 << 17 | tt2 >>> 15);
      }

      for (int j = 16; j < 64; ++j) {
         int a12 = a << 12 | a >>> 20;
         int sum = a12 + e + roundConstants[j];
         int ss1 = sum << 7 | sum >>> 25;
         // From round 16, tt1 uses the majority of a, b and c, and tt2 uses e to choose between f
         // and g.
         int tt1 = ((b | c) & a | b & c) + d + (ss1 ^ a12) + wPrime[j];
         int tt2 = (e & f | ~e & g) + h + ss1 + w[j];
         h = g;
         g = f << 19 | f >>> 13;
         f = e;
         e = tt2 ^ (tt2 << 9 | tt2 >>> 23) ^ (tt2 << 17 | tt2 >>> 15);
         d = c;
         c = b << 9 | b >>> 23;
         b = a;
         a = tt1;
      }

      // The new state is the XOR of the old state and the round output, not their sum.
      state[0] ^= a;
      state[1] ^= b;
      state[2] ^= c;
      state[3] ^= d;
      state[4] ^= e;
      state[5] ^= f;
      state[6] ^= g;
      state[7] ^= h;
      this.blockOffset = 0;
   }
}
