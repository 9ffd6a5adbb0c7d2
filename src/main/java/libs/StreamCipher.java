/*
 * Cipher contract with direction-based init, a name, a block size, ranged processing from input
 * into output, and reset.
 */
package libs;

public interface StreamCipher {

   void init(boolean forEncryption, Marker3 params);

   String getAlgorithmName();

   int getBlockSize();

   int processBlock(int offset, int length, byte[] input, byte[] output);

   void reset();
}
