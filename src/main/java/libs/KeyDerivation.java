/*
 * Turns passwords into cipher and MAC keys. deriveKey builds a key of a given byte length from
 * chained MD5 blocks. The two derive overloads convert the password to bytes by scheme and
 * dispatch to PKCS #12, PBKDF2, OpenSSL or PKCS #5 v1 derivation. They then zero the converted
 * password and return an AesKey, wrapped with its IV in a PrefixedByteSource when an IV is
 * requested. Digest codes resolve through digestName and newDigest. Code 2 is handled by
 * CopyableMessage or by an HMac over Ripemd160Digest, and unknown codes end in
 * IllegalStateException.
 */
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
      Asn1ObjectIdentifier desEde3 = Constants.desEde3Cbc;
      cipherSchemes.add(desEde3);
      Asn1ObjectIdentifier aes128 = Algorithms.aes128Cbc;
      cipherSchemes.add(aes128);
      Asn1ObjectIdentifier aes192 = Algorithms.aes192Cbc;
      cipherSchemes.add(aes192);
      Asn1ObjectIdentifier aes256 = Algorithms.aes256Cbc;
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
      // keySize * 8 / 8 equals keySize, so here the size is in bytes, unlike the bit sizes derive
      // takes.
      int keyLength = keySize * 8 / 8;
      byte[] block = new byte[16];
      byte[] keyBytes = new byte[keyLength];
      int remaining = keyLength;
      int offset = 0;

      // Example keySize 24: block 1 is MD5(password, salt) and fills bytes 0 to 15; block 2 is
      // MD5(block 1, password, salt) and supplies bytes 16 to 23.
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
         // Only a 24-byte key is changed; with other sizes, or repeatFirstKey false, the key is
         // returned as derived.
         if (bytes.length == 24) {
            // The last 8 key bytes repeat the first 8
            java.lang.System.arraycopy(bytes, 0, bytes, 16, 8);
            key = new AesKey(0, bytes.length, bytes);
         }
      }

      return key;
   }

   /**
    * Key and IV for a password-based cipher: scheme 0 PKCS #5 v1 (4 with UTF-8 passwords), 1 PBKDF2
    * (5 with UTF-8), 2 PKCS #12, 3 OpenSSL; digest 0 MD5, 1 SHA-1, 2 RIPEMD-160, 4 SHA-256, 5 MD2,
    * 7 SHA-224, 8 SHA-384, 9 SHA-512. Sizes are in bits; with no IV the key comes alone.
    */
   public static Marker3 derive(javax.crypto.spec.PBEKeySpec spec, int scheme, int digest, int keySize, int ivSize) {
      byte[] password = passwordBytes(scheme, spec.getPassword());
      // Sizes are divided by 8 with truncation, so 40 bits gives a 5-byte key and an ivSize below
      // 8 gives no IV.
      int keyLength = keySize / 8;
      int ivLength = ivSize / 8;
      byte[] key;
      byte[] iv;
      // PKCS #12 derives key and IV in separate runs with ids 1 and 2; every other scheme takes
      // both from one buffer.
      if (scheme == 2) {
         key = pkcs12(password, spec.getSalt(), spec.getIterationCount(), digest, 1, keyLength);
         iv = pkcs12(password, spec.getSalt(), spec.getIterationCount(), digest, 2, ivLength);
      } else {
         // Example keySize 128 and ivSize 128: 32 bytes, with the key at bytes 0 to 15 and the IV
         // at 16 to 31; with scheme 0 and MD5, this exceeds the 16-byte digest and throws
         // IllegalArgumentException.
         byte[] material = derivedBytes(scheme, digest, password, spec.getSalt(), spec.getIterationCount(), keyLength + ivLength);
         key = java.util.Arrays.copyOfRange(material, 0, keyLength);
         iv = java.util.Arrays.copyOfRange(material, keyLength, keyLength + ivLength);
      }
      // The converted password bytes are zeroed; the key and IV arrays are passed on as they are.
      java.util.Arrays.fill(password, (byte) 0);
      AesKey keyParam = new AesKey(key);
      return ivLength == 0 ? keyParam : new PrefixedByteSource(keyParam, iv);
   }

   /** Key for a password-based MAC (PKCS #12 uses its MAC diversifier); keySize in bits. */
   public static Marker3 derive(javax.crypto.spec.PBEKeySpec spec, int scheme, int digest, int keySize) {
      byte[] password = passwordBytes(scheme, spec.getPassword());
      // Other schemes go through derivedBytes exactly as the cipher overload does, with no IV
      // bytes appended.
      byte[] key = scheme == 2
            ? pkcs12(password, spec.getSalt(), spec.getIterationCount(), digest, 3, keySize / 8)
            : derivedBytes(scheme, digest, password, spec.getSalt(), spec.getIterationCount(), keySize / 8);
      java.util.Arrays.fill(password, (byte) 0);
      return new AesKey(key);
   }

   private static byte[] passwordBytes(int scheme, char[] password) {
      // PKCS #12 takes the password through toUtf16Bytes; schemes 4 and 5 use UTF-8, with null
      // giving empty; all others go through toAsciiBytes.
      if (scheme == 2) {
         return TokenEncoder.toUtf16Bytes(password);
      }
      if (scheme == 4 || scheme == 5) {
         return password == null ? new byte[0] : new String(password).getBytes(java.nio.charset.StandardCharsets.UTF_8);
      }
      return TokenEncoder.toAsciiBytes(password);
   }

   private static String digestName(int digest) {
      switch (digest) {
         case 0: return "MD5";
         case 1: return "SHA-1";
         case 4: return "SHA-256";
         case 5: return "MD2";
         case 7: return "SHA-224";
         case 8: return "SHA-384";
         case 9: return "SHA-512";
         // Codes 2, 3 and 6 have no name here; code 2 is handled in newDigest and pbkdf2 before
         // this is reached, and the others throw.
         default: throw new IllegalStateException("unknown digest scheme for PBE encryption: " + digest);
      }
   }

   private static java.security.MessageDigest newDigest(int digest) {
      if (digest == 2) {
         return new CopyableMessage();
      }
      try {
         return java.security.MessageDigest.getInstance(digestName(digest));
      } catch (java.security.NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }

   private static byte[] derivedBytes(int scheme, int digest, byte[] password, byte[] salt, int iterations, int length) {
      // Schemes 1 and 5 use PBKDF2, and scheme 3 uses OpenSSL, which ignores digest and
      // iterations; all others, 0 and 4 included, fall to PKCS #5 v1 below.
      if (scheme == 1 || scheme == 5) {
         return pbkdf2(digest, password, salt, iterations, length);
      }
      if (scheme == 3) {
         return openSsl(password, salt, length);
      }
      // PKCS #5 v1: the digest of password and salt, hashed again for each further iteration.
      java.security.MessageDigest md = newDigest(digest);
      // One digest is the upper bound: 16 bytes with MD5, 20 with SHA-1, 32 with SHA-256.
      if (length > md.getDigestLength()) {
         throw new IllegalArgumentException("Can't generate a derived key " + length + " bytes long.");
      }
      md.update(password);
      md.update(salt);
      byte[] out = md.digest();
      // An iteration count of 0 or 1 leaves the single first digest.
      for (int i = 1; i < iterations; i++) {
         out = md.digest(out);
      }
      return java.util.Arrays.copyOf(out, length);
   }

   private static byte[] pbkdf2(int digest, byte[] password, byte[] salt, int iterations, int length) {
      try {
         // Builds names such as HmacSHA256 or HmacMD5; a name the provider lacks fails with
         // IllegalStateException.
         javax.crypto.Mac mac = digest == 2 ? null : javax.crypto.Mac.getInstance("Hmac" + digestName(digest).replace("-", ""));
         // SecretKeySpec rejects an empty key, and HMAC zero-pads keys to its block size, so one
         // zero byte gives the same MAC as an empty password.
         byte[] macKey = password.length == 0 ? new byte[1] : password;
         HMac ripeMd160 = null;
         if (mac != null) {
            mac.init(new javax.crypto.spec.SecretKeySpec(macKey, "HMAC"));
         } else {
            ripeMd160 = new HMac(new Ripemd160Digest());
            ripeMd160.init(new AesKey(macKey));
         }
         int hLen = mac != null ? mac.getMacLength() : ripeMd160.getDigestSize();
         byte[] out = new byte[length];
         // Example SHA-1 with length 32: block 1 fills bytes 0 to 19, and block 2 the remaining
         // 12.
         for (int block = 1, offset = 0; offset < length; block++, offset += hLen) {
            // U1 is the PRF of the salt followed by the block index as four big-endian bytes.
            byte[] u = prf(mac, ripeMd160, salt, new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] t = u.clone();
            // Each further round hashes the previous U alone, and T keeps the XOR of all rounds.
            for (int i = 1; i < iterations; i++) {
               u = prf(mac, ripeMd160, u, null);
               for (int j = 0; j < t.length; j++) {
                  t[j] ^= u[j];
               }
            }
            System.arraycopy(t, 0, out, offset, Math.min(hLen, length - offset));
         }
         return out;
      } catch (java.security.GeneralSecurityException e) {
         throw new IllegalStateException(e);
      }
   }

   /** HMAC of a then b with the given Mac, or with ripeMd160 (HMAC-RIPEMD-160) when mac is null. */
   private static byte[] prf(javax.crypto.Mac mac, HMac ripeMd160, byte[] a, byte[] b) {
      if (mac != null) {
         if (a != null) {
            mac.update(a);
         }
         // Mac.doFinal resets the Mac, so the same instance serves the next round.
         return mac.doFinal(b);
      }
      if (a != null) {
         ripeMd160.update(a, 0, a.length);
      }
      if (b != null) {
         ripeMd160.update(b, 0, b.length);
      }
      byte[] out = new byte[ripeMd160.getDigestSize()];
      ripeMd160.doFinal(out);
      return out;
   }

   /** OpenSSL's EVP_BytesToKey with MD5 and one round: blocks of MD5(previous, password, salt). */
   private static byte[] openSsl(byte[] password, byte[] salt, int length) {
      java.security.MessageDigest md = newDigest(0);
      byte[] out = new byte[length];
      byte[] block = new byte[0];
      // Example length 48, as for a 32-byte key plus a 16-byte IV: three MD5 blocks, the first
      // over password and salt alone because block starts empty.
      for (int offset = 0; offset < length; offset += block.length) {
         md.update(block);
         md.update(password);
         md.update(salt);
         block = md.digest();
         System.arraycopy(block, 0, out, offset, Math.min(block.length, length - offset));
      }
      return out;
   }

   /** PKCS #12 appendix B.2: id 1 key, 2 IV, 3 MAC key. */
   private static byte[] pkcs12(byte[] password, byte[] salt, int iterations, int digest, int id, int length) {
      java.security.MessageDigest md = newDigest(digest);
      int u = md.getDigestLength();
      // v is the digest's block size in bytes: 16 for MD2, 128 for SHA-384 and SHA-512, and 64 for
      // the others.
      int v = digest == 5 ? 16 : (digest == 8 || digest == 9) ? 128 : 64;
      byte[] d = new byte[v];
      java.util.Arrays.fill(d, (byte) id);
      // Salt and password are each stretched to a multiple of v; a null or empty input contributes
      // no bytes.
      byte[] s = repeat(salt, v);
      byte[] p = repeat(password, v);
      byte[] i = new byte[s.length + p.length];
      System.arraycopy(s, 0, i, 0, s.length);
      System.arraycopy(p, 0, i, s.length, p.length);
      byte[] out = new byte[length];
      byte[] b = new byte[v];
      // Rounds up: SHA-1 with length 24 gives two blocks, the second supplying 4 bytes.
      int blocks = (length + u - 1) / u;
      for (int n = 1; n <= blocks; n++) {
         md.update(d);
         md.update(i);
         // A is the digest of D then I, rehashed iterations minus one times.
         byte[] a = md.digest();
         for (int k = 1; k < iterations; k++) {
            a = md.digest(a);
         }
         // B repeats A to fill v bytes.
         for (int k = 0; k < v; k++) {
            b[k] = a[k % a.length];
         }
         for (int k = 0; k < i.length / v; k++) {
            int carry = 1;
            for (int m = v - 1; m >= 0; m--) {
               carry += (i[k * v + m] & 0xff) + (b[m] & 0xff);
               i[k * v + m] = (byte) carry;
               carry >>>= 8;
            }
         }
         System.arraycopy(a, 0, out, (n - 1) * u, Math.min(u, length - (n - 1) * u));
      }
      return out;
   }

   private static byte[] repeat(byte[] data, int v) {
      if (data == null || data.length == 0) {
         return new byte[0];
      }
      // Example: 8 data bytes with v 64 give 64 bytes, the data repeated 8 times; 70 data bytes
      // give 128.
      byte[] out = new byte[v * ((data.length + v - 1) / v)];
      for (int k = 0; k < out.length; k++) {
         out[k] = data[k % data.length];
      }
      return out;
   }
}
