package libs;

/**
 * Text of an ID3v2 frame as stored: the encoding byte (0 ISO-8859-1, 1 UTF-16, 2 UTF-16BE,
 * 3 UTF-8) and the encoded bytes.
 */
public final class ImageInfo {
    public final byte encoding;
    private final byte[] bytes;

    public ImageInfo(byte encoding) {
        this(encoding, new byte[0]);
    }

    public ImageInfo(byte encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
