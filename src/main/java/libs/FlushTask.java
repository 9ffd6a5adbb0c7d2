/*
 * Under the cache's lock, and only while its journal writer is open, trims the cache to size, then
 * rebuilds the journal when the cache asks for it and zeroes the redundant-operation count.
 */
package libs;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FlushTask implements Callable {
    public final DiskCache target;

    public FlushTask(DiskCache output) {
        target = output;
    }

    @Override
    public final Object call() throws IOException {
        synchronized (target) {
            if (target.journalWriter != null) {
                target.trimToSize();
                if (target.journalRebuildRequired()) {
                    target.rebuildJournal();
                    target.redundantOpCount = 0;
                }
            }
        }
        return null;
    }
}
