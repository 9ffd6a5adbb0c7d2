package libs;

import android.webkit.ValueCallback;

/**
 * Shows the fingerprinting progress of one file of an auto-tag run in the run's notification.
 * Values are {done, total}; {-1, -1} ends fingerprinting. Updates keep the run's 800 ms pace.
 */
public final class AutoTagProgress implements ValueCallback<Long[]> {
    public final AutoTagThread thread;
    public final java.lang.String name;

    public AutoTagProgress(AutoTagThread thread, java.lang.String name) {
        this.thread = thread;
        this.name = name;
    }

    @Override
    public void onReceiveValue(Long[] value) {
        long done = value[0];
        long total = value[1];
        if (done < 0 || total <= 0) {
            return;
        }
        long now = java.lang.System.currentTimeMillis();
        if (now < thread.lastTagTime + 800L) {
            return;
        }
        thread.lastTagTime = now;
        thread.notification.updateNotification(thread.autoTagText, "Chromaprint: " + Math.min(100L, done * 100L / total) + "%\n" + name);
    }
}
