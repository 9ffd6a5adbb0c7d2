package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds a 16-byte command block for either variant.
 */
public final class Scsi16Command extends ScsiCommand {
    public long blockAddress;
    public int blockSize;
    public int transferBlocks;
    public int transferBytes;
    public final byte variant;

    public Scsi16Command(byte b) {
        // Variant 1 passes 1 as the second argument; any other variant passes 0.
        super(0, b == 1 ? 1 : 0, (byte) 16);
        this.variant = b;
    }

    @Override
    public final void write(ByteBuffer byteBuffer) {
        switch (this.variant) {
            case (byte) 0:
                super.write(byteBuffer);
                // Big-endian is set after the parent writes, so fields from here on use network
                // order.
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                byteBuffer.put((byte) -120);
                byteBuffer.put((byte) 0);
                byteBuffer.putLong(this.blockAddress);
                byteBuffer.putInt(this.transferBlocks);
                byteBuffer.put((byte) 0);
                byteBuffer.put((byte) 0);
                return;
            default:
                super.write(byteBuffer);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                // Only the opcode byte differs from variant 0.
                byteBuffer.put((byte) -118);
                byteBuffer.put((byte) 0);
                byteBuffer.putLong(this.blockAddress);
                byteBuffer.putInt(this.transferBlocks);
                byteBuffer.put((byte) 0);
                byteBuffer.put((byte) 0);
                return;
        }
    }

    @Override
    public final java.lang.String toString() {
        switch (this.variant) {
            // Variant 0 is labelled ScsiRead16; any other value is labelled ScsiWrite16.
            case (byte) 0: {
                StringBuilder builder = new StringBuilder("ScsiRead16 [blockAddress=").append(this.blockAddress).append(", transferBytes=").append(this.transferBytes).append(", blockSize=").append(this.blockSize).append(", transferBlocks=").append(this.transferBlocks).append(", dCbwDataTransferLength=");
                return StringBuilders.appendInt(this.id, "]", builder);
            }
            default: {
                StringBuilder builder = new StringBuilder("ScsiWrite16 [blockAddress=").append(this.blockAddress).append(", transferBytes=").append(this.transferBytes).append(", blockSize=").append(this.blockSize).append(", transferBlocks=").append(this.transferBlocks).append(", dCbwDataTransferLength=");
                return StringBuilders.appendInt(this.id, "]", builder);
            }
        }
    }
}
