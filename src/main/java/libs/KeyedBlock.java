package libs;

public final class KeyedBlock extends BlockBuffer {
    public IndexCache cipherState;
    public final BlockStore owner;

    /**
     * Block buffer over the owner's storage; cipherState starts null.
     */
    public KeyedBlock(BlockStore blockStore, byte[] bArr, int i) {
        super(blockStore.storage, bArr, i);
        this.owner = blockStore;
    }
}
