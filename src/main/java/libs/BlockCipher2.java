/*
 * Declares a cipher that is initialised with a direction and parameters, takes associated data and
 * input bytes into caller-supplied buffers, and finishes with doFinal, which may report bad
 * padding.
 */
package libs;

import javax.crypto.BadPaddingException;

public interface BlockCipher2 {
    int doFinal(int outOffset, byte[] output) throws BadPaddingException;

    String getAlgorithmName();

    int getOutputSize(int length);

    StreamCipher getUnderlyingCipher();

    int getUpdateOutputSize(int length);

    void init(boolean forEncryption, Marker3 params);

    void processAAD(int offset, int length, byte[] input);

    int processBytes(int offset, int length, int outOffset, byte[] input, byte[] output);

    boolean requiresPadding();
}
