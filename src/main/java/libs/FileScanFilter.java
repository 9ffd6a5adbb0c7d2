package libs;

import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Filter used while listing a directory. Each accepted entry is written to result, replacing any
 * earlier one.
 */
public final class FileScanFilter implements MixBox$FileFilter {
    public final java.lang.String basePath;
    public final boolean flag;
    public final ItemInfo source;
    public final AtomicReference result;
    public final PathCallback scanner;
    public final Thread workerThread;

    public FileScanFilter(Thread thread, PathCallback pathCallback, java.lang.String s, boolean flagValue, ItemInfo itemInfo, AtomicReference atomicReference) {
        this.workerThread = thread;
        this.scanner = pathCallback;
        this.basePath = s;
        this.flag = flagValue;
        this.source = itemInfo;
        this.result = atomicReference;
    }

    @Override
    public final boolean accept(MixBox$FileData fileData) {
        PathCallback callback = this.scanner;
        BaseAction action = (BaseAction) callback.action;
        boolean accepted = true;
        boolean entryFlag = this.flag;
        AtomicReference atomicReference = this.result;
        // An interrupted worker accepts every entry without building it or touching result.
        boolean interrupted = ThreadUtils.isInterrupted(this.workerThread);
        if (interrupted) {
            return true;
        }
        try {
            // Null entries, and entries rejected by the action's filter on their joined path, are
            // not accepted.
            if (fileData == null || (action.hasFilter() && !action.accepts(StringUtils.joinPath(this.basePath, fileData.name), fileData.isdir))) {
                accepted = false;
            } else {
                FileEntry entry = RootFileProvider.fromFileData(fileData, this.basePath);
                entry.flagged = entryFlag;
                ItemInfo info = this.source;
                // The entry inherits the source's origin, or null when there is no source.
                entry.origin = info != null ? info.origin : null;
                if (callback.matches(entry)) {
                    atomicReference.set(entry);
                } else {
                    accepted = false;
                }
            }
            return accepted;
        } catch (Throwable th) {
            // Interruption errors are accepted silently. Any other error is logged and the entry
            // is rejected.
            if (ThreadUtils.isInterruptedError(th)) {
                return true;
            }
            Logger3.errorFormat("SDExplorer", "accept", StringUtils.toStackTrace(th));
            return false;
        }
    }
}
