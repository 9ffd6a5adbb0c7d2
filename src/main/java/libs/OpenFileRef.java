package libs;

/**
 * An open USB file that a RemoteFileOutputStream writes: target is the ErrorReporter2 that
 * UsbHelper.open gave (node and file system).
 */
public final class OpenFileRef {
    public final Object target;

    public OpenFileRef(Object target) {
        this.target = target;
    }
}
