/*
 * Decides, one directory entry at a time, whether a scanned item passes. The scanner's TypeProbe
 * filter checks the joined path first. The entry is then converted, stamped and offered to the
 * QueryContext's matches method, and each match is written into the shared AtomicReference, which
 * therefore holds the last match.
 */
package libs;

import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;

import java.util.concurrent.atomic.AtomicReference;

public final class FileScanFilter implements MixBox$FileFilter {
    public final java.lang.String basePath;
    public final boolean flag;
    public final CallerInfo source;
    public final AtomicReference result;
    public final QueryContext scanner;
    public final Thread workerThread;

    public FileScanFilter(Thread thread, QueryContext pathCallback, java.lang.String s, boolean flagValue, CallerInfo itemInfo, AtomicReference atomicReference) {
        this.workerThread = thread;
        this.scanner = pathCallback;
        this.basePath = s;
        this.flag = flagValue;
        this.source = itemInfo;
        this.result = atomicReference;
    }

    @Override
    public final boolean accept(MixBox$FileData fileData) {
        QueryContext callback = this.scanner;
        TypeProbe action = (TypeProbe) callback.filter;
        boolean accepted = true;
        boolean entryFlag = this.flag;
        AtomicReference atomicReference = this.result;
        // Checked before any work, so an interrupted scan returns true without filtering,
        // converting or logging.
        boolean interrupted = ThreadUtils.isInterrupted(this.workerThread);
        if (interrupted) {
            return true;
        }
        try {
            // The type filter is consulted only when hasFilter reports one, and it sees the full
            // path built from basePath and the entry name.
            if (fileData == null || (action.hasFilter() && !action.accepts(StringUtils.joinPath(this.basePath, fileData.name), fileData.isdir))) {
                accepted = false;
            } else {
                FileEntry7 entry = RootFileProvider.toFileEntry(fileData, this.basePath);
                entry.isSecured = entryFlag;
                CallerInfo info = this.source;
                entry.origin = info != null ? info.origin : null;
                if (callback.matches(entry)) {
                    atomicReference.set(entry);
                } else {
                    accepted = false;
                }
            }
            return accepted;
        } catch (Throwable th) {
            // Interruption surfacing as a thrown error returns true like the check above. Any
            // other failure is logged and rejects the entry.
            if (ThreadUtils.isInterruptedError(th)) {
                return true;
            }
            AppLogger.errorFormat("SDExplorer", "accept", StringUtils.toStackTrace(th));
            return false;
        }
    }
}
