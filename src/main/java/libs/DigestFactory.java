package libs;

import java.security.NoSuchAlgorithmException;

public final class DigestFactory implements Provider3 {

    /**
     * Returns null instead of throwing when the digest can't be created, so callers must check for
     * null.
     */
    @Override
    public final Object get() {
        try {
            return new Sha1Digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
