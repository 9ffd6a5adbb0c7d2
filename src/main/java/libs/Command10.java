package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * SCSI READ(10) (variant 1) or WRITE(10) (any other variant) command block: a 32-bit block address
 * and a 16-bit block count.
 */
public final class Command10 extends ScsiCommand {
    public long blockAddress;
    public int blockSize;
    public short transferBlocks;
    public int transferBytes;
    public final byte variant;

    public Command10(byte variant) {
        // Reads take data in (mode 0); writes send it out (mode 1).
        super(0, variant == 1 ? 0 : 1, (byte) 10);
        this.variant = variant;
    }

    @Override
    public final void write(ByteBuffer buffer) {
        super.write(buffer);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(this.variant == 1 ? (byte) 0x28 : (byte) 0x2A);
        buffer.put((byte) 0);
        buffer.putInt((int) this.blockAddress);
        buffer.put((byte) 0);
        buffer.putShort(this.transferBlocks);
    }

    @Override
    public final String toString() {
        return (this.variant == 1 ? "ScsiRead10" : "ScsiWrite10") + " [blockAddress=" + this.blockAddress + ", transferBytes=" + this.transferBytes + ", blockSize=" + this.blockSize + ", transferBlocks=" + this.transferBlocks + ", dCbwDataTransferLength=" + this.id + "]";
    }
}
