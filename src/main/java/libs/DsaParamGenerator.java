/*
 * Builds DSA-style domain parameters: DsaGen produces primes p and q of the configured bit lengths
 * from the supplied random source, and a generator g is then chosen for p. pBits, qBits and random
 * must be set before generateParameters is called.
 */
package libs;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class DsaParamGenerator {
   public int pBits;
   public int qBits;
   public SecureRandom random;

   static {
      BigInteger.valueOf(2L);
   }

   public final DhDomainParams generateParameters() {
      BigInteger[] pq = DsaGen.generatePrimes(this.pBits, this.qBits, this.random);
      BigInteger p = pq[0];
      BigInteger q = pq[1];
      BigInteger g = DsaGen.selectGenerator(p, this.random);
      return new DhDomainParams(p, g, q, 160, 0);
   }
}
