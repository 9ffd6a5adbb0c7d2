/*
 * A ByteBufferReader over the given bytes that also keeps its BlockLoader owner and a settable
 * cipherState.
 */
package libs;

public final class KeyedBlock extends ByteBufferReader {
    public IndexCache cipherState;
    public final BlockLoader owner;

    public KeyedBlock(BlockLoader blockStore, byte[] bArr, int i) {
        super(i, bArr);
        this.owner = blockStore;
    }
}
