package libs;

import java.security.Provider;
import java.util.HashMap;

/**
 * The app's own security provider "SC". The algorithm registrations (the CipherProviderBase
 * subclasses) fill it through PathActionHandler: service names map to implementation class names,
 * and algorithms named by object identifier get an OID entry and alias. CryptoStreams installs
 * one; getInstance gives a shared one.
 */
public final class CryptoProvider extends Provider implements PathActionHandler {
    /** The registrations, loaded by name so that one that can't load leaves the others. */
    public static final String[] REGISTRARS = {"CipherProvider", "CryptoProviderRegistrar", "EciesParametersRegistrar",
            "Grain128Provider", "HC256Registrar", "KeyStoreProvider", "MD2MessageDigestProvider", "Md5Registration",
            "PbkdfProviderRegistrar", "Pkcs12PbeParamsRegistration", "ProviderRegistrar", "RipeMd128Registration",
            "RipeMd160Registration", "Salsa20Registration", "Sha224Provider", "Sha3MessageDigestProvider",
            "Sm4ProviderRegistrar", "TeaProvider", "VmpcAlgorithmRegistrar", "VmpcProviderRegistrar", "WhirlpoolRegistration"};
    public static CryptoProvider instance;
    /** Key info converters by algorithm object identifier. */
    public final HashMap keyInfoConverters = new HashMap();

    public CryptoProvider() {
        super("SC", 1.0, "SC security provider");
        for (String name : REGISTRARS) {
            try {
                ((CipherProviderBase) Class.forName("libs." + name).newInstance()).configure(this);
            } catch (Throwable e) {
                AppLogger.errorFormat("CryptoProvider", name, StringUtils2.describe(e));
            }
        }
    }

    public static synchronized CryptoProvider getInstance() {
        if (instance == null) {
            instance = new CryptoProvider();
        }
        return instance;
    }

    @Override
    public void onPathRenamed(String key, String value) {
        if (containsKey(key)) {
            throw new IllegalStateException("duplicate provider key (" + key + ") found");
        }
        put(key, value);
    }

    @Override
    public void onPathSelected(Asn1ObjectIdentifier oid, BaseKeyFactory converter) {
        synchronized (keyInfoConverters) {
            keyInfoConverters.put(oid, converter);
        }
    }

    @Override
    public boolean canHandle(String key) {
        return containsKey(key);
    }

    @Override
    public void handleAction(String type, Asn1ObjectIdentifier oid, String className) {
        onPathRenamed(type + "." + oid.id, className);
        onPathRenamed(type + ".OID." + oid.id, className);
    }
}
