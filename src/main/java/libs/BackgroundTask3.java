/*
 * One Runnable whose kind byte picks one of four jobs. Kind 0 builds a code editor view and adds
 * it to the activity's pager, kind 1 writes a zip of files to a stream session's output, kind 2
 * sets a wallpaper bitmap, and any other value hashes a buffer in 4096-byte chunks. The five
 * generic fields are cast back to branch-specific types inside run. The constructor must therefore
 * store objects in the positions and of the types that the chosen branch casts them to.
 */
package libs;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.fenbemex.activities.CodeEditorActivity;

import com.fenbemex.beta.R;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Phaser;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class BackgroundTask3 implements Runnable {
    /**
     * Selects the branch in run. A kind that doesn't match what the fields hold fails there with a
     * ClassCastException.
     */
    public final byte kind;

    public final Object owner;
    public final Object extra;
    public final int number;
    public final Object argument;
    public final Object result;

    /**
     * This is the only constructor that can choose kind 2 or the default branch. For hashing,
     * owner is the ApkDigester, extra the ByteBuffer, number the first digest slot, argument the
     * byte[][] and result the Phaser.
     */
    public BackgroundTask3(Object owner, Object extra, int number, Object argument, Object result, byte kind) {
        this.kind = kind;

        this.owner = owner;
        this.extra = extra;
        this.number = number;
        this.argument = argument;
        this.result = result;
    }

    /**
     * Kind 0 stores the activity, its intent, the file to open, the view id to assign and the
     * reference that receives the finished editor view.
     */
    public BackgroundTask3(final CodeEditorActivity caller, final Intent args, final FileEntry7 file, final int initId, final AtomicReference<CodeEditorView> ref) {
        kind = 0;

        owner = caller;
        extra = args;
        argument = file;
        number = initId;
        result = ref;
    }

    /**
     * Kind 1 stores the session, the buffer size for its output, the retry counter (read only when
     * the job runs), the files to archive and the thread wd that is interrupted on failure.
     */
    public BackgroundTask3(final StreamSession registrar, final int size, final AtomicInteger retry, final ArrayList files, final Thread wd) {
        kind = 1;

        owner = registrar;
        number = size;
        extra = retry;
        argument = files;
        result = wd;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            {
                final CodeEditorActivity caller = (CodeEditorActivity) owner;
                final Intent args = (Intent) extra;
                final FileEntry7 file = (FileEntry7) argument;
                final int initId = number;
                final AtomicReference<CodeEditorView> ref = (AtomicReference<CodeEditorView>) result;

                // wrapping is only allowed for files below 2 MB
                final boolean wrap = file.size < 2097152L && Boolean.parseBoolean(CodeEditorActivity.getSetting("wrap", "false"));
                final boolean autoindent = Boolean.parseBoolean(CodeEditorActivity.getSetting("auto_indent", "true"));
                final boolean lines = Boolean.parseBoolean(CodeEditorActivity.getSetting("line_numbers", "true"));
                final boolean indicator = Boolean.parseBoolean(CodeEditorActivity.getSetting("show_whitespace", "false"));
                final String highlight = CodeEditorActivity.getSetting("highlight", "");
                final int textSize = AppUtils4.parseIntOr(-1, CodeEditorActivity.getSetting("fontsize", String.valueOf(DisplayUtils.defaultFontSize)));
                final boolean tabAsSpace = Boolean.parseBoolean(CodeEditorActivity.getSetting("tab_space", "false"));

                // The caret start is chosen in order. startAtEnd wins and gives Integer.MAX_VALUE.
                // Otherwise a saved offset for file.id is used when saveOffsets is on. Otherwise
                // it stays 0.
                int caretPosition = 0;
                if (caller.startAtEnd) {
                    caretPosition = Integer.MAX_VALUE;
                } else if (caller.saveOffsets && caller.offsetMap.containsKey(file.id)) {
                    final Integer offset = (Integer) caller.offsetMap.get(file.id);
                    // The map can hold null for an id even when containsKey is true, so the null
                    // check keeps the caret at 0.
                    if (offset != null)
                        caretPosition = offset.intValue();
                }
                final EditorProps props = new EditorProps();
                props.highlightColor = ThemeUtils.getColor("SYNTAX_STRING", "#000000");
                // gridColor gets the raw theme colour, while lineColor and paperLineColor both get
                // that same colour with alpha 50.
                props.paperLineColor = props.lineColor = ColorMath.withAlpha(props.gridColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000"), 50);
                props.backgroundColor = 0;
                props.thumbColor = ThemeUtils.getColor("TINT_SCROLL_THUMBS", "#000000");
                props.selectionColor = ThemeUtils.getColor("TEXT_EDIT_SELECTION_BACKGROUND", "#000000");
                props.editable = true;
                props.textSize = textSize;
                props.wrap = wrap;
                props.autoIndent = autoindent;
                props.lineNumbers = lines;
                props.showWhitespace = indicator;
                props.trim = false;
                props.allowSpellCheck = false;
                props.highlight = highlight;
                props.pendingSelection = caretPosition;
                // A file is marked as plain text only when its extension is txt, in any letter
                // case.
                props.plainText = file.extension.equalsIgnoreCase("txt");
                final Typeface device = ThemeUtils.monoTypeface;
                final Typeface theme = ThemeUtils.customTypeface;
                // A custom typeface takes precedence; the monospace one is used only when no
                // custom typeface is set.
                props.typeface = theme != null ? theme : device;
                props.tabAsSpace = tabAsSpace;

                final CodeEditorView ceView = new CodeEditorView(caller, props, caller.initializer);
                ceView.setId(initId);
                // Only an editor_mode of 0 makes the view editable; any other result makes it
                // read-only.
                ceView.setEditable(AppUtils4.parseIntOr(-1, CodeEditorActivity.getSetting("editor_mode", "0")) == 0); // 0 is edit mode

                caller.detailsView.setText("▲Ln 0:0|0 Sel 0:0 Ch 0|0");
                ceView.setInfoUpdateListener(new MultiCallback(caller.infoBar, (byte) 4));
                ceView.setOnFocusChangeListener(new FocusChangeHandler(caller, (byte) 0));
                // selectedIndex is set to the view count before the add, so it points at the slot
                // the new view takes. For example, with 3 open views it becomes 3, the index of
                // the view added below.
                caller.viewPager.selectedIndex = caller.getPagerAdapter().views.size();
                final CodeEditorPagerAdapter adapter = caller.getPagerAdapter();
                adapter.views.add(ceView);
                adapter.notifyDataSetChanged();
                CodeEditorActivity.updateFileState(ceView, file, args);
                ceView.refreshLayout();

                // Publishing through the AtomicReference hands the created view to whoever holds
                // ref.
                ref.set(ceView);
            }
            break;
            case 1:
            {
                final StreamSession registrar = (StreamSession) owner;
                final int size = number;
                final AtomicInteger retry = (AtomicInteger) extra;
                final ArrayList files = (ArrayList) argument;
                final Thread wd = (Thread) result;

                try {
                    // Entries are written through a buffer of the given size over the session's
                    // output. flush pushes out any buffered remainder before the output is closed.
                    final BufferingOutputStream out = new BufferingOutputStream(registrar.output, size);
                    final ConnectionSettings opt = new ConnectionSettings();
                    opt.retries = retry.get();
                    final JobCallback callback = new JobCallback(registrar, wd);
                    ArchiveProvider.writeEntries(new ZipManager(), out, opt, files, null, callback);
                    out.flush();
                } catch (Throwable io) {
                    try {
                        registrar.failed.set(true);
                        final String tag = "WRITE_ERROR";
                        AppLogger.errorFormat("HTTPServer", tag, StringUtils2.stackTrace(io));
                        if (!registrar.serverThread.isInterrupted()) {
                            registrar.serverThread.interrupt();
                        }
                        if (!wd.isInterrupted()) {
                            wd.interrupt();
                        }
                    } finally {
                        IoUtils.closeQuietly(registrar.output);
                        AppLogger.debugFormat("HTTPServer", "STREAM", "WRITE DONE.");
                    }
                    // This break leaves the switch, so the close and log below run only on the
                    // success path. Either way the output is closed once.
                    break;
                }
                IoUtils.closeQuietly(registrar.output);
                AppLogger.debugFormat("HTTPServer", "STREAM", "WRITE DONE.");
            }
            break;
            case 2:
            {
                final ResultHandler handler = (ResultHandler) owner;
                final BitmapHolder holder = (BitmapHolder) extra;
                final int which = number;
                final Activity act = (Activity) argument;
                final VarargsPredicate task = (VarargsPredicate) result;
                try {
                    try {
                        // On Nougat or later the device may forbid setting a wallpaper. That case
                        // is thrown as an Exception with a localized message, so it takes the same
                        // reporting path as a failed set.
                        final WallpaperManager mgr = WallpaperManager.getInstance(AppUtils4.context);
                        if (DeviceInfo.isNougatOrLater() && !mgr.isSetWallpaperAllowed()) {
                            throw new Exception(LocaleHelper.getString(R.string.not_possible));
                        }
                        final boolean newApi = DeviceInfo.isNougatOrLater();
                        final Bitmap b = holder.bitmap;
                        // Only the newer path passes which, the target chosen by the caller; older
                        // versions call setBitmap with no target.
                        if (newApi) {
                            WallpaperCompat.setWallpaperBitmap(mgr, b, which);
                        } else {
                            mgr.setBitmap(b);
                        }
                        // Success and failure are both reported on the UI thread, through
                        // TaskDispatcher with kind 24 or 25 respectively.
                        act.runOnUiThread(new TaskDispatcher(act, task, (byte) 24));
                    } catch (Throwable err) {
                        act.runOnUiThread(new TaskDispatcher(handler, err, (byte) 25));
                    }
                } finally {
                    // The holder is recycled whether the set succeeded or failed, so its bitmap
                    // must not be used after this task runs.
                    holder.recycle();
                }
            }
            break;
            default:
            {
                final ApkDigester digester = (ApkDigester) owner;
                final ByteBuffer data = (ByteBuffer) extra;
                int chunkIndex = number;
                final byte[][] chunkDigests = (byte[][]) argument;
                final Phaser phaser = (Phaser) result;

                MessageDigest md;
                try {
                    // Cloning gives this task its own digest instance instead of sharing
                    // digester.digest. If cloning isn't supported, a new SHA-256 instance is
                    // created instead.
                    md = (MessageDigest) digester.digest.clone();
                } catch (CloneNotSupportedException e) {
                    try {
                        md = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e2) {
                        throw new IllegalStateException(
                                "Failed to obtain an instance of a previously available message digest",
                                e2);
                    }
                }

                // The loop steps through the buffer's capacity 4096 bytes at a time and stores one
                // digest per step in consecutive slots, starting at number. For example, capacity
                // 10000 gives offsets 0, 4096 and 8192, so three digests fill slots number to
                // number+2.
                int chunkCount = data.capacity();
                for (int offset = 0; offset < chunkCount; offset += 4096) {
                    int start = offset;
                    int end = start + 4096;
                    final ByteBuffer chunkBuf = ApkDigester.slice(data, start, end);
                    md.reset();
                    // A non-null salt is fed in after each reset and before each chunk, so every
                    // chunk digest is salted the same way.
                    if (digester.salt != null) {
                        md.update(digester.salt);
                    }
                    md.update(chunkBuf);
                    chunkDigests[chunkIndex++] = md.digest();
                }

                // Reached only after every chunk digest has been stored; an exception earlier in
                // the loop skips this call.
                Platform.deregisterPhaser(phaser);
            }
        }
    }
}
