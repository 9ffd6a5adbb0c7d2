/*
 * Computes a CMAC through methods that NativeCrypto looks up by reflection, keeping the native
 * context in delegate. init creates that context on its first call and keys it, update feeds data
 * and doFinal returns the tag, so init has to come first. Failures are rethrown as unchecked
 * exceptions.
 */
package libs;

/**
 * MAC computed through reflectively looked-up methods.
 */
public final class ReflectiveMac implements MacAlgorithm {
    public java.lang.Object delegate;

    public byte[] key;

    @Override
    public byte[] doFinal() {
        try {
            return (byte[]) NativeCrypto.cmacFinalMethod.invoke(null, delegate);
        } catch (Exception e) {
            ErrorThrower.throwRuntime(e);
            return null;
        }
    }

    @Override
    public void init(byte[] key) {
        try {
            // The key is kept so that reset can key the context again.
            this.key = key;
            // Create the context on first use
            if (delegate == null)
                delegate = NativeCrypto.cmacCtxConstructor.newInstance(
                        NativeCrypto.cmacCtxNewMethod.invoke(null, (java.lang.Object[]) null));
            NativeCrypto.cmacInitMethod.invoke(null, delegate, key);

        } catch (Exception e) {
            // Wrapping the failure in ImportException lets reset catch init's failures as that
            // type.
            throw sneakyThrow(new ImportException(e));
        }
    }

    @Override
    public void reset() {
        try {
            if (false) {
                throw (ImportException) null;
            }
            // A reset before any init does nothing, since there is no key yet.
            if (key != null) {
                init(key);
            }
        } catch (ImportException q) {
            ErrorThrower.throwRuntime(q);
        }
    }

    @Override
    public void update(byte[] data, int offset, int length) {
        try {
            NativeCrypto.cmacUpdateMethod.invoke(null, delegate, data, offset, length);
        } catch (Exception e) {
            ErrorThrower.throwRuntime(e);
        }
    }

    @Override
    public void update(byte[] data) {
        update(data, 0, data.length);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
