/*
 * Runs a tabbed code editor in which each open file is a CodeEditorView page in a view pager,
 * while the activity owns the shared toolbar, key bar, status line and search state. An intent
 * starts a worker thread; openEditor finds or builds the matching editor on the main thread,
 * waiting on a latch, then picks its charset and starts a background load. Saving writes the text
 * with the chosen charset and line breaks to a temp, cache or sibling path, and saveToPath then
 * moves or copies that result over the source. Find and replace keep a CodeSearchState and switch
 * the toolbar into a search mode in which save, undo and redo act as replace, previous and next.
 * Settings come from the code-editor properties and are written back on pause, including recent
 * cursor offsets keyed by file hash.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.print.PrintAttributes;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiHorizontalScrollView;
import com.fenbemex.widgets.MiSpinner;
import com.fenbemex.widgets.MiViewPager;

import exceptions.NotSupportedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libs.ActionCallback3;
import libs.Init;
import libs.ActionTask4;
import libs.ActivityHost;
import libs.AppLogger;
import libs.AppUtils2;
import libs.AppUtils4;
import libs.BackgroundTask3;
import libs.BaseDialog;
import libs.ChoiceDialog;
import libs.HexCodec;
import libs.CallerInfo;
import libs.CharsetEntry;
import libs.Charsets;
import libs.ClickAction;
import libs.ClickHandler;
import libs.CodeEditorPagerAdapter;
import libs.CodeEditorTask;
import libs.CodeEditorView;
import libs.ConfigDialogAction;
import libs.ContentFileSystem;
import libs.DeviceInfo;
import libs.DialogActions;
import libs.DialogClickHandler;
import com.fenbemex.beta.R;
import libs.Dimens2;
import libs.IconRes;
import libs.Dimens;
import libs.DismissListener;
import libs.DocxConverter;
import libs.EditableText;
import libs.EditorActionTask;
import libs.EditorClickListener2;
import libs.EditorView;
import libs.ViewOwner;
import libs.SpanController;
import libs.EditorKeyListener;
import libs.EncryptionChecker;
import libs.ErrorThrower;
import libs.AbstractFileSystem;
import libs.FileEntry7;
import libs.InterruptibleThread;
import libs.IoUtils;
import libs.ItemUtils;
import libs.ListEntry;
import libs.MenuClickListener;
import libs.MenuItemAdapter;
import libs.MessageDialog;
import libs.PollingView;
import libs.NetFileSystem;
import libs.Permissions;
import libs.PrintHelper;
import libs.CheckGroup;
import libs.ResourceIds;
import libs.ResourceStrings;
import libs.RootAccess;
import libs.ScrollCheckListener;
import libs.SdFileSystem;
import libs.SearchRunnable;
import libs.CodeSearchState;
import libs.SeekBarProgressListener;
import libs.SettingsStore;
import libs.StringHelper;
import libs.StringUtils;
import libs.StringUtils2;
import libs.TaskDispatcher;
import libs.TaskRunner;
import libs.TextBuffer;
import libs.ThemeUtils;
import libs.ToastUtils;
import libs.UpdateTask;
import libs.ViewClickListener;
import libs.ViewUtils;

public class CodeEditorActivity extends ActivityHost {
    public static final int DEFAULT_STATE = 0;
    /**
     * Read by onConfigurationChanged through the pager adapter: pages are halved in width only
     * when this is true, the device is in landscape and more than one editor is open.
     */
    public final boolean multiPane = true;
    /**
     * Main-thread handler. Worker threads post editor creation, setup and the charset follow-up
     * through it, and sometimes block on a latch until the posted task runs.
     */
    public final Handler uiHandler;
    public final Init initializer;
    /**
     * Shared touch listener attached to every key-bar TextView that onCreate builds from the
     * key_bar menu.
     */
    public final PollingView keyBarTouchListener;
    public final EditorKeyListener keyListener;
    public final ViewClickListener clickListener;
    public final MenuClickListener menuListener;
    /**
     * The editor on the selected page, set by selectEditor. onDestroy stops editing on it before
     * releasing every page.
     */
    public CodeEditorView currentEditor;
    public boolean fullscreen;
    /**
     * Loaded from the "highlight_old" setting, reset to empty when it is longer than 20
     * characters, and written back unchanged by saveSettings.
     */
    public String highlightOld;
    public boolean pendingUpdate;
    public boolean saving;
    public boolean pendingRestore;
    public boolean startWithKeyboard;
    public boolean startAtEnd;
    /**
     * When true, onPause records each open editor's selection start in offsetMap and serialises
     * the most recent nine into savedOffsets.
     */
    public boolean saveOffsets;
    /**
     * Comma-separated "id:offset" pairs, for example "12:40,7:3". onCreate parses it into
     * offsetMap and onPause rebuilds it.
     */
    public String savedOffsets;
    /**
     * Insertion-ordered map from file hash to caret offset. onPause removes and re-inserts each
     * open file, so iteration order runs from least to most recently saved.
     */
    public LinkedHashMap offsetMap;
    public boolean noKeyboard;
    /**
     * Set by handleIntent before its worker thread starts, together with handlingIntent.
     */
    public Intent pendingIntent;
    public boolean handlingIntent;
    public TextView encodingView;
    public TextView insOvrView;
    public TextView titleView;
    public TextView detailsView;
    /** Shows the editor's line, selection and char counts in detailsView (MultiCallback 4). */
    public final UpdateTask infoBar = new UpdateTask(this);
    public ImageView overflowButton;
    public ImageView saveButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public MiHorizontalScrollView keyBarScroll;
    public MiViewPager viewPager;
    public boolean showCharsView;
    /**
     * The thread started by handleIntent. A newer intent interrupts it before replacing it, and
     * onDestroy interrupts it as well.
     */
    public InterruptibleThread workerThread;
    /**
     * When true, the toolbar buttons act as search controls, updateButtons returns without doing
     * anything, and runSearchStep replaces instead of saving.
     */
    public boolean searchMode;
    /**
     * The last find or replace dialog shown. It stays open on a miss, and performSearch dismisses
     * it after a hit.
     */
    public MessageDialog findDialog;
    /**
     * Range, query, replacement and flags of the current match. Each successful non-replace-all
     * performSearch replaces it, and replaceCurrentMatch shifts its range in place.
     */
    public CodeSearchState searchState;
    /**
     * Caret position as a percentage of text length or line count, computed by showGoToDialog as
     * the seek bar's starting value.
     */
    public int gotoPercent;

    {
        // An empty map until onCreate replaces it with the map parsed from the saved offsets.
        offsetMap = new LinkedHashMap();
        uiHandler = AppUtils4.mainHandler();
        keyBarTouchListener = new PollingView(this);
        keyListener = new EditorKeyListener(this);
        clickListener = new ViewClickListener(this, (byte) 0);
        menuListener = new MenuClickListener(this, (byte) 0);
        initializer = new Init(this, (byte) 7);
    }
    /**
     * Completes a save once the text has been written to str, and returns the entry that now holds
     * it or null. With z2 set, or for a content-provider file or a restricted volume, the written
     * file is itself the result. Otherwise, with z set, root access copies the temp file over the
     * source and restores its mode and owner. Without z, the source is deleted and the written
     * sibling is renamed to the source's name. Every failure on the copy and rename paths is
     * reported and returns null.
     */
    public static FileEntry7 saveToPath(CodeEditorView codeEditorView, String str, AbstractFileSystem fileSystem, boolean z, boolean z2) {
        FileEntry7 file;
        try {
            // A failed lookup leaves file null. On the direct-result path that null is simply
            // returned; on the copy and rename paths it is reported first.
            file = fileSystem.getFile(str);
        } catch (Exception e) {
            file = null;
        }
        if (!z2 && !codeEditorView.contentFile && !codeEditorView.restrictedVolume) {
            if (file == null) {
                ErrorThrower.report("Couldn't save temp file!");
                return null;
            }
            if (z) {
                // Copies the written temp file onto the source path; the returned entry describes
                // the copy at the source location.
                FileEntry7 sysFile = RootAccess.getInstance().copyNode(file.path, codeEditorView.sourceFile.path);
                if (sysFile != null) {
                    AppLogger.debug("CodeEditorAct", "SYS file Saved.");
                    Permissions permissions = codeEditorView.controller;
                    if (permissions != null) {
                        // The stored mode is reapplied only when it is non-empty and differs from
                        // the copy's permission string.
                        if (!StringUtils2.isEmpty(permissions.flags)) {
                            try {
                                if (!sysFile.getPermissions().equals(codeEditorView.controller.flags)) {
                                    RootAccess.getInstance().setModeString(codeEditorView.controller.flags, sysFile.path);
                                }
                            } catch (Exception e) {
                                // restoring the mode is best effort
                            }
                        }
                        try {
                            // Ownership is compared as a whole against the copy's permissions. On
                            // a difference the original owner and group ids are applied to the
                            // copy.
                            if (!codeEditorView.controller.equals(sysFile.permissions)) {
                                RootAccess.getInstance().chownFile(sysFile.path, false, codeEditorView.controller.getOwnerId(), codeEditorView.controller.getGroupId());
                            }
                        } catch (Throwable t) {
                            // restoring the owner is best effort
                        }
                    }
                    // Repoints the view at the copied entry so later saves and status updates use
                    // it.
                    updateFileState(codeEditorView, sysFile, codeEditorView.intent);
                    return sysFile;
                }
                ErrorThrower.report("Couldn't save sys file!");
                return null;
            }
            // A failed delete counts as an error only if the source still exists afterwards, so a
            // source that is already gone does not block the rename.
            if (!codeEditorView.sourceFile.delete(0) && codeEditorView.sourceFile.getFileSystem().exists(codeEditorView.sourceFile.path)) {
                ErrorThrower.report("Orig file not deleted!");
                return null;
            }
            // Runs the write preparation on the source before the rename, and only for files that
            // need a temp copy.
            if (codeEditorView.needsTempFile) {
                DeviceInfo.prepareWrite(codeEditorView.sourceFile, false);
            }
            // Keeps the sibling's directory and gives it the source's name, for example
            // "a-<millis>.txt" becomes "a.txt" in the same folder.
            FileEntry7 renamed = fileSystem.rename(file, codeEditorView.sourceFile.getName());
            if (renamed != null) {
                AppLogger.info("CodeEditorAct", "Saved.");
                updateFileState(codeEditorView, renamed, codeEditorView.intent);
                return renamed;
            }
            ErrorThrower.report("Couldn't save the file!");
            return null;
        }
        return file;
    }

    /**
     * Refreshes every cached per-file field of the view from entry. Order matters: filePath must
     * be settled before needsTempFile is derived from it.
     */
    public static void updateFileState(CodeEditorView codeEditorView, FileEntry7 entry, Intent intent) {
        codeEditorView.sourceFile = entry;
        codeEditorView.contentFile = codeEditorView.sourceFile.getFileSystem() instanceof ContentFileSystem;
        CallerInfo volume = AppImpl.volumeRegistry.getVolume(codeEditorView.sourceFile.path);
        // Volumes of type 6 set restrictedVolume, which makes saveDocument write straight to the
        // source path and saveToPath return that file unchanged.
        boolean z = volume != null && volume.type == 6;
        codeEditorView.restrictedVolume = z;
        codeEditorView.controller = (Permissions) entry.permissions;
        codeEditorView.fileName = entry.getName();
        // An intent carrying real_path overrides the path. Without it, any earlier filePath is
        // kept, and only an empty one falls back to the entry's own path.
        if (ViewUtils.hasExtra(intent, "real_path")) {
            codeEditorView.filePath = intent.getStringExtra("real_path");
            codeEditorView.encodingName = intent.getStringExtra("real_id");
        }
        if (StringUtils2.isEmpty(codeEditorView.filePath)) {
            codeEditorView.filePath = codeEditorView.sourceFile.path;
        }
        // Derived from the settled filePath and the file system EncryptionChecker returns for it.
        // It later makes saveDocument measure the encoded size first and hides the execute menu
        // item.
        codeEditorView.needsTempFile = AppUtils2.isAllowedPath(codeEditorView.filePath, EncryptionChecker.get(codeEditorView.filePath));
        AppLogger.info("CodeEditorAct", "readable: " + codeEditorView.sourceFile.readable + ", path: " + codeEditorView.sourceFile.path);
    }

    /**
     * Searches the editor's text while holding its lock and returns the match as a Point whose x
     * is the start and y the end, or null. z false adds case-insensitivity and z2 false makes the
     * query literal. With z4 the search runs forward from i2 and keeps the first hit, wrapping to
     * the start when z3 is set. Without z4 it scans the region from i to i2 and keeps the last hit
     * there.
     */
    public static Point findMatch(CodeEditorView codeEditorView, String str, int i, int i2, boolean z, boolean z2, boolean z3, boolean z4) {
        Matcher matcher;
        TextBuffer text = codeEditorView.getText();
        synchronized (text) {
            String c = text.getString();
            // Without z2 the pattern is compiled LITERAL, with COMMENTS also set, so characters
            // such as "." or "(" match only themselves. CASE_INSENSITIVE is added in both branches
            // whenever z is false.
            Pattern compile = Pattern.compile(str, !z2 ? Pattern.LITERAL | Pattern.COMMENTS | (!z ? Pattern.CASE_INSENSITIVE : 0) : !z ? Pattern.CASE_INSENSITIVE : 0);
            if (!z4) {
                matcher = compile.matcher(c);
                matcher.region(i, i2);
            } else if (i2 <= 0 || i2 >= c.length()) {
                matcher = compile.matcher(c);
            } else {
                matcher = compile.matcher(c);
                matcher.region(i2, c.length());
            }
            Point point = null;
            // With z4 the loop stops at the first hit. Otherwise each later hit overwrites point,
            // so searching "ab" in "ab ab ab" over the region 0 to 8 yields 6..8.
            while (matcher.find()) {
                if (point == null) {
                    point = new Point();
                }
                point.set(matcher.start(), matcher.end());
                if (z4) {
                    break;
                }
            }
            if (point != null) {
                return point;
            }
            // wrap around to the start of the text
            if (z4 && z3 && i2 > 0) {
                matcher.region(0, i2);
                if (matcher.find()) {
                    return new Point(matcher.start(), matcher.end());
                }
            }
            return null;
        }
    }

    /**
     * Copies text one char at a time while converting line breaks by mode i. Mode 3 turns each
     * '\n' into '\r'. Mode 2 writes '\r' before a '\n' unless the last char written was '\r', so
     * "a\nb\r\n" becomes "a\r\nb\r\n". Mode 1 drops every '\r', and other modes copy unchanged. c
     * starts as '0', so a leading '\n' in mode 2 still gets its '\r'.
     */
    public static void writeWithLineBreaks(EditableText text, BufferedWriter bufferedWriter, int i) throws IOException {
        char c = '0';
        for (int i2 = 0; i2 < text.length(); i2++) {
            char charAt = text.charAt(i2);
            if (charAt == '\n') {
                if (i == 3) {
                    charAt = '\r';
                } else if (i == 2 && c != '\r') {
                    bufferedWriter.write('\r');
                }
            } else if (charAt == '\r' && i == 1) {
                continue;
            }
            bufferedWriter.write(charAt);
            c = charAt;
        }
    }

    /**
     * Converts a percentage into a 1-based position: a char offset when z is set, a line number
     * otherwise. It never goes below 1, so 0% gives 1. With 10 lines, 33% gives 3.3, which rounds
     * to 3, and 50% of 1000 lines gives 500.
     */
    public static String percentToPosition(CodeEditorView codeEditorView, boolean z, int i2) {
        return String.valueOf(Math.max(1, Math.round(((long) i2) * (z ? codeEditorView.getTextLength() : codeEditorView.getLineCount()) / 100.0f)));
    }

    /**
     * Network file systems receive the expected byte count j as a size hint; the others open with
     * no hint. A null stream becomes a permission-denied SecurityException for content-provider
     * files and a NullPointerException otherwise, so callers never receive null.
     */
    public static OutputStream openOutput(CodeEditorView codeEditorView, AbstractFileSystem fileSystem, String str, long j) {
        OutputStream output;
        if (fileSystem instanceof NetFileSystem) {
            output = fileSystem.openOutput(j, -1L, str);
        } else {
            output = fileSystem.openOutput(-1L, str);
        }
        if (output != null) {
            return output;
        }
        throw codeEditorView.contentFile ? new SecurityException(ResourceStrings.get(R.string.permission_denied)) : new NullPointerException("Null output!");
    }

    /**
     * The code-editor properties are loaded once and cached on the settings store. If that set is
     * empty the text-editor set is loaded instead, and the cache keeps whichever set was loaded,
     * so later calls read it without reloading.
     */
    public static String getSetting(String str, String str2) {
        SettingsStore settings = AppImpl.storage;
        // falls back to the text editor's settings
        if (settings.codeEditorProps == null && (settings.codeEditorProps = settings.loadProperties("code_editor")).isEmpty()) {
            settings.codeEditorProps = settings.loadProperties("text_editor");
        }
        return settings.codeEditorProps.getProperty(str, str2);
    }

    /**
     * Clears any pending toast, shows the failure message and closes through the base class's safe
     * finish.
     */
    public final void finishWithError() {
        ToastUtils.cancel();
        ToastUtils.show(R.string.failed);
        super.finishSafely();
    }

    /**
     * Synchronized so that two saves on this activity never interleave their writes. It picks the
     * target path: with z, the temp dir under the source name; on a restricted root path, a cache
     * file named by the current time; otherwise a sibling with the time inserted before the
     * extension, so "/sdcard/a.txt" becomes "/sdcard/a-<millis>.txt" and "Makefile" becomes
     * "Makefile-<millis>". Content-provider files and restricted volumes write to the source path
     * itself. saveToPath then completes the save, and busy is cleared on success and on failure.
     */
    public final synchronized FileEntry7 saveDocument(CodeEditorView codeEditorView, EditableText text, boolean z, Charset charset, int i) throws Exception {
        FileEntry7 file;
        String str = codeEditorView.sourceFile.path;
        String str2 = codeEditorView.sourceFile.name;
        AppLogger.debug("CodeEditorAct", "Local path: " + str);
        try {
            boolean rootPath = AppImpl.volumeRegistry.isRestrictedPath(str, false);
            if (!codeEditorView.contentFile && !codeEditorView.restrictedVolume) {
                if (z) {
                    str = StringUtils2.joinPath(AppUtils2.getTempDir(), str2);
                } else if (rootPath) {
                    str = AppUtils2.getCacheFile(String.valueOf(System.currentTimeMillis())).getPath();
                } else {
                    String name = StringUtils2.getFileName(str, false, false);
                    String extension = StringUtils2.getExtension(name);
                    if (extension.length() > 0) {
                        str = StringUtils2.joinPath(StringUtils2.getParentPath(str), StringUtils2.stripExtension(name) + "-" + System.currentTimeMillis() + "." + extension);
                    } else {
                        str = StringUtils2.joinPath(StringUtils2.getParentPath(str), name + "-" + System.currentTimeMillis());
                    }
                }
            }
            AbstractFileSystem fileSystem = EncryptionChecker.get(str);
            boolean equalsIgnoreCase = "gpg".equalsIgnoreCase(codeEditorView.sourceFile.extension);
            OutputStream outputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            BufferedWriter bufferedWriter = null;
            try {
                // In byte mode the editor holds hex text. It is decoded to raw bytes, and the byte
                // count serves as the size hint.
                if (codeEditorView.byteMode) {
                    byte[] bytes = HexCodec.decode(text.getString());
                    outputStream = openOutput(codeEditorView, fileSystem, str, (long) bytes.length);
                    outputStream.write(bytes);
                } else if (equalsIgnoreCase) {
                    throw new NotSupportedException();
                } else {
                    // Empty text only creates an empty file; no stream or writer is opened for it.
                    if (text.length() <= 0) {
                        fileSystem.createFile(str);
                    } else {
                        if (codeEditorView.needsTempFile) {
                            // writes to a temp file first to learn the encoded size
                            File file2 = new File(StringUtils2.joinPath(AppUtils2.getTempDir(), "temp-file" + System.nanoTime()));
                            outputStream = SdFileSystem.openOutputStream(file2, false);
                            outputStreamWriter = new OutputStreamWriter(outputStream, charset);
                            bufferedWriter = new BufferedWriter(outputStreamWriter, 262144);
                            writeWithLineBreaks(text, bufferedWriter, i);
                            IoUtils.closeQuietly(bufferedWriter);
                            IoUtils.closeQuietly(outputStreamWriter);
                            IoUtils.closeQuietly(outputStream);
                            // The temp file's length is the encoded size after the charset and
                            // line-break conversion. It becomes the size hint, then the temp file
                            // is deleted and the text is encoded a second time into the real
                            // stream.
                            long size = file2.length();
                            SdFileSystem.deleteFile(file2, false);
                            outputStream = openOutput(codeEditorView, fileSystem, str, size);
                        } else {
                            outputStream = openOutput(codeEditorView, fileSystem, str, -1);
                        }
                        if (text.length() > 0) {
                            outputStreamWriter = new OutputStreamWriter(outputStream, charset);
                            bufferedWriter = new BufferedWriter(outputStreamWriter, 262144);
                            writeWithLineBreaks(text, bufferedWriter, i);
                        }
                    }
                }
                IoUtils.closeQuietly(bufferedWriter);
                IoUtils.closeQuietly(outputStreamWriter);
                IoUtils.closeQuietly(outputStream);
                // A gpg file saved in byte mode reaches this point and is refused after its bytes
                // have been written.
                if (equalsIgnoreCase) {
                    throw new NotSupportedException();
                }
                // A docx target is converted first, and saveToPath receives the path of the
                // converted file instead of the written one.
                if (str != null && codeEditorView.sourceFile.extension.equalsIgnoreCase("docx")) {
                    str = DocxConverter.convert(fileSystem.getFile(str), true).path;
                }
                file = saveToPath(codeEditorView, str, fileSystem, rootPath, z);
                codeEditorView.busy = false;
                return file;
            } catch (Throwable th) {
                IoUtils.closeQuietly(bufferedWriter);
                IoUtils.closeQuietly(outputStreamWriter);
                IoUtils.closeQuietly(outputStream);
                throw th;
            }
        } catch (Throwable th2) {
            try {
                // The failure task is posted to the UI thread before the rethrow, and the finally
                // block still clears busy so that a later save can run.
                runOnUiThread(new CodeEditorTask(this, (byte) 4));
                AppLogger.error("CodeEditorAct", "Error: " + StringUtils2.getStackTrace(th2));
                throw th2;
            } finally {
                codeEditorView.busy = false;
            }
        }
    }

    /**
     * Untitled documents start browsing in the home path; others start in the folder of filePath.
     * The line-break spinner starts at its first entry.
     */
    public final void showSaveAsDialog(CodeEditorView codeEditorView, boolean z) {
        String str = codeEditorView.fileName;
        ChoiceDialog browseDialog = new ChoiceDialog(this, ResourceStrings.get(R.string.save_as), codeEditorView.untitled ? ItemUtils.getHomePath() : StringUtils2.getParentPath(codeEditorView.filePath), true, false, null);
        browseDialog.setFileMode();
        browseDialog.addInputTo(R.string.enter_name, -1, str, BaseDialog.fileNameFilters(), -1, -1, false, false);
        ArrayList charsets = CharsetEntry.buildList(codeEditorView.charset, false);
        // The charset combo starts at CharsetEntry.selectedIndex, read after buildList has been
        // called with the editor's current charset.
        browseDialog.addComboArray(R.string.charset, CharsetEntry.selectedIndex, charsets.toArray(new Object[0]), -2, false, null, false);
        browseDialog.addComboArray(R.string.line_break, 0, CodeEditorView.getLineBreakValues(), -2, false, null, false);
        browseDialog.secondaryRow = null;
        // DialogClickHandler receives the editor, this dialog and z, and performs the save when
        // the save button is pressed.
        browseDialog.positiveListener = new DialogClickHandler(this, codeEditorView, browseDialog, z);
        browseDialog.setPositiveButton(R.string.save);
        browseDialog.showDialog(false);
    }

    /**
     * The radio group picks char or line units, and the starting percentage comes from the caret.
     * For example, a selection start of 250 in 1000 chars gives 25. Empty text divides zero by
     * zero in float, giving NaN, which Math.round turns into 0.
     */
    public final void showGoToDialog(CodeEditorView codeEditorView) {
        long currentLine;
        MessageDialog messageDialog = new MessageDialog(this, ResourceStrings.get(R.string.go_to), null, 0);
        CheckGroup radioGroup = messageDialog.addRadioGroup("GO_TO", new ScrollCheckListener(this, codeEditorView), true, R.string.chars, R.string.lines);
        if (radioGroup.getCheckedRadioButtonId() == R.string.chars) {
            currentLine = (long) codeEditorView.getSelectionStart();
            this.gotoPercent = Math.round((((float) currentLine) * 100.0f) / ((float) codeEditorView.getTextLength()));
        } else {
            currentLine = (long) codeEditorView.getCurrentLine();
            this.gotoPercent = Math.round((((float) currentLine) * 100.0f) / ((float) codeEditorView.getLineCount()));
        }
        messageDialog.addInputLine(1234, "" + currentLine);
        // The seek bar runs from 0 to 100 starting at gotoPercent. Its listener gets the radio
        // group so that it can convert percentages in the chosen unit.
        messageDialog.addSeekBar(R.string.enter_key, 100, this.gotoPercent, new SeekBarProgressListener(this, radioGroup, codeEditorView));
        // ClickAction gets the same radio group and editor, so the jump on Go uses the unit chosen
        // in the dialog.
        messageDialog.positiveListener = new ClickAction(this, radioGroup, codeEditorView, (byte) 0);
        messageDialog.setPositiveButton(R.string.go);
        messageDialog.show();
    }

    /**
     * Lists every open editor by file name, keyed by its id and carrying the view as payload. Each
     * row gets a remove action handled by ClickHandler, and row clicks go to ConfigDialogAction in
     * the inherited popup.
     */
    public final void showTabsMenu(View view) {
        ArrayList arrayList = new ArrayList();
        for (Object item : getPagerAdapter().views) {
            CodeEditorView codeEditorView = (CodeEditorView) item;
            arrayList.add(new ListEntry(codeEditorView.getId(), null, codeEditorView.fileName, new Object[]{codeEditorView}));
        }
        MenuItemAdapter adapter = new MenuItemAdapter(this, arrayList, 0, 0);
        adapter.setAction(new ClickHandler(this, adapter, (byte) 2), ThemeUtils.getDrawable(IconRes.icon_cancel, false, true), R.string.remove);
        popup.setItemClickListener(new ConfigDialogAction(this, (byte) 1));
        popup.setAdapter(adapter);
        popup.show(view);
    }

    /**
     * A null view saves nothing. An explicit str wins as the charset. Otherwise an auto-detected
     * charset is saved as an empty string so the next open detects again, and a fixed charset
     * saves its name. Editable is stored as 0 and read-only as 1.
     */
    public final void saveSettings(CodeEditorView codeEditorView, String str) {
        if (codeEditorView != null) {
            AppImpl.storage.saveEditorSettings(true, str != null ? str : !codeEditorView.autoCharset ? codeEditorView.charset != null ? codeEditorView.charset.name() : "" : "", codeEditorView.props.wrap, codeEditorView.getTextSize(), codeEditorView.props.lineNumbers, codeEditorView.props.showWhitespace, codeEditorView.getHighlightAs(), highlightOld, codeEditorView.props.autoIndent, codeEditorView.props.editable ? 0 : 1, 0, showCharsView, fullscreen, codeEditorView.props.allowSpellCheck, noKeyboard, savedOffsets, codeEditorView.props.autoComplete, startWithKeyboard, startAtEnd, saveOffsets, codeEditorView.props.tabAsSpace);
        }
    }

    /**
     * busy prevents a second load or save from starting on the same view. A progress indicator
     * appears only for files over 51200 bytes, and the loader thread is stored in the view's
     * layout.
     */
    public final void startLoading(CodeEditorView codeEditorView) {
        if (!codeEditorView.busy) {
            codeEditorView.busy = true;
            if (codeEditorView.sourceFile.size > 51200) {
                codeEditorView.showProgress();
            }
            InterruptibleThread thread = new InterruptibleThread(new EditorActionTask(this, codeEditorView, (byte) 4), "T_TL");
            codeEditorView.layout.worker = thread;
            thread.start();
        }
    }

    /**
     * With no "encoding" setting, the charset is detected from up to the first 512 bytes and falls
     * back to Charsets.DEFAULT when nothing can be read. A fixed setting is looked up by name,
     * also with DEFAULT as fallback. In both cases the follow-up task is posted to the main
     * thread.
     */
    public final void detectCharset(CodeEditorView codeEditorView) {
        String setting = getSetting("encoding", null);
        if (StringUtils2.isEmpty(setting)) {
            codeEditorView.autoCharset = true;
            InputStream input = codeEditorView.sourceFile.openStream(0);
            Charset charset = Charsets.DEFAULT;
            byte[] bArr = new byte[512];
            boolean detect;
            try {
                // A null stream, an empty file or a read error all skip detection and keep the
                // default charset.
                detect = (input != null ? input.read(bArr) : -1) > 0;
            } catch (Throwable th) {
                detect = false;
            }
            IoUtils.closeQuietly(input);
            if (detect) {
                charset = Charsets.detect(bArr, charset);
            }
            codeEditorView.charset = charset;
            AppLogger.debug("CodeEditorAct", "Auto charset > " + codeEditorView.charset.name());
        } else {
            codeEditorView.autoCharset = false;
            codeEditorView.charset = Charsets.forName(setting, Charsets.DEFAULT);
            AppLogger.debug("CodeEditorAct", "Selected charset > " + codeEditorView.charset.name());
        }
        this.uiHandler.post(new EditorActionTask(this, codeEditorView, (byte) 3));
    }

    /**
     * Stops editing, removes and releases the view, then reselects the page at the pager's current
     * index, or index 0 when that index is out of range. When no pages remain, including after a
     * null argument, the activity finishes.
     */
    public final void closeEditor(CodeEditorView codeEditorView) {
        if (codeEditorView != null) {
            codeEditorView.stopEditing();
            CodeEditorPagerAdapter pagerAdapter = getPagerAdapter();
            pagerAdapter.views.remove(codeEditorView);
            codeEditorView.release();
            pagerAdapter.notifyDataSetChanged();
            if (getPagerAdapter().views.size() > 0) {
                CodeEditorPagerAdapter pagerAdapter2 = getPagerAdapter();
                int currentItem = viewPager.getCurrentItem();
                selectEditor((currentItem < 0 || currentItem >= pagerAdapter2.views.size()) ? null : (CodeEditorView) pagerAdapter2.views.get(currentItem), true);
            }
        }
        if (getPagerAdapter().views.size() == 0) {
            super.finishSafely();
        }
    }

    /**
     * Greys out and disables save until the background save re-enables it. The progress indicator
     * appears only above 1500 chars, and ActionCallback3 performs the save under
     * TaskRunner.startWaiting with z passed through.
     */
    public final synchronized void saveInBackground(CodeEditorView codeEditorView, boolean z) {
        this.saveButton.setEnabled(false);
        this.saveButton.getDrawable().setAlpha(150);
        if (codeEditorView.getTextLength() > 1500) {
            codeEditorView.showProgress();
        }
        TaskRunner.startWaiting(this, false, false, new ActionCallback3(this, codeEditorView, z, (byte) 0));
    }

    /**
     * i2 is the title string resource. Yes runs DialogActions(0) and No runs DialogActions(1);
     * dismissal goes to the same DismissListener used by the search dialogs.
     */
    public final void showUnsavedDialog(CodeEditorView codeEditorView, int i2) {
        MessageDialog messageDialog = new MessageDialog(this, ResourceStrings.get(i2), ResourceStrings.get(R.string.save_msg), 0);
        messageDialog.positiveListener = new DialogActions(this, codeEditorView, (byte) 0);
        messageDialog.negativeListener = new DialogActions(this, codeEditorView, (byte) 1);
        messageDialog.setPositiveButton(R.string.yes);
        messageDialog.setNegativeButton(R.string.no);
        messageDialog.setOnDismissListener(new DismissListener(this, codeEditorView));
        messageDialog.show();
    }

    /**
     * Execute is offered only for files ending in .sh that need no temp copy. Open-with appears
     * only for the extensions in the token list, and print only when the device can print. Add-to
     * gets the home-screen string appended. It keeps its title, as do print, font size, share,
     * insert color and reload; every other kept item gets an ellipsis.
     */
    public final void showOverflowMenu(CodeEditorView codeEditorView) {
        if (codeEditorView != null) {
            ArrayList items = StringUtils.inflateMenu(this, R.menu.editor_code_menu);
            Iterator it = items.iterator();
            while (it.hasNext()) {
                ListEntry entry = (ListEntry) it.next();
                if (entry.itemId == R.id.execute) {
                    if (codeEditorView.needsTempFile || !codeEditorView.sourceFile.path.toLowerCase(Locale.ROOT).endsWith(".sh")) {
                        it.remove();
                        continue;
                    }
                } else if (entry.itemId == R.id.menu_add_to) {
                    entry.title = entry.getTitle() + " " + ResourceStrings.get(R.string.home_screen);
                    continue;
                } else if (entry.itemId == R.id.menu_print) {
                    if (!DeviceInfo.canPrint()) {
                        it.remove();
                    }
                    continue;
                } else if (entry.itemId == R.id.menu_open_with) {
                    String str = codeEditorView.sourceFile.extension;
                    // Only htm, html, xml and php extensions keep open-with. A kept entry falls
                    // through to the ellipsis step below.
                    if (!StringHelper.containsToken(str, Locale.ROOT, new StringBuilder(","), ",", ",htm,html,xml,php,")) {
                        it.remove();
                    }
                } else if (entry.itemId == R.id.font_size || entry.itemId == R.id.menu_share || entry.itemId == R.id.menu_insert_color || entry.itemId == R.id.menu_reload) {
                    continue;
                }
                // Reached by execute when it is kept, by open-with, and by every item not named
                // above.
                entry.title = StringHelper.withEllipsis(entry, new StringBuilder(), "…");
            }
            MenuItemAdapter menuItemAdapter = new MenuItemAdapter(this, items, Dimens2.popup_item_height, 0);
            popup.setAdapter(menuItemAdapter);
            popup.setItemClickListener(this.menuListener);
            popup.show(findViewById(R.id.overflow));
        }
    }

    /**
     * Clearing the flag first makes updateToolbar take its normal branch, which restores the
     * normal labels and recomputes button states.
     */
    public final void exitSearchMode(CodeEditorView codeEditorView) {
        this.searchMode = false;
        updateToolbar(codeEditorView);
    }

    /**
     * Does nothing when the device cannot print. The page orientation follows the activity's
     * current landscape flag.
     */
    public final void printDocument(CodeEditorView codeEditorView) {
        if (DeviceInfo.canPrint()) {
            PrintHelper.print(this, codeEditorView.sourceFile, codeEditorView.getText(), codeEditorView.getTextSize(), landscape ? PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE : PrintAttributes.MediaSize.UNKNOWN_PORTRAIT);
        }
    }

    /**
     * Sets the navigation, save, undo and redo icons and tag strings for the current mode. Search
     * mode enables all three buttons at full alpha, hides overflow, shows save only when replace
     * is enabled, switches the bar background and slides the navigation button in from the left
     * over 200 ms. Normal mode restores the main bar and title, collapses the selection to its
     * start and lets updateButtons set the enabled states.
     */
    public final void updateToolbar(CodeEditorView codeEditorView) {
        int i = R.string.exit;
        int i2 = R.string.save;
        int i3 = R.string.undo;
        int i4 = R.string.redo;
        Drawable backDrawable = ThemeUtils.getDrawable(IconRes.button_back, false, false);
        int i5 = IconRes.button_save;
        int i6 = IconRes.button_undo;
        int i7 = IconRes.button_redo;
        if (this.searchMode) {
            this.undoButton.setEnabled(true);
            this.undoButton.getDrawable().setAlpha(255);
            this.redoButton.setEnabled(true);
            this.redoButton.getDrawable().setAlpha(255);
            this.saveButton.setEnabled(true);
            this.saveButton.getDrawable().setAlpha(255);
            i = R.string.cancel;
            i2 = R.string.replace;
            i3 = R.string.previous;
            i4 = R.string.next;
            backDrawable = ThemeUtils.getDrawable(IconRes.button_check, false, false);
            i5 = IconRes.button_replace;
            i6 = IconRes.button_up;
            i7 = IconRes.button_down;
            if (codeEditorView.replaceEnabled) {
                // 0 is View.VISIBLE and 8 is View.GONE. Visibility is checked first so it is
                // changed only when it differs.
                if (this.saveButton.getVisibility() != 0) {
                    this.saveButton.setVisibility(0);
                }
            } else if (this.saveButton.getVisibility() != 8) {
                this.saveButton.setVisibility(8);
            }
            this.overflowButton.setVisibility(8);
            ViewUtils.setBackground(rootLayout, ThemeUtils.getBarAction());
            TranslateAnimation translateAnimation = new TranslateAnimation(-Dimens.minGridWidth, 0.0f, 0.0f, 0.0f);
            translateAnimation.setDuration(200);
            navButton.startAnimation(translateAnimation);
        } else {
            ViewUtils.setBackground(rootLayout, ThemeUtils.getBarMain());
            this.overflowButton.setVisibility(0);
            this.titleView.setText(codeEditorView.fileName);
            this.saveButton.setVisibility(0);
            this.searchMode = false;
            // Collapsing the selection to its start removes the highlighted match left by search
            // mode.
            codeEditorView.setSelectionAndInvalidate(codeEditorView.getSelectionStart());
        }
        navButton.setTag(ResourceStrings.get(i));
        navButton.setImageDrawable(backDrawable);
        navButton.invalidate();
        this.saveButton.setTag(ResourceStrings.get(i2));
        this.saveButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, i5, false));
        this.undoButton.setTag(ResourceStrings.get(i3));
        this.undoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, i6, false));
        this.redoButton.setTag(ResourceStrings.get(i4));
        this.redoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, i7, false));
        if (!this.searchMode) {
            updateButtons(codeEditorView);
        }
    }

    /**
     * Records the intent, interrupts a still-running earlier worker, and starts a fresh worker
     * named T_CES that runs ActionTask4 with the intent and i2.
     */
    public final void handleIntent(Intent intent, int i2) {
        this.pendingIntent = intent;
        this.handlingIntent = true;
        if (this.workerThread != null && !this.workerThread.isInterrupted()) {
            this.workerThread.interrupt();
        }
        this.workerThread = new InterruptibleThread(new ActionTask4(this, i2, intent, (byte) 2), "T_CES");
        this.workerThread.start();
    }

    /**
     * z forces a refresh even when the page is already selected. A null editor selects page 0. The
     * title, button states and toolbar are all recomputed for the newly selected editor.
     */
    public final void selectEditor(CodeEditorView codeEditorView, boolean z) {
        int indexOf = codeEditorView == null ? 0 : getPagerAdapter().views.indexOf(codeEditorView);
        if (z || getPagerAdapter().selectedIndex != indexOf) {
            getPagerAdapter().selectedIndex = indexOf;
            this.currentEditor = codeEditorView != null ? codeEditorView : (CodeEditorView) getPagerAdapter().views.get(indexOf);
            viewPager.selectPage(false, indexOf);
            this.titleView.setText(this.currentEditor.fileName);
            updateButtons(this.currentEditor);
            updateToolbar(this.currentEditor);
        }
    }

    /**
     * Must not run on the main thread, because it blocks on latches released by tasks posted
     * there. It looks for an open editor whose id is the absolute file hash and builds one on the
     * main thread if none matches. A new editor, or an existing one whose id equals i2, gets
     * charset detection and a fresh load; any other existing editor only receives the new intent.
     * A failure logs, posts the error task and returns null.
     */
    public final CodeEditorView openEditor(FileEntry7 entry, Intent intent, int i2) {
        boolean z;
        CodeEditorView codeEditorView;
        boolean z2 = true;
        try {
            // Math.abs leaves Integer.MIN_VALUE negative, so such a hash produces a negative id.
            int abs = Math.abs(entry.hashId);
            ArrayList arrayList = getPagerAdapter().views;
            int size = arrayList.size();
            int i = 0;
            while (true) {
                if (i >= size) {
                    codeEditorView = null;
                    break;
                }
                codeEditorView = (CodeEditorView) arrayList.get(i);
                if (codeEditorView.getId() == abs) {
                    break;
                }
                i++;
            }
            if (codeEditorView == null) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                AtomicReference atomicReference = new AtomicReference();
                BackgroundTask3 backgroundTask3 = new BackgroundTask3(this, intent, entry, abs, atomicReference);
                CountDownLatch countDownLatch = new CountDownLatch(1);
                this.uiHandler.post(new TaskDispatcher(backgroundTask3, countDownLatch, (byte) 6));
                try {
                    // An interrupt restores the thread's flag and carries on. If the posted task
                    // has not run yet, the reference is still empty, and the dereference below
                    // throws into the catch, which returns null.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                codeEditorView = (CodeEditorView) atomicReference.get();
            }
            codeEditorView.intent = intent;
            if (i2 != codeEditorView.getId()) {
                z2 = false;
            }
            if (z || z2) {
                detectCharset(codeEditorView);
            }
            if (z) {
                // Runs a setup task on the main thread for new editors only, and waits for it
                // before charset detection's follow-up and the load proceed.
                EditorActionTask editorActionTask = new EditorActionTask(this, codeEditorView, (byte) 1);
                CountDownLatch countDownLatch2 = new CountDownLatch(1);
                this.uiHandler.post(new TaskDispatcher(editorActionTask, countDownLatch2, (byte) 6));
                try {
                    countDownLatch2.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (z || z2) {
                startLoading(codeEditorView);
            }
            return codeEditorView;
        } catch (Throwable th) {
            AppLogger.warn("CodeEditorAct", "LI", StringUtils2.getStackTrace(th));
            runOnUiThread(new CodeEditorTask(this, (byte) 1));
            return null;
        }
    }

    public final void setKeepScreen(boolean z) {
        // FLAG_ALT_FOCUSABLE_IM keeps the soft keyboard from showing
        if (z) {
            getWindow().setFlags(131072, 131072);
        } else {
            getWindow().clearFlags(131072);
        }
    }

    /**
     * Creates the adapter on first use; every other method reaches the editor list through this
     * call.
     */
    public final CodeEditorPagerAdapter getPagerAdapter() {
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new CodeEditorPagerAdapter(this));
        }
        return (CodeEditorPagerAdapter) viewPager.getAdapter();
    }

    /**
     * z sets the search direction passed to the search state. A missing state or no further match
     * ends search mode with a not-found toast, and exceptions are shown with their stack trace.
     */
    public final void findNext(CodeEditorView codeEditorView, boolean z) {
        try {
            if (this.searchState != null && this.searchState.findNext(codeEditorView, z)) {
                return;
            }
            exitSearchMode(codeEditorView);
            ToastUtils.showToast(this, R.string.not_found, 0, false);
        } catch (Throwable th) {
            AppLogger.error("CodeEditorAct", StringUtils2.describeMessage(th));
            ToastUtils.showMessage(StringUtils2.getStackTrace(th));
        }
    }

    /**
     * dismissOnOk is off so the dialog stays open when nothing is found; performSearch
     * dismisses it after a hit.
     */
    public final void showFindDialog(CodeEditorView codeEditorView) {
        this.findDialog = new MessageDialog(this, ResourceStrings.get(R.string.find), null, 0);
        this.findDialog.addLengthLimitedInput(R.string.enter_text, -1, 500, true);
        this.findDialog.addCheckBoxResWithListener(R.string.match_case, false, null);
        this.findDialog.addCheckBoxResWithListener(R.string.regex, false, null);
        this.findDialog.addCheckBoxResWithListener(R.string.words, false, null);
        this.findDialog.dismissOnOk = false;
        this.findDialog.positiveListener = new DialogActions(this, codeEditorView, (byte) 2);
        this.findDialog.setPositiveButton(R.string.go);
        this.findDialog.negativeListener = new DialogActions(this, codeEditorView, (byte) 3);
        this.findDialog.setOnDismissListener(new DismissListener(this, codeEditorView));
        this.findDialog.show();
    }

    /**
     * z3 marks a replace and z4 replace-all; z is match case and z2 regex. Replace-all shows
     * progress, runs SearchRunnable on its own thread and leaves search mode at once. Otherwise
     * the first match forward from the selection end is highlighted, wrapping to the start, so a
     * caret at 40 with a single match at 5 still finds it. view is re-enabled on every exit path.
     */
    public final void performSearch(CodeEditorView codeEditorView, String str, boolean z, boolean z2, boolean z3, boolean z4, String str2, View view) {
        try {
            this.titleView.setText(str);
            codeEditorView.replaceEnabled = z3;
            if (z3 && z4) {
                codeEditorView.showProgress();
                new InterruptibleThread(new SearchRunnable(this, codeEditorView, str, str2, z, z2)).start();
                exitSearchMode(codeEditorView);
            } else {
                Point match = findMatch(codeEditorView, str, 0, codeEditorView.getSelectionEnd(), z, z2, true, true);
                // On a miss the dialog stays open because its OK button does not dismiss it; only
                // the toast appears.
                if (match == null) {
                    ToastUtils.showToast(this, R.string.not_found, 0, false);
                    if (view != null) {
                        view.setEnabled(true);
                        return;
                    }
                    return;
                }
                codeEditorView.highlightRange(match.x, match.y);
                // The state holds the match range, the query, the replacement str2 and the case
                // and regex flags used by later next and replace steps.
                this.searchState = new CodeSearchState(this, match.x, match.y, str, str2, z, z2);
                this.searchMode = true;
                updateToolbar(codeEditorView);
            }
            if (this.findDialog != null && this.findDialog.isShowing()) {
                this.findDialog.dismiss();
            }
            if (view != null) {
                view.setEnabled(true);
            }
        } catch (Throwable th) {
            try {
                AppLogger.error("CodeEditorAct", StringUtils2.getStackTrace(th));
                ToastUtils.showToast(this, R.string.failed, 0, false);
            } finally {
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        }
    }

    /**
     * Returns whether a next match exists after replacing the current one. The range must be
     * non-negative, non-empty and inside the text. A regex replacement containing "$" or "\" is
     * expanded by running the pattern on the matched text alone with replaceFirst, so pattern
     * (\w+)@ with "$1#" turns "bob@" into "bob#".
     */
    public final boolean replaceCurrentMatch(CodeEditorView codeEditorView) {
        boolean z = false;
        if (this.searchState != null) {
            String str = (String) this.searchState.replacement;
            Point point = (Point) this.searchState.range;
            z = true;
            if (point.x < 0 || point.y < 0 || point.x >= point.y || point.y > codeEditorView.getTextLength()) {
                z = false;
            }
            if (z) {
                int i = point.x;
                int i2 = point.y;
                String str2 = null;
                if (codeEditorView.getText() != null) {
                    str2 = codeEditorView.getText().getRange(i, i2);
                }
                if (this.searchState.regex && (str.contains("$") || str.contains("\\"))) {
                    str = Pattern.compile((String) this.searchState.pattern, !this.searchState.matchCase ? Pattern.CASE_INSENSITIVE : 0).matcher(str2).replaceFirst(str);
                }
                // An identical replacement leaves the text untouched. Otherwise both ends move by
                // the replacement length minus one, so a match at 10..13 replaced with "abcd"
                // becomes 13..16; a start outside the text resets the range to 0 and length minus
                // one.
                if (!str2.equals(str)) {
                    codeEditorView.replaceRange(point.x, point.y, str);
                    // The Point is the search state's own range object, so this shift is stored in
                    // the state that findNext is called on next.
                    point.x = (str.length() - 1) + point.x;
                    point.y = (str.length() - 1) + point.y;
                    if (point.x < 0 || point.x >= codeEditorView.getTextLength()) {
                        point.x = 0;
                        point.y = str.length() - 1;
                    }
                }
                z = this.searchState.findNext(codeEditorView, true);
            }
        }
        return z;
    }

    /**
     * Same flow as the find dialog, plus a replacement field and a replace-all box. Go runs
     * DialogActions(4) and cancel runs DialogActions(5).
     */
    public final void showReplaceDialog(CodeEditorView codeEditorView) {
        this.findDialog = new MessageDialog(this, ResourceStrings.get(R.string.replace), null, 0);
        this.findDialog.addInputTo(R.string.enter_text, -1, null, null, -1, -1, false, true);
        this.findDialog.addInputTo(R.string.replace, -1, null, null, -1, -1, false, true);
        this.findDialog.addCheckBoxResWithListener(R.string.match_case, false, null);
        this.findDialog.addCheckBoxResWithListener(R.string.regex, false, null);
        this.findDialog.addCheckBoxResWithListener(R.string.words, false, null);
        this.findDialog.addCheckBoxResWithListener(R.string.replace_all, false, null);
        this.findDialog.dismissOnOk = false;
        this.findDialog.positiveListener = new DialogActions(this, codeEditorView, (byte) 4);
        this.findDialog.setPositiveButton(R.string.go);
        this.findDialog.negativeListener = new DialogActions(this, codeEditorView, (byte) 5);
        this.findDialog.setOnDismissListener(new DismissListener(this, codeEditorView));
        this.findDialog.show();
    }

    /**
     * The save button's handler. In search mode it replaces the current match and advances, ending
     * search mode with a toast when nothing follows. Otherwise it saves only when modified was set
     * by the last updateButtons.
     */
    public final void runSearchStep(CodeEditorView codeEditorView) {
        if (this.searchMode) {
            try {
                if (!replaceCurrentMatch(codeEditorView)) {
                    exitSearchMode(codeEditorView);
                    ToastUtils.showToast(this, R.string.not_found, 0, false);
                }
            } catch (Throwable th) {
                AppLogger.error("CodeEditorAct", StringUtils2.describeMessage(th));
                ToastUtils.showMessage(StringUtils2.getStackTrace(th));
            }
        } else if (codeEditorView.modified) {
            saveInBackground(codeEditorView, false);
        }
    }

    /**
     * Does nothing in search mode. Redo entries are counted by repeatedly calling findNextState
     * from one past the last hit until it returns a negative index, matching only this editor's
     * owner; any count above zero enables redo. Enabling restores full alpha, and disabling always
     * resets alpha to 150.
     */
    public final void updateButtons(CodeEditorView codeEditorView) {
        if (!this.searchMode) {
            EditorView document = codeEditorView.editorView;
            ViewOwner[] keys = {document.owner};
            ArrayList redoEntries = document.spanController.redoStack;
            int index = 0;
            int redoCount = 0;
            while (true) {
                index = SpanController.findNextState(redoEntries, keys, index);
                if (index < 0) {
                    break;
                }
                redoCount++;
                index++;
            }
            if (redoCount > 0) {
                if (!this.redoButton.isEnabled()) {
                    this.redoButton.setEnabled(true);
                    this.redoButton.getDrawable().setAlpha(255);
                }
            } else {
                if (this.redoButton.isEnabled()) {
                    this.redoButton.setEnabled(false);
                }
                this.redoButton.getDrawable().setAlpha(150);
            }
            EditorView document2 = codeEditorView.editorView;
            if (document2.spanController.countUndos(new ViewOwner[]{document2.owner}) > 0) {
                if (!this.undoButton.isEnabled()) {
                    this.undoButton.setEnabled(true);
                    this.undoButton.getDrawable().setAlpha(255);
                }
            } else {
                if (this.undoButton.isEnabled()) {
                    this.undoButton.setEnabled(false);
                }
                this.undoButton.getDrawable().setAlpha(150);
            }
            // The assignment stores the changed-state result in modified, which runSearchStep
            // later reads to decide whether to save.
            if (codeEditorView.modified = codeEditorView.isStateChanged()) {
                if (!this.saveButton.isEnabled()) {
                    this.saveButton.setEnabled(true);
                    this.saveButton.getDrawable().setAlpha(255);
                }
            } else {
                if (this.saveButton.isEnabled()) {
                    this.saveButton.setEnabled(false);
                }
                this.saveButton.getDrawable().setAlpha(150);
            }
        }
    }

    /**
     * Reapplies the search bar background after a configuration change. Pages use half width only
     * when multiPane, landscape and more than one editor all hold, and the adapter is notified
     * only when the divisor actually changes.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.searchMode) {
            ViewUtils.setBackground(rootLayout, ThemeUtils.getBarAction());
        }
        CodeEditorPagerAdapter pagerAdapter = getPagerAdapter();
        int i = (pagerAdapter.activity.multiPane && pagerAdapter.activity.landscape && pagerAdapter.views.size() > 1) ? 2 : 1;
        if (i != pagerAdapter.pageWidthDivisor) {
            pagerAdapter.pageWidthDivisor = i;
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the toolbar buttons disabled and greyed until updateButtons runs, the key bar from
     * the key_bar menu, and the status line views. It loads the view settings and parsed offsets.
     * The last step hands the launching intent to handleIntent with -3, as onNewIntent also does.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        int i = R.string.exit;
        int i2 = R.string.menu;
        int i3 = R.string.save;
        int i4 = R.string.undo;
        int i5 = R.string.redo;
        super.onCreate(bundle);
        setContentView(ResourceIds.page_editor_code);
        setTitle(ResourceStrings.get(R.string.editor_text));
        viewPager = (MiViewPager) findViewById(R.id.main_page);
        viewPager.setLocked(true);
        initToolbar(false, this.clickListener, i);
        int e = ThemeUtils.getColor("TINT_BAR_TOOLS_ICONS", "#000000");
        this.overflowButton = (ImageView) findViewById(R.id.overflow);
        this.overflowButton.setTag(ResourceStrings.get(i2));
        ViewUtils.setBackground(this.overflowButton, ThemeUtils.getBarButton());
        this.overflowButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_overflow_main, false));
        this.overflowButton.setScaleType(ImageView.ScaleType.CENTER);
        this.overflowButton.setOnClickListener(this.clickListener);
        this.overflowButton.setOnLongClickListener(longClickListener);
        this.overflowButton.setLayoutParams(new LinearLayout.LayoutParams(Dimens.barButtonWidth - Dimens.size5, -1));
        this.saveButton = (ImageView) findViewById(R.id.save);
        this.saveButton.setTag(ResourceStrings.get(i3));
        ViewUtils.setBackground(this.saveButton, ThemeUtils.getBarButton());
        this.saveButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_save, false));
        this.saveButton.setScaleType(ImageView.ScaleType.CENTER);
        this.saveButton.setOnClickListener(this.clickListener);
        this.saveButton.setOnLongClickListener(longClickListener);
        this.saveButton.setEnabled(false);
        this.saveButton.getDrawable().setAlpha(150);
        this.saveButton.setLayoutParams(new LinearLayout.LayoutParams(Dimens.barButtonWidth, -1));
        this.undoButton = (ImageView) findViewById(R.id.undo);
        this.undoButton.setTag(ResourceStrings.get(i4));
        ViewUtils.setBackground(this.undoButton, ThemeUtils.getBarButton());
        this.undoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_undo, false));
        this.undoButton.setScaleType(ImageView.ScaleType.CENTER);
        this.undoButton.setOnClickListener(this.clickListener);
        this.undoButton.setOnLongClickListener(longClickListener);
        this.undoButton.setEnabled(false);
        this.undoButton.getDrawable().setAlpha(150);
        this.undoButton.setLayoutParams(new LinearLayout.LayoutParams(Dimens.barButtonWidth, -1));
        this.redoButton = (ImageView) findViewById(R.id.redo);
        this.redoButton.setTag(ResourceStrings.get(i5));
        ViewUtils.setBackground(this.redoButton, ThemeUtils.getBarButton());
        this.redoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_redo, false));
        this.redoButton.setScaleType(ImageView.ScaleType.CENTER);
        this.redoButton.setOnClickListener(this.clickListener);
        this.redoButton.setOnLongClickListener(longClickListener);
        this.redoButton.setEnabled(false);
        this.redoButton.getDrawable().setAlpha(150);
        this.redoButton.setLayoutParams(new LinearLayout.LayoutParams(Dimens.barButtonWidth, -1));
        int e2 = ThemeUtils.getColor("TEXT_FILTER_BOX", "#000000");
        TextView textView;
        ViewUtils.setBackground(this.keyBarScroll = (MiHorizontalScrollView) findViewById(R.id.key_bars), ThemeUtils.getBarTools());
        this.keyBarScroll.setPadding(0, 0, 0, 0);
        // The key bar is nine size5 units tall.
        this.keyBarScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, Dimens.size5 * 9));
        ViewGroup viewGroup = (ViewGroup) this.keyBarScroll.findViewById(R.id.key_bar1);
        Iterator it = StringUtils.inflateMenu(this, R.menu.key_bar).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ListEntry entry = (ListEntry) it.next();
            textView = new TextView(this);
            textView.setId(entry.itemId);
            textView.setTextColor(e2);
            ViewUtils.setBackground(textView, ThemeUtils.createStateList(ThemeUtils.getDrawable(IconRes.bar_button, true, false), ThemeUtils.getDrawable(IconRes.bar_tool_button_pressed, true, false), null, null, false));
            textView.setPadding(0, 0, 0, 0);
            textView.setText(entry.getTitle());
            textView.setTextSize(0, Dimens.mediumTextSize);
            textView.setOnTouchListener(this.keyBarTouchListener);
            textView.setGravity(17);
            // Alt, ctrl and shift keys are 12 size5 units wide, and every other key is 11.
            viewGroup.addView(textView, new LinearLayout.LayoutParams(((entry.itemId == R.id.ch_alt || entry.itemId == R.id.ch_ctrl || entry.itemId == R.id.ch_shift) ? Dimens.size5 * 12 : Dimens.size5 * 11), -1, 17.0f));
        }
        this.showCharsView = Boolean.parseBoolean(getSetting("chars_view", "true"));
        if (!this.showCharsView) {
            this.keyBarScroll.setVisibility(8);
        }
        this.highlightOld = getSetting("highlight_old", "");
        if (this.highlightOld.length() > 20) {
            this.highlightOld = "";
        }
        setFullScreen(this.fullscreen = Boolean.parseBoolean(getSetting("fullscreen", "false")));
        // no_keyboard is read only when the device can hide the keyboard. Otherwise it stays false
        // and is saved that way.
        if (DeviceInfo.canHideKeyboard()) {
            this.noKeyboard = Boolean.parseBoolean(getSetting("no_keyboard", "false"));
            setKeepScreen(this.noKeyboard);
        }
        this.startWithKeyboard = Boolean.parseBoolean(getSetting("start_with_keyboard", "true"));
        this.startAtEnd = Boolean.parseBoolean(getSetting("start_at_end", "false"));
        this.saveOffsets = Boolean.parseBoolean(getSetting("save_offsets", "false"));
        this.savedOffsets = getSetting("saved_offs", "");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        if (!StringUtils2.isEmpty(this.savedOffsets)) {
            try {
                // Pairs are "id:offset", so "12:40,7:3" maps 12 to 40 and 7 to 3. A malformed pair
                // stops parsing, but the pairs read before it are kept.
                ArrayList entries = StringUtils2.splitToList(',', 0, 0, this.savedOffsets);
                int size = entries.size();
                int i7 = 0;
                while (i7 < size) {
                    String item = (String) entries.get(i7);
                    i7++;
                    String[] pair = StringUtils2.splitCached(item, 0, ":");
                    linkedHashMap.put(AppUtils4.parseInteger(pair[0]), AppUtils4.parseInteger(pair[1]));
                }
            } catch (Throwable th) {
                // malformed offsets are ignored
            }
        }
        this.offsetMap = linkedHashMap;
        // A custom typeface, when set, replaces the default for the three status views.
        Typeface s = ThemeUtils.defaultTypeface;
        if (ThemeUtils.customTypeface != null) {
            s = ThemeUtils.customTypeface;
        }
        ViewUtils.setBackground(findViewById(R.id.status_bg), ThemeUtils.copyDrawable(ThemeUtils.getBarTools()));
        textView = (TextView) findViewById(R.id.details);
        this.detailsView = textView;
        textView.setTextColor(e2);
        this.detailsView.setTextSize(0, Dimens.tertiaryTextSize);
        this.detailsView.setTypeface(s);
        this.detailsView.setOnClickListener(new EditorClickListener2(this, (byte) 1));
        textView = (TextView) findViewById(R.id.ins_ovr);
        insOvrView = textView;
        textView.setTextColor(e2);
        insOvrView.setTextSize(0, Dimens.tertiaryTextSize);
        insOvrView.setTypeface(s);
        // The mode indicator starts as insert; its click listener is EditorClickListener2(2).
        insOvrView.setText("\u25b2INS");
        insOvrView.setOnClickListener(new EditorClickListener2(this, (byte) 2));
        textView = (TextView) findViewById(R.id.encoding);
        this.encodingView = textView;
        textView.setTextColor(e2);
        this.encodingView.setTextSize(0, Dimens.tertiaryTextSize);
        this.encodingView.setTypeface(s);
        this.encodingView.setOnClickListener(new EditorClickListener2(this, (byte) 3));
        MiSpinner miSpinner = (MiSpinner) findViewById(R.id.navigation);
        miSpinner.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"));
        ViewUtils.setBackground(miSpinner, ThemeUtils.getBarButton());
        miSpinner.setIndicator(ThemeUtils.getDrawable(IconRes.sign_arrow_main_bar, false, false), false);
        miSpinner.setOnClickListener(this.clickListener);
        this.titleView = (TextView) miSpinner.findViewById(R.id.title);
        this.titleView.setTypeface(ThemeUtils.titleTypeface);
        this.titleView.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_PRIMARY", "#000000"));
        this.titleView.setTextSize(0, Dimens.titleTextSize);
        ImageView imageView = (ImageView) findViewById(R.id.options);
        imageView.setTag(ResourceStrings.get(R.string.next));
        ViewUtils.setBackground(imageView, ThemeUtils.getBarButton());
        imageView.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.icon_arrow_up, e));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setOnClickListener(this.clickListener);
        imageView.setOnLongClickListener(longClickListener);
        Drawable checkOn = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
        Drawable checkOff = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
        // A view holds one click listener, so ClickAction, built with the check-on and check-off
        // drawables, replaces the listener set above.
        imageView.setOnClickListener(new ClickAction(this, checkOn, checkOff, (byte) 1));
        imageView.setOnLongClickListener(longClickListener);
        handleIntent(getIntent(), -3);
    }

    @Override
    public final void onDestroy() {
        // Interrupts the intent worker and stops the shared static speech engine before deleting
        // the whole temp dir, where save-as output and size-measuring files are written. It then
        // stops and releases every editor and finishes with the base class and a background task.
        if (this.workerThread != null && !this.workerThread.isInterrupted()) {
            this.workerThread.interrupt();
        }
        try {
            TextToSpeech textToSpeech = EditorView.tts;
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
        } catch (Throwable th) {
            // speech shutdown is best effort
        }
        SdFileSystem.deleteTree(new File(AppUtils2.getTempDir()));
        if (this.currentEditor != null) {
            this.currentEditor.stopEditing();
        }
        for (Object item : getPagerAdapter().views) {
            ((CodeEditorView) item).release();
        }
        super.onDestroy();
        AppImpl.startBackgroundTask();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same -3 argument as onCreate, so a new intent goes through the same worker path
        // as the launching one.
        handleIntent(intent, -3);
    }

    /**
     * Dismisses the popup, then saves the settings of the last editor in pager order; with no
     * editors that view is null and nothing is saved. Any failure skips the save without blocking
     * the pause.
     */
    @Override
    public final void onPause() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        try {
            int index = 0;
            CodeEditorView codeEditorView = null;
            // Every open file's hash is removed and re-inserted, which moves it to the end of
            // offsetMap's order.
            if (this.saveOffsets) {
                for (Object item : getPagerAdapter().views) {
                    codeEditorView = (CodeEditorView) item;
                    int id = codeEditorView.sourceFile.hashId;
                    int selectionStart = codeEditorView.getSelectionStart();
                    // re-inserting moves the entry to the end
                    this.offsetMap.remove(Integer.valueOf(id));
                    this.offsetMap.put(id, selectionStart);
                }
            } else {
                // the last editor's settings are the ones saved
                for (Object item : getPagerAdapter().views) {
                    codeEditorView = (CodeEditorView) item;
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            if (this.saveOffsets) {
                // keeps only the nine most recent offsets
                int skip = this.offsetMap.size() > 9 ? this.offsetMap.size() - 9 : 0;
                for (Object key : this.offsetMap.keySet()) {
                    Integer id = (Integer) key;
                    if (index >= skip) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(AppUtils4.formatInt(id));
                        stringBuilder.append(":");
                        stringBuilder.append(AppUtils4.formatInt((Integer) this.offsetMap.get(id)));
                    }
                    index++;
                }
            }
            // Without saveOffsets the builder stays empty, so the saved offsets are cleared.
            this.savedOffsets = stringBuilder.toString();
            saveSettings(codeEditorView, null);
        } catch (Throwable th) {
            // settings are not saved on failure
        }
        super.onPause();
    }

    @Override
    public final void onIntentReceived(Intent intent, String str) {
    }
}
