/*
 * Wraps one partition of a USB block device as aligned storage and mounts a file system driver on
 * it. create builds the partition over the owner's block device from the entry's start and length,
 * and records the owning UsbDeviceInfo. It then asks FileSystemFactory for a driver over that
 * partition, and builds a label from the driver, the USB device and the index i.
 */
package libs;

import android.hardware.usb.UsbDevice;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class FsPartition extends AlignedStorage
{
    public ArchiveHandle fsDriver;
    public UsbDeviceInfo fileSystem;
    public String label;

    public FsPartition(BlockDevice parent, PartitionEntry desc)
    {
        super(parent, desc.getStart(), desc.getLength());
    }

    public static FsPartition create(int i, UsbDeviceInfo pt, PartitionEntry fsDesc, ByteBuffer buf) throws IOException
    {
        FsPartition fbp;
        try
        {
            fbp = new FsPartition(pt.getBlockDevice(), fsDesc);
            fbp.fileSystem = pt;
            ArchiveHandle fsd = FileSystemFactory.create(fsDesc, fbp, buf);
            fbp.fsDriver = fsd;
            UsbDevice sid = pt.getDevice();
            fbp.label = UsbStorageHelper.buildUsbPath(fsd, sid, i);
            return fbp;
        }
        catch (final EncodingIOException ex)
        {
            // Unsupported FS
            AppLogger.warnFormat("Partition", "Unsupported fs on partition", StringUtils2.describe(ex));
            // An unsupported file system yields null rather than an exception, so callers must
            // check for null and skip that partition.
            return null;
        }
        catch (final Throwable ex)
        {
            AppLogger.errorFormat("Partition", "E", StringUtils2.describe(ex));
            // Every other failure is logged and then rethrown as an IOException. Non-IO throwables
            // go through ErrorThrower.throwIoMessage, and the return null is reached only if that
            // call returns.
            if (ex instanceof IOException)
                throw (IOException) ex;
            else
            {
                ErrorThrower.throwIoMessage(StringUtils2.describe(ex));
                return null;
            }
        }
    }

    public final UsbDeviceInfo getFileSystem(){
        return fileSystem;
    }
}
