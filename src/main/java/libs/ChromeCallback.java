package libs;

import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.beta.R;

import java.util.ArrayList;

/**
 * One callback object for several owners, the kind picking the job:
 * 1 a cast session's state codes from its DlnaController (0 stopped, 1 paused, 2 playing,
 * 3 position in ms, 4 volume, 5 muted), handed on to the session's listener and the player;
 * 2 a colour picked in the code editor, inserted as #AARRGGBB at the selection;
 * 3 a renderer that DlnaScanner found (id, host, name, base URL, model, model URL, maker, maker
 * URL, description, icon URL), listed in its scanner dialog;
 * 4 a path that the drawer made for a folder chooser, which then shows it;
 * 5 a date picked in the info dialog (time, all entries), set as the modified time;
 * 6 a Matter device that MatterScanner found (id, ip, port, name, model, id, vendor, product,
 * discriminator), listed in its scanner dialog;
 * 7 the folder picked for the player's playlist copy, into which the chosen items are copied;
 * 8 a colour picked for the image viewer's background, 9 that background cleared.
 */
public final class ChromeCallback implements VarargsPredicate {
    public final Object target;
    public final byte kind;

    public ChromeCallback(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean test(Object... args) {
        switch (kind) {
            case 1:
                return onCastState((CastSession) target, args);
            case 2: {
                CodeEditorView view = (CodeEditorView) target;
                String color = String.format("#%08X", (Integer) args[0]);
                view.replaceRange(view.getSelectionStart(), view.getSelectionEnd(), color);
                return true;
            }
            case 3: {
                Scanner2 scanner = (Scanner2) target;
                if (isKnown(scanner, (Integer) args[0])) {
                    return false;
                }
                String host = (String) args[1];
                String iconUrl = (String) args[9];
                ListEntry entry = new ListEntry((Integer) args[0], null, (String) args[2],
                        StringUtils2.isEmpty((String) args[4]) ? host : args[4] + "\n" + host,
                        new Object[]{iconUrl == null ? "" : iconUrl, "1", args[3], host});
                // Fetched on the scanner's thread; the cache keeps it for the saved list.
                android.graphics.Bitmap icon = StringUtils2.isEmpty(iconUrl) ? null : IconCache.fetch(iconUrl);
                if (icon != null) {
                    entry.icon = ViewUtils.toDrawable(icon);
                }
                return publish(scanner, entry);
            }
            case 4: {
                ChoiceDialog dialog = (ChoiceDialog) target;
                Object made = args.length > 0 ? args[0] : null;
                String path = made instanceof FileEntry7 ? ((FileEntry7) made).getParentPath() : made instanceof String ? (String) made : dialog.getCurrentPath();
                dialog.browse(path);
                return true;
            }
            case 5: {
                InfoDialog dialog = (InfoDialog) target;
                long time = (Long) args[0];
                boolean all = args.length > 1 && Boolean.TRUE.equals(args[1]);
                ArrayList entries = new ArrayList();
                if (all) {
                    entries.addAll(dialog.adapter.items);
                } else {
                    entries.add(dialog.currentEntry);
                }
                new InterruptibleThread(() -> {
                    for (Object o : entries) {
                        FileEntry7 entry = (FileEntry7) o;
                        AbstractFileSystem fs = entry.getFileSystem() != null ? entry.getFileSystem() : EncryptionChecker.get(entry.path);
                        if (fs != null && fs.setLastModified(entry, time, false, false)) {
                            entry.setModified(time);
                        } else {
                            ToastUtils.show(R.string.failed);
                        }
                    }
                    dialog.uiHandler.post(dialog.refreshRunnable);
                }).start();
                return true;
            }
            case 6: {
                Scanner2 scanner = (Scanner2) target;
                Object[] res = args.length == 1 && args[0] instanceof Object[] ? (Object[]) args[0] : args;
                ListEntry entry = new ListEntry((Integer) res[0], null, (String) res[3],
                        StringUtils2.isEmpty((String) res[4]) ? res[1] + ":" + res[2] : res[4] + "\n" + res[1] + ":" + res[2],
                        new Object[]{res[1], res[2], res[5], res[6], res[7], res[8]});
                return publish(scanner, entry);
            }
            case 7: {
                final String folder = (String) args[0];
                final ArrayList items = PlayerActivity.pendingCopy;
                if (StringUtils2.isEmpty(folder) || items == null) {
                    return false;
                }
                new InterruptibleThread(() -> {
                    int failed = 0;
                    for (Object item : items) {
                        Object file = ((ListEntry) item).getDataAt(0);
                        if (!(file instanceof FileEntry7)) {
                            continue;
                        }
                        FileEntry7 source = (FileEntry7) file;
                        try {
                            AbstractFileSystem fs = source.getFileSystem() != null ? source.getFileSystem() : EncryptionChecker.get(source.path);
                            if (fs.copy(source, StringUtils2.joinPath(folder, source.getName()), null) == null) {
                                failed++;
                            }
                        } catch (Throwable th) {
                            failed++;
                            AppLogger.errorFormat("PlayerAct", "COPY_PL", StringUtils2.stackTrace(th));
                        }
                    }
                    ToastUtils.show(failed == 0 ? R.string.done : R.string.failed);
                }).start();
                return true;
            }
            case 8:
            case 9: {
                // The image viewer's background: 8 takes the picked colour, 9 (clear) goes back
                // to the default black; the setting is kept and the page repainted.
                ImageViewerActivity viewer = (ImageViewerActivity) target;
                viewer.background = kind == 8 ? String.format("#%08X", (Integer) args[0]) : "";
                viewer.saveSettings();
                ImagePage page = viewer.slider.getCurrentSlider();
                if (page != null) {
                    page.applyBackground();
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Adds a found device to its scanner's dialog, once per id. */
    private static boolean publish(Scanner2 scanner, ListEntry entry) {
        if (isKnown(scanner, entry.itemId)) {
            return false;
        }
        scanner.resultSink.publish(scanner, entry, -1);
        return true;
    }

    private static boolean isKnown(Scanner2 scanner, int id) {
        synchronized (scanner.results) {
            for (ListEntry known : scanner.results) {
                if (known.itemId == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean onCastState(CastSession session, Object[] args) {
        int code = ((Number) args[0]).intValue();
        PlaybackListener listener = session.listener;
        PlayerActivity player = PlayerActivity.current;
        switch (code) {
            case 0:
                if (listener != null) {
                    listener.onPlaybackComplete(false);
                }
                return true;
            case 1:
                if (listener != null) {
                    listener.onPause();
                }
                return true;
            case 2:
                if (listener != null) {
                    listener.onStart();
                }
                return true;
            case 3:
                // The device's position moves the player's seek bar.
                if (player != null && args.length > 1) {
                    player.progressHandler.post(new PlayerSeekRunnable(player, ((Number) args[1]).longValue(), (byte) 1));
                }
                return true;
            default:
                // Volume and mute are the device's own; the player has no control for them.
                AppLogger.debugTagged("Cast", "STATE " + code + (args.length > 1 ? " " + args[1] : ""));
                return true;
        }
    }
}
