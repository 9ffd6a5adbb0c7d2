/*
 * A Runnable that hands a shared byte buffer to ColorMath.process at lowered thread priority and
 * reports any failure through a shared one-slot error array. All settings are fixed at
 * construction, and the worker itself returns nothing.
 */
package libs;

public final class ChunkWorker implements Runnable {

    public final byte[] data;
    public final int dataLen;
    public final int totalChunks;
    public final int chunkSize;
    public final int flag;
    /**
     * A one-element array supplied by the caller; slot 0 receives any Throwable from run, so the
     * caller can check it after the thread finishes.
     */
    public final Throwable[] error;

    public ChunkWorker(byte[] data, int totalChunks, int chunkSize, int dataLen, int flag, Throwable[] error) {
        this.data = data;
        this.totalChunks = totalChunks;
        this.chunkSize = chunkSize;
        this.dataLen = dataLen;
        this.flag = flag;
        this.error = error;
    }

    @Override
    public void run() {
        byte[] data = this.data;
        int totalChunks = this.totalChunks;
        int chunkSize = this.chunkSize;
        int dataLen = this.dataLen;
        int flag = this.flag;
        // On Android, a larger priority value means a lower scheduling priority, so 10 runs this
        // work below the default level of 0.
        android.os.Process.setThreadPriority(10);
        try {
            // The first argument is the product of the two fields; for example, chunkSize 4096 and
            // totalChunks 3 pass 12288.
            ColorMath.process(chunkSize * totalChunks, dataLen, flag, 1, data);
        } catch (Throwable e) {
            // Errors are stored, not rethrown, because an exception thrown from run would never
            // reach the thread that started the worker.
            this.error[0] = e;
        }
    }


}
