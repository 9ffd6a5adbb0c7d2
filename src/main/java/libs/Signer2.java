/*
 * Signer contract: init selects signing or verifying, then an (r, s) pair is checked against a
 * hash or split from an encoded signature.
 */
package libs;

import java.math.BigInteger;

public interface Signer2 {
  void init(boolean forSigning, Marker3 param);

  boolean verifySignature(BigInteger r, BigInteger s, byte[] hashValue);

  BigInteger[] splitSignature(byte[] signature);
}
