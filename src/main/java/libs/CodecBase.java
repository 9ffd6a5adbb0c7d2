package libs;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Base of an OpenPGP encrypted data packet as the reader opens it: the packet, the decrypted
 * stream, and for integrity-protected data (tag 18) the stream that holds back the last 22 bytes
 * and the SHA-1 digest of everything read before them.
 */
public abstract class CodecBase {
    public final ContextWrapper2 input;
    public InputStream stream;
    public SegmentedInputStream segmentStream;
    public MessageDigest digestHolder;

    public CodecBase(ContextWrapper2 input) {
        this.input = input;
    }

    /**
     * Reads the data to its end, then checks the modification detection code: the held-back bytes
     * are 0xD3 0x14 and the SHA-1 of the decrypted data up to and including those two bytes.
     */
    public boolean checkIntegrity() throws IOException {
        while (this.stream.read() >= 0) {
        }
        int[] ring = (int[]) this.segmentStream.source;
        byte[] trailer = new byte[ring.length];
        for (int i = 0; i < ring.length; i++) {
            trailer[i] = (byte) ring[(this.segmentStream.position + i) % ring.length];
        }
        this.digestHolder.update(trailer, 0, 2);
        byte[] expected = new byte[trailer.length - 2];
        System.arraycopy(trailer, 2, expected, 0, expected.length);
        return MessageDigest.isEqual(this.digestHolder.digest(), expected);
    }
}
