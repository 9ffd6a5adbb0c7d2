/*
 * Locates Conscrypt's NativeCrypto class by reflection and exposes handles to four groups of its
 * calls: AEAD seal/open with algorithm ids, CMAC, HMAC with digest lookup, and EVP cipher
 * contexts. Each group is resolved in its own try block and gets a flag that is true only when
 * that group fully resolved. The static wrappers invoke the handles directly, so callers check the
 * matching flag first; invoking a null handle throws NullPointerException. Errors from inside a
 * native call arrive wrapped in InvocationTargetException.
 */
package libs;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class NativeCrypto {

    /**
     * True when either the AES-128-GCM id or the ChaCha20-Poly1305 id resolved to non-zero.
     */
    public static final boolean aeadAvailable;

    /**
     * Depends only on the 128-bit GCM id; the 256-bit id is not consulted.
     */
    public static final boolean aesGcmAvailable;

    /**
     * Handles to EVP_AEAD_CTX_open and, below, EVP_AEAD_CTX_seal; null when the lookups failed.
     */
    public static final Method aeadOpenMethod;

    public static final Method aeadSealMethod;

    /**
     * True only when the CMAC context class, its three calls, CMAC_CTX_new and the context
     * constructor all resolved.
     */
    public static final boolean cmacAvailable;

    /**
     * True only when the cipher context constructor, new, init, update and by-name handles all
     * resolved.
     */
    public static final boolean cipherAvailable;

    /**
     * True only when the five HMAC handles and EVP_get_digestbyname all resolved.
     */
    public static final boolean hmacAvailable;
    /**
     * Constructor of NativeRef$HMAC_CTX taking a single long.
     */
    public static final Constructor hmacCtxConstructor;
    public static final Method hmacFinalMethod;
    public static final Method hmacInitMethod;
    public static final Method hmacCtxNewMethod;
    public static final Method hmacUpdateMethod;
    public static final Method digestByNameMethod;

    /**
     * Values returned by NativeCrypto's static no-arg methods of the same names; 0 means not found
     * or the call failed.
     */
    public static final long chaCha20Poly1305Id;
    public static final long aesGcm128Id;
    public static final long aesGcm256Id;

    public static final Method cmacCtxNewMethod;
    public static final Method cmacInitMethod;
    public static final Method cmacUpdateMethod;
    public static final Method cmacFinalMethod;
    public static final Constructor cmacCtxConstructor;

    public static final Method cipherInitMethod;
    public static final Method cipherUpdateMethod;
    public static final Method cipherCtxNewMethod;
    public static final Method cipherByNameMethod;
    public static final Constructor cipherCtxConstructor;

    static {
        // The first provider package that loads fixes both the class and the prefix used to find
        // its NativeRef context classes.
        Class<?> nativeCrypto = null;
        String prefix = null;
        // Values are collected first so that a failing group leaves the others in place.
        Method sealFound = null;
        Method openFound = null;
        long gcm128Found = 0L;
        long gcm256Found = 0L;
        long chaChaFound = 0L;
        boolean gcmSupported = false;
        boolean aeadSupported = false;
        Method cmacNewFound = null;
        Method cmacInitFound = null;
        Method cmacUpdateFound = null;
        Method cmacFinalFound = null;
        Constructor cmacCtorFound = null;
        boolean cmacSupported = false;
        Method hmacNewFound = null;
        Method hmacInitFound = null;
        Method hmacUpdateFound = null;
        Method hmacFinalFound = null;
        Constructor hmacCtorFound = null;
        Method digestFound = null;
        boolean hmacSupported = false;
        Method cipherNewFound = null;
        Method cipherInitFound = null;
        Method cipherUpdateFound = null;
        Constructor cipherCtorFound = null;
        Method cipherNameFound = null;
        boolean cipherSupported = false;
        try {
            // Tried in order; the second is used only if the first fails to load.
            String[] providers = {"org.conscrypt", "com.android.org.conscrypt"};
            for (int i = 0; i < providers.length; i++) {
                String pkg = providers[i];
                try {
                    nativeCrypto = Class.forName(pkg + ".NativeCrypto");
                    prefix = pkg;
                    break;
                } catch (Throwable t) {
                }
            }

            // With no class found, every handle stays null, every id 0 and every flag false.
            if (nativeCrypto != null) {
                try {
                    Class cls = byte[].class;
                    // The signature must match exactly: long, byte[], int, byte[], int, byte[],
                    // byte[], int, int, byte[]. Any mismatch throws and leaves this group's flags
                    // false.
                    sealFound = nativeCrypto.getDeclaredMethod("EVP_AEAD_CTX_seal", new Class[]{Long.TYPE, cls, Integer.TYPE, cls, Integer.TYPE, cls, cls, Integer.TYPE, Integer.TYPE, cls});
                    sealFound.setAccessible(true);
                    openFound = nativeCrypto.getDeclaredMethod("EVP_AEAD_CTX_open", new Class[]{Long.TYPE, cls, Integer.TYPE, cls, Integer.TYPE, cls, cls, Integer.TYPE, Integer.TYPE, cls});
                    openFound.setAccessible(true);
                    // readLongConstant returns 0 instead of throwing, so a missing id only lowers
                    // the flags without aborting the group.
                    gcm128Found = readLongConstant(nativeCrypto, "EVP_aead_aes_128_gcm");
                    gcm256Found = readLongConstant(nativeCrypto, "EVP_aead_aes_256_gcm");
                    gcmSupported = gcm128Found != 0;
                    chaChaFound = readLongConstant(nativeCrypto, "EVP_aead_chacha20_poly1305");
                    aeadSupported = gcmSupported || chaChaFound != 0;
                } catch (Throwable th) {
                }
                try {
                    // Each later group loads its context class under the prefix found above and
                    // sets its flag as the last step.
                    Class cls2 = Class.forName(prefix + ".NativeRef$CMAC_CTX");
                    cmacNewFound = nativeCrypto.getDeclaredMethod("CMAC_CTX_new", new Class[0]);
                    cmacNewFound.setAccessible(true);
                    cmacInitFound = nativeCrypto.getDeclaredMethod("CMAC_Init", new Class[]{cls2, byte[].class});
                    cmacInitFound.setAccessible(true);
                    cmacUpdateFound = nativeCrypto.getDeclaredMethod("CMAC_Update", new Class[]{cls2, byte[].class, Integer.TYPE, Integer.TYPE});
                    cmacUpdateFound.setAccessible(true);
                    cmacFinalFound = nativeCrypto.getDeclaredMethod("CMAC_Final", new Class[]{cls2});
                    cmacFinalFound.setAccessible(true);
                    cmacCtorFound = cls2.getDeclaredConstructor(new Class[]{Long.TYPE});
                    cmacCtorFound.setAccessible(true);
                    cmacSupported = true;
                } catch (Throwable th2) {
                }
                try {
                    Class cls3 = Class.forName(prefix + ".NativeRef$HMAC_CTX");
                    hmacNewFound = nativeCrypto.getDeclaredMethod("HMAC_CTX_new", new Class[0]);
                    hmacNewFound.setAccessible(true);
                    hmacInitFound = nativeCrypto.getDeclaredMethod("HMAC_Init_ex", new Class[]{cls3, byte[].class, Long.TYPE});
                    hmacInitFound.setAccessible(true);
                    hmacUpdateFound = nativeCrypto.getDeclaredMethod("HMAC_Update", new Class[]{cls3, byte[].class, Integer.TYPE, Integer.TYPE});
                    hmacUpdateFound.setAccessible(true);
                    hmacFinalFound = nativeCrypto.getDeclaredMethod("HMAC_Final", new Class[]{cls3});
                    hmacFinalFound.setAccessible(true);
                    hmacCtorFound = cls3.getDeclaredConstructor(new Class[]{Long.TYPE});
                    hmacCtorFound.setAccessible(true);
                    digestFound = nativeCrypto.getDeclaredMethod("EVP_get_digestbyname", new Class[]{String.class});
                    digestFound.setAccessible(true);
                    hmacSupported = true;
                } catch (Throwable th3) {
                }
                try {
                    Class cls4 = Class.forName(prefix + ".NativeRef$EVP_CIPHER_CTX");
                    cipherNewFound = nativeCrypto.getDeclaredMethod("EVP_CIPHER_CTX_new", new Class[0]);
                    cipherNewFound.setAccessible(true);
                    cipherInitFound = nativeCrypto.getDeclaredMethod("EVP_CipherInit_ex", new Class[]{cls4, Long.TYPE, byte[].class, byte[].class, Boolean.TYPE});
                    cipherInitFound.setAccessible(true);
                    cipherUpdateFound = nativeCrypto.getDeclaredMethod("EVP_CipherUpdate", new Class[]{cls4, byte[].class, Integer.TYPE, byte[].class, Integer.TYPE, Integer.TYPE});
                    cipherUpdateFound.setAccessible(true);
                    cipherCtorFound = cls4.getDeclaredConstructor(new Class[]{Long.TYPE});
                    cipherCtorFound.setAccessible(true);
                    cipherNameFound = nativeCrypto.getDeclaredMethod("EVP_get_cipherbyname", new Class[]{String.class});
                    cipherNameFound.setAccessible(true);
                    cipherSupported = true;
                } catch (Throwable th4) {
                }
                try {
                    Method method = nativeCrypto.getDeclaredMethod("Scrypt_generate_key", new Class[]{byte[].class, byte[].class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
                    method.setAccessible(true);
                } catch (Throwable th5) {
                }
            }
        } catch (Throwable th6) {
        }
        // The finals are assigned once, after all lookups, from whatever each group left behind.
        aeadSealMethod = sealFound;
        aeadOpenMethod = openFound;
        aesGcm128Id = gcm128Found;
        aesGcm256Id = gcm256Found;
        aesGcmAvailable = gcmSupported;
        chaCha20Poly1305Id = chaChaFound;
        aeadAvailable = aeadSupported;
        cmacCtxNewMethod = cmacNewFound;
        cmacInitMethod = cmacInitFound;
        cmacUpdateMethod = cmacUpdateFound;
        cmacFinalMethod = cmacFinalFound;
        cmacCtxConstructor = cmacCtorFound;
        cmacAvailable = cmacSupported;
        hmacCtxNewMethod = hmacNewFound;
        hmacInitMethod = hmacInitFound;
        hmacUpdateMethod = hmacUpdateFound;
        hmacFinalMethod = hmacFinalFound;
        hmacCtxConstructor = hmacCtorFound;
        digestByNameMethod = digestFound;
        hmacAvailable = hmacSupported;
        cipherCtxNewMethod = cipherNewFound;
        cipherInitMethod = cipherInitFound;
        cipherUpdateMethod = cipherUpdateFound;
        cipherCtxConstructor = cipherCtorFound;
        cipherByNameMethod = cipherNameFound;
        cipherAvailable = cipherSupported;
    }

    /**
     * Invokes the named static no-arg method and unboxes its Long. A null result or any failure,
     * including a missing method or a non-Long result, gives 0.
     */
    public static long readLongConstant(Class<?> nativeCrypto, String name) {
        try {
            Method method = nativeCrypto.getDeclaredMethod(name, new Class[0]);
            method.setAccessible(true);
            Object val = method.invoke(null, new Object[0]);
            return val != null ? ((Long) val).longValue() : 0;
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * Passes its ten arguments in order to EVP_AEAD_CTX_seal and unboxes the Integer it returns;
     * callers check aeadAvailable first.
     */
    public static int aeadSeal(long key, byte[] encKey, int mode, byte[] iv, int aadIndex, byte[] aad, byte[] input, int inputOffset, int inputLength, byte[] output) throws IllegalAccessException, InvocationTargetException {
        return ((Integer) aeadSealMethod.invoke(null, new Object[]{key, encKey, mode, iv, aadIndex, aad, input, inputOffset, inputLength, output})).intValue();
    }

    /**
     * Same calling pattern as aeadSeal, against EVP_AEAD_CTX_open.
     */
    public static int aeadOpen(long key, byte[] encKey, int mode, byte[] iv, int aadIndex, byte[] aad, byte[] input, int inputOffset, int inputLength, byte[] output) throws IllegalAccessException, InvocationTargetException {
        return ((Integer) aeadOpenMethod.invoke(null, new Object[]{key, encKey, mode, iv, aadIndex, aad, input, inputOffset, inputLength, output})).intValue();
    }

    /**
     * Allocates a native context with EVP_CIPHER_CTX_new and wraps the returned value in
     * NativeRef$EVP_CIPHER_CTX through its long constructor; requires cipherAvailable.
     */
    public static Object cipherCtxNew() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        return cipherCtxConstructor.newInstance(new Object[]{cipherCtxNewMethod.invoke(null, new Object[0])});
    }

    /**
     * Unboxes the returned Long; a null result would throw NullPointerException during unboxing.
     */
    public static long cipherByName(String name) throws IllegalAccessException, InvocationTargetException {
        return ((Long) cipherByNameMethod.invoke(null, new Object[]{name})).longValue();
    }

    /**
     * Arguments go to EVP_CipherInit_ex after ctx in the order cipher, key, iv, direction; ctx is
     * expected to come from cipherCtxNew.
     */
    public static void cipherInit(Object ctx, long cipher, byte[] key, byte[] iv, boolean forEncryption) throws IllegalAccessException, InvocationTargetException {
        cipherInitMethod.invoke(null, new Object[]{ctx, cipher, key, iv, Boolean.valueOf(forEncryption)});
    }

    /**
     * Passes in, inOff, out, outOff and len after ctx to EVP_CipherUpdate in that order.
     */
    public static void updateCipher(Object ctx, byte[] in, int inOff, byte[] out, int outOff, int len) throws IllegalAccessException, InvocationTargetException {
        ((Integer) cipherUpdateMethod.invoke(null, new Object[]{ctx, in, Integer.valueOf(inOff), out, Integer.valueOf(outOff), Integer.valueOf(len)})).intValue();
    }
}
