package libs;

import java.security.SecureRandom;

/**
 * Key parameters together with the random source the operation is to use.
 */
public final class RandomizedParams implements Marker3 {
    public final Marker3 parameters;
    public final SecureRandom random;

    public RandomizedParams(Marker3 parameters, SecureRandom random) {
        this.parameters = parameters;
        this.random = random;
    }
}
