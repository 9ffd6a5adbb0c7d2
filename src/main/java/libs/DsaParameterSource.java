/*
 * Provides a modulus, a readiness check, setup from a bound and a random source, and seeded
 * parameter generation.
 */
package libs;

import java.math.BigInteger;
import java.security.SecureRandom;

public interface DsaParameterSource {

    BigInteger getModulus();

    boolean isReady();

    void initialize(BigInteger bound, SecureRandom random);

    void generateParameters(BigInteger first, BigInteger second, byte[] seed);
}
