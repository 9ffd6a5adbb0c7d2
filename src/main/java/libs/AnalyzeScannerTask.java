/*
 * Scans one source path by passing a single file entry to AbstractBase.startTask, with a callback
 * built on this task. The result cache and the size total are reset at the start of each run.
 */
package libs;

import java.util.ArrayList;
import java.util.HashMap;

public final class AnalyzeScannerTask extends Scanner2 {
    public final ScanResultMap cache = new ScanResultMap((byte) 0);
    public final java.lang.String source;
    public long totalSize;

    public AnalyzeScannerTask(ResultSink sink, java.lang.String str) {
        super(sink);
        this.source = str;
    }

    @Override
    public final java.lang.String getScannerName() {
        return "Analyze_Scanner";
    }

    @Override
    public final void run() {
        java.lang.String str = this.source;
        ResultSink sink = this.resultSink;
        HashMap map = this.cache;
        try {
            // Clearing first means a rerun of the same task starts from an empty cache and a zero
            // total.
            map.clear();
            this.totalSize = 0L;
            FileEntry7 entry = FileEntry7.create(str, "", CacheRegistry.get(str), true);
            Init callback = new Init(this, (byte) 2);
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(entry);
            AbstractBase.startTask(arrayList, null, null, true, false, 0, 8192L, 0L, 0L, 0L, 0L, false, false, false, callback, false);
        } catch (Throwable th) {
            AppLogger.logThrowable("Analyze_Scanner", th);
        } finally {
            // In the finally block, so the sink is told this scanner ended even when startTask
            // throws.
            sink.onFinished(this);
            map.clear();
        }
    }
}
