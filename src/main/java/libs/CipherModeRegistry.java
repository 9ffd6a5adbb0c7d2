/*
 * Static lookup table filled once at class initialization, mapping the AES CCM and GCM no-padding
 * transformation names to CipherModeSpec objects.
 */
package libs;

import java.util.HashMap;

public abstract class CipherModeRegistry {
   public static final HashMap cipherModes = new HashMap();

   static {
      CipherModeSpec ccmSpec = new CipherModeSpec((byte)0);
      cipherModes.put("AES/CCM/NoPadding", ccmSpec);
      CipherModeSpec gcmSpec = new CipherModeSpec((byte)1);
      cipherModes.put("AES/GCM/NoPadding", gcmSpec);
   }
}
