package libs;

/**
 * Bit spreading for squaring in GF(2^m): bit i of the input moves to bit 2i of the result, so
 * the square of a polynomial is its bits with zeros between them.
 */
public final class LinkChecker {
   /** The 64 bits of value spread over output[offset] (low half) and output[offset + 1]. */
   public static void expandInto(int offset, long value, long[] output) {
      output[offset] = expandInt((int) value);
      output[offset + 1] = expandInt((int) (value >>> 32));
   }

   /** 32 bits spread to 64. */
   public static long expandInt(int value) {
      return (expandIntLower(value & 0xffff) & 0xffffffffL) | (expandIntLower(value >>> 16) & 0xffffffffL) << 32;
   }

   /** The low 8 bits spread to 16. */
   public static int expandIntLow(int value) {
      int x = value & 0xff;
      x = (x | x << 4) & 0x0f0f;
      x = (x | x << 2) & 0x3333;
      return (x | x << 1) & 0x5555;
   }

   /** The low 16 bits spread to 32. */
   public static int expandIntLower(int value) {
      int x = value & 0xffff;
      x = (x | x << 8) & 0x00ff00ff;
      x = (x | x << 4) & 0x0f0f0f0f;
      x = (x | x << 2) & 0x33333333;
      return (x | x << 1) & 0x55555555;
   }
}
