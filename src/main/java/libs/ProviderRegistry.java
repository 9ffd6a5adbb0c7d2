/*
 * Keeps a registry of PartitionKind entries and hands out JCA crypto objects from whichever
 * provider can supply the algorithm. Every crypto lookup first calls initProviders, which creates
 * the OpenSSL and fallback providers once and adds each to the global Security list if its name is
 * not there yet. The getters share these two static providers, and getPublicKeyFingerprint builds
 * on getMessageDigest.
 */
package libs;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;

import org.conscrypt.OpenSSLProvider;

/**
 * Global list of PartitionKind instances. Two built-in entries are added when the class loads,
 * before any register call.
 *
 * Crypto lookups try the Conscrypt OpenSSL provider first, then fall back. Any failure from an
 * earlier source is swallowed, so only the last attempt's exception reaches the caller.
 */
public abstract class ProviderRegistry {
    /**
     * Raw list; each add shown here holds the class lock.
     */
    public static final ArrayList providers = new ArrayList();

    static {
        PartitionKind awsS3Provider = new PartitionKind((byte) 0);
        synchronized (ProviderRegistry.class) {
            providers.add(awsS3Provider);
        }
        PartitionKind opduProvider = new PartitionKind((byte) 1);
        synchronized (ProviderRegistry.class) {
            providers.add(opduProvider);
        }
    }

    public static synchronized void register(PartitionKind partitionKind) {
        synchronized (ProviderRegistry.class) {
            providers.add(partitionKind);
        }
    }

    public static final Logger2 logger;
    /**
     * Volatile, so a thread that reads true also sees the providers set before it.
     */
    public static volatile boolean initialized;

    /**
     * Stays null when construction fails; the getters then skip straight to the next source.
     */
    public static OpenSSLProvider openSslProvider;
    public static CryptoProvider fallbackProvider;

    static {
        logger = new Logger2(ProviderRegistry.class.getSimpleName());
    }

    public static Cipher getCipher(java.lang.String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        initProviders();
        // The order here is OpenSSL, then the default provider list, then the fallback;
        // getKeyFactory and getKeyPairGenerator try the fallback before the default list.
        if (openSslProvider != null) {
            try {
                return Cipher.getInstance(algorithm, openSslProvider);
            } catch (Throwable ignored) {
            }
        }
        try {
            return Cipher.getInstance(algorithm);
        } catch (Throwable ignored) {
        }
        return Cipher.getInstance(algorithm, fallbackProvider);
    }

    public static java.lang.String getPublicKeyFingerprint(PublicKey publicKey) {
        MessageDigest digest;
        try {
            // A failure to get MD5 is rethrown unchecked, wrapped with its message.
            digest = ProviderRegistry.getMessageDigest("MD5");
        } catch (GeneralSecurityException t) {
            ErrorThrower.throwWrapped (t.getMessage(), t);
            return null;
        }
        ByteSink writer = new ByteSink();
        // The digest covers the bytes VerifyContext writes for this key type.
        VerifyContext.fromKey(publicKey).writeKey(publicKey, writer);
        digest.update(writer.toByteArray());
        java.lang.String b = ByteOrder2.toHex(digest.digest());
        // colon-separated pairs of hex digits
        StringBuilder s = new StringBuilder(b.substring(0, 2));
        // Each step appends the next two digits; a 32-digit MD5 string gives 16 pairs, and
        // "a1b2c3" would become "a1:b2:c3".
        for (int i = 2; i <= b.length() - 2; i += 2) {
            s.append(":").append(b.substring(i, i + 2));
        }
        return s.toString();
    }

    public static KeyFactory getKeyFactory(java.lang.String algorithm) throws NoSuchAlgorithmException {
        initProviders();
        if (openSslProvider != null) {
            try {
                return KeyFactory.getInstance(algorithm, openSslProvider);
            } catch (Throwable ignored) {
            }
        }
        try {
            return KeyFactory.getInstance(algorithm, fallbackProvider);
        } catch (Throwable ignored) {
        }
        return KeyFactory.getInstance(algorithm);
    }

    /**
     * Unlike the other getters it declares no exception; any failure, checked or not, is rethrown
     * unchanged through sneakyThrow.
     */
    public static KeyPairGenerator getKeyPairGenerator(java.lang.String algorithm) {
        try {
            initProviders();
            if (openSslProvider != null) {
                try {
                    return KeyPairGenerator.getInstance(algorithm, openSslProvider);
                } catch (Throwable ignored) {
                }
            }
            try {
                return KeyPairGenerator.getInstance(algorithm, fallbackProvider);
            } catch (Throwable ignored) {
            }
            return KeyPairGenerator.getInstance(algorithm);
        } catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static Mac getMac(java.lang.String algorithm) throws NoSuchAlgorithmException {
        initProviders();
        if (openSslProvider != null) {
            try {
                return Mac.getInstance(algorithm, openSslProvider);
            } catch (Throwable ignored) {
            }
        }
        try {
            return Mac.getInstance(algorithm);
        } catch (Throwable ignored) {
        }
        return Mac.getInstance(algorithm, fallbackProvider);
    }

    public static MessageDigest getMessageDigest(java.lang.String algorithm) throws NoSuchAlgorithmException {
        initProviders();
        if (openSslProvider != null) {
            try {
                return MessageDigest.getInstance(algorithm, openSslProvider);
            } catch (Throwable ignored) {
            }
        }
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (Throwable ignored) {
        }
        return MessageDigest.getInstance(algorithm, fallbackProvider);
    }

    public static void initProviders() {
        // Double-checked: the unlocked read skips the lock after setup, and the second read stops
        // a thread that waited while another finished setup.
        if (!initialized) {
            synchronized (ProviderRegistry.class) {
                if (initialized) {
                    return;
                }
                // A failure here is only logged; lookups then use the default list and the
                // fallback provider.
                if (openSslProvider == null) {
                    try {
                        openSslProvider = new OpenSSLProvider();
                    } catch (Throwable t) {
                        logger.e("OpenSSLProvider could not be initialized");
                    }
                }
                // Checking by name leaves in place a provider of that name that is already
                // installed.
                if (openSslProvider != null && Security.getProvider(openSslProvider.getName()) == null) {
                    Security.addProvider(openSslProvider);
                }
                // The fallback is created during setup whatever OpenSSL's outcome, so the last
                // step of each getter has a provider object.
                fallbackProvider = new CryptoProvider();
                if (Security.getProvider(fallbackProvider.getName()) == null) {
                    Security.addProvider(fallbackProvider);
                }
                initialized = true;
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure removes the cast, so the caught Throwable leaves with its own type.
        throw (T) t;
    }
}
