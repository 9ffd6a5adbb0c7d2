/*
 * Gives block-level read and write on a device reached through a UsbBulkStream, using SCSI
 * commands. readCapacity must run first: it sets blockSize and lastBlockAddress, and every read or
 * write divides by blockSize. Each request fills one of the four reused command objects and hands
 * it to runCommand. runCommand sends the 31-byte command wrapper, moves the data in chunks, then
 * checks the 13-byte status reply.
 */
package libs;

import com.fenbemex.AppImpl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScsiBlockDevice implements BlockDevice {
    public final UsbBulkStream transport;
    public final ByteBuffer statusBuffer;
    public final ByteBuffer commandBuffer;
    public final Command10 read10 = new Command10((byte) 1);
    public final Scsi16Command read16 = new Scsi16Command((byte) 0);
    public final Command10 write10 = new Command10((byte) 0);
    public final Scsi16Command write16 = new Scsi16Command((byte) 1);
    /**
     * Never below 16384: a packetSize of 512 gives 16384, while a larger packetSize is used as is.
     */
    public final int maxChunkSize;
    /**
     * The second int of the last status reply; runCommand treats any nonzero value as a failure.
     */
    public int statusTag;
    public int blockSize;
    public long lastBlockAddress;

    public ScsiBlockDevice(UsbBulkStream transport, int packetSize) {
        this.transport = transport;
        commandBuffer = ByteBuffer.allocate(31);
        statusBuffer = ByteBuffer.allocate(13);
        AppLogger.infoFormat("ScsiBD", "PacketSize",
                              packetSize);
        maxChunkSize = Math.max(packetSize, 16 * 1024);
    }

    /**
     * Synchronized because every call reuses the same command objects and buffers. Addresses above
     * 4294967295, or more than 65535 blocks, need write16. Example: 8192 bytes at block 100 with
     * blockSize 512 uses write10 with 16 blocks.
     */
    @Override
    public final synchronized void write(ByteBuffer blocks, long startBlock) {
        ScsiCommand command;
        if (startBlock > 4294967295L || blocks.remaining() / blockSize > 65535) {
            int remaining = blocks.remaining();
            write16.id = remaining;
            write16.blockAddress = startBlock;
            write16.transferBytes = remaining;
            write16.blockSize = blockSize;
            write16.transferBlocks = remaining / blockSize;
            command = write16;
        } else {
            int remaining = blocks.remaining();
            write10.id = remaining;
            write10.blockAddress = startBlock;
            write10.transferBytes = remaining;
            write10.blockSize = blockSize;
            short transferBlocks = (short) (remaining / blockSize);
            // A byte count that is not a whole number of blocks is sent as one block, and only if
            // it is no more than one block. 100 bytes gives 0 blocks, raised to 1. 1000 bytes
            // keeps 1. 1100 bytes gives 2 and throws.
            if (remaining % blockSize != 0) {
                if (transferBlocks > 1) {
                    throw new IllegalArgumentException("transfer bytes is not a multiple of block size");
                }
                transferBlocks = 1;
            }
            write10.transferBlocks = transferBlocks;
            command = write10;
        }
        runCommand(command, blocks);
        // Leaves the caller's buffer fully consumed, whatever position the transport left.
        blocks.position(blocks.limit());
    }

    /**
     * Picks the command form the same way as write, but a partial block is not rounded up: the
     * count is remaining / blockSize, truncated.
     */
    @Override
    public final synchronized void read(ByteBuffer buffer, long startBlock) {
        ScsiCommand command;
        if (startBlock > 4294967295L || buffer.remaining() / blockSize > 65535) {
            int remaining = buffer.remaining();
            read16.id = remaining;
            read16.blockAddress = startBlock;
            read16.transferBytes = remaining;
            read16.blockSize = blockSize;
            read16.transferBlocks = remaining / blockSize;
            command = read16;
        } else {
            int remaining = buffer.remaining();
            read10.id = remaining;
            read10.blockAddress = startBlock;
            read10.transferBytes = remaining;
            read10.blockSize = blockSize;
            read10.transferBlocks = (short) (remaining / blockSize);
            command = read10;
        }
        runCommand(command, buffer);
        buffer.position(buffer.limit());
    }

    @Override
    public final int getBlockSize() {
        return blockSize;
    }

    /**
     * Sends a query with a 36-byte reply, then a command with no data, then a capacity query. The
     * first 8 bytes of that last reply, big-endian, give the last block address as unsigned 32
     * bits and the block size.
     */
    public final void readCapacity() {
        ByteBuffer buffer = ByteBuffer.allocate(36);
        runCommand(new FixedHeaderPacket((byte) buffer.array().length), buffer);

        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte peripheralQualifier = buffer.get();
        buffer.get();
        buffer.get();
        buffer.get();
        // Both bit groups must be zero, so the first reply byte has to be exactly 0; for example,
        // 0x05 is rejected.
        if (((byte) (peripheralQualifier & 0xe0)) != 0 ||
                ((byte) (peripheralQualifier & 0x1f)) != 0) {
            ErrorThrower
                    .throwIoMessage("unsupported PeripheralQualifier or PeripheralDeviceType");
            return;
        }

        runCommand(new PacketHeader2((byte) 2), null);

        PacketHeader2 readCapacity10Command = new PacketHeader2((byte) 1);
        buffer.clear();
        runCommand(readCapacity10Command, buffer);
        buffer.clear();
        buffer.order(ByteOrder.BIG_ENDIAN);
        long lastBlockAddr = buffer.getInt() & 0xffffffffL;
        blockSize = buffer.getInt();

        // An all-ones address means the value does not fit in 32 bits. A further query with a
        // 32-byte reply then supplies a 64-bit address and replaces blockSize.
        if (lastBlockAddr == 0xffffffffL) {
            PacketHeader2 readCapacity16Command = new PacketHeader2((byte) 0);
            ByteBuffer readCapacity16Result = ByteBuffer.allocate(32);
            runCommand(readCapacity16Command, readCapacity16Result);
            readCapacity16Result.clear();
            readCapacity16Result.order(ByteOrder.BIG_ENDIAN);
            lastBlockAddr = readCapacity16Result.getLong();
            blockSize = readCapacity16Result.getInt();
        }

        AppLogger.infoTagged("ScsiBD", "Block size: " + blockSize);
        AppLogger.infoTagged("ScsiBD", "Last block address: " + lastBlockAddr);
        lastBlockAddress = lastBlockAddr;
    }

    /**
     * Runs one exchange in three phases: command, optional data, then status. command.id is the
     * expected data length, and mode sets the direction: 0 reads into data, anything else writes
     * from it. data may be null only when id is 0.
     */
    public final void runCommand(ScsiCommand command, ByteBuffer data) {
        try {
            ByteBuffer commandBuffer = this.commandBuffer;
            byte[] commandByteArray = commandBuffer.array();
            // Zero-filling means bytes the command leaves unwritten go out as 0, not as leftovers
            // from the previous command.
            Arrays.fill(commandByteArray, (byte) 0);
            commandBuffer.clear();
            command.write(commandBuffer);
            commandBuffer.clear();

            // All 31 bytes must go out in one call; a short write stops before the data phase.
            if (transport.write(commandBuffer,
                    commandBuffer.remaining(), 12000) != commandByteArray.length) {
                Dispatcher.throwIoError("Writing all bytes on command ", command, " failed!");
                return;
            }

            if (command.id > 0) {
                int transfered = 0;
                if (command.mode == 0) {
                    // Each pass moves at most maxChunkSize bytes. With id 40960 and a 16384 cap,
                    // the passes move 16384, 16384 and 8192. The loop stops once the total reaches
                    // id, so the check below catches an overshoot.
                    do {
                        transfered += transport
                                .read(data, Math.min(maxChunkSize, data.remaining()), 16000);
                    } while (transfered < command.id);
                    if (transfered != command.id) {
                        throw new IOException("Unexpected command size (" + transfered
                                + ") on response to " + command);
                    }
                } else {
                    do {
                        transfered += transport
                                .write(data, Math.min(maxChunkSize, data.remaining()), 20000);
                    } while (transfered < command.id);
                    if (transfered != command.id) {
                        Dispatcher.throwIoError("Could not write all bytes: ", command, "");
                        return;
                    }
                }
            }

            ByteBuffer buffer = statusBuffer;
            buffer.clear();
            if (transport.read(buffer, buffer.remaining(), 5500) != 13) {
                ErrorThrower
                        .throwIoMessage("Unexpected command size while expecting csw");
                return;
            }
            buffer.clear();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int dCSWSignature = buffer.getInt();
            // "USBS" read as a little-endian int
            if (dCSWSignature != 1396855637) {
                // A wrong signature is only logged, and parsing continues.
                AppLogger.errorTagged("CommandStatusWrapper",
                                      "unexpected dCSWSignature " + dCSWSignature);
            }
            statusTag = buffer.getInt();
            // Skips the third int; the next byte is the status.
            buffer.getInt();
            boolean failed = buffer.get() != 0;

            // A failure is raised whenever the "ioe" setting is off. That setting is read once and
            // cached. When blockSize is 1024 the message names the sector size.
            if (statusTag != 0 || failed) {
                SettingsStore setting = AppImpl.storage;
                AtomicBoolean ioeFlag = setting.ioe;
                if (ioeFlag == null) {
                    ioeFlag = new AtomicBoolean(setting.prefs.getBoolean("ioe", false));
                    setting.ioe = ioeFlag;
                }
                if (!ioeFlag.get()) {
                    ErrorThrower
                            .throwIoMessage(blockSize == 1024 ? "Sector size: 1024"
                                    : "Command failed: " + command);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked IOExceptions included, without
            // wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked exception leave a method that declares none; the return
     * type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
