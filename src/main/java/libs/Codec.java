package libs;

import com.fenbemex.activities.BrowseActivity;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A background job picked by kind: 7 is AppLogger's writer thread, which writes the queued log
 * entries to the log file; 8 closes the log file once the pending entries are written (the writer
 * opens it again, under the current settings, for the next entry); 6 is
 * BackgroundHandler.defaultCodec, which quits the background handler thread; 3, started once the
 * browse screen is up, sets the saved tasks' schedules again (BrowseActivity.delayedUpdate).
 */
public final class Codec implements Runnable {

    public final byte kind;

    public Codec(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                writeLog();
                return;
            case 8:
                AppLogger.waitAndClose();
                return;
            case 6:
                BackgroundHandler.quitThread();
                return;
            case 3:
                BrowseActivity.delayedUpdate();
                return;
            default:
                AppLogger.warnTagged("Codec", "no job for kind " + kind);
        }
    }

    private static void writeLog() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", LocaleHelper.systemLocale);
        while (!Thread.currentThread().isInterrupted()) {
            LogEntry entry;
            try {
                entry = (LogEntry) AppLogger.queue.take();
            } catch (InterruptedException e) {
                return;
            }
            Object lock = AppLogger.lock;
            synchronized (lock) {
                try {
                    if (AppLogger.writer == null) {
                        AppLogger.initLogFile();
                    }
                    BufferedWriter writer = AppLogger.writer;
                    if (writer != null) {
                        writer.write(format.format(new Date(entry.time)) + " " + entry.level + "/" + entry.tag + ": " + entry.message);
                        writer.newLine();
                        if (entry.error != null) {
                            writer.write(StringUtils.stackTrace(entry.error));
                            writer.newLine();
                        }
                        // Flushed once the queue runs dry, so a burst of entries is one write.
                        if (AppLogger.queue.isEmpty()) {
                            writer.flush();
                        }
                    }
                } catch (Throwable e) {
                    android.util.Log.e("MiXLogThread", "cannot write log", e);
                } finally {
                    AppLogger.pendingCount.decrementAndGet();
                    lock.notifyAll();
                }
            }
        }
    }
}
