/*
 * Adapts an RSA key generator to the java.security KeyPairGenerator API. Both constructors set up
 * the wrapped generator with exponent 65537, 2048-bit keys and a new SecureRandom. The initialize
 * overloads set it up again with new parameters. generateKeyPair turns each generated pair into a
 * public key and a CRT private key.
 */
package libs;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

public class RsaKeyPairGenerator extends KeyPairGenerator
{

    /**
     * 0x10001 is 65537.
     */
    public static final BigInteger  PUBLIC_EXPONENT = BigInteger.valueOf( 0x10001L );
    public RsaKeyGenerator           generator;

    public RsaKeyPairGenerator()
    {
        super( "RSA" );
        generator = new RsaKeyGenerator();
        generator.init( new KeyGenParams( PUBLIC_EXPONENT, new SecureRandom(), 2048 ) );
    }

   @Override
   public final KeyPair generateKeyPair() {
      ConverterPair pair = generator.generate();
      // The first element of the pair becomes the public key and the second the CRT private key.
      return new KeyPair(new RsaPublicKey((BigIntegerKeyParams) (BaseFilter) pair.first), new RsaCrtPrivateKey((CrtKeyParams) (BaseFilter) pair.second));
   }

   @Override
   public final void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
      if (spec instanceof RSAKeyGenParameterSpec) {
         RSAKeyGenParameterSpec rsaSpec = (RSAKeyGenParameterSpec)spec;
         // Exponent and key size come from the spec, and randomness comes from the caller.
         KeyGenParams params = new KeyGenParams(rsaSpec.getPublicExponent(), random, rsaSpec.getKeysize());
         this.generator.init(params);
      } else {
         Dispatcher.throwInvalidAlgorithmParameter("parameter object not a RSAKeyGenParameterSpec");
      }
   }

   public RsaKeyPairGenerator(java.lang.String algorithm) {
      super(algorithm);
      generator = new RsaKeyGenerator();
      generator.init(new KeyGenParams(PUBLIC_EXPONENT, new SecureRandom(), 2048));
   }

   @Override
   public final void initialize(int keySize, SecureRandom random) {
      // Only the size and randomness change; the exponent stays at 65537.
      KeyGenParams params = new KeyGenParams(PUBLIC_EXPONENT, random, keySize);
      this.generator.init(params);
   }

}
