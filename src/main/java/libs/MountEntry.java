package libs;

/**
 * One line of /proc/mounts: the device, the mount point as written there and normalised, the file
 * system type and the mount options. writable follows the "rw" option and changes when RootShell
 * remounts it; remounted marks the mounts that RootShell made writable.
 */
public final class MountEntry {
    public final String device;
    public final String path;
    public final String mountPath;
    public final String fsType;
    public final String options;
    public volatile boolean writable;
    public volatile boolean remounted;

    public MountEntry(String device, String path, String mountPath, String fsType, String options) {
        this.device = device;
        this.path = path;
        this.mountPath = mountPath;
        this.fsType = fsType;
        this.options = options;
        this.writable = options != null && (options.equals("rw") || options.startsWith("rw,"));
    }

    @Override
    public String toString() {
        return device + " " + mountPath + " " + fsType + " " + options;
    }
}
