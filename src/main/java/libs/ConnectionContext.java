package libs;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.LinkedHashMap;

/**
 * The settings every connection of one SSH server shares: the algorithm lists of TransportLayer,
 * the host keys by algorithm name and the socket options.
 */
public final class ConnectionContext extends TransportLayer {
    public final LinkedHashMap<java.lang.String, KeyPair2> hostKeys = new LinkedHashMap<>();
    public boolean keepAlive = true;
    public boolean tcpNoDelay = true;
    public final AuthMethodRegistry authMethods = new AuthMethodRegistry();

    public ConnectionContext(ShutdownRegistry owner, RsaKeyFactory config) {
        super(owner, config);
    }

    /**
     * Whether the key exchange class can run here: it must be created, and an ECDH exchange's
     * curve must be known to the platform.
     */
    public static boolean isAvailable(Class cls, java.lang.String name) {
        try {
            java.lang.Object exchange = cls.getConstructor().newInstance();
            if (exchange instanceof EcdhKeyExchange) {
                KeyPairGenerator.getInstance("EC").initialize(new ECGenParameterSpec(((EcdhKeyExchange) exchange).curveName));
            }
            return true;
        } catch (Throwable e) {
            if (LimbOps.isLoggable(5)) {
                LimbOps.log(5, name + " is not available", e);
            }
            return false;
        }
    }

    public void addHostKey(java.lang.String algorithm, KeyPair2 key) {
        hostKeys.put(algorithm, key);
    }

    /** The host key algorithms that have a key, as an SSH name-list. */
    public java.lang.String hostKeyAlgorithms() {
        return java.lang.String.join(",", hostKeys.keySet());
    }

    /** The key of the first algorithm of the client's list that has one, or null. */
    public KeyPair2 hostKeyFor(java.lang.String clientList) {
        for (java.lang.String name : clientList.split(",")) {
            KeyPair2 key = hostKeys.get(name.trim());
            if (key != null) {
                return key;
            }
        }
        return null;
    }
}
