/*
 * Generates key bytes by type: type 0 makes 8-byte DES keys with odd parity and rejects weak ones,
 * any other type makes a 32-byte Poly1305 key with its r portion clamped. copyFrom fixes the
 * length first: type 0 accepts 0, 7 or 8 and stores 8, while other types force 256 and keep only
 * the random source.
 */
package libs;

public class KeyGeneratorSpec extends SecureRandomParams {
   public final byte keyType;

   public KeyGeneratorSpec(byte keyType) {
      this.keyType = keyType;
   }

   /**
    * Passes only when b has no bits outside clamp: b 0x1F against clamp 0x0F leaves 0x10, so it
    * throws.
    */
   public static void checkClamp(byte b, byte clamp) {
      if ((b & ~clamp) != 0) {
         ErrorThrower.throwIllegalArgumentMessage("Invalid format for r portion of Poly1305 key.");
      }
   }

   @Override
   public byte[] generateBytes() {
      switch (this.keyType) {
         case 0:
            byte[] ks = new byte[8];

            // Draws random bytes until, after the parity bits are set, they are not a weak key;
            // the loop has no upper bound.
            while (true) {
               this.random.nextBytes(ks);
               KeyChecks.setOddParity(ks);
               if (!KeyChecks.isWeakKey(0, ks)) {
                  return ks;
               }
            }
         default:
            byte[] bs = super.generateBytes();
            // Masks 15 keep only the low four bits of bytes 19, 23, 27 and 31, and -4 (0xFC)
            // clears the two low bits of bytes 20, 24 and 28; these are the Poly1305 r clamps
            // applied to the second 16 bytes.
            if (bs.length == 32) {
               // clamp the r portion of the Poly1305 key
               bs[19] &= 15;
               bs[23] &= 15;
               bs[27] &= 15;
               bs[31] &= 15;
               bs[20] &= -4;
               bs[24] &= -4;
               bs[28] &= -4;
               return bs;
            } else {
               ErrorThrower.throwIllegalArgumentMessage("Poly1305 key must be 256 bits.");
               return null;
            }
      }
   }

   @Override
   public void copyFrom(SecureRandomParams parameters) {
      switch (this.keyType) {
         case 0:
            super.copyFrom(parameters);
            // Lengths 0 and 7 are widened to 8; any value other than 8 throws.
            if (this.length == 0 || this.length == 7) {
               this.length = 8;
            } else if (this.length != 8) {
               ErrorThrower.throwIllegalArgumentMessage("DES key must be 64 bits long.");
            }
            break;
         default:
            // The requested length is discarded: only the random source survives and the length is
            // set to 256.
            super.copyFrom(new SecureRandomParams(256, parameters.random));
      }
   }
}
