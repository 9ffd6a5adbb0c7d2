package libs;

/**
 * Transforms len bytes of input from inOff into output at outOff; returns the bytes written.
 */
public interface ByteTransformer {
    int processBytes(int inOff, int len, int outOff, byte[] input, byte[] output);
}
