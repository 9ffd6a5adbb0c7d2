package libs;

import java.util.LinkedHashSet;

/** One SSH user authentication method on the server (RFC 4252), as the auth service runs it. */
public interface AuthListener {
    java.lang.String getMethod();

    /** Checks the offered key off the reading thread; true once the check is under way. */
    boolean authPublicKey(java.lang.String algorithm, byte[] publicKey);

    void setAllowedMethods(LinkedHashSet methods);

    boolean acceptsKey(byte[] key);
}
