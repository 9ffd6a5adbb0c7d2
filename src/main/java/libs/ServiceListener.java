package libs;

/**
 * Told when the Shizuku server's binder arrives. Kind 3 is ShizukuManager's: the user service of
 * an earlier server is gone, so the next call binds again at once.
 */
public final class ServiceListener {
    public final byte kind;

    public ServiceListener(byte kind) {
        this.kind = kind;
    }

    public final void onBinderReceived() {
        if (this.kind == 3) {
            synchronized (ShizukuManager.class) {
                ShizukuManager.service = null;
                ShizukuManager.binding = false;
                ShizukuManager.lastFailureTime = 0L;
            }
        }
    }
}
