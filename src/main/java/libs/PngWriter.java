/*
 * Construction calls readFully on the stream with a three-byte local array covering its whole
 * length. Nothing read is kept afterwards.
 */
package libs;

public final class PngWriter extends BaseNode {
    public PngWriter(ObjectStream objectStream) {
        byte[] bArr = {80, 71, 80};
        objectStream.readFully(bArr, 0, bArr.length);
    }
}
