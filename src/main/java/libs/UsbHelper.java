package libs;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * The USB drives the app reads itself (the custom USB driver setting): the attached mass-storage
 * devices, the open ones by device id, and their mounted partitions by path ("usb://label.N").
 */
public final class UsbHelper {
    /** Path -> FsPartition of every mounted partition. */
    public static final LinkedHashMap partitions = new LinkedHashMap();
    /** Device id -> open UsbDeviceInfo. */
    public static final LinkedHashMap<Integer, UsbDeviceInfo> openDevices = new LinkedHashMap<>();
    public static int bufferSize = 64 * 1024;
    /** File systems changed since the last flushDevices (callers add the handle after a change). */
    public static final LinkedHashSet handlePool = new LinkedHashSet();

    private UsbHelper() {
    }

    public static ArrayList<UsbDeviceInfo> getMassStorageDevices(UsbManager manager) {
        ArrayList<UsbDeviceInfo> devices = new ArrayList<>();
        if (manager == null) {
            return devices;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            UsbDeviceInfo info = UsbDeviceInfo.of(manager, device);
            if (info != null) {
                devices.add(info);
            }
        }
        return devices;
    }

    public static int getDeviceId(UsbDeviceInfo info) {
        return info.getDevice().getDeviceId();
    }

    /**
     * Opens the device (closing an earlier open of the same one) and mounts its partitions; the
     * list holds each mounted FsPartition.
     */
    public static ArrayList getPartitions(UsbDeviceInfo info) throws IOException {
        getPartitionPaths(info.getDevice());
        info.init();
        synchronized (partitions) {
            openDevices.put(getDeviceId(info), info);
            for (FsPartition partition : info.partitions) {
                partitions.put(partition.label, partition);
            }
        }
        return new ArrayList(info.partitions);
    }

    /** Unmounts the partitions of a device that went away and closes it; the list holds their paths. */
    public static ArrayList getPartitionPaths(UsbDevice device) {
        ArrayList paths = new ArrayList();
        UsbDeviceInfo info;
        synchronized (partitions) {
            info = openDevices.remove(device.getDeviceId());
            if (info == null) {
                return paths;
            }
            Iterator it = partitions.values().iterator();
            while (it.hasNext()) {
                FsPartition partition = (FsPartition) it.next();
                if (partition.getFileSystem() == info) {
                    paths.add(partition.label);
                    it.remove();
                }
            }
        }
        info.close();
        return paths;
    }

    /**
     * Resolves path (the partition's path, "usb://label.N", and the folders below it) to its
     * node: an ErrorReporter2 of the node and the file system. A name is matched exactly, else
     * ignoring case. Throws IOException when the drive is not mounted or a name is missing.
     */
    public static ErrorReporter2 open(String sourceId, String path) {
        FsPartition partition;
        synchronized (partitions) {
            partition = (FsPartition) partitions.get(sourceId);
        }
        if (partition == null || partition.fsDriver == null) {
            ErrorThrower.throwIoMessage("USB drive not mounted: " + sourceId);
            return null;
        }
        ArchiveHandle fs = partition.fsDriver;
        String relative = path.startsWith(sourceId) ? path.substring(sourceId.length()) : path;
        FileNode node = fs.getRoot();
        synchronized (FileSystemFactory.LOCK) {
            for (String name : relative.split("/")) {
                if (name.length() == 0) {
                    continue;
                }
                FileNode found = null;
                for (Object child : node.listChildren()) {
                    if (name.equals(((FileNode) child).getName())) {
                        found = (FileNode) child;
                        break;
                    }
                }
                if (found == null) {
                    for (Object child : node.listChildren()) {
                        if (name.equalsIgnoreCase(((FileNode) child).getName())) {
                            found = (FileNode) child;
                            break;
                        }
                    }
                }
                if (found == null) {
                    ErrorThrower.throwIoMessage("Not found: " + path);
                    return null;
                }
                node = found;
            }
        }
        return new ErrorReporter2(node, fs);
    }

    /**
     * A stream that writes the file at path from its start, made when missing. With keep false an
     * existing file is first cut to nothing; closing the stream cuts the file where writing
     * ended. lengthHint, when positive, is the size the file will reach.
     */
    public static OutputStream createOutputStream(String sourceId, String path, boolean keep, int bufferSize, long lengthHint) {
        ErrorReporter2 opened;
        try {
            opened = open(sourceId, path);
        } catch (Throwable missing) {
            String parent = StringUtils2.getParentPath(path);
            ErrorReporter2 folder = open(sourceId, parent);
            FileNode created;
            synchronized (FileSystemFactory.LOCK) {
                // FileNode.getChild makes a new file (createChild a folder).
                created = ((FileNode) folder.node).getChild(StringUtils2.getFileName(path, false, false));
            }
            opened = new ErrorReporter2(created, folder.handle);
        }
        if (!keep) {
            synchronized (FileSystemFactory.LOCK) {
                ((FileNode) opened.node).truncate(0L);
            }
        }
        synchronized (handlePool) {
            handlePool.add(opened.handle);
        }
        return new RemoteFileOutputStream(new OpenFileRef(opened), lengthHint, 0L, bufferSize);
    }

    /** Sets a file's modified time (FileNode.seek) and writes its entry. */
    public static void setLastModified(long time, String sourceId, String path) throws IOException {
        ErrorReporter2 opened = open(sourceId, path);
        synchronized (FileSystemFactory.LOCK) {
            ((FileNode) opened.node).seek(time);
        }
    }

    /** Unmounts one partition after writing it back; the device closes with its last partition. */
    public static void release(String sourceId) {
        FsPartition partition;
        UsbDeviceInfo device = null;
        synchronized (partitions) {
            partition = (FsPartition) partitions.remove(sourceId);
            if (partition == null) {
                return;
            }
            boolean lastOne = true;
            for (Object other : partitions.values()) {
                if (((FsPartition) other).getFileSystem() == partition.getFileSystem()) {
                    lastOne = false;
                }
            }
            if (lastOne) {
                device = partition.getFileSystem();
                openDevices.values().remove(device);
            }
        }
        if (partition.fsDriver != null) {
            synchronized (FileSystemFactory.LOCK) {
                partition.fsDriver.flush();
            }
        }
        if (device != null) {
            device.close();
        }
    }

    /** Writes what the mounted file systems keep in memory to their drives. */
    public static void flushDevices() {
        ArrayList mounted;
        synchronized (partitions) {
            mounted = new ArrayList(partitions.values());
        }
        synchronized (handlePool) {
            handlePool.clear();
        }
        for (Object partition : mounted) {
            ArchiveHandle fs = ((FsPartition) partition).fsDriver;
            if (fs != null) {
                fs.flush();
            }
        }
    }
}
