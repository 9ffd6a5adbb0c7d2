package libs;

public final class IntegrityCheckTask implements BackgroundTask {
    public final java.lang.Object task;

    public IntegrityCheckTask(java.lang.Object obj) {
        this.task = obj;
    }

    @Override
    public void run() {
        // The stored object must be a CheckedCodec; the cast fails here, outside the try.
        ContextualCodec codec = (CheckedCodec) this.task;
        try {
            // Only PrimedInputStream inputs are checked; a failed check or error is logged, not
            // thrown.
            if ((codec.input instanceof PrimedInputStream) && !codec.checkIntegrity()) {
                AppLogger.warnTagged("GPG", "Integrity check failed.");
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("GPG", StringUtils2.errorDetails(th));
        }
    }
}
