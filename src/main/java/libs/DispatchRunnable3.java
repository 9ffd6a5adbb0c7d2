/*
 * Runs one deferred action picked by the type byte, casting the shared payload to the object that
 * action needs and passing the boolean on as that action's switch. The cases cover reporting
 * transfer sizes to a listener, resetting or releasing media players, advancing a playlist,
 * updating activity and dialog state, and committing an SQLite editor's database back to its file.
 * The committing branch does its work on the calling thread and then posts a SaveResultTask to the
 * editor's main handler, carrying the outcome in an AtomicBoolean.
 */
package libs;

import com.fenbemex.addons.Codecs;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.LocalizeActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;

import com.fenbemex.beta.R;
import exceptions.NotPossibleException;

import java.util.concurrent.atomic.AtomicBoolean;

// Runs one of several deferred actions, selected by type.
public final class DispatchRunnable3 implements Runnable {
    /**
     * Cast to a different type in each branch, so it must match the class that the type byte
     * expects or run throws ClassCastException.
     */
    public final Object payload;
    /**
     * Its meaning depends on the branch, for example keep-screen-on, whether to release a player,
     * or whether to hide an empty view.
     */
    public final boolean flag;
    /**
     * Values 0 to 8 choose a named case, and any other value, negative ones included, falls to the
     * default image-page branch.
     */
    public final byte type;

