package libs;

public final class IntegrityCheckTask implements Runnable {
    public final java.lang.Object task;

    public IntegrityCheckTask(java.lang.Object obj) {
        this.task = obj;
    }

    @Override
    public void run() {
        // The stored object must be a ContextualCodec; the cast fails here, outside the try.
        ContextualCodec codec = (ContextualCodec) this.task;
        try {
            // Only integrity-protected (ByteValueReader) inputs are checked; a failed check or error is logged, not
            // thrown.
            if ((codec.input instanceof ByteValueReader) && !codec.checkIntegrity()) {
                AppLogger.warnTagged("GPG", "Integrity check failed.");
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("GPG", StringUtils2.errorDetails(th));
        }
    }
}
