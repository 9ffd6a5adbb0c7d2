package libs;

/**
 * Listener of an ADB shell session (UsbStorageHelper kind 0 keeps it in listeners); the first
 * commit calls none of its members yet.
 */
public interface ShellCallback {
}
