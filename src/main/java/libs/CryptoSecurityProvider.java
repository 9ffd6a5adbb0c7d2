/*
 * Builds one of two security providers from the byte kind. Kind 1 gives a SHA1PRNG SecureRandom
 * provider backed by Sha1PrngSpi. Any other value gives an EdDSA provider whose entries
 * ProviderInitAction adds inside AccessController.doPrivileged.
 */
package libs;

import java.security.AccessController;
import java.security.Provider;

public final class CryptoSecurityProvider extends Provider {
    public CryptoSecurityProvider(byte kind) {
        super(kind == 1 ? "LinuxPRNG" : "EdDSA", kind == 1 ? 1.0d : 0.3d, kind == 1 ? "A Linux-specific random number provider that uses /dev/urandom" : "str4d EdDSA security provider wrapper");
        if (kind == 1) {
            put("SecureRandom.SHA1PRNG", Sha1PrngSpi.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        } else {
            AccessController.doPrivileged(new ProviderInitAction(this, (byte) 0));
        }
    }
}
