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
    public final Object payload;
    public final boolean flag;
    public final byte type;

    /**
     * The payload must be the type that the matching case casts to, or run() throws
     * ClassCastException. What flag means differs for each type.
     */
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
        // Any type value not listed here, 9 or above included, falls to default and is cast to
        // ToggleController.
        switch (kind) {
            case 0:
                SizeCalculation calculation = (SizeCalculation) obj;
                boolean siUnits = calculation.siUnits;
                SizeListener listener = calculation.listener;
                // With no listener the computed sizes are dropped and nothing is formatted.
                if (listener != null) {
                    // True reports the final result. False reports a progress update with the same
                    // three values.
                    if (flag) {
                        String sizeText = SizeFormatter.format(calculation.size, siUnits);
                        long effectiveSize = calculation.effectiveSize;
                        // The effective size is always formatted with false for the unit flag,
                        // whatever siUnits is. The extra line is added only when the effective
                        // text is not a prefix of the size text. For example, "1.2 GB" and "1.2
                        // GB" give no second line.
                        if (effectiveSize > 0) {
                            String effectiveText = SizeFormatter.format(effectiveSize, false);
                            if (!sizeText.startsWith(effectiveText)) {
                                StringBuilder builder = StringUtil.builder(sizeText, "\n");
                                builder.append(LocaleHelper.getString(R.string.effective));
                                builder.append(": ");
                                builder.append(effectiveText);
                                sizeText = builder.toString();
                            }
                        }
                        String allocatedText = SizeFormatter.format(calculation.allocatedSize, siUnits);
                        Point point = calculation.counts;
                        // When both counts are zero, the "no item" text is shown instead of "0"
                        // counts.
                        listener.onFinished(allocatedText, sizeText, (point.x > 0 || point.y > 0) ? LocaleHelper.formatCount(point, false) : LocaleHelper.getString(R.string.no_item));
                    } else {
                        listener.onProgress(SizeFormatter.format(calculation.allocatedSize, siUnits), SizeFormatter.format(calculation.size, siUnits), LocaleHelper.formatCount(calculation.counts, false));
                    }
                }
                break;
            case 1:
                LocalizeActivity localizeActivity = (LocalizeActivity) obj;
                int localizeState = LocalizeActivity.sState;
                localizeActivity.onResult(flag);
                return;
            case 3:
                MediaPlayer mediaPlayer = (MediaPlayer) obj;
                // A failing reset is ignored so that release can still run when flag is set.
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
                boolean playerActive = PlayerActivity.sActive;
                playerActivity.onStateChanged(flag);
                return;
            case 5:
                ((PlayerActivity) ((ActivityRef) obj).activity).onToggle(flag);
                break;
            case 6:
                PlaylistController playlist = (PlaylistController) obj;
                PlaylistEntry current = playlist.current;
                // This is -1 when nothing is current, so it never equals a real position.
                int previousIndex = current != null ? current.position : -1;
                if (current != null) {
                    int nextIndex = current.position + 1;
                    // The index wraps to the first item. With 5 items and current at 4, the next
                    // index 5 gives target 0.
                    int target = nextIndex < playlist.items.size() ? nextIndex : 0;
                    playlist.select(target);
                }
                if (flag) {
                    PlaylistEntry entry = playlist.current;
                    // With flag set, the restart is skipped only when the selection did not move
                    // (such as a one-item list wrapping to itself) and that position is already
                    // pending.
                    if (entry == null || previousIndex != entry.position || playlist.pendingIndex != entry.position) {
                        playlist.pendingIndex = -1;
                        if (playlist.isPlaying()) {
                            playlist.sendMessage(10, 0L);
                        }
                        playlist.start(0L);
                        break;
                    } else {
                        return;
                    }
                } else {
                    playlist.pendingIndex = -1;
                    if (playlist.isPlaying()) {
                        playlist.sendMessage(10, 0L);
                    }
                    playlist.start(0L);
                    break;
                }
            case 7:
                SQLiteEditorActivity sQLiteEditorActivity = (SQLiteEditorActivity) obj;
                int editorState = SQLiteEditorActivity.sState;
                Handler handler = sQLiteEditorActivity.handler;
                FileSystem fileSystem = sQLiteEditorActivity.file.getFileSystem();
                FileItem result = null;
                // Vacuum the database, copy it and put the copy in place of the original file
                try {
                    AppLogger.debugTagged("SQLiteAct", "Commit Changes…");
                    // VACUUM runs before closing, so the copied file is the compacted one. Closing
                    // also releases the file before it is read for the copy.
                    sQLiteEditorActivity.execute("VACUUM;", null);
                    sQLiteEditorActivity.closeDatabase();
                    // The copy is named "<name>-<timestamp>.<ext>", so "data.db" becomes
                    // "data-<timestamp>.db". With no extension, no trailing dot is added.
                    String timestamp = StringUtils2.toSafeFileName(AppText.formatDate(System.currentTimeMillis(), true, true));
                    StringBuilder nameBuilder = new StringBuilder().append(PathUtils.removeExtension(sQLiteEditorActivity.file.name));
                    nameBuilder.append("-");
                    nameBuilder.append(timestamp);
                    nameBuilder.append(sQLiteEditorActivity.file.extension.length() > 0 ? ".".concat(sQLiteEditorActivity.file.extension) : "");
                    String copyName = nameBuilder.toString();
                    String path = sQLiteEditorActivity.file.getPath();
                    if (sQLiteEditorActivity.editCopy) {
                        result = TempFiles.create(new StreamInput(new EditorStreamSource(sQLiteEditorActivity)), copyName);
                    }
                    if (result == null) {
                        throw new NullPointerException("Couldn't copy the result!");
                    } else if (!sQLiteEditorActivity.file.delete(0)) {
                        throw new NullPointerException("Couldn't delete the original file!");
                    } else {
                        result = fileSystem.move(result, path);
                        if (result == null) {
                            throw new NotPossibleException("Couldn't replace it with the original file!");
                        }
                        sQLiteEditorActivity.file = result;
                        sQLiteEditorActivity.modified.set(false);
                        // Success is set only after the move. The failure path posts false
                        // instead.
                        atomicBoolean = new AtomicBoolean(true);
                        AppLogger.debugKeyValue("SQLiteAct", "SAVE", "DONE");
                    }
                } catch (Throwable error) {
                    AtomicBoolean failed;
                    try {
                        AppLogger.errorFormat("SQLiteAct", "SAVE", StringUtils2.describe(error));
                        failed = new AtomicBoolean(false);
                    } catch (Throwable logError) {
                        if (result != null) {
                            if (sQLiteEditorActivity.editCopy) {
                                FileNotifier.refreshCopy(result);
                            } else {
                                FileNotifier.refresh(result);
                            }
                        }
                        handler.post(new SaveResultTask(sQLiteEditorActivity, atomicBoolean, flag, (byte) 1));
                        throw logError;
                    }
                    // The file notification still runs on failure for any file that was already
                    // produced.
                    if (result != null) {
                        if (sQLiteEditorActivity.editCopy) {
                            FileNotifier.refreshCopy(result);
                        } else {
                            FileNotifier.refresh(result);
                        }
                    }
                    handler.post(new SaveResultTask(sQLiteEditorActivity, failed, flag, (byte) 0));
                    return;
                }
                if (sQLiteEditorActivity.editCopy) {
                    FileNotifier.refreshCopy(result);
                } else {
                    FileNotifier.refresh(result);
                }
                handler.post(new SaveResultTask(sQLiteEditorActivity, atomicBoolean, flag, (byte) 0));
                return;
            case 8:
                ListPanel panel = (ListPanel) obj;
                // 8 and 0 are View.GONE and View.VISIBLE. The empty view shows only when flag is
                // false and the list is empty.
                panel.emptyView.setVisibility((flag || !panel.items.isEmpty()) ? 8 : 0);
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
                        // Release is called by name through reflection, and any failure is
                        // ignored.
                        proxy.invoke("release", null, null);
                        break;
                    } catch (Throwable ignored) {
                        break;
                    }
                }
                break;
            default:
                ToggleController toggle = (ToggleController) obj;
                toggle.apply(flag);
                // The new state is applied first, and the follow-up task is then posted to the
                // toggle's handler.
                toggle.handler.post(new ServiceTask(toggle, (byte) 1));
                return;
        }
    }
}
