package libs;

/**
 * The part of a zip local file header that traditional (ZipCrypto) decryption checks: the CRC
 * bytes as stored (TaggedWrapper's kind 27 key setup).
 */
public final class RawHeader {
    public byte[] rawHeader;
}
