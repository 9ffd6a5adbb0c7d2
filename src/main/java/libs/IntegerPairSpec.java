/*
 * Immutable parameter spec carrying two BigIntegers; the constructor takes prime first, then
 * subgroup.
 */
package libs;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public final class IntegerPairSpec implements AlgorithmParameterSpec {
  public final BigInteger subgroup;
  public final BigInteger prime;
  
  public IntegerPairSpec(BigInteger prime, BigInteger subgroup) {
    this.prime=prime;
    this.subgroup=subgroup;
  }
}
