/*
 * Adapts one payload object to several callback interfaces, and which interface method is called
 * decides how the payload is cast. It can serve a byte array as a stream, report results to an
 * AtomicBoolean or another listener, create link files for a set of entries, or forward progress.
 */
package libs;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.util.HashSet;

public final class CallbackAdapter
        implements ResultListener,
        ResultListener2,
        KeyLookup,
        com.fenbemex.libs.MixBox$OnProgressListener {
    public final byte kind;
    public final Object payload;

    public CallbackAdapter(Object payload, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * index is ignored; the whole payload array is wrapped, with its length and the current time.
     */
    @Override
    public final BoundedStream lookup(long index) {
        byte[] data = (byte[]) payload;
        return new BoundedStream(
                new ByteStream(data),
                data.length,
                java.lang.System.currentTimeMillis());
    }

    @Override
    public final void onResult(int code, java.lang.String msg, FileEntry7 info) {
        switch (this.kind) {
            // Kind 2 treats the payload as a success flag: code 2 logs msg and clears the flag,
            // and other codes leave it unchanged.
            case 2: {
                java.util.concurrent.atomic.AtomicBoolean success = (java.util.concurrent.atomic.AtomicBoolean) payload;
                if (code == 2) {
                    AppLogger.errorFormat("OPERATION", "RESTORE", msg);
                    success.set(false);
                }
                return;
            }
            default: {
                // Every other kind forwards the result to the payload listener through
                // PackageHelper.
                PackageHelper.reportStatus((ResultListener2) payload, info, code, msg);
            }
        }
    }

    @Override
    public final void onResult(ByteProgressListener listener) {
        java.util.Set<FileEntry7> entries = (HashSet<FileEntry7>) payload;

        try {
            // Each entry becomes a link file under the home folder, named from its normalized,
            // escaped path, and is passed to DeviceInfo.added.
            for (FileEntry7 info : entries) {
                java.lang.String id = info.path;
                java.lang.String normalized = ThreadUtils.normalize(id);

                boolean cancelled = TaskRunner.isCancelled();
                // Cancellation is checked before each entry, so entries already processed stay
                // added.
                if (cancelled)
                    throw new java.lang.InterruptedException();

                String pt = AppImpl.storage.getHomeFolder();
                boolean ap = info.isDirectory;
                String id2 = StringHelper.escape(normalized, false, false);
                FileEntry7 se = EncryptionChecker.createLinkFile(pt, id2, id, ap);

                DeviceInfo.added(se);
            }
        } catch (java.lang.Throwable t) {
            AppLogger.errorTagged("HUB_ST", StringHelper.describe(t));
            ToastUtils.show(R.string.failed);
        }
    }

    @Override
    public final boolean onProgress(long progress) {
        // Progress goes to the payload callback, and its boolean result is returned unchanged.
        return UserServiceStub.reportProgress((ProgressCallback) payload, progress);
    }
}
