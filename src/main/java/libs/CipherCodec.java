/*
 * Contract for a named cipher: setMode picks the direction and parameters, then encrypt or decrypt
 * work on byte arrays.
 */
package libs;

public interface CipherCodec {
    java.lang.String getName();

    byte[] decrypt(int length, byte[] data) throws WrappedIoException2;

    byte[] encrypt(int length, byte[] data);

    void setMode(boolean forEncryption, Marker3 params);
}
