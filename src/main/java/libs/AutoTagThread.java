/*
 * Runs an automatic tagging pass over a set of file entries on its own interruptible thread and
 * reports through a progress notification. The constructor builds the notification, keyed by a
 * hash of the given path, with an intent that opens BrowseActivity, and shows the first update.
 * run() waits a second and expands folders into their files. For each file it then reads the
 * current tags, looks up a Chromaprint key and writes new tags when a key is found. Both methods
 * share lastTagTime to throttle updates, and running is true only while run() executes.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import exceptions.NotSupportedException;

import java.util.LinkedHashSet;

public final class AutoTagThread extends InterruptibleThread {

    public final ErrorReporter2 context;
    public final LinkedHashSet recordings;
    public final java.lang.String tagSource;
    /**
     * Time of the last progress update in milliseconds; an update less than 800 ms after it is
     * skipped.
     */
    public long lastTagTime;
    public boolean running;
    public final java.lang.String autoTagText;
    public final NotificationTask notification;
    public final android.content.Intent intent;


    public AutoTagThread(ErrorReporter2 context, LinkedHashSet recordings, java.lang.String tagSource, java.lang.String path) {
        this.lastTagTime = 0L;
        this.context = context;
        this.recordings = recordings;
        this.tagSource = tagSource;
        this.autoTagText = LocaleHelper.getString(R.string.auto_tag);

        this.intent = new android.content.Intent(AppUtils4.appContext, BrowseActivity.class);
        this.intent.setPackage(AppUtils4.packageName());

        int pathHash = StringUtils2.hashString(path);
        this.notification = new NotificationTask(pathHash, this.intent, ((MiXServiceConnection) context.serviceConnection).service);
        long currentTimeMillis = java.lang.System.currentTimeMillis();
        // lastTagTime is still 0 here, so this first update passes the throttle and stamps the
        // current time.
        if (currentTimeMillis < this.lastTagTime + 800) {
            return;
        }
        this.lastTagTime = currentTimeMillis;
        this.notification.updateNotification(this.autoTagText, path);
    }

    @Override
    public final void run() {
        final android.content.Intent intent = this.intent;
        final NotificationTask notification = this.notification;
        final ErrorReporter2 context = this.context;
        this.running = true;
        try {
            Thread.sleep(1000L);
        } catch (Throwable ignored) {
        }
        try {
            try {
                TraceLog.begin("AutoTag");
                // The cast holds only when run() executes on this thread through start();
                // otherwise the ClassCastException lands in the catch below.
                InterruptibleThread interruptibleThread = (InterruptibleThread) Thread.currentThread();
                LinkedHashSet<FileEntry7> linkedHashSet = new LinkedHashSet<>();
                // Folders are listed into the set through FolderScanCallback, and a folder whose
                // listing fails is logged and skipped. Plain files are kept only when their
                // category equals 32768.
                for (FileEntry7 fileEntry : (LinkedHashSet<FileEntry7>) recordings) {
                    if (fileEntry.isDirectory) {
                        try {
                            fileEntry.fileSystem().list(fileEntry.path, new FolderScanCallback(fileEntry, linkedHashSet, (byte) 0));
                        } catch (Throwable th) {
                            AppLogger.errorFormat("AutoTag", "AUTO_TAG_LIST", StringUtils2.describe(th));
                        }
                        continue;
                    }
                    if (fileEntry.category == 32768L) {
                        linkedHashSet.add(fileEntry);
                    }
                }
                // An empty set ends the pass through the NotSupportedException branch of the
                // catch, which shows the not_supported text.
                if (linkedHashSet.size() == 0) {
                    throw new NotSupportedException();
                }
                // One session is created here and reused for every lookup in the loop.
                BaseHttp session = new BaseHttp("https://service.example", Charsets.DEFAULT, true, null, false, false, true, 300L, RenameKeys.DEFAULT, 60);
                linkedHashSet.size();
                FileEntry7 tagged = null;
                int i = 0;
                for (FileEntry7 fileEntry7 : linkedHashSet) {
                    final java.lang.String name = StringUtils2.getFileName(fileEntry7.path, false, false);
                    i++;
                    // Progress reads as the 1-based position and the file name, for example 3#song
                    // for the third file.
                    java.lang.String progressText = i + "#" + name;
                    long currentTimeMillis = java.lang.System.currentTimeMillis();
                    // refresh the progress notification at most every 800 ms
                    if (currentTimeMillis >= lastTagTime + 800L) {
                        lastTagTime = currentTimeMillis;
                        notification.updateNotification(autoTagText, progressText);
                    }
                    // The existing tags are read before the lookup so they can be passed to
                    // writeTags together with the key.
                    java.lang.Object tags = ((ArtHelper) context.artHelper).parse(((ArtHelper) context.artHelper).open(fileEntry7, false), true);
                    if (interruptibleThread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                    // The lookup receives this thread so it can observe interruption, and an
                    // AutoTagProgress that reports for this file name.
                    CacheKey key = new ChromaprintLookupTask(fileEntry7.path, session, new AutoTagProgress(this, name), interruptibleThread).call();
                    if (key != null) {
                        if (interruptibleThread.isInterrupted()) {
                            throw new InterruptedException();
                        }
                        notification.updateNotification(autoTagText, "Chromaprint: 100%\n" + name);
                        tagged = ((ArtHelper) context.artHelper).writeTags(tags, fileEntry7, key, tagSource);
                        AppLogger.infoTagged("AutoTag", tagged.summary() + "\n" + key.keyEleven);
                    } else {
                        AppLogger.infoTagged("AutoTag", "No recordings > " + fileEntry7.path);
                        // tagged keeps only the outcome of the latest file, so after the loop it
                        // reflects the final file alone.
                        tagged = null;
                    }
                    if (interruptibleThread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                }
                // Failure is reported exactly when the final file got no key; on success the
                // message is empty.
                boolean failed = tagged == null;
                java.lang.String message = tagged == null ? LocaleHelper.getString(R.string.not_supported) : "";
                AppLogger.debugTagged("AutoTag", "FINISHED");
                notification.showResultNotification(intent, message, failed);
            } catch (Throwable throwable) {
                // Maps the error to text: not_supported for an empty selection, operation_aborted
                // for an interruption, and otherwise a description of the throwable. Every one of
                // these paths ends with a failure notification.
                java.lang.String format;
                if ((throwable instanceof NotSupportedException)) {
                    format = LocaleHelper.getString(R.string.not_supported);
                } else if (ThreadUtils.isInterruption(throwable)) {
                    format = LocaleHelper.getString(R.string.operation_aborted);
                } else {
                    format = StringUtils2.describe(throwable);
                }
                AppLogger.errorTagged("AutoTag", format);
                AppLogger.debugTagged("AutoTag", "FINISHED");
                notification.showResultNotification(intent, format, true);
            }
        } finally {
            // Cleared in finally, so running drops to false however the pass ends.
            this.running = false;
            TraceLog.end("AutoTag");
        }
    }
}
