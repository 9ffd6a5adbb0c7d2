/*
 * Opens a block device in one of two ways, chosen by type. Type 0 mounts the whole device as a
 * file system and builds a MasterBootRecord from its block size, partition type and capacity. Any
 * other type parses a MasterBootRecord from tmpBuf. Both paths log any Throwable and return null,
 * so callers must handle null.
 */
package libs;

import java.lang.String;
import java.nio.ByteBuffer;

public final class PartitionKind {
  public final byte type;

  public PartitionKind(byte type) {
    this.type = type;
  }

  public final ItemSource openVolume(final ScsiBlockDevice device, final ByteBuffer tmpBuf) {
    switch(type) {
      case 0 -> {
          try {
              // The storage spans the device from block 0 to lastBlockAddress, which treats the
              // whole device as one unpartitioned volume.
              final FatVolume pfs = FileSystemFactory.create(null, new AlignedStorage(device, 0L, device.lastBlockAddress), tmpBuf);
              final long totalSpace = pfs.getCapacity();
              final int maxNameLen = pfs.getPartitionType();
              return new MasterBootRecord(device.blockSize, maxNameLen, totalSpace);
          } catch (final Throwable e) {
              AppLogger.errorFormat("TABLE", "FileSystem", "Error: " + StringUtils2.describe(e));
              return null;
          }
      }
      default -> {
          try {
              return MasterBootRecord.parse(tmpBuf);
          } catch (final Throwable e) {
              AppLogger.errorFormat("TABLE", "MasterBootRecord", "Error: " + StringUtils2.describe(e));
              return null;
          }
      }
  }
  }

  @Override
  public String toString() {
    // This label matches the name used in the error logs of openVolume.
    return
        switch(type) {
          case 0 -> "FileSystem";
          default -> "MasterBootRecord";
        };
  }
}
