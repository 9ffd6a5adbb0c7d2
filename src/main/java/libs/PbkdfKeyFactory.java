/*
 * Key material is derived only when the incoming PBEKeySpec carries a salt. Without a salt, the
 * PasswordKey holds just the spec and no derived value. With a salt, KeyDerivation produces the
 * material, the raw key bytes go through KeyChecks.setOddParity, and the result is wrapped
 * together with the spec. Any other spec type goes to Dispatcher.throwInvalidKeySpec.
 */
package libs;

import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Builds PasswordKey objects from PBEKeySpec input, using the cost parameters fixed at
 * construction.
 */
public class PbkdfKeyFactory extends SecretKeyFactoryBase {
   /**
    * The four cost values are copied into every PasswordKey this factory returns, whether or not
    * derivation runs.
    */
   public final int iterations;
   public final int blockSize;
   public final int parallelism;
   public final int keyLength;
   /**
    * Chooses between the two KeyDerivation.derive overloads: true passes keyLength, false leaves
    * it out.
    */
   public final boolean useFlag;

   public PbkdfKeyFactory(String algorithm, Asn1ObjectIdentifier app, boolean useFlag, int iterations, int blockSize, int parallelism, int keyLength) {
      super(algorithm, app);
      this.useFlag = useFlag;
      this.iterations = iterations;
      this.blockSize = blockSize;
      this.parallelism = parallelism;
      this.keyLength = keyLength;
   }

   @Override
   public final SecretKey engineGenerateSecret(KeySpec keySpec) {
      if(keySpec instanceof PBEKeySpec) {
         PBEKeySpec pbeSpec = (PBEKeySpec)keySpec;
         if(pbeSpec.getSalt() == null) {
            return new PasswordKey(this.algorithm, this.provider, this.iterations, this.blockSize, this.parallelism, this.keyLength, pbeSpec, null);
         } else {
            Marker3 derived;
            if(this.useFlag) {
               derived = KeyDerivation.derive(pbeSpec, this.iterations, this.blockSize, this.parallelism, this.keyLength);
            } else {
               derived = KeyDerivation.derive(pbeSpec, this.iterations, this.blockSize, this.parallelism);
            }

            // A PrefixedByteSource is unwrapped to its source so the raw key bytes are checked.
            byte[] key = derived instanceof PrefixedByteSource?((AesKey)((PrefixedByteSource)derived).source).key:((AesKey)derived).key;
            // key is the array held in the AesKey field, not a copy. Any change setOddParity makes
            // to it therefore shows in the derived value that the returned key carries.
            KeyChecks.setOddParity(key);
            return new PasswordKey(this.algorithm, this.provider, this.iterations, this.blockSize, this.parallelism, this.keyLength, pbeSpec, derived);
         }
      } else {
         // The null return is reached only if throwInvalidKeySpec returns normally.
         Dispatcher.throwInvalidKeySpec("Invalid KeySpec");
         return null;
      }
   }
}
