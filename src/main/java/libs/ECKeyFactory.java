/*
 * Converts between EC key representations for one algorithm name: encoded key structures and key
 * specs become EcPublicKeyImpl or EcPrivateKeyImpl built with the shared provider configuration,
 * and keys are turned back into standard or holder specs. Each method tests the inputs it knows
 * and otherwise hands off to BaseKeyFactory or reports an error. When a key carries no curve
 * parameters, the implicit domain from the global configuration fills in.
 */
package libs;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public abstract class ECKeyFactory
extends BaseKeyFactory {
    /**
     * Passed to keys built from encoded structures and specs; keys made by engineTranslateKey are
     * built without it.
     */
    public final java.lang.String algorithmName;
    public final ProviderConfig configuration;

    public ECKeyFactory(java.lang.String string, ProviderConfig providerConfig) {
        this.algorithmName = string;
        this.configuration = providerConfig;
    }

    @Override
    public final PrivateKey generatePrivate(PrivateKeyInfo privateKeyInfo) {
        Asn1ObjectIdentifier aSN1ObjectIdentifier = privateKeyInfo.algorithm.algorithm;
        // Only the ecPublicKey object identifier is accepted; any other identifier goes to
        // throwIoError with the identifier in the message.
        if (aSN1ObjectIdentifier.equals(NumberConstants.ecPublicKey)) {
            return new EcPrivateKeyImpl(this.algorithmName, privateKeyInfo, this.configuration);
        }
        Dispatcher.throwIoError("algorithm identifier ", aSN1ObjectIdentifier, " in key not recognised");
        return null;
    }

    @Override
    public final PublicKey generatePublic(PairSequence pairSequence) {
        Asn1ObjectIdentifier aSN1ObjectIdentifier = pairSequence.algorithm.algorithm;
        if (aSN1ObjectIdentifier.equals(NumberConstants.ecPublicKey)) {
            return new EcPublicKeyImpl(this.algorithmName, pairSequence, this.configuration);
        }
        Dispatcher.throwIoError("algorithm identifier ", aSN1ObjectIdentifier, " in key not recognised");
        return null;
    }

    @Override
    public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        // The provider's own holder spec is tried before the standard ECPrivateKeySpec; anything
        // else falls to the base factory.
        if (keySpec instanceof ECPrivateKeyHolder) {
            return new EcPrivateKeyImpl(this.algorithmName, (ECPrivateKeyHolder)keySpec, this.configuration);
        }
        if (keySpec instanceof ECPrivateKeySpec) {
            return new EcPrivateKeyImpl(this.algorithmName, (ECPrivateKeySpec)keySpec, this.configuration);
        }
        return super.engineGeneratePrivate(keySpec);
    }

    @Override
    public final PublicKey engineGeneratePublic(KeySpec keySpec) {
        if (keySpec instanceof EcPublicKeyHolder) {
            return new EcPublicKeyImpl(this.algorithmName, (EcPublicKeyHolder)keySpec, this.configuration);
        }
        if (keySpec instanceof ECPublicKeySpec) {
            return new EcPublicKeyImpl(this.algorithmName, (ECPublicKeySpec)keySpec, this.configuration);
        }
        return super.engineGeneratePublic(keySpec);
    }

    @Override
    public final KeySpec engineGetKeySpec(java.security.Key key, Class class_) throws InvalidKeySpecException {
        // isAssignableFrom matches the requested class or any supertype, so asking for
        // KeySpec.class with an ECPublicKey returns an ECPublicKeySpec here, while the same
        // request with an ECPrivateKey skips to the next branch.
        if (class_.isAssignableFrom(ECPublicKeySpec.class) && key instanceof ECPublicKey) {
            ECPublicKey eCPublicKey = (ECPublicKey)key;
            if (eCPublicKey.getParams() != null) {
                return new ECPublicKeySpec(eCPublicKey.getW(), eCPublicKey.getParams());
            }
            // A key without its own parameters gets the configured implicit domain, converted to a
            // Java curve and parameter spec.
            EcDomainSpec domainSpec = AesCmacProvider.CONFIGURATION.getImplicitParams();
            return new ECPublicKeySpec(eCPublicKey.getW(), EcSpecUtil.toJavaSpec(EcSpecUtil.toJavaCurve(domainSpec.curve), domainSpec));
        }
        if (class_.isAssignableFrom(ECPrivateKeySpec.class) && key instanceof ECPrivateKey) {
            ECPrivateKey eCPrivateKey = (ECPrivateKey)key;
            if (eCPrivateKey.getParams() != null) {
                return new ECPrivateKeySpec(eCPrivateKey.getS(), eCPrivateKey.getParams());
            }
            EcDomainSpec domainSpec = AesCmacProvider.CONFIGURATION.getImplicitParams();
            return new ECPrivateKeySpec(eCPrivateKey.getS(), EcSpecUtil.toJavaSpec(EcSpecUtil.toJavaCurve(domainSpec.curve), domainSpec));
        }
        // Holder types are reached only when the requested class is not a supertype of the
        // matching standard spec, since those branches come first.
        if (class_.isAssignableFrom(EcPublicKeyHolder.class) && key instanceof ECPublicKey) {
            ECPublicKey eCPublicKey = (ECPublicKey)key;
            if (eCPublicKey.getParams() != null) {
                // The point and domain are converted from the key's Java parameters into the
                // provider's own forms.
                return new EcPublicKeyHolder(EcSpecUtil.toPoint(eCPublicKey.getParams(), eCPublicKey.getW()), EcSpecUtil.toDomainSpec(eCPublicKey.getParams()));
            }
            EcDomainSpec domainSpec = AesCmacProvider.CONFIGURATION.getImplicitParams();
            return new EcPublicKeyHolder(EcSpecUtil.toPoint(eCPublicKey.getParams(), eCPublicKey.getW()), domainSpec);
        }
        if (class_.isAssignableFrom(ECPrivateKeyHolder.class) && key instanceof ECPrivateKey) {
            ECPrivateKey eCPrivateKey = (ECPrivateKey)key;
            if (eCPrivateKey.getParams() != null) {
                return new ECPrivateKeyHolder(eCPrivateKey.getS(), EcSpecUtil.toDomainSpec(eCPrivateKey.getParams()));
            }
            EcDomainSpec domainSpec = AesCmacProvider.CONFIGURATION.getImplicitParams();
            return new ECPrivateKeyHolder(eCPrivateKey.getS(), domainSpec);
        }
        return super.engineGetKeySpec(key, class_);
    }

    @Override
    public final java.security.Key engineTranslateKey(java.security.Key key) {
        // Any ECPublicKey or ECPrivateKey, from any provider, is rebuilt as this provider's
        // implementation; other key types are reported as unknown.
        if (key instanceof ECPublicKey) {
            return new EcPublicKeyImpl((ECPublicKey)key, this.configuration);
        }
        if (key instanceof ECPrivateKey) {
            return new EcPrivateKeyImpl((ECPrivateKey)key, this.configuration);
        }
        DispatchFunction.throwInvalidKey("key type unknown");
        return null;
    }
}