    public DispatchRunnable3(Object payload, boolean flag, byte type) {
        this.type = type;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        byte kind = this.type;
        AtomicBoolean atomicBoolean = null;
        boolean flag = this.flag;
        Object obj = this.payload;
        switch (kind) {
            case 0:
                ThreadedTransfer calculation = (ThreadedTransfer) obj;
                boolean siUnits = calculation.reportProgress;
                ReportSink listener = calculation.listener;
                if (listener != null) {
                    // When the flag is set, the listener gets an informational line, and otherwise
                    // it gets a warning built from the same three counters without the
                    // effective-size or empty-count handling.
                    if (flag) {
                        String sizeText = Dimens.formatSizeWithBytes(calculation.elapsedTime, siUnits);
                        long effectiveSize = calculation.dirSize;
                        // The effective line is added only for a positive dirSize whose formatted
                        // text is not already a prefix of the elapsedTime text, so equal values
                        // are not shown twice.
                        if (effectiveSize > 0) {
                            String effectiveText = Dimens.formatSizeWithBytes(effectiveSize, false);
                            if (!sizeText.startsWith(effectiveText)) {
                                StringBuilder builder = StringUtil.builder(sizeText, "\n");
                                builder.append(LocaleHelper.getString(R.string.effective));
                                builder.append(": ");
                                builder.append(effectiveText);
                                sizeText = builder.toString();
                            }
                        }
                        String allocatedText = Dimens.formatSizeWithBytes(calculation.bytesDone, siUnits);
                        Point point = calculation.progress;
                        // A progress point of (0,0) shows the no-item string instead of a
                        // formatted count.
                        listener.logInfo(allocatedText, sizeText, (point.x > 0 || point.y > 0) ? LocaleHelper.formatCount(point, false) : LocaleHelper.getString(R.string.no_item));
                    } else {
                        listener.logWarning(Dimens.formatSizeWithBytes(calculation.bytesDone, siUnits), Dimens.formatSizeWithBytes(calculation.elapsedTime, siUnits), LocaleHelper.formatCount(calculation.progress, false));
                    }
                }
                break;
            case 1:
                LocalizeActivity localizeActivity = (LocalizeActivity) obj;
                int localizeState = LocalizeActivity.halfScreenWidth;
                localizeActivity.saveTranslations(flag);
                return;
            case 3:
                MediaPlayer mediaPlayer = (MediaPlayer) obj;
                // A reset failure is ignored so that release can still run when the flag asks for
                // it.
                try {
                    mediaPlayer.reset();
                } catch (Throwable ignored) {
                }
                if (flag) {
                    try {
                        mediaPlayer.release();
                        break;
                    } catch (Throwable ignored) {
                        break;
                    }
                }
                break;
            case 4:
                BaseActivity playerActivity = (PlayerActivity) obj;
                boolean playerActive = PlayerActivity.isOpen;
                playerActivity.setKeepScreenOn(flag);
                return;
            case 5:
                ((PlayerActivity) ((PlayerHolder) obj).activity).onToggle(flag);
                break;
            case 6:
                PermissionHelper playlist = (PermissionHelper) obj;
                ThemeParams current = playlist.currentItem;
                // -1 marks the case where nothing was selected, so the later comparison with the
                // new index cannot match.
                int previousIndex = current != null ? current.index : -1;
                if (current != null) {
                    int nextIndex = current.index + 1;
                    // Wraps to the start: with a queue of 3 and current index 2, nextIndex is 3,
                    // which is not below 3, so item 0 is selected.
                    int target = nextIndex < playlist.queue.size() ? nextIndex : 0;
                    playlist.selectItem(target);
                }
                if (flag) {
                    ThemeParams entry = playlist.currentItem;
                    // With the flag set, playback restarts only if the selection changed or
                    // currentIndex disagrees with it; otherwise nothing more happens.
                    if (entry == null || previousIndex != entry.index || playlist.currentIndex != entry.index) {
                        playlist.currentIndex = -1;
                        if (playlist.hasMediaSession()) {
                            playlist.updatePlaybackState(10, 0L);
                        }
                        playlist.play(0L);
                        break;
                    } else {
                        return;
                    }
                } else {
                    // Without the flag, playback always restarts from position 0 after
                    // currentIndex is cleared.
                    playlist.currentIndex = -1;
                    if (playlist.hasMediaSession()) {
                        playlist.updatePlaybackState(10, 0L);
                    }
                    playlist.play(0L);
                    break;
                }
            case 7:
                SQLiteEditorActivity sQLiteEditorActivity = (SQLiteEditorActivity) obj;
                int editorState = SQLiteEditorActivity.MODE_DEFAULT;
                Handler handler = sQLiteEditorActivity.mainHandler;
                AbstractFileSystem fileSystem = sQLiteEditorActivity.currentEntry.getFileSystem();
                FileEntry7 result = null;
                // Vacuum the database, copy it and put the copy in place of the original file
                try {
                    AppLogger.debugTagged("SQLiteAct", "Commit Changes…");
                    // VACUUM runs before the database is closed, so the file that gets copied is
                    // the compacted one.
                    sQLiteEditorActivity.execStatement("VACUUM;", null);
                    sQLiteEditorActivity.closeDatabase();
                    String timestamp = StringUtils2.toSafeFileName(LocaleHelper.formatSmartDate(System.currentTimeMillis(), true, true));
                    StringBuilder nameBuilder = new StringBuilder().append(StringUtils2.stripExtension(sQLiteEditorActivity.currentEntry.path));
                    nameBuilder.append("-");
                    nameBuilder.append(timestamp);
                    // The copy is named from the original path without its extension, a dash, a
                    // file-name-safe timestamp and the original extension; an empty extension adds
                    // no dot.
                    nameBuilder.append(sQLiteEditorActivity.currentEntry.extension.length() > 0 ? ".".concat(sQLiteEditorActivity.currentEntry.extension) : "");
                    String copyName = nameBuilder.toString();
                    String path = sQLiteEditorActivity.currentEntry.getPath();
                    if (sQLiteEditorActivity.isWritable) {
                        // A copy is made only when the editor is writable, so a read-only editor
                        // reaches the null check and fails.
                        result = PathUtils.createFromByteSource(new ContentSource(new DbFileSource(sQLiteEditorActivity)), copyName);
                    }
                    if (result == null) {
                        throw new NullPointerException("Couldn't copy the result!");
                    } else if (!sQLiteEditorActivity.currentEntry.delete(0)) {
                        throw new NullPointerException("Couldn't delete the original file!");
                    } else {
                        result = fileSystem.moveTo(result, path, null);
                        if (result == null) {
                            throw new NotPossibleException("Couldn't replace it with the original file!");
                        }
                        // The moved entry becomes the editor's current file, and clearing
                        // hasChanges records that nothing is left to commit.
                        sQLiteEditorActivity.currentEntry = result;
                        sQLiteEditorActivity.hasChanges.set(false);
                        atomicBoolean = new AtomicBoolean(true);
                        AppLogger.debugKeyValue("SQLiteAct", "SAVE", "DONE");
                    }
                } catch (Throwable error) {
                    AtomicBoolean failed;
                    try {
                        AppLogger.errorFormat("SQLiteAct", "SAVE", StringUtils2.describe(error));
                        // Any failure in the steps above, exceptions thrown on purpose included,
                        // ends up here and reports false to the result task.
                        failed = new AtomicBoolean(false);
                    } catch (Throwable logError) {
                        // This path runs only if logging itself throws; the result is still
                        // posted, this time with result task type 1, before the logging error is
                        // rethrown.
                        if (result != null) {
                            if (sQLiteEditorActivity.isWritable) {
                                DeviceInfo.added(result);
                            } else {
                                DeviceInfo.added(result);
                            }
                        }
                        handler.post(new SaveResultTask(sQLiteEditorActivity, atomicBoolean, flag, (byte) 1));
                        throw logError;
                    }
                    if (result != null) {
                        if (sQLiteEditorActivity.isWritable) {
                            DeviceInfo.added(result);
                        } else {
                            DeviceInfo.added(result);
                        }
                    }
                    handler.post(new SaveResultTask(sQLiteEditorActivity, failed, flag, (byte) 0));
                    return;
                }
                if (sQLiteEditorActivity.isWritable) {
                    DeviceInfo.added(result);
                } else {
                    DeviceInfo.added(result);
                }
                // On success atomicBoolean holds true, and the result task runs later on the main
                // handler rather than on this thread.
                handler.post(new SaveResultTask(sQLiteEditorActivity, atomicBoolean, flag, (byte) 0));
                return;
            case 8:
                ScannerDialog panel = (ScannerDialog) obj;
                // 8 and 0 are View.GONE and View.VISIBLE: the empty view is hidden when the flag
                // is set or the adapter has items, and shown only when both are false.
                panel.emptyView.setVisibility((flag || !panel.adapter.items.isEmpty()) ? 8 : 0);
                return;
            case 2:
                Codecs proxy = (Codecs) obj;
                try {
                    proxy.getClass();
                } catch (Throwable ignored) {
                }
                if (flag) {
                    try {
                        proxy.getClass();
                        // Release is called by name through the proxy, and any failure is ignored.
                        proxy.invoke("release", null, null);
                        break;
                    } catch (Throwable ignored) {
                        break;
                    }
                }
                break;
            default:
                ImagePage toggle = (ImagePage) obj;
                // After the flag is applied, a follow-up task of type 1 is posted to the page's
                // handler, so it runs after this call returns.
                toggle.apply(flag);
                toggle.handler.post(new ServiceTask(toggle, (byte) 1));
                return;
        }
    }
}
