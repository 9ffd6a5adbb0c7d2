package libs;

import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Fills the EdDSA provider (CryptoSecurityProvider, any kind but 1) with its services: the Ed25519
 * key factory, key pair generator and signature of Bouncy Castle, under the names EdDSA and
 * NONEwithEdDSA and the Ed25519 object identifier. Run inside AccessController.doPrivileged.
 */
public final class ProviderInitAction implements PrivilegedAction<Object> {
    private static final String EDEC = "org.bouncycastle.jcajce.provider.asymmetric.edec.";

    public final Provider provider;

    /** kind 0, the only one there is, is the EdDSA set. */
    public ProviderInitAction(Provider provider, byte kind) {
        this.provider = provider;
    }

    @Override
    public Object run() {
        provider.put("KeyFactory.EdDSA", EDEC + "KeyFactorySpi$Ed25519");
        provider.put("KeyPairGenerator.EdDSA", EDEC + "KeyPairGeneratorSpi$Ed25519");
        provider.put("Signature.NONEwithEdDSA", EDEC + "SignatureSpi$Ed25519");
        provider.put("Alg.Alias.KeyFactory.1.3.101.112", "EdDSA");
        provider.put("Alg.Alias.KeyPairGenerator.1.3.101.112", "EdDSA");
        provider.put("Alg.Alias.Signature.1.3.101.112", "NONEwithEdDSA");
        return null;
    }
}
