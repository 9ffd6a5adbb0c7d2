/*
 * Holds the algorithm, salt, IV and decoder for an encrypted key pair. On demand it decrypts the
 * stored bytes with a password and hands the plain bytes to the decoder.
 */
package libs;

import java.io.IOException;

public final class KeyPairProcessor {

    public final PemKeyPairParser encoder;
    public final java.lang.String algorithm;
    public final byte[] iv;
    public final byte[] salt;

    public KeyPairProcessor(final java.lang.String algorithm, final byte[] salt, final byte[] iv, final PemKeyPairParser encoder) {
        this.algorithm = algorithm;
        this.salt = salt;
        this.iv = iv;
        this.encoder = encoder;
    }

    /**
     * Decrypts the stored bytes with the provider's helper and password, then decodes the result.
     */
    public final KeyPairHolder processKeyPair(final Pair provider) throws IOException {
        try {
            // The pair must carry a CryptoHelper first and a char[] password second. Other types
            // throw ClassCastException, which the last catch wraps.
            final CryptoHelper helper = (CryptoHelper) provider.first;
            final char[] password = (char[]) provider.second;
            final TaskDispatcher2 decryptor = new TaskDispatcher2(new PasswordSource(password), this.algorithm, (byte) 6);
            return this.encoder.create(decryptor.decrypt(this.iv, this.salt));
        } catch (final IOException ex) {
            throw ex;
        } catch (final Exception ex2) {
            throw new WrappedIOException(ErrorUtils.appendExceptionMessage(ex2, new StringBuilder("exception processing key pair: ")), ex2);
        }
    }
}
