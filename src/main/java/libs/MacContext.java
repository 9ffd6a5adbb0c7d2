/*
 * Wraps a javax.crypto Mac keyed for one algorithm, with a scratch buffer of blockSize bytes
 * shared by output truncation and counter encoding. initKey must run first, since it creates the
 * Mac that updateCounter and writeMac use. Security and buffer exceptions are passed to
 * ErrorThrower with their message.
 */
package libs;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class MacContext {

   public final String algorithm;
   public final int outputLength;
   public final int blockSize;
   public final boolean enabled;
   public Mac mac;
   public final byte[] buffer;

   public MacContext(String algorithm, boolean enabled, int outputLength, int blockSize) {
      this.algorithm = algorithm;
      this.outputLength = outputLength;
      this.blockSize = blockSize;
      this.enabled = enabled;
      this.buffer = new byte[blockSize];
   }

   /**
    * Writes outputLength bytes at offset: when that equals blockSize the full MAC goes straight
    * into out; otherwise it is finished into the scratch buffer and only its first bytes are
    * copied, e.g. block 32 and length 16 copy bytes 0 to 15.
    */
   public final void writeMac(int offset, byte[] out) {
      byte[] scratch = this.buffer;

      int size = this.blockSize;

      Mac current = this.mac;
      int length = this.outputLength;

      try {
         if (length == size) {
            current.doFinal(out, offset);
         } else {
            // Truncate the MAC to the configured output length.
            current.doFinal(scratch, 0);
            System.arraycopy(scratch, 0, out, offset, length);
         }
      } catch (ShortBufferException e) {
         String message = e.getMessage();
         ErrorThrower.throwWrapped(message, e);
      }
   }

   public final void initKey(byte[] key) {
      byte[] keyBytes = key;
      // Keys longer than blockSize are cut to their first blockSize bytes; shorter keys are used
      // as given.
      if (key.length > this.blockSize) {
         keyBytes = new byte[this.blockSize];
         System.arraycopy(key, 0, keyBytes, 0, this.blockSize);
      }

      String name = this.algorithm;
      SecretKeySpec spec = new SecretKeySpec(keyBytes, name);

      try {
         this.mac = ProviderRegistry.getMac(name);
         this.mac.init(spec);
      } catch (GeneralSecurityException e) {
         String message = e.getMessage();
         ErrorThrower.throwWrapped(message, e);
      }
   }

   /**
    * Feeds the low 32 bits of counter in big-endian order, e.g. 258 becomes 00 00 01 02; the
    * scratch buffer must hold at least four bytes.
    */
   public final void updateCounter(long counter) {
      byte[] scratch = this.buffer;
      byte part = (byte)((int)(counter >>> 24));
      scratch[0] = part;
      part = (byte)((int)(counter >>> 16));
      scratch[1] = part;
      part = (byte)((int)(counter >>> 8));
      scratch[2] = part;
      part = (byte)((int)counter);
      scratch[3] = part;
      this.mac.update(scratch, 0, 4);
   }
}
