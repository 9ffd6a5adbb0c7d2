package libs;

/**
 * The ADB connection of a shell session (UsbStorageHelper kind 0 keeps it in socket) and the lock
 * that opening a stream on it is done under.
 */
public final class ConnectionKey {
    public final Object lock = new Object();
    public AdbConnection connection;
}
