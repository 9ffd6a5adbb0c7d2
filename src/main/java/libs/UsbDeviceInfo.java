package libs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A USB mass-storage device (bulk-only transport, SCSI commands): init opens it, claims its
 * interface, reads its capacity and its partition table and mounts each partition whose file
 * system is supported; close lets it go.
 */
public final class UsbDeviceInfo {
    public final UsbManager manager;
    public final UsbDevice device;
    public final UsbInterface usbInterface;
    public final UsbEndpoint inEndpoint;
    public final UsbEndpoint outEndpoint;
    public final ArrayList<FsPartition> partitions = new ArrayList<>();
    public UsbDeviceConnection connection;
    public ScsiBlockDevice blockDevice;

    public UsbDeviceInfo(UsbManager manager, UsbDevice device, UsbInterface usbInterface, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
        this.manager = manager;
        this.device = device;
        this.usbInterface = usbInterface;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
    }

    /** The mass-storage interface of device (class 8, SCSI, bulk-only) with its bulk endpoints; null when it has none. */
    public static UsbDeviceInfo of(UsbManager manager, UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_MASS_STORAGE
                    || usbInterface.getInterfaceSubclass() != 6 || usbInterface.getInterfaceProtocol() != 80) {
                continue;
            }
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in != null && out != null) {
                return new UsbDeviceInfo(manager, device, usbInterface, in, out);
            }
        }
        return null;
    }

    public final UsbDevice getDevice() {
        return device;
    }

    /** The serial number, or "" when it can't be read (Android 10 asks for permission first). */
    public final String getSerial() {
        try {
            String serial = device.getSerialNumber();
            return serial == null ? "" : serial;
        } catch (Throwable th) {
            return "";
        }
    }

    public final ScsiBlockDevice getBlockDevice() {
        return blockDevice;
    }

    public final synchronized void init() throws IOException {
        connection = manager.openDevice(device);
        if (connection == null) {
            throw new IOException("Could not open USB device");
        }
        if (!connection.claimInterface(usbInterface, true)) {
            close();
            throw new IOException("Could not claim USB interface");
        }
        try {
            readPartitions();
        } catch (Throwable th) {
            close();
            throw th;
        }
    }

    private void readPartitions() throws IOException {
        // The transfer call with an offset is reliable for large reads from Android 9 on; before
        // that, data goes through a temporary array.
        byte mode = (byte) (Build.VERSION.SDK_INT >= 28 ? 1 : 0);
        blockDevice = new ScsiBlockDevice(new UsbBulkStream(connection, inEndpoint, outEndpoint, mode), outEndpoint.getMaxPacketSize());
        blockDevice.readCapacity();

        ByteBuffer buffer = ByteBuffer.allocate(Math.max(512, blockDevice.getBlockSize()));
        blockDevice.read(buffer, 0L);
        buffer.clear();
        ItemSource table = new PartitionKind((byte) 1).openVolume(blockDevice, buffer);
        if (table instanceof MasterBootRecord && ((MasterBootRecord) table).isGpt()) {
            table = MasterBootRecord.parseGpt(blockDevice);
        }
        if (table == null) {
            table = new PartitionKind((byte) 0).openVolume(blockDevice, buffer);
        }
        if (table == null) {
            AppLogger.warnTagged("UsbHelper", "No partition table");
            return;
        }
        ArrayList entries = table.getItems();
        for (int i = 0; i < entries.size(); i++) {
            try {
                FsPartition partition = FsPartition.create(i, this, (PartitionEntry) entries.get(i), ByteBuffer.allocate(Math.max(512, blockDevice.getBlockSize())));
                if (partition != null) {
                    partitions.add(partition);
                }
            } catch (IOException e) {
                AppLogger.errorTagged("UsbHelper", "Partition " + i + " > " + StringUtils2.describe(e));
            }
        }
    }

    public final synchronized void close() {
        if (connection != null) {
            try {
                connection.releaseInterface(usbInterface);
            } catch (Throwable ignored) {
            }
            connection.close();
            connection = null;
        }
    }
}
