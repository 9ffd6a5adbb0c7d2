/*
 * Computes an HMAC by calling native HMAC functions held as reflective handles in NativeCrypto.
 * init must run before update or doFinal: it creates the native context and resolves the digest on
 * first use, then initialises the context with the key on every call. The key is kept so reset can
 * repeat init; reflective failures go to ErrorThrower.throwRuntime, or are rethrown as
 * ImportException from init.
 */
package libs;

public final class ReflectiveMac2 implements MacAlgorithm {
    public final java.lang.String algorithm;
    /**
     * Native context wrapper, created on the first init and reused afterwards.
     */
    public java.lang.Object macInstance;
    /**
     * Digest handle from the name lookup; 0 means the name was not recognised.
     */
    public long digestFlag;
    public byte[] key;
    public ReflectiveMac2(final java.lang.String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public final byte[] doFinal() {
        try {
            return (byte[])NativeCrypto.hmacFinalMethod.invoke(null, this.macInstance);
        }
        catch (Exception ex) {
            ErrorThrower.throwRuntime(ex);
            return null;
        }
    }

    @Override
    public final void init(final byte[] key) {
        try {
            this.key = key;
            if (this.macInstance == null) {
                this.macInstance = NativeCrypto.hmacCtxConstructor.newInstance(NativeCrypto.hmacCtxNewMethod.invoke(null));
                // The digest name is the algorithm without "HMAC": "HmacSHA512" becomes "SHA512",
                // looked up as "sha512"; a bare "Hmac" falls back to SHA256.
                final java.lang.String digestName = this.algorithm.toUpperCase().replace("HMAC", "");
                java.lang.String s;
                if (digestName.isEmpty()) {
                    s = "SHA256";
                }
                else {
                    s = digestName;
                }
                this.digestFlag = (long)NativeCrypto.digestByNameMethod.invoke(null, s.toLowerCase());
                if (this.digestFlag == 0L) {
                    throw new ImportException("Unknown digest: " + s);
                }
            }
            NativeCrypto.hmacInitMethod.invoke(null, this.macInstance, key, this.digestFlag);
        }
        catch (Exception ex) {
            throw sneakyThrow(new ImportException(ex));
        }
    }

    @Override
    public final void reset() {
        try {
            // Before the first init there is no key and reset does nothing.
            if (this.key != null) {
                this.init(this.key);
            }
        }
        catch (Exception ex) {
            // init() throws ImportException without declaring it; anything else passes through
            if (!(ex instanceof ImportException)) {
                throw ex;
            }
            ErrorThrower.throwRuntime(ex);
        }
    }

    @Override
    public final void update(final byte[] array, final int offset, final int length) {
        try {
            NativeCrypto.hmacUpdateMethod.invoke(null, this.macInstance, array, offset, length);
        }
        catch (Exception ex) {
            ErrorThrower.throwRuntime(ex);
        }
    }

    @Override
    public final void update(final byte[] array) {
        this.update(array, 0, array.length);
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
