/*
 * Wraps an RSA private key and signs data for SSH-style algorithm names. It is built from an
 * existing CRT key or from the eight CRT components through a KeyFactory, using a provider from
 * CryptoUtils when one is registered. signWith maps rsa-sha2-256 to SHA-256 and rsa-sha2-512 to
 * SHA-512 RSA signatures, and every other name to SHA-1. sign and getAlgorithm use the name
 * ssh-rsa. Equality and hashing follow the wrapped key.
 */
package libs;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;

public final class RsaSigner implements DecryptingKey {
  public final RSAPrivateCrtKey privateKey;

  public RsaSigner(RSAPrivateCrtKey privateKey) {
    this.privateKey = privateKey;
  }

  /**
   * Rebuilds the key from its CRT components; the two checked exceptions propagate if RSA is
   * unavailable or the values do not form a valid key spec.
   */
  public RsaSigner(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ, BigInteger crtCoefficient) throws NoSuchAlgorithmException, InvalidKeySpecException {
    KeyFactory factory;
    // When CryptoUtils has no RSA provider, the platform's default provider lookup is used.
    if (CryptoUtils.getProvider("RSA") == null) {
      factory = KeyFactory.getInstance("RSA");
    } else {
      factory = KeyFactory.getInstance("RSA", CryptoUtils.getProvider("RSA"));
    }

    this.privateKey = (RSAPrivateCrtKey)factory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient));
  }

  @Override
  public final PrivateKey getPrivateKey() {
    return this.privateKey;
  }

  @Override
  public final byte[] signWith(java.lang.String algorithm, byte[] data) {
    Signature signature;
    // Names are matched exactly and case-sensitively; a null name throws NullPointerException
    // here.
    if (algorithm.equals("rsa-sha2-256")) {
      try {
        if (CryptoUtils.getProvider("SHA256WithRSA") == null) {
          signature = Signature.getInstance("SHA256WithRSA");
        } else {
          signature = Signature.getInstance("SHA256WithRSA", CryptoUtils.getProvider("SHA256WithRSA"));
        }

        signature.initSign(this.privateKey);
        signature.update(data);
        return signature.sign();
      } catch (Exception e) {
        // Each failure is reported through ErrorThrower with a "Failed to sign data!" message; the
        // null return is reached only if that call returns normally.
        ErrorThrower.throwIoMessage(ErrorUtils.appendExceptionMessage(e, new StringBuilder("Failed to sign data! ")));
        return null;
      }
    }

    if (algorithm.equals("rsa-sha2-512")) {
      try {
        if (CryptoUtils.getProvider("SHA512WithRSA") == null) {
          signature = Signature.getInstance("SHA512WithRSA");
        } else {
          signature = Signature.getInstance("SHA512WithRSA", CryptoUtils.getProvider("SHA512WithRSA"));
        }

        signature.initSign(this.privateKey);
        signature.update(data);
        return signature.sign();
      } catch (Exception e) {
        ErrorThrower.throwIoMessage(ErrorUtils.appendExceptionMessage(e, new StringBuilder("Failed to sign data! ")));
        return null;
      }
    }

    // Any other algorithm name is signed with SHA-1.
    try {
      if (CryptoUtils.getProvider("SHA1WithRSA") == null) {
        signature = Signature.getInstance("SHA1WithRSA");
      } else {
        signature = Signature.getInstance("SHA1WithRSA", CryptoUtils.getProvider("SHA1WithRSA"));
      }

      signature.initSign(this.privateKey);
      signature.update(data);
      return signature.sign();
    } catch (Exception e) {
      ErrorThrower.throwIoMessage(ErrorUtils.appendExceptionMessage(e, new StringBuilder("Failed to sign data! ")));
      return null;
    }
  }

  @Override
  public final byte[] sign(byte[] data) {
    // Plain sign uses ssh-rsa, which falls through to the SHA-1 branch.
    return this.signWith("ssh-rsa", data);
  }

  @Override
  public final boolean equals(java.lang.Object other) {
    if (other == this) {
      return true;
    } else if (other instanceof RsaSigner) {
      RsaSigner signer = (RsaSigner) other;
      RSAPrivateCrtKey otherKey = signer.privateKey;
      // Two signers are equal when their keys are equal; a signer whose key is null equals only
      // itself.
      if (otherKey != null) {
        return otherKey.equals(this.privateKey);
      }
    }

    return false;
  }

  @Override
  public final java.lang.String getAlgorithm() {
    return "ssh-rsa";
  }

  @Override
  public final int hashCode() {
    // Hashes only the key, matching equals, which compares only keys.
    return this.privateKey.hashCode();
  }
}
