package libs;

import java.util.HashMap;
import java.util.HashSet;

public abstract class KeyDerivation {
   public static final int defaultMode;

   static {
      defaultMode = 0;
      java.util.Map keySizes = new HashMap<>();
      HashSet pbeSchemes = new HashSet<>();
      HashSet cipherSchemes = new HashSet<>();
      pbeSchemes.add(Constants.pbeMd2Des);
      pbeSchemes.add(Constants.pbeMd2Rc2);
      pbeSchemes.add(Constants.pbeMd5Des);
      pbeSchemes.add(Constants.pbeMd5Rc2);
      pbeSchemes.add(Constants.pbeSha1Des);
      pbeSchemes.add(Constants.pbeSha1Rc2);
      cipherSchemes.add(Constants.desCbc);
      App desEde3 = Constants.desEde3Cbc;
      cipherSchemes.add(desEde3);
      App aes128 = Algorithms.aes128Cbc;
      cipherSchemes.add(aes128);
      App aes192 = Algorithms.aes192Cbc;
      cipherSchemes.add(aes192);
      App aes256 = Algorithms.aes256Cbc;
      cipherSchemes.add(aes256);
      keySizes.put(desEde3.id, 192);
      keySizes.put(aes128.id, 128);
      keySizes.put(aes192.id, 192);
      keySizes.put(aes256.id, 256);
      keySizes.put(Constants.pbeSha128Rc4.id, 128);
      keySizes.put(Constants.pbeSha40Rc4, 40);
      keySizes.put(Constants.pbeSha2KeyDes3, 128);
      keySizes.put(Constants.pbeSha3KeyDes3, 192);
      keySizes.put(Constants.pbeSha128Rc2, 128);
      keySizes.put(Constants.pbeSha40Rc2, 40);
   }

   // Fills the key with chained MD5 blocks of the password and salt
   public static AesKey deriveKey(char[] password, int keySize, byte[] salt, boolean repeatFirstKey) {
      MD5Digest digest = new MD5Digest();
      byte[] passwordBytes = TokenEncoder.toAsciiBytes(password);
      int keyLength = keySize * 8 / 8;
      byte[] block = new byte[16];
      byte[] keyBytes = new byte[keyLength];
      int remaining = keyLength;
      int offset = 0;

      do {
         digest.update(passwordBytes, 0, passwordBytes.length);
         digest.update(salt, 0, salt.length);
         digest.doFinal(0, block);
         int count;
         if (remaining > 16) {
            count = 16;
         } else {
            count = remaining;
         }

         java.lang.System.arraycopy(block, 0, keyBytes, offset, count);
         offset += count;
         remaining -= count;
         if (remaining == 0) {
            break;
         }

         digest.reset();
         digest.update(block, 0, 16);
      } while(true);

      AesKey key = new AesKey(0, keyLength, keyBytes);
      if (repeatFirstKey) {
         byte[] bytes = key.key;
         if (bytes.length == 24) {
            // The last 8 key bytes repeat the first 8
            java.lang.System.arraycopy(bytes, 0, bytes, 16, 8);
            key = new AesKey(0, bytes.length, bytes);
         }
      }

      return key;
   }
}
