package libs;

/**
 * Turns bytes into text (Base64 for the jar manifests, hex for HexCodec).
 */
public abstract class ByteEncoder {
    public abstract String encode(byte[] bytes);
}
