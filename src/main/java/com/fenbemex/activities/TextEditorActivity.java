/*
 * Runs a tabbed text editor in which each page is a MiScrollView whose onScrollChangedListener is
 * the tab's MiEditor. setupEditor decides for each file whether it loads whole or in pages. For
 * paged files, loadChunk keeps a window of two to three buffers in textBuilder while updateReader
 * moves the EditorReader, and sendLoadResult hands each window to loadHandler. Background threads
 * reach the UI through uiHandler, and runOnUiThreadAndWait makes the caller wait on lock until the
 * posted work is done. saveFile splices the edited window into a copy of the file and finishSave
 * moves it into place, while a non-null searchState puts the toolbar into search mode.
 */
package com.fenbemex.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.text.Editable;
import android.text.Layout;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiScrollView;
import com.fenbemex.widgets.MiSeekBar;
import com.fenbemex.widgets.MiSpinner;
import com.fenbemex.widgets.MiViewPager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libs.AbstractFileSystem;
import libs.ActionTask4;
import libs.ActivityHost;
import libs.AndroidUtils;
import libs.ListEntry;
import libs.AppLogger;
import libs.AppUtils2;
import libs.SettingsStore;
import libs.ArtExportTask;
import libs.BaseDialog;
import libs.ChoiceDialog;
import libs.EncryptionChecker;
import libs.VarargsPredicate;
import libs.CallbackRunnable;
import libs.CharsetEntry;
import libs.Charsets;
import libs.CheckGroup;
import libs.ClickAction;
import libs.ClickHandler;
import libs.CommandEditorAction;
import libs.ContentFileSystem;
import libs.CursorPosition;
import libs.DeviceInfo;
import libs.Dimens2;
import libs.DisplayUtils;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ResourceIds;
import libs.UiTask;
import libs.EditorClickListener4;
import libs.EditorDismissListener;
import libs.EditorHandler;
import libs.EditorItemClickListener;
import libs.EditorReader;
import libs.EditorSaveListener;
import libs.EditorTask3;
import libs.EditorTask2;
import libs.ErrorRunnable;
import libs.ErrorThrower;
import libs.FileEntry7;
import libs.FileOpTask;
import libs.FindReplaceClickListener;
import libs.FocusRequest;
import libs.HighlightSpan;
import libs.InterruptibleThread;
import libs.IoUtils;
import libs.CallerInfo;
import libs.ItemUtils;
import libs.LocaleHelper;
import libs.MenuClickListener;
import libs.MenuItemAdapter;
import libs.MessageDialog;
import libs.PathUtils;
import libs.Permissions;
import libs.PlainSpan;
import libs.PrintMedia;
import libs.PushbackLineReader;
import libs.RootAccess;
import libs.SaveClickListener;
import libs.ScrollInfo;
import libs.SdFileSystem;
import libs.SearchDismissListener;
import libs.SearchState;
import libs.SeekBarListener;
import libs.SeekBarProgressListener;
import libs.SizeInfo;
import libs.SizePreviewListener;
import libs.SpanRunnable;
import libs.EditorTask;
import libs.SpanSequence;
import libs.VolumeRegistry;
import libs.StringHelper;
import libs.SyntaxTypeResolver;
import libs.AppUtils4;
import libs.TaggedHolder;
import libs.TaggedInputStream;
import libs.TaskRunner;
import libs.TextEditorPagerAdapter;
import libs.PrintHelper;
import libs.ThemeUtils;
import libs.ToastUtils;
import libs.PathWriter;
import libs.ViewClickListener;
import libs.ViewUtils;

public class TextEditorActivity extends ActivityHost {
    private static final String TAG = "TextEditorAct";
    /**
     * Initial index of the line-break combo in showSaveAsDialog, which selects its first entry,
     * Auto.
     */
    public static final int ZERO = 0;
    /**
     * Opens the menu built by showOverflowMenu; updateToolbar hides it while a search is active
     * and shows it again afterwards.
     */
    public ImageView overflowButton;
    /**
     * In search mode updateToolbar turns this into the replace button, shown only when the search
     * has a replacement; otherwise updateButtons enables it when the editor has undo history.
     */
    public ImageView saveButton;
    /**
     * Doubles as the next-match button in search mode; outside it updateButtons enables it only
     * when the undo history holds entries past its limit.
     */
    public ImageView redoButton;
    /**
     * Doubles as the previous-match button in search mode; outside it, it is enabled only when the
     * history limit is above zero.
     */
    public ImageView undoButton;
    /**
     * Shows the editor title, or in search mode "(current/total) query" from updateFindStatus.
     */
    public TextView titleText;
    /**
     * Filled by updateStatus with line, column, absolute char, selection size, selected line count
     * and encoding name.
     */
    public TextView statusText;
    /**
     * Holds the portion seek bar and its buttons; setupEditor shows it for paged files and hides
     * it for files loaded whole.
     */
    public ViewGroup seekBarBg;
    /**
     * Background search thread; cancelSearch interrupts it before each new search thread is
     * started.
     */
    public InterruptibleThread searchThread;
    /**
     * Thread started by loadFromIntent; a new intent interrupts the previous one, and onDestroy
     * interrupts it too.
     */
    public InterruptibleThread loaderThread;
    /**
     * Previous-portion button; loadPortion ignores taps while it is disabled and disables it when
     * a backward load is posted.
     */
    public ImageView prevButton;
    /** A save is running; a second save waits until it is cleared. */
    public boolean saving;
    /**
     * The view found as R.id.portion_next; loadPortion handles it as the forward-portion button in
     * the same way as prevButton.
     */
    public ImageView overflowButton2;
    public TextView loadedPercent;
    /**
     * Range 0 to 100; for paged files updateProgress sets it to loadedBytes * 100 / file size.
     */
    public MiSeekBar seekBar;
    /**
     * Editor of the selected tab; selectTab closes its reader before replacing it, and onPause and
     * loadFromIntent close its reader as well.
     */
    public MiEditor currentEditor;
    /**
     * When set, onPause stores each tab's caret by file id in savedOffsetMap and writes the map
     * into savedOffsets.
     */
    public boolean saveOffsets;
    public String undoHistory;
    /**
     * Serialized savedOffsetMap as comma-separated "hexId:hexPos" pairs; onCreate parses it and
     * onPause rebuilds it.
     */
    public String savedOffsets;
    /**
     * These flags are passed to saveEditorSettings by saveSettings; the ones read in onCreate come
     * from the text_editor properties.
     */
    public boolean fullscreen;
    public boolean noKeyboard;
    public boolean charsView;
    public boolean startWithKeyboard;
    public boolean startAtEnd;
    public boolean readOnly;
    public boolean wrapText;
    public boolean tabSpace;
    public boolean file;
    public boolean reloading;
    /**
     * Activity-wide flag set by runFileOperation; while it is set updateReader returns without
     * touching any reader. It is separate from each editor's own busy flag.
     */
    public boolean busy;
    public long startTime;
    /** Where the next window of a paged file loads from while the save prompt is open (EditorScrollListener). */
    public long cachedLength;
    /**
     * Syntax colors are read from the theme on the first highlightSyntax call, which takes a
     * keywordColor of zero as the sign that they are not loaded yet.
     */
    public int keywordColor;
    public int commentColor;
    public int stringColor;
    public int symbolColor;
    public int attrColor;
    public int attrValueColor;
    public int linkColor;
    /**
     * Maps file id to caret position. Insertion order matters: onPause removes an id before
     * putting it, which moves it to the end, and only the newest entries are written out.
     */
    public LinkedHashMap savedOffsetMap = new LinkedHashMap<>();
    /**
     * Filled once by computeTotals; while it is non-null later calls reuse it, and showGoToDialog
     * divides by its chars or lines.
     */
    public SizeInfo lineStats = null;
    /**
     * Interrupted by cancelUpdate, which startLoad, onPause and onStop call.
     */
    public InterruptibleThread updateThread;
    /**
     * Bound to the main looper. It receives the debounced message codes 100 and 300 from
     * postDelayedMessage, the span and focus runnables from highlightSyntax, the CallbackRunnable
     * of runOnUiThreadAndWait and the delayed UiTask of loadPortion.
     */
    public final EditorHandler uiHandler = new EditorHandler(this, Looper.getMainLooper(), (byte) 0);
    /**
     * Monitor used by runOnUiThreadAndWait: the calling thread posts its work and then waits on
     * it.
     */
    public final Object lock = new Object();
    public final SeekBarListener seekListener = new SeekBarListener(this, (byte) 1);
    /**
     * Current position in the go-to dialog as a rounded percent of the file, used as the dialog
     * seek bar's start value.
     */
    public int percentDone;
    /**
     * Receives one message per sendLoadResult, whose what is the load mode stored in
     * editor.maxLines and whose data carries the text under "content".
     */
    public final EditorHandler loadHandler = new EditorHandler(this, Looper.getMainLooper(), (byte) 1);
    /**
     * Set by loadFromIntent and cleared by applySearchArgs.
     */
    public boolean loading;
    /**
     * The most recently opened find or replace dialog.
     */
    public MessageDialog findDialog;
    public final ViewClickListener clickListener = new ViewClickListener(this, (byte) 5);
    public final MenuClickListener overflowListener = new MenuClickListener(this, (byte) 6);
    public MiViewPager pager;
    public Intent pendingIntent;
    /**
     * Non-null while in search mode: updateToolbar repurposes the buttons, updateButtons does
     * nothing, and the back key leaves search before it closes the popup.
     */
    public SearchState searchState;
    /**
     * Always true here, so printDocument takes the wide media size and onConfigurationChanged uses
     * two columns whenever more than one tab is open.
     */
    public final boolean multiPane = true;

    /**
     * Opens the file from byte 0 on each call, so a reader returned here starts at the beginning
     * and updateReader then skips forward. The stream is wrapped in a TaggedInputStream bound to
     * editor.repaintTask and decoded with editor.charset, which detectCharset sets. A null editor
     * or a null stream both end in a plain IOException.
     */
    public static EditorReader openReader(MiEditor editor)
            throws IOException {
        InputStream stream = editor != null ? editor.file.openStream(0L) : null;
        if (stream == null)
            throw new IOException();

        TaggedHolder links = editor.repaintTask;
        InputStream taggedStream = new TaggedInputStream(stream, links);
        Charset charset = editor.charset;

        InputStreamReader fileReader = new InputStreamReader(taggedStream, charset);
        return new EditorReader(editor, fileReader);
    }

    /**
     * Chooses editor.charset. An empty "encoding" setting means auto mode: autoCharset is set and
     * the bytes from one 512-byte read are passed to Charsets.detect with the default charset as
     * fallback. A named setting turns auto mode off and falls back to the default charset if the
     * name is not known. saveSettings writes an empty name back for auto-detected editors, so the
     * next open detects again.
     */
    public static void detectCharset(MiEditor editor) {
        if (editor == null)
            return;
        String charsetStr = getSetting("encoding", null);
        if (StringHelper.isEmpty(charsetStr)) {
            editor.autoCharset = true;
            InputStream stream = editor.file.openStream(0L);
            Charset charset = Charsets.defaultCharset;
            byte[] buffer = new byte[512];
            // Stays -1 when the stream is null, so nothing is detected and the default charset is
            // kept.
            int read = -1;
            boolean failed = false;
            try {
                if (stream != null) {
                    read = stream.read(buffer);
                }
            } catch (Throwable throwable) {
                failed = true;
            }

            // a failed read still runs detection on the buffer
            if (read > 0 || failed) {
                IoUtils.closeQuietly(stream);
                charset = Charsets.detect(buffer, charset);
            } else {
                // An empty file also lands here: read returns -1 and the default charset is used
                // without detection.
                IoUtils.closeQuietly(stream);
            }

            editor.charset = charset;
            AppLogger.infoTagged(TAG, "Auto charset > " + editor.charset.name());
            return;
        }

        editor.autoCharset = false;
        editor.charset = Charsets.forName(charsetStr, Charsets.defaultCharset);
        AppLogger.infoTagged(TAG, "Selected charset > " + editor.charset.name());
    }

    /**
     * Re-attaches the editor as the only child of its scroll view so a change of wrap mode takes
     * effect. Errors are logged and swallowed, leaving the scroll view as far as the steps got.
     */
    public static void fitEditorWidth(MiEditor editor, boolean scroll) {
        if (editor == null)
            return;
        try {
            if (scroll) {
                editor.getScrollView().scrollTo(-1, 0);
                editor.getScrollView().scrollTo(0, -1);
            }

            // The minimum width is the shorter display side, so it is the same in portrait and
            // landscape.
            Point display = DisplayUtils.getDisplaySize();
            int minWidth = Math.min(display.x, display.y);

            editor.setMinimumWidth(minWidth);
            editor.getScrollView().removeAllViews();

            // Width -2 is WRAP_CONTENT when wrapping is on, otherwise -3; height is WRAP_CONTENT
            // in both cases.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(editor.wrapEnabled ? -2 : -3, -2);
            editor.getScrollView().addView(editor, 0, params);
        } catch (Throwable throwable) {
            AppLogger.error(TAG, "ACL", StringHelper.stackTrace(throwable));
        }
    }

    /**
     * Copies file-derived state into the editor; finishSave calls it again with the written entry
     * so the editor then points at the saved file. The intent's "real_path" and "real_id" extras,
     * when present, set the path that is shown and checked, and an empty path falls back to the
     * file's own path. isAllowed is computed from that path, and isSpecial is set for volumes of
     * type 6.
     */
    public static void bindFile(MiEditor editor, FileEntry7 file, Intent intent) {
        editor.file = file;
        editor.isContentFile = file.getFs() instanceof ContentFileSystem;
        CallerInfo item = AppImpl.volumeRegistry.getVolume(editor.file.path);
        editor.isSpecial = item != null && item.type == 6;
        editor.permissions = (Permissions) file.permissions;
        editor.title = file.getDisplayName();
        if (AndroidUtils.hasExtra(intent, "real_path")) {
            editor.path = intent.getStringExtra("real_path");
            editor.pathId = intent.getStringExtra("real_id");
        }
        if (StringHelper.isEmpty(editor.path)) {
            editor.path = editor.file.path;
        }
        AbstractFileSystem fs = EncryptionChecker.get(editor.path);
        editor.isAllowed = AppUtils2.isAllowedPath(editor.path, fs);
        AppLogger.debugTagged(TAG, "readable: " + editor.file.readable + ", path: " + editor.file.path);
    }

    /**
     * The text_editor properties are loaded on the first call and cached on the settings store, so
     * later calls read the same Properties object.
     */
    public static String getSetting(String name, String defaultValue) {
        SettingsStore settings = AppImpl.storage;
        Properties props = settings.textEditorProps != null ? settings.textEditorProps : (settings.textEditorProps = settings.loadProperties("text_editor"));
        return props.getProperty(name, defaultValue);
    }

    /**
     * Rewrites line breaks before writing: 1 removes every CR, leaving LF, 2 turns each LF not
     * already after a CR into CRLF, and 3 turns each LF into CR; any other value writes the text
     * as it is. These follow the order of the line-break combo (Auto, LF, CRLF, CR). Example with
     * 2: "a\r\nb\nc" becomes "a\r\nb\r\nc", the lookbehind leaving the existing CRLF alone. Empty
     * input returns before any regex runs.
     */
    public static void writeConverted(BufferedWriter writer, String str, int lineBreakType)
            throws IOException {
        if (str.length() == 0) {
            return;
        }
        if (3 == lineBreakType) {
            str = str.replaceAll("\\n", "\r");
        }
        else if (2 == lineBreakType) {
            str = str.replaceAll("(?<!\r)\\n", "\r\n");
        }
        else if (1 == lineBreakType) {
            str = str.replaceAll("\\r", "");
        }
        writer.write(str, 0, str.length());
    }

    public static void closeReader(MiEditor editor) {
        if (editor != null) {
            IoUtils.closeQuietly(editor.reader);
        }
    }

    /**
     * Lays the text out at the editor's content width (width minus left and right padding). It
     * returns the widest line and a height that excludes bottom padding, the first baseline and
     * DisplayUtils.baselineOffset. Empty text or any layout failure yields (0, 0); loadChunk
     * stores the result as editor.lineSize.
     */
    public static Point measureText(MiEditor editor, String str) {
        try {
            if (!StringHelper.isEmpty(str)) {
                StaticLayout layout = new StaticLayout(str, editor.getPaint(), editor.getWidth() - editor.getPaddingLeft() - editor.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                int lineCount = layout.getLineCount();
                int maxWidth = 0;
                for (int i = 0; i < lineCount; i++) {
                    maxWidth = Math.max(maxWidth, (int) layout.getLineWidth(i));
                }
                int height = layout.getHeight() - layout.getBottomPadding() - layout.getLineBaseline(0) - DisplayUtils.baselineOffset;
                return new Point(maxWidth, height);
            }
        } catch (Throwable throwable) {
            AppLogger.warnFormat(TAG, "STRS", StringHelper.stackTraceOf(throwable));
        }
        return new Point(0, 0);
    }

    /**
     * Moves a written file into its final place. saveFile passes its hasCache as isHidden and
     * toExt as allowCellular; replaceAll passes false for allowCellular. With allowCellular, a
     * content file or a special item, the entry at tempPath is returned as it is and the editor is
     * not rebound. The hidden path copies over the original through root and restores mode and
     * owner; the plain path deletes the original and renames the temp file to the original's name.
     */
    public static FileEntry7 finishSave(MiEditor editor, String tempPath,
                                        AbstractFileSystem fs, boolean isHidden, boolean allowCellular) {
        FileEntry7 tempFile = fs.getItem(tempPath);
        if (allowCellular || editor.isContentFile || editor.isSpecial)
            return tempFile;

        if (isHidden) {
            // hidden locations are written back through root
            FileEntry7 tempSysFile = RootAccess.getInstance().copyNode(tempFile.path, editor.file.path);
            if (tempSysFile == null) {
                ErrorThrower.throwIoMessage("Couldn't save the file!");
                return null;
            }

            AppLogger.infoTagged(TAG, "SYS file Saved.");
            // Mode and owner are copied from the permissions captured by bindFile; failures in
            // either step are ignored and the save still counts as done.
            if (editor.permissions != null) {
                if (!StringHelper.isEmpty(editor.permissions.flags)) {
                    try {
                        if (!tempSysFile.getPermissions().equals(editor.permissions.flags))
                            RootAccess.getInstance().setModeString(editor.permissions.flags, tempSysFile.path);
                    } catch (Exception e) {
                    }
                }
                try {
                    if (!editor.permissions.equals(tempSysFile.permissions)) {
                        int ownerId = editor.permissions.getOwnerId();
                        int groupId = editor.permissions.getGroupId();
                        RootAccess.getInstance().chownFile(tempSysFile.path, false, ownerId, groupId);
                    }
                } catch (Exception e) {
                }
            }
            bindFile(editor, tempSysFile, editor.intent);
            return tempSysFile;
        }

        if (tempFile == null) {
            ErrorThrower.throwIoMessage("Couldn't save temp file!");
            return null;
        }

        // A failed delete only aborts when the original still exists, so a file that is already
        // gone does not block the save.
        if (!editor.file.delete(0) && editor.file.getFs().exists(editor.file.path)) {
            ErrorThrower.throwIoMessage("Orig file not deleted!");
            return null;
        }
        if (editor.isAllowed) {
            DeviceInfo.removeEntry(editor.file, false);
        }

        // The temp file takes the original's display name; saveFile and replaceAll create it in
        // the original's folder on this path.
        FileEntry7 movedFile = fs.rename(tempFile, editor.file.getDisplayName());
        if (movedFile == null) {
            ErrorThrower.throwIoMessage("Couldn't save the file!");
            return null;
        }
        AppLogger.debugTagged(TAG, "Saved.");
        bindFile(editor, movedFile, editor.intent);
        return movedFile;
    }

    /**
     * Builds the replace dialog with search text, replacement and four options. dismissOnOk is
     * false, so the dialog stays open after each Go and can be used again. OK and cancel go to
     * FindReplaceClickListener modes 2 and 3, and dismissing goes to SearchDismissListener mode 0.
     */
    public final void showReplaceDialog(MiEditor editor) {
        MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(R.string.replace), null, 0);
        findDialog = dialog;
        dialog.addInputTo(R.string.enter_text, -1, null, null, -1, -1, false, true);
        dialog.addInputTo(R.string.replace, -1, null, null, -1, -1, false, true);
        dialog.addCheckBoxToggle(R.string.match_case, false, null);
        dialog.addCheckBoxToggle(R.string.regex, false, null);
        dialog.addCheckBoxToggle(R.string.words, false, null);
        dialog.addCheckBoxToggle(R.string.replace_all, false, null);
        dialog.dismissOnOk = false;
        dialog.okListener = new FindReplaceClickListener(this, editor, (byte) 2);
        dialog.setOkTextRes(R.string.go);
        dialog.cancelListener = new FindReplaceClickListener(this, editor, (byte) 3);
        dialog.setOnDismissListener(new SearchDismissListener(this, editor, (byte) 0));
        findDialog.show();
    }

    /**
     * Keeps loading further chunks until the loaded text has a match or loadedBytes reaches the
     * file size. busy is cleared before each loadChunk, which would otherwise return at once
     * because the previous call left it set. previous selects load mode 2, otherwise the first
     * load is mode 1, which reloads from editor.offset, and the later ones go on in mode 2.
     */
    public final void findAll(MiEditor editor, boolean previous) {
        int dir = previous ? 2 : 1;
        try {
            searchState.matches.clear();
            do {
                findMatches(0, editor.textBuilder);
                // The loop stops on the first window that has a match or once every byte of the
                // file is loaded.
                if (searchState.matches.size() > 0 || editor.loadedBytes >= editor.file.size)
                    break;
                editor.busy = false;
                loadChunk(dir, editor, false);
                dir = 2;
            } while (true);
            editor.drawSuppressed = false;
            sendLoadResult(editor);
        } catch (Throwable throwable) {
            String stacktrace = StringHelper.stackTrace(throwable);
            AppLogger.error(TAG, "FIND_ALL", stacktrace);
            runOnUiThread(new ErrorRunnable(this, stacktrace, (byte) 2));
            return;
        }

        // After a successful search the calling thread pauses one second; the error path returns
        // before this.
        try {
            Thread.sleep(1000L);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Finds or creates the tab for a file and loads its first window. Pages are matched by id, the
     * absolute value of file.id. A new page is built on the UI thread by EditorTask and handed
     * back through the AtomicReference, which is read only after runOnUiThreadAndWait returns. Any
     * failure is logged and null is returned.
     */
    public final MiEditor openTab(FileEntry7 file, Intent intent, int currentTabCount) {
        MiEditor editor;
        boolean createNew;
        int tabId = Math.abs(file.id);
        try {
            ArrayList<?> pages = getTabAdapter().pages;
            MiScrollView scrollView = null;
            Iterator<?> iterator = pages.iterator();
            // Walks the pages; the loop ends with scrollView null when no page has the id.
            do {
                if (iterator.hasNext()) {
                    scrollView = (MiScrollView) iterator.next();
                } else {
                    scrollView = null;
                    break;
                }
            } while (scrollView.getId() != tabId);

            createNew = scrollView == null;
            if (createNew) {
                AtomicReference holder = new AtomicReference<>();
                runOnUiThreadAndWait(new EditorTask(this, intent, file, tabId, holder));
                scrollView = (MiScrollView) holder.get();
            }

            editor = (MiEditor) scrollView.onScrollChangedListener;
            editor.intent = intent;
            // Charset detection and command 0 run for a new tab, or when currentTabCount equals
            // the editor's view id.
            boolean isNewTab = createNew || currentTabCount == editor.getId();
            if (isNewTab) {
                detectCharset(editor);
                runOnUiThreadAndWait(new CommandEditorAction(this, editor, (byte) 0));
            }

            runOnUiThreadAndWait(new CommandEditorAction(this, editor, (byte) 1));
            updateReader(editor, editor.startOffset, true);
            // updateReader has just reopened the reader and moved editor.offset to the start line.
            // Mode 3 reopens at that offset and starts a fresh window; mode 2, for an existing
            // tab, goes on from the reader as positioned.
            loadChunk(isNewTab ? 3 : 2, editor, true);
        } catch (Throwable throwable) {
            AppLogger.error(TAG, "LI", StringHelper.stackTraceOf(throwable));
            return null;
        }
        return editor;
    }

    /**
     * computeTotals runs first so lineStats is available for the percentage. The field shows a
     * 1-based position over the whole file, not over the loaded window.
     */
    public final void showGoToDialog(MiEditor editor) {
        computeTotals(editor);
        MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(R.string.go_to), null, 0);
        CheckGroup typeGroup = dialog.addRadioGroup("GO_TO", new SizePreviewListener(this), true, R.string.chars, R.string.lines);
        int selectedType = typeGroup.getCheckedRadioButtonId();
        long offset;
        if (selectedType == R.string.chars) {
            long selection = editor.getSelectionStart();
            // offset minus base is where the window starts in the file, since base is the window
            // length and offset the chars read so far. Example: a window starting at char 65536
            // with the caret at 100 gives 65637; with 200000 chars in all, percentDone is
            // round(32.82) = 33.
            offset = editor.offset - editor.base + selection + 1L;
            percentDone = Math.round(offset * 100.0F / lineStats.chars);
        }
        else {
            // The current line in the window plus lineNumberStart gives the file line; the +1
            // makes it 1-based.
            offset = editor.getCurrentLine() + editor.lineNumberStart + 1;
            percentDone = Math.round(offset * 100.0F / lineStats.lines);
        }
        dialog.addPlainText(1234, "" + offset);
        dialog.addSeekBar(R.string.enter_key, 100, percentDone, new SeekBarProgressListener(typeGroup, editor));
        dialog.okListener = new ClickAction(this, typeGroup, editor, (byte) 21);
        dialog.setOkTextRes(R.string.go);
        dialog.show();
    }

    public final void cancelSearch() {
        if (this.searchThread != null && !this.searchThread.isInterrupted())
            this.searchThread.interrupt();
    }

    /**
     * The UI side of a load-bar reload (SeekBarListener), before EditorSeekTask loads the new
     * window: a running search or highlight of the old text stops, and search mode ends, since its
     * matches belong to the old window.
     */
    public final void startLoad(MiEditor editor) {
        cancelSearch();
        cancelUpdate();
        if (this.searchState != null)
            clearSearch(editor);
    }

    /**
     * index is 0-based, so the count shows index + 1, or 0 when there are no matches; min keeps an
     * index past the end from showing more than the total. Example: index 2 of 5 matches shows
     * "(3/5) query".
     */
    public final void updateFindStatus() {
        int matches = this.searchState.matches.size();
        int current = matches > 0 ? this.searchState.index + 1 : 0;
        this.titleText.setText("(" + Math.min(current, matches) + "/" + matches + ") " + this.searchState.query);
    }

    /**
     * Ignores the request while the matching button is disabled, so repeated taps before the
     * posted load runs start only one load. The UiTask is posted 50 ms later on uiHandler.
     */
    public final void loadPortion(MiEditor editor, boolean next) {
        if (next && !overflowButton2.isEnabled() || !next && !prevButton.isEnabled()) {
            return;
        }
        if (next) {
            overflowButton2.setEnabled(false);
        } else {
            prevButton.setEnabled(false);
        }
        UiTask task = new UiTask(this, next, editor, (byte) 6);
        uiHandler.postDelayed(task, 50L);
    }

    /**
     * Switches only when the index differs or force is set. The old editor's reader is closed
     * before currentEditor changes. EditorTask3 mode 3 then runs for the new editor on its own
     * thread, and the title and toolbar follow the new tab.
     */
    public final void selectTab(MiScrollView scrollView, boolean force) {
        if (scrollView == null)
            return;
        int index = getTabAdapter().pages.indexOf(scrollView);
        if (force || getTabAdapter().selectedIndex != index) {
            getTabAdapter().selectedIndex = index;
            closeReader(currentEditor);
            currentEditor = (MiEditor) scrollView.onScrollChangedListener;
            pager.selectPage(false, index);
            MiEditor editor = currentEditor;
            new InterruptibleThread(new EditorTask3(this, editor, (byte) 3)).start();
            titleText.setText(editor.title);
            updateToolbar(editor);
        }
    }

    /**
     * After removal the page now at the pager's current index is selected with force, because the
     * index can stay the same while the page behind it changes. With no pages left the activity
     * finishes.
     */
    public final void closeTab(MiScrollView scrollView) {
        TextEditorPagerAdapter adapter = getTabAdapter();
        adapter.pages.remove(scrollView);
        adapter.notifyDataSetChanged();
        if (getTabAdapter().pages.size() > 0) {
            TextEditorPagerAdapter adapter1 = getTabAdapter();
            int index = pager.getCurrentItem();
            ArrayList pages = adapter1.pages;
            scrollView = index >= 0 && index < pages.size() ? (MiScrollView) pages.get(index) : null;
            selectTab(scrollView, true);
        }
        if (getTabAdapter().pages.size() <= 0) {
            super.finishSafely();
        }
    }

    /**
     * Posts the callback to the main thread and blocks on lock until it is notified. Since
     * uiHandler runs on the main looper, calling this from the main thread would block the very
     * thread that has to run the callback. The post is made while holding lock, and notify needs
     * the monitor, so the runnable cannot notify before wait releases it. An interrupt ends the
     * wait early and the method returns.
     */
    public final void runOnUiThreadAndWait(VarargsPredicate callback) {
        synchronized (this.lock) {
            this.uiHandler.post(new CallbackRunnable(this, callback, (byte) 5));
            try {
                this.lock.wait();
            } catch (InterruptedException interruptedException) {
            }
        }
    }

    /**
     * Creates the adapter on first use, so callers do not get a null adapter from here.
     */
    public final TextEditorPagerAdapter getTabAdapter() {
        if (this.pager.getAdapter() == null)
            this.pager.setAdapter(new TextEditorPagerAdapter(this));
        return (TextEditorPagerAdapter) this.pager.getAdapter();
    }

    /**
     * Starts loading an intent's file on a new loader thread after stopping the previous one and
     * closing the current reader. onCreate and onNewIntent pass -3 as chunkSize.
     */
    public final void loadFromIntent(Intent intent, int chunkSize) {
        pendingIntent = intent;
        loading = true;
        closeReader(currentEditor);
        if (loaderThread != null && !loaderThread.isInterrupted())
            loaderThread.interrupt();
        // 16 is FLAG_NOT_TOUCHABLE, so the window ignores touches once the load starts.
        getWindow().setFlags(16, 16);
        loaderThread = new InterruptibleThread(new ActionTask4(this, intent, chunkSize, (byte) 5));
        loaderThread.start();
    }

    /**
     * The text handed to SaveClickListener is the snapshot taken here when the dialog opens.
     * Remote files start the folder browser at the external storage path, others at the folder of
     * editor.path.
     */
    public final void showSaveAsDialog(MiEditor editor, boolean isSaveAll) {

        String text = editor.getText().toString();
        String originalTitle = editor.title;

        ChoiceDialog saveAsDialog = new ChoiceDialog(this,
                LocaleHelper.getString(R.string.save_as), editor.isRemote ? VolumeRegistry
                .getExternalPath() : StringHelper.getParent(editor.path), true, false
                , null);
        saveAsDialog.setFileMode();
        saveAsDialog.addInputTo(R.string.enter_name,
                -1, originalTitle, BaseDialog.fileNameFilters(), -1, -1, false, false);
        // The list is built first: it sets the selectedIndex that the combo reads.
        ArrayList charsets = CharsetEntry.buildList(editor.charset, false);
        saveAsDialog.addComboArray(R.string.charset,
                CharsetEntry.selectedIndex, charsets
                        .toArray(new Object[0]), -2, false, null, false);
        saveAsDialog.addComboArray(R.string.line_break,
                ZERO,
                new String[]{LocaleHelper.getString(R.string.auto),
                        LocaleHelper.getString(R.string.line_break_lf), LocaleHelper
                        .getString(R.string.line_break_crlf),
                        LocaleHelper.getString(R.string.line_break_cr)}, -2, false, null, false);
        saveAsDialog.secondaryRow = null;
        saveAsDialog.positiveListener = new SaveClickListener(this, editor, saveAsDialog, text, isSaveAll, (byte) 1);
        saveAsDialog.setOkTextRes(R.string.save);
        saveAsDialog.showDialog(false);
    }

    /**
     * Positions editor.reader and sets editor.offset to the char count it reached. It shares the
     * activity monitor with loadChunk, saveFile and runFileOperation, so it does not run while one
     * of them holds it on another thread. It returns at once while the activity-wide busy flag is
     * set. forceSkip reopens the reader from the start of the file first. The sign of offset picks
     * the mode: zero or more skips to line editor.startOffset, below -1 skips to line |offset|,
     * and exactly -1 skips to the char count already in editor.offset.
     */
    public final synchronized void updateReader(MiEditor editor, long offset, boolean forceSkip) {
        if (busy || editor == null) {
            return;
        }
        try {
            if (forceSkip) {
                closeReader(editor);
                editor.reader = openReader(editor);
            }
            EditorReader reader = editor.reader;
            if (reader == null)
                throw new IOException("Reader null!");
            // For any non-negative offset its value is not used further; the target line is
            // editor.startOffset. Example: a startOffset of 0 returns with editor.offset at the
            // reader's count right after opening.
            if (offset >= 0) {
                int targetLine = editor.startOffset;
                int chunkSize = editor.readAhead;
                if (targetLine == 0) {
                    editor.offset = reader.charCount;
                    return;
                }
                // Skips with readAhead in each call until the reader's line count reaches the
                // target or skipChars reports the end with -1.
                while (reader.lineCount < targetLine) {
                    long skipped = reader.skipChars(chunkSize, chunkSize);
                    if (skipped == -1L) {
                        break;
                    }
                }
                editor.offset = reader.charCount;
                return;
            }
            if (offset < -1L) {
                long targetLine = Math.abs(offset);
                int chunkSize = editor.readAhead;
                if (targetLine == 0) {
                    editor.offset = reader.charCount;
                    return;
                }
                while (reader.lineCount < targetLine) {
                    long skipped = reader.skipChars(chunkSize, chunkSize);
                    if (skipped == -1L) {
                        break;
                    }
                }
                editor.offset = reader.charCount;
                return;
            }
            // Reached only for offset -1, the value loadChunk modes 1 and 3 pass: the reader skips
            // toward the offset stored in editor.offset, and editor.offset takes what skipChars
            // returns.
            long currentOffset = editor.offset;
            editor.offset = reader.skipChars(editor.readAhead, currentOffset);
        } catch (Throwable throwable) {
            AppLogger.errorWithThrowable(TAG, "UPDATE_READER", throwable);
        }
    }

    /**
     * Debounces: any pending message with the same what is removed first, so only the last of a
     * burst of calls fires, delayMs after it, carrying the editor of that last call.
     */
    public final void postDelayedMessage(int what, int delayMs, MiEditor editor) {
        Handler handler = this.uiHandler;
        handler.removeMessages(what);
        Message msg = handler.obtainMessage(what);
        msg.obj = editor;
        handler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Does nothing in search mode, where updateToolbar owns these buttons. Redo is enabled when
     * history.limit is below the number of entries in the buffer, undo when limit is above zero,
     * and save when the editor has undo history; disabled buttons are dimmed to alpha 150. Undo
     * and redo are only touched when their state changes.
     */
    public final void updateButtons(MiEditor editor) {
        if (this.searchState != null) {
            return;
        }
        PathWriter history = editor.undoHistory;
        if (history != null && history.limit < ((Vector) history.buffer).size()) {
            if (!this.redoButton.isEnabled()) {
                this.redoButton.setEnabled(true);
                this.redoButton.getDrawable().setAlpha(255);
            }
        } else if (this.redoButton.isEnabled()) {
            this.redoButton.setEnabled(false);
            this.redoButton.getDrawable().setAlpha(150);
        }
        PathWriter history2 = editor.undoHistory;
        if (history2 != null && history2.limit > 0) {
            if (!this.undoButton.isEnabled()) {
                this.undoButton.setEnabled(true);
                this.undoButton.getDrawable().setAlpha(255);
            }
        } else if (this.undoButton.isEnabled()) {
            this.undoButton.setEnabled(false);
            this.undoButton.getDrawable().setAlpha(150);
        }
        boolean canSave = editor.hasUndoHistory();
        if (canSave) {
            this.saveButton.setEnabled(true);
            this.saveButton.getDrawable().setAlpha(255);
        } else {
            this.saveButton.setEnabled(false);
            this.saveButton.getDrawable().setAlpha(150);
        }
    }

    public final void printDocument(MiEditor editor) {
        if (!DeviceInfo.isPrintSupported()) {
            return;
        }
        // multiPane is always true here, so wideMediaSize is the size used.
        PrintAttributes.MediaSize mediaSize = multiPane ? PrintMedia.wideMediaSize() : PrintMedia.defaultMediaSize();
        PrintHelper.print(this, editor.file, editor.getText(), editor.getTextSize(), mediaSize);
    }

    /**
     * In search mode this replaces the current match: the range from matchStart to matchStart +
     * matchLength gets the replacement, a pending message 200 is dropped and the matches are
     * recomputed. The next match is then selected or, with none left, search mode ends with a Done
     * toast; a finished search does nothing. Outside search mode this is the save action and runs
     * file operation 1 when there is undo history.
     */
    public final void doReplace(MiEditor editor) {
        if (this.searchState != null) {
            if (this.searchState.isFinished()) {
                return;
            }
            try {
                Editable editable = editor.getText();
                int start = this.searchState.matchStart();
                int start2 = this.searchState.matchStart();
                SearchState state = this.searchState;
                editable.replace(start, start2 + state.matchLength, state.replacement);
                this.uiHandler.removeMessages(200);
                this.searchState.refreshMatches();
                if (this.searchState.matches.size() > 0) {
                    findNext(editor);
                    return;
                }
                ToastUtils.show(this, "" + LocaleHelper.getString(R.string.done), 0, false);
                clearSearch(editor);
            } catch (Throwable e) {
                AppLogger.infoFormat(TAG, "doReplace", StringHelper.stackTraceOf(e));
            }
        } else if (editor.hasUndoHistory()) {
            runFileOperation(1, editor, false);
        }
    }

    /**
     * moveTo is the string resource used as the title; the back key passes the save title, sel 0
     * and history id 0. Yes goes to EditorSaveListener, while No and dismissing go to listeners
     * that also receive sel and undoHistoryId.
     */
    public final void showSavePrompt(MiEditor editor, boolean allowCellular, long sel, int undoHistoryId, int moveTo) {
        MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(moveTo), LocaleHelper
                .getString(R.string.save_msg), 0);
        dialog.okListener = new EditorSaveListener(this, editor, allowCellular, undoHistoryId);
        dialog.cancelListener = new EditorClickListener4(this, allowCellular, editor, sel, undoHistoryId);
        dialog.setOkTextRes(R.string.yes);
        dialog.setCancelTextRes(R.string.no);
        dialog.setOnDismissListener(new EditorDismissListener(this, allowCellular, editor, sel, undoHistoryId));
        dialog.show();
    }

    /**
     * Like the replace dialog, but with one query field capped at 500 chars and three options; Go
     * keeps it open.
     */
    public final void showFindDialog(MiEditor editor) {
        MessageDialog md = new MessageDialog(this, LocaleHelper.getString(R.string.find), null, 0);
        this.findDialog = md;
        md.addLengthLimitedInput(R.string.enter_text, -1, 500, true);
        md.addCheckBoxToggle(R.string.match_case, false, null);
        md.addCheckBoxToggle(R.string.regex, false, null);
        md.addCheckBoxToggle(R.string.words, false, null);
        md.dismissOnOk = false;
        md.okListener = new FindReplaceClickListener(this, editor, (byte) 0);
        md.setOkTextRes(R.string.go);
        md.cancelListener = new FindReplaceClickListener(this, editor, (byte) 1);
        md.setOnDismissListener(new SearchDismissListener(this, editor, (byte) 1));
        this.findDialog.show();
    }

    /**
     * High-end devices drop the cached lineStarts and redraw at once; others post a debounced
     * message 300 that fires 30 ms after the last call.
     */
    public final void refreshLater(MiEditor editor) {
        if (DeviceInfo.isHighEnd()) {
            if (editor != null) {
                editor.lineStarts = null;
                editor.invalidate();
            }
            return;
        }
        postDelayedMessage(300, 30, editor);
    }

    /**
     * Counts chars, letters, words, lines and whitespace once and caches them in lineStats. A
     * full-view editor has already read the whole file, so its own reader holds the totals; a
     * paged file gets a second reader that skips to the end. lineStats is created before the try,
     * so a failure leaves zeros cached.
     */
    public final void computeTotals(MiEditor editor) {
        if (this.lineStats != null) {
            return;
        }
        this.lineStats = new SizeInfo();
        EditorReader sReader = null;
        try {
            if (editor.fullView) {
                sReader = editor.reader;
            } else {
                sReader = openReader(editor);
                sReader.skipChars(editor.readAhead, Long.MAX_VALUE);
            }
            this.lineStats.chars = sReader.charCount;
            this.lineStats.letters = sReader.letterCount;
            this.lineStats.words = sReader.wordBoundaries;
            // Lines are one more than the reader's line count, so text without a newline counts as
            // one line.
            this.lineStats.lines = sReader.getLineCount() + 1;
            this.lineStats.whitespace = sReader.spaceCount;
        } catch (Throwable th) {
            AppLogger.errorThrowable(TAG, th);
        } finally {
            // In full-view mode sReader is editor.reader, so this closes the editor's own reader
            // too.
            IoUtils.closeQuietly(sReader);
        }
    }

    /**
     * Hands a loaded window to the UI through loadHandler. The first branch ends the load instead
     * when the path is allowed, is the file's own path and the end has not been reached: reloading
     * is turned off, a not-supported toast is shown, and the activity finishes when no tab is
     * open.
     */
    public final void sendLoadResult(MiEditor editor) {
        if (editor.isAllowed && editor.path.equals(editor.file.path) && !editor.endReached) {
            editor.canReload = false;
            if (getTabAdapter().pages.size() <= 0) {
                super.finishSafely();
            }
            ToastUtils.showMessage(R.string.not_supported);
            return;
        }

        String text = editor.textBuilder.toString();
        // base is the window length, so offset - base is where the window starts in the file.
        editor.base = text.length();
        editor.lineNumberStart = editor.reader.getLineCount() - MiEditor.countNewlinesBefore(text.length(), text);
        CharSequence processedText = text;

        // Where supported, the text is precomputed with the editor's metrics; if that fails the
        // plain string is used.
        if (DeviceInfo.supportsPrecompute() && !TextUtils.isEmpty(text)) {
            try {
                processedText = PrecomputedText.create(text, editor.getTextMetricsParams());
            } catch (Throwable throwable) {
                AppLogger.logTagged("Precompute", throwable.getMessage());
                processedText = text;
            }
        }

        editor.pendingContent = processedText;
        // The load mode saved in editor.maxLines becomes the message's what, so the handler
        // receives the mode that produced the window.
        Message msg = loadHandler.obtainMessage(editor.maxLines);
        msg.obj = editor;

        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        msg.setData(bundle);

        loadHandler.sendMessage(msg);
    }

    /**
     * Full-view loads report bytes through TaskRunner once some bytes are loaded; paged files move
     * the seek bar instead. Example: 3 MB loaded of a 12 MB file gives 25; a zero-size file gives
     * 0 without dividing.
     */
    public final void updateProgress(MiEditor editor) {
        if (editor.fullView) {
            long totalBytes = editor.loadedBytes;
            if (totalBytes > 0L) {
                TaskRunner.updateProgress(this, totalBytes, editor.file.size);
            }
            return;
        }

        long fileSize = editor.file.size;
        seekBar.setProgress((int) (fileSize > 0L ? (editor.loadedBytes * 100L) / fileSize : 0L));
    }

    /**
     * Sizes the editor before the first load and resets it to empty at offset 0. The read limit is
     * the larger of the full_view_size setting and 524288, 262144 or 131072 by device class, and
     * files up to it load whole. Example: a mid-range device with a 1 MB file gets limit 262144,
     * so the file is paged with a 32768-char buffer and readAhead 98304.
     */
    public final void setupEditor(MiEditor editor) {
        editor.endReached = false;
        int fullViewSize = editor.scrollOffset = AppUtils4.parseIntOr(-1, getSetting("full_view_size", "0"));
        int readLimit = Math.max(fullViewSize,
                DeviceInfo.isHighEnd() ? 524288
                        : DeviceInfo.isMidRange() ? 262144 : 131072);

        long fileSize = editor.file.size;
        // A full-view buffer is sized to the file's byte size, and an empty file keeps the read
        // limit as its size. Paged files get one eighth of the limit.
        editor.fullView = fileSize <= readLimit;
        int bufSize = readLimit;
        if (!editor.fullView) {
            bufSize /= 8;
        }
        else if (fileSize > 0) {
            bufSize = (int) fileSize;
        }
        editor.buffer = new char[bufSize];
        // readAhead is three buffers, the step updateReader uses when skipping.
        editor.readAhead = bufSize * 3;
        seekBarBg.setVisibility(editor.fullView ? View.GONE : View.VISIBLE);
        editor.wrapEnabled = Boolean.parseBoolean(getSetting("wrap", "true"));
        // A name longer than 20 chars is ignored. Otherwise it is matched case-insensitively
        // against the 13 syntax type names, and type 1 is used when nothing matches. The result
        // goes into maxHistory, which saveSettings writes back by name.
        String histStr = getSetting("highlight_old", "");
        if (histStr.length() > 20) {
            histStr = "";
        }

        int histType = 1;
        if (!StringHelper.isEmpty(histStr)) {
            int[] typeEntry = SyntaxTypeResolver.typeIds();
            for (int i = 0; i < 13; ++i) {
                int type = typeEntry[i];
                if (SyntaxTypeResolver.typeName(type).equalsIgnoreCase(histStr)) {
                    histType = type;
                    break;
                }
            }
        }

        editor.maxHistory = histType;
        editor.setText("");
        fitEditorWidth(editor, true);
        updateStatus(0, 0, editor);
        editor.offset = 0L;
    }

    /**
     * Undoes or redoes until history.limit equals position. Each undo or redo therefore has to
     * move limit toward position, or the loop never ends. busy is held during the replay. Cached
     * scroll positions are reset, and a non-zero chunkSize reloads from offset in that mode.
     * A position of -1 (the saved state left the history, see SyntaxSpan) replays nothing.
     */
    public final void restoreState(MiEditor editor, long offset, int chunkSize) {
        // busy keeps loadChunk from starting while undo and redo change the text.
        editor.busy = true;

        PathWriter history = editor.undoHistory;
        if (history != null) {
            while (history.limit != history.position && history.position >= 0) {
                MiEditor source = (MiEditor) history.output;
                if (history.limit > history.position) {
                    source.undo();
                }
                else {
                    source.redo();
                }
            }
        }

        // Cached scroll positions are set to -1 so they are measured again for the replayed text.
        ScrollInfo scrollInfo = editor.getScrollView().scrollInfo;
        if (scrollInfo != null) {
            scrollInfo.cachedY = -1;
            scrollInfo.cachedX = -1;
        }

        editor.busy = false;
        if (chunkSize != 0) {
            editor.offset = offset;
            loadChunk(chunkSize, editor, true);
        }
    }

    /**
     * For a paged file at the first match, or with a finished search, a background search
     * (EditorTask3 mode 0) takes over, since earlier matches can only lie in an earlier window. A
     * full-view file wraps from the first match to the last.
     */
    public final void findPrevious(MiEditor editor) {
        if (!editor.fullView && (searchState.isFinished() || searchState.index - 1 < 0)) {
            cancelSearch();
            searchThread = new InterruptibleThread(new EditorTask3(this, editor, (byte) 0));
            searchThread.start();
            return;
        }
        if (searchState.isFinished()) {
            clearSearch(editor);
            return;
        }
        searchState.index--;
        if (searchState.index < 0) {
            searchState.index = searchState.matches.size() - 1;
        }
        selectMatch(editor);
    }

    /**
     * Writes the file with the loaded window replaced by content, streaming the unchanged parts
     * from the original. Synchronized, so two saves on this activity never interleave. Target
     * choice: toExt writes to the temp dir under the file's name, hasCache to a timestamped cache file,
     * anything else to a timestamped sibling. Content URIs and special items are written at their
     * own path.
     */
    public final synchronized FileEntry7 saveFile(MiEditor editor, String content,
                                                  boolean toExt, Charset charset, int lineBreakFlag, boolean replaceExisting) {
        try {
            FileEntry7 saveRef = editor.file;
            String savePath = saveRef.path;
            String targetPath = saveRef.name;
            AppLogger.infoTagged(TAG, "Local path: " + savePath);
            FileEntry7 result;

            try {
                // hasCache holds when the end of the file was reached and the path is restricted;
                // finishSave then takes the hidden route and copies the result back through root.
                boolean hasCache = editor.endReached && AppImpl
                        .volumeRegistry.isRestrictedPath(savePath, false);
                // Content files and special items are written at their own path; the other cases
                // pick a new path first.
                if (!editor.isContentFile && !editor.isSpecial) {
                    if (toExt) {
                        savePath = StringHelper.joinPath(AppUtils2.getCodeEditorDir(), targetPath);
                    }
                    else if (hasCache) {
                        savePath = AppUtils2.getCacheFile(String.valueOf(System.currentTimeMillis()))
                                .getPath();
                    }
                    else {
                        // Example: with a time of 123 ms, "notes.txt" becomes "notes-123.txt" in
                        // the same folder, and "Makefile" becomes "Makefile-123".
                        String fileName = StringHelper.getName(savePath, false, false);
                        String ext = StringHelper.getExtension(fileName);
                        String newName = ext.length() > 0 ? StringHelper.getBaseName(fileName)
                                + "-" + System.currentTimeMillis() + "." + ext
                                : fileName + "-" + System.currentTimeMillis();
                        savePath = StringHelper.joinPath(StringHelper.getParent(savePath), newName);
                    }
                }
                AbstractFileSystem refFs = EncryptionChecker.get(savePath);

                InputStream inStream = null;
                BufferedWriter writer = null;
                PushbackLineReader readerBuf = null;
                try {
                    // The output is opened before the source is read; a null output is reported as
                    // permission denied for content files and as a NullPointerException otherwise.
                    OutputStream resultOut = refFs.openOutput(-1L, savePath);
                    if (resultOut == null) {
                        RuntimeException throwable;
                        if (editor.isContentFile) {
                            throwable = new SecurityException(LocaleHelper.getString(R.string.permission_denied));
                        }
                        else {
                            throwable = new NullPointerException("Null output!");
                        }
                        throw throwable;
                    }
                    inStream = editor.file.openStream(0L);
                    // Without input nothing can be copied, so a newly created output file is
                    // deleted; when the output is the file itself it is left as it is.
                    if (inStream == null) {
                        IoUtils.closeQuietly(resultOut);
                        if (!savePath.equals(editor.file.path)) {
                            FileEntry7 partial = refFs.getItem(savePath);
                            if (partial != null)
                                partial.delete(0);
                        }
                        throw new IOException("Local input null!");
                    }
                    // The source is read in the editor's charset and written in the chosen one, so
                    // saving can change the encoding.
                    InputStreamReader inReader = new InputStreamReader(inStream, editor.charset);
                    readerBuf = new PushbackLineReader(inReader, 65536);
                    OutputStreamWriter outWriter = new OutputStreamWriter(resultOut, charset);
                    writer = new BufferedWriter(outWriter, 65536);
                    char[] buf = new char[65536];

                    long processedPos = 0L;
                    // Start of the loaded window in the original file, in chars. Example: with the
                    // window starting at 100000 and 98304 chars long, the first pass copies 65536
                    // chars. The second reads the remaining 34464, writes content, skips 98304
                    // chars and sets processedPos to 198304, and the rest of the file is then
                    // copied in blocks.
                    long caretPos = editor.offset - editor.base;
                    boolean replaced = false;

                    while (true) {
                        // The splice runs once, on the first pass where the window start lies
                        // within one 65536-char block.
                        if (!replaced && processedPos + 65536L >= caretPos) {
                            // copy up to the loaded window, write the edited text, then skip the range it replaces
                            char[] remainingBuf = new char[(int) (caretPos - processedPos)];
                            int readLen = readerBuf.read(remainingBuf);
                            if (readLen < 0)
                                break;
                            long headEnd = processedPos + readLen;
                            // Unedited parts are converted only when replaceExisting is set and a
                            // line-break type is chosen; the edited content passes through
                            // writeConverted in every case.
                            if (replaceExisting && lineBreakFlag != 0) {
                                writeConverted(writer, String.copyValueOf(remainingBuf, 0, readLen), lineBreakFlag);
                            }
                            else {
                                writer.write(remainingBuf, 0, readLen);
                            }

                            writeConverted(writer, content, lineBreakFlag);
                            // The part to skip is the window itself: offset minus the chars read
                            // so far. If the source ended before the window, nothing is left to
                            // skip and the loop stops.
                            long skipOffset = editor.offset - headEnd;
                            if (skipOffset <= 0L)
                                break;
                            readerBuf.skip(skipOffset);
                            processedPos = headEnd + skipOffset;
                            replaced = true;
                        } else {
                            int readLen = readerBuf.read(buf);
                            if (readLen < 0)
                                break;
                            processedPos += readLen;
                            if (replaceExisting && lineBreakFlag != 0) {
                                writeConverted(writer, String.copyValueOf(buf, 0, readLen), lineBreakFlag);
                            }
                            else {
                                writer.write(buf, 0, readLen);
                            }
                        }
                    }
                } finally {
                    IoUtils.closeQuietly(writer);
                    IoUtils.closeQuietly(readerBuf);
                    IoUtils.closeQuietly(inStream);
                }
                // Runs after the streams are closed, so the written file is complete when it is
                // moved.
                result = finishSave(editor, savePath, refFs, hasCache, toExt);
            } catch (Throwable saveError) {
                // On failure the error is logged and rethrown wrapped, and editor.busy is cleared
                // in either case.
                try {
                    AppLogger.logTagged(TAG, "Error: " + StringHelper.stackTraceOf(saveError));
                    throw AndroidUtils.wrapException(saveError);
                } finally {
                    editor.busy = false;
                }
            }

            editor.busy = false;
            return result;
        } catch (Throwable throwable) {
            // sneakyThrow lets a checked throwable leave this method without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Runs the search pattern over the text and stores each match start. matchLength is
     * overwritten for each match, so it ends as the length of the last one, and selectMatch uses
     * it for all. index is then set to the first match at or after minIndex; when there is none,
     * index keeps its old value. Errors are logged and shown through ErrorRunnable.
     */
    public final void findMatches(int minIndex, CharSequence text) {
        try {
            this.searchState.matches.clear();
            Matcher matcher = this.searchState.pattern.matcher(text);
            while (matcher.find()) {
                int idx = matcher.start();
                this.searchState.matchLength = matcher.end() - idx;
                this.searchState.matches.add(idx);
            }
            int i = 0;
            while (i < this.searchState.matches.size()) {
                if (((Integer) this.searchState.matches.get(i)).intValue() < minIndex) {
                    i++;
                } else {
                    this.searchState.index = i;
                    return;
                }
            }

        } catch (Throwable e) {
            String stackTrace = StringHelper.stackTrace(e);
            AppLogger.error(TAG, "RAR", stackTrace);
            runOnUiThread(new ErrorRunnable(this, stackTrace, (byte) 0));
        }
    }

    /**
     * The activity-wide busy flag set here also makes updateReader return early. The save button
     * is disabled before FileOpTask runs through TaskRunner.startWaiting.
     */
    public final synchronized void runFileOperation(int operation, MiEditor editor, boolean isPrint) {
        this.busy = true;
        this.saveButton.setEnabled(false);
        this.saveButton.getDrawable().setAlpha(150);
        TaskRunner.startWaiting(this, true, false, new FileOpTask(this, editor, isPrint, operation));
    }

    /**
     * Focus is requested first, then the match is selected. The end is clamped to the text length,
     * so a match that no longer fits selects only what is left; nothing is selected for empty text
     * or a negative match start.
     */
    public final void selectMatch(MiEditor editor) {
        try {
            if (!editor.isFocused()) {
                editor.requestFocus();
            }
            int length = editor.getText().length();
            if (length > 0 && this.searchState.matchStart() >= 0) {
                int start = this.searchState.matchStart();
                int end = Math.min(this.searchState.matchLength + start, length);
                editor.setSelection(start, end);
                updateFindStatus();
            }
        } catch (Throwable e) {
            String stackTrace = StringHelper.stackTrace(e);
            AppLogger.error(TAG, "FF", stackTrace);
            runOnUiThread(new ErrorRunnable(this, stackTrace, (byte) 1));
        }

    }

    /**
     * Streams the whole file through the pattern into a temp file beside it, replaces the original
     * through finishSave and reloads around the caret. Setting searchState to null ends search
     * mode, though the toolbar is not updated here. The temp name is the file path with
     * System.nanoTime appended.
     */
    public final void replaceAll(MiEditor editor, Pattern pattern, String replacement)
            throws IOException {
        searchState.matches.clear();
        BufferedWriter tempWriter = null;
        searchState = null;

        String tempPath = editor.file.path + System.nanoTime();
        AbstractFileSystem refFileSystem = EncryptionChecker.get(tempPath);

        Charset charset = editor.charset;
        int type = editor.lineBreakType;

        InputStream localInput = null;
        PushbackLineReader readerBuf = null;
        long totalProcessed;
        boolean cancelled = false;

        try {
            localInput = editor.file.openStream(0L);
            readerBuf = new PushbackLineReader(new InputStreamReader(localInput, charset), 65536);

            OutputStream tempOutput = editor.file.getFs().openOutput(-1L, tempPath);
            tempWriter = new BufferedWriter(new OutputStreamWriter(tempOutput, charset), 65536);

            // The tail held back is one char shorter than the pattern: for a plain query too short
            // to hold a whole match (which would be replaced twice), long enough for one across
            // the chunk border.
            int replacementLen = pattern.pattern().length();
            Thread currentThread = Thread.currentThread();
            StringBuilder accumulator = new StringBuilder();
            totalProcessed = 0L;

            do {
                int readResult = readerBuf.read(editor.buffer);
                // An interrupt with data still pending marks the run cancelled; at the end of
                // input the loop just stops and the output is kept. On cancel the temp file is
                // deleted and the original is left alone.
                if (readResult <= 0 || currentThread.isInterrupted()) {
                    cancelled = readResult > 0;
                    break;
                }

                String processed = pattern.matcher(accumulator.append(editor.buffer, 0, readResult)).replaceAll(replacement);
                accumulator = new StringBuilder();

                // keep the tail for the next round so matches across chunk borders are found
                int remaining = processed.length() - (replacementLen - 1);
                // Example: query "abc" holds 2 chars back, so a 1000-char result writes 998
                // and carries 2 into the next round. A result no longer than the held-back length
                // is carried whole.
                if (remaining > 0) {
                    accumulator.append(processed.substring(remaining));
                    if (processed.length() > 0) {
                        String chunkToWrite = processed.substring(0, remaining);
                        writeConverted(tempWriter, chunkToWrite, type);
                        totalProcessed += chunkToWrite.length();
                    }
                }
                else {
                    accumulator.append(processed);
                }
            } while (true);

            if (accumulator.length() > 0) {
                String finalChunk = accumulator.toString();
                writeConverted(tempWriter, finalChunk, type);
                totalProcessed += finalChunk.length();
            }
        } finally {
            IoUtils.closeQuietly(tempWriter);
            IoUtils.closeQuietly(readerBuf);
            IoUtils.closeQuietly(localInput);
        }

        if (cancelled) {
            FileEntry7 partial = refFileSystem.getItem(tempPath);
            if (partial != null)
                partial.delete(0);
            return;
        }

        // Uses the same hidden test as saveFile, with allowCellular false, so the temp file
        // replaces the original.
        finishSave(editor, tempPath, refFileSystem, editor.endReached && AppImpl.volumeRegistry.isRestrictedPath(editor.file.path, false), false);

        long caretPos = editor.getSelectionStart();
        // The caret's position in the file is the window start plus the selection, capped at the
        // length of the written output because replacements can shrink the text.
        long resultOffset = editor.resultOffset = Math.min(totalProcessed, Math.max(editor.offset - editor.base + caretPos, 0L));
        double bufferLength = editor.buffer.length;
        // The reload starts 1.3 buffers before that point, floored at 0. Example: a 32768-char
        // buffer gives a step of 42598, so a caret at 100000 loads from 57402.
        editor.offset = Math.max(resultOffset - (int) (bufferLength * 1.3), 0L);

        // Mode 3 reopens the reader at the new offset and starts a fresh window.
        loadChunk(3, editor, true);
        ToastUtils.show(this, R.string.done, 0, false);
    }

    /**
     * Mirror of findPrevious: a paged file past its last match starts a background search with
     * EditorTask3 mode 2, and a full-view file wraps from the last match to the first.
     */
    public final void findNext(MiEditor editor) {
        if (!editor.fullView && (this.searchState.isFinished() || this.searchState.index + 1 > this.searchState.matches.size() - 1)) {
            cancelSearch();
            this.searchThread = new InterruptibleThread(new EditorTask3(this, editor, (byte) 2));
            this.searchThread.start();
            return;
        }

        SearchState searchState = this.searchState;
        if (searchState.isFinished()) {
            clearSearch(editor);
            return;
        }
        searchState.index++;
        if (this.searchState.index > this.searchState.matches.size() - 1) {
            this.searchState.index = 0;
        }
        selectMatch(editor);
    }

    /**
     * Builds the overflow menu from editor_text_menu and shows it at the overflow button. Execute
     * stays only for ".sh" files on paths that are not allowed. Print is removed without print
     * support, add-to gets a home-screen suffix, and the listed ids keep their titles.
     */
    public final void showOverflowMenu(MiEditor editor) {
        if (editor == null) {
            return;
        }
        ArrayList res = PathUtils.loadMenuItems(this, R.menu.editor_text_menu);
        Iterator it = res.iterator();
        while (it.hasNext()) {
            ListEntry obj = (ListEntry) it.next();
            int id = obj.itemId;
            if (id == R.id.execute) {
                if (editor.isAllowed || !editor.file.path.toLowerCase(Locale.ROOT).endsWith(".sh")) {
                    it.remove();
                    continue;
                }
            } else {
                if (id == R.id.font_size || id == R.id.menu_text_charset || id == R.id.menu_share || id == R.id.menu_details || id == R.id.menu_reload) {
                    continue;
                }
                if (id == R.id.menu_add_to) {
                    obj.title = obj.getTitle() + " " + LocaleHelper.getString(R.string.home_screen);
                    continue;
                }
                if (id == R.id.menu_print) {
                    if (!DeviceInfo.isPrintSupported()) {
                        it.remove();
                    }
                    continue;
                }
            }
            // Each entry not skipped above, including a kept execute item, has its title rebuilt
            // by appendTitle with an ellipsis.
            obj.title = ItemUtils.appendTitle(obj, new StringBuilder(), "\u2026");
        }

        MenuItemAdapter adapter = new MenuItemAdapter(this, res, Dimens2.popup_item_height, 0);
        this.popup.measureContent(adapter, 0);
        this.popup.setItemClickListener(this.overflowListener);
        this.popup.show(findViewById(R.id.overflow));
    }

    /**
     * Fills editor.textBuilder. Mode 0 does nothing. Modes 1 and 3 reopen the reader at editor.offset,
     * which their callers set; other modes continue from the current reader. The window is kept between two
     * and three buffers. An underfilled window is read until it exceeds 2 x buffer, and a full one
     * drops one buffer from the front for each buffer read. Example, buffer 32768: a fresh load
     * reads three times to 98304 chars, and each later call keeps it near 98304 while offset
     * advances by what was read.
     */
    public final synchronized void loadChunk(int mode, MiEditor editor, boolean updateUi) {
        if (mode == 0) {
            return;
        }
        // busy is set below and cleared here only when the reader is exhausted. On every other
        // path it stays set, so later calls return at once until ContentUpdateRunnable has put
        // the loaded text into the editor.
        if (editor.busy) {
            return;
        }

        editor.busy = true;
        AppLogger.debugTagged(TAG, "Started\u2026");
        // The mode is kept in maxLines so sendLoadResult can tag its message with it.
        editor.maxLines = mode;

        try {
            // Modes 1 and 3 start a new window: updateReader with -1 reopens the file and skips to
            // editor.offset, then the first buffer is read and measured.
            if (mode == 1 || mode == 3) {
                editor.textBuilder = new StringBuilder();
                updateReader(editor, -1L, true);
                editor.endReached = false;
                EditorReader reader = editor.reader;
                int bytesRead = reader.readCounted(editor.buffer, editor.buffer.length);
                if (bytesRead > 0) {
                    editor.offset += bytesRead;
                    editor.textBuilder.append(editor.buffer, 0, bytesRead);
                    editor.lineSize = measureText(editor, editor.textBuilder.toString());
                }
                else {
                    editor.endReached = true;
                    editor.busy = false;
                    // When even the first read is empty, a result is sent only if no size was
                    // measured yet, so an empty file still reaches the UI once.
                    if (editor.lineSize == null) {
                        editor.lineSize = new Point(0, 0);
                        sendLoadResult(editor);
                    }
                    return;
                }
            }
            // A window above two buffers slides: one buffer is dropped from the front and one read
            // at the back, so its length stays about the same while offset advances.
            if (editor.textBuilder.length() > editor.buffer.length * 2) {
                int bytesRead = editor.reader.readCounted(editor.buffer, editor.buffer.length);
                if (bytesRead > 0) {
                    editor.textBuilder.delete(0, editor.buffer.length);
                    if (updateUi) {
                        // sendLoadResult runs between the delete and the append, so the text it
                        // hands on is the window without its first buffer, and editor.offset has
                        // not yet grown.
                        sendLoadResult(editor);
                    }
                    editor.offset += bytesRead;
                    editor.textBuilder.append(editor.buffer, 0, bytesRead);
                    // drawSuppressed is set after a slide; findAll clears it before sending its
                    // result.
                    editor.drawSuppressed = true;
                }
                else {
                    editor.endReached = true;
                    editor.busy = false;
                }
            }
            else {
                // A smaller window is filled until it exceeds two buffers or the reader returns
                // -1.
                while (editor.textBuilder.length() <= editor.buffer.length * 2) {
                    int bytesRead = editor.reader.readCounted(editor.buffer, editor.buffer.length);
                    if (bytesRead == -1) {
                        editor.endReached = true;
                        break;
                    }
                    editor.offset += bytesRead;
                    editor.textBuilder.append(editor.buffer, 0, bytesRead);
                }
                if (updateUi) {
                    sendLoadResult(editor);
                }
            }
        } catch (Throwable e) {
            AppLogger.errorThrowable(TAG, e);
            ToastUtils.showMessage(R.string.not_possible);
        } finally {
            System.currentTimeMillis();
        }
    }

    /**
     * maxHistory holds the syntax type chosen in setupEditor; with 0 nothing is posted, otherwise
     * message 100 fires 100 ms after the last call.
     */
    public final void scheduleSave(MiEditor editor) {
        if (editor.maxHistory != 0) {
            postDelayedMessage(100, 100, editor);
        }
    }

    public final void cancelUpdate() {
        if (this.updateThread != null && !this.updateThread.isInterrupted()) {
            this.updateThread.interrupt();
        }
    }

    /**
     * Lists every open tab by title with its scroll view as data, each row with a remove action
     * (ClickHandler mode 26); choosing a row goes to EditorItemClickListener mode 0.
     */
    public final void showTabList(View anchor) {
        ArrayList items = new ArrayList<>();
        ArrayList pages = getTabAdapter().pages;
        Iterator it = pages.iterator();
        while (it.hasNext()) {
            MiScrollView scrollView = (MiScrollView) it.next();
            MiEditor editor = (MiEditor) scrollView.onScrollChangedListener;
            ListEntry item = new ListEntry(scrollView.getId(), null, editor.title, new Object[]{scrollView});
            items.add(item);
        }

        MenuItemAdapter menu = new MenuItemAdapter(this, items, 0, 0);
        Drawable icon = ThemeUtils.getDrawable(IconRes.icon_cancel, false, true);
        int iconRes = R.string.remove;
        ClickHandler decorator = new ClickHandler(this, menu, (byte) 26);
        menu.setAction(decorator, icon, iconRes);

        EditorItemClickListener listener = new EditorItemClickListener(this, (byte) 0);
        popup.setItemClickListener(listener);
        popup.measureContent(menu, 0);
        popup.show(anchor);
    }

    public final void startSearch(MiEditor editor, String query, boolean matchCase, boolean wholeWords,
                                  boolean caseInsensitive, boolean allowCellular, String replacement,
                                  View anchor) {
        // 8 = MULTILINE, 2 = CASE_INSENSITIVE, 16 = LITERAL
        int flags = matchCase ? 8 : 10;
        // When wholeWords is false the query is compiled LITERAL, so only a true value lets it
        // work as a regular expression; applySearchArgs passes the regex_word extra here.
        if (!wholeWords) {
            flags |= 16;
        }
        this.searchState = new SearchState(this, query, flags, allowCellular, replacement, caseInsensitive);
        // Pattern.compile throws PatternSyntaxException for a bad regex before the running search
        // is cancelled or the new thread starts.
        searchState.pattern = Pattern.compile(searchState.query, searchState.flags);
        cancelSearch();

        // The search itself runs in ArtExportTask mode 12 on searchThread.
        searchThread = new InterruptibleThread(new ArtExportTask(this, editor, anchor, (byte) 12));
        searchThread.start();
    }

    public final void updateStatus(int line, int column, MiEditor editor) {
        if (editor == null || line < 0) {
            return;
        }
        // updatingStatus is raised while the layout is queried and lowered before the status text
        // is built.
        editor.updatingStatus = true;
        CursorPosition cursorInfo = editor.cursorLine;
        cursorInfo.line = 0;
        cursorInfo.lines = 0;
        cursorInfo.column = 0;
        cursorInfo.selLines = 0;
        if (editor.getLayout() != null && line >= 0 && column >= 0) {
            CharSequence text = editor.getText();
            if (text != null) {
                try {
                    int j = text.length();
                    if (line <= j) {
                        // cursorInfo.line is the visual layout line, which wrapping can make
                        // larger than the logical line in cursorInfo.lines.
                        cursorInfo.line = editor.getLayout().getLineForOffset(line);
                        ArrayList indices = MiEditor.findNewlineIndices(text, 0, line);
                        cursorInfo.lines = indices.size();
                        int lineStart = indices.size() > 0 ? ((Integer) indices.get(indices.size() - 1)).intValue() : -1;
                        cursorInfo.column = line - (lineStart + 1);
                        if (line != column && column <= j) {
                            // The selection covers one more line than it has newlines.
                            cursorInfo.selLines = MiEditor.findNewlineIndices(text, line, column).size() + 1;
                        }
                    }
                } catch (Throwable th) {
                    AppLogger.errorThrowable("DETAILS", th);
                }
            }
        }
        editor.updatingStatus = false;
        if (editor.reader != null) {
            // Adding lineNumberStart turns the window line into a file line.
            editor.cursorLine.lines += editor.lineNumberStart;
        }
        Charset charset = editor.charset;
        String charsetName = charset != null ? charset.name() : Charsets.defaultCharset.name();
        CharsetEntry charsetEntry;
        synchronized (CharsetEntry.byName) {
            charsetEntry = (CharsetEntry) CharsetEntry.byName.get(charsetName);
        }
        // Uses the display name registered for the charset when there is one, otherwise its plain
        // name.
        String encoding = charsetEntry != null ? charsetEntry.displayName : editor.charset.name();
        String status = "  Ln:" + LocaleHelper.formatPlainNumber(editor.cursorLine.lines + 1) +
                "  Col:" + LocaleHelper.formatPlainNumber(editor.cursorLine.column + 1) +
                "  Ch:" + LocaleHelper.formatNumber(editor.offset - editor.base + line + 1L, false) +
                "  Sel:" + LocaleHelper.formatPlainNumber(column - line) +
                "|" + LocaleHelper.formatPlainNumber(line != column ? editor.cursorLine.selLines : 0) +
                "   " + encoding;
        this.statusText.setText(status);
        editor.invalidate();
    }

    /**
     * Starts a search from the intent's extras search_word, replace_word, match_word and
     * regex_word. The flag passed as caseInsensitive is true exactly when a non-empty replacement
     * was given.
     */
    public final void applySearchArgs(MiEditor editor) {
        this.loading = false;
        if (!AndroidUtils.hasExtra(editor.intent, "search_word")) {
            return;
        }
        Bundle bundle = editor.intent.getExtras();
        if (bundle != null) {
            String query = bundle.getString("search_word");
            String replacement = null;
            boolean hasReplace = AndroidUtils.hasExtra(editor.intent, "search_word");
            if (hasReplace) {
                replacement = bundle.getString("replace_word");
            }
            boolean matchCase = bundle.getBoolean("match_word", false);
            boolean wholeWords = bundle.getBoolean("regex_word", false);
            boolean caseInsensitive = !StringHelper.isEmpty(replacement);
            boolean allowCellular = true;
            startSearch(editor, query, matchCase, wholeWords, caseInsensitive, allowCellular, replacement, null);
        }
    }

    /**
     * Switches the toolbar between search mode and normal mode. In search mode undo, redo and save
     * become previous, next and replace, all enabled, the overflow button is hidden and the
     * navigation icon becomes a check that slides in over 200 ms. In normal mode the title
     * returns, focus goes back to the editor and updateButtons sets the button states.
     */
    public final void updateToolbar(MiEditor editor) {
        int cancelTitleId = R.string.exit;
        int saveTitleId = R.string.save;
        int undoTitleId = R.string.undo;
        int redoTitleId = R.string.redo;
        Drawable navIcon = ThemeUtils.getDrawable(IconRes.button_back, false, false);
        int saveIconRes = IconRes.button_save;
        int undoIconRes = IconRes.button_undo;
        int redoIconRes = IconRes.button_redo;

        if (this.searchState != null) {
            this.undoButton.getDrawable().setAlpha(255);
            this.redoButton.getDrawable().setAlpha(255);
            this.saveButton.getDrawable().setAlpha(255);
            this.undoButton.setEnabled(true);
            this.redoButton.setEnabled(true);
            this.saveButton.setEnabled(true);
            cancelTitleId = R.string.cancel;
            saveTitleId = R.string.replace;
            undoTitleId = R.string.previous;
            redoTitleId = R.string.next;
            navIcon = ThemeUtils.getDrawable(IconRes.button_check, false, false);
            saveIconRes = IconRes.button_replace;
            undoIconRes = IconRes.button_up;
            redoIconRes = IconRes.button_down;

            // The replace button is shown only for searches that carry a replacement.
            if (this.searchState.hasReplace) {
                if (this.saveButton.getVisibility() != View.VISIBLE) {
                    this.saveButton.setVisibility(View.VISIBLE);
                }
            } else if (this.saveButton.getVisibility() != View.GONE) {
                this.saveButton.setVisibility(View.GONE);
            }
            if (this.overflowButton.getVisibility() != View.GONE) {
                this.overflowButton.setVisibility(View.GONE);
            }

            ViewUtils.setBackground(this.rootLayout, ThemeUtils
                    .getBarAction());
            Animation animation = new TranslateAnimation(-DisplayUtils.minGridWidth, 0.0F, 0.0F, 0.0F);
            animation.setDuration(200L);
            this.navButton.startAnimation(animation);
        } else {
            ViewUtils.setBackground(this.rootLayout, ThemeUtils
                    .getBarMain());
            this.overflowButton.setVisibility(View.VISIBLE);
            this.titleText.setText(editor.title);
            this.saveButton.setVisibility(View.VISIBLE);
            this.searchState = null;
            if (!editor.isFocused()) {
                editor.requestFocus();
            }
            // Collapses any selection, such as a selected match, to a caret at its start.
            editor.setSelection(editor.getSelectionStart());
        }

        // The tags hold the labels for the current mode and are set in both modes, so leaving
        // search restores the normal labels.
        this.navButton.setTag(LocaleHelper.getString(cancelTitleId));
        this.navButton.setImageDrawable(navIcon);
        this.navButton.invalidate();
        this.saveButton.setTag(LocaleHelper.getString(saveTitleId));
        this.saveButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, saveIconRes, false));
        this.undoButton.setTag(LocaleHelper.getString(undoTitleId));
        this.undoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, undoIconRes, false));
        this.redoButton.setTag(LocaleHelper.getString(redoTitleId));
        this.redoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, redoIconRes, false));

        if (this.searchState == null) {
            updateButtons(editor);
        }
    }

    public final void setKeyboardDisabled(boolean disabled) {
        // 131072 = FLAG_ALT_FOCUSABLE_IM
        if (disabled) {
            getWindow().setFlags(131072, 131072);
            return;
        }
        getWindow().clearFlags(131072);
    }

    /**
     * Colors the text between position and positionEnd. It matches over a region widened by 500
     * chars on each side so tokens crossing the edges are still found, and keeps only matches that
     * touch the target range. Spans are not applied here: each match posts a SpanRunnable to
     * uiHandler, and a FocusRequest follows the last. Interrupting the thread stops the scan
     * between patterns and between matches.
     */
    public final void highlightSyntax(MiEditor editor, Spannable spannable,
                                      Pattern[] syntaxPatterns, int position, int positionEnd) {
        try {
            if (this.keywordColor == 0) {
                this.keywordColor = ThemeUtils.getColor("SYNTAX_KEYWORD", "#000000");
                this.commentColor = ThemeUtils.getColor("SYNTAX_COMMENT", "#000000");
                this.stringColor = ThemeUtils.getColor("SYNTAX_STRING", "#000000");
                this.symbolColor = ThemeUtils.getColor("SYNTAX_SYMBOL", "#000000");
                this.attrColor = ThemeUtils.getColor("SYNTAX_ATTR", "#000000");
                this.attrValueColor = ThemeUtils.getColor("SYNTAX_ATTR_VALUE", "#000000");
                this.linkColor = ThemeUtils.getColor("TEXT_LINK", "#000000");
            }

            Thread taskThread = Thread.currentThread();
            int contextWindow = 500;
            // Example: position 1000 and positionEnd 1200 scan 500 to 1700; a match at region
            // offsets 10 to 20 maps to 510 to 520, ends before 1000, and is skipped.
            int adjustedPosition = Math.max(0, position - contextWindow);
            int adjustedEnd = Math.min(spannable.length(), positionEnd + contextWindow);
            CharSequence region = spannable.subSequence(adjustedPosition, adjustedEnd);
            SpanSequence sequence = new SpanSequence(region);

            for (Pattern pattern : syntaxPatterns) {
                if (taskThread.isInterrupted()) {
                    break;
                }
                int textColor = 0;
                boolean boldOnly = false;
                boolean italic = false;
                boolean bold = false;
                boolean isUrl = false;

                // Pattern does not override equals, so these tests compare identity: only the very
                // Pattern objects in SyntaxTypeResolver get their style, and any other pattern
                // keeps textColor 0.
                if (pattern.equals(SyntaxTypeResolver.BOLD)) {
                    boldOnly = true;
                } else if (pattern.equals(SyntaxTypeResolver.ITALIC_SYMBOLS)) {
                    textColor = this.symbolColor;
                    italic = true;
                } else if (pattern.equals(SyntaxTypeResolver.BOLD_SYMBOLS)) {
                    textColor = this.symbolColor;
                    bold = true;
                } else if (pattern.equals(SyntaxTypeResolver.CHARS) || pattern.equals(SyntaxTypeResolver.STRINGS)) {
                    textColor = this.stringColor;
                } else if (pattern.equals(SyntaxTypeResolver.SYMBOLS)) {
                    textColor = this.symbolColor;
                } else if (pattern.equals(SyntaxTypeResolver.TYPES) || pattern.equals(SyntaxTypeResolver.KEYWORDS) ||
                        pattern.equals(SyntaxTypeResolver.CONSTANTS) || pattern.equals(SyntaxTypeResolver.MODIFIERS) ||
                        pattern.equals(SyntaxTypeResolver.FUNCTIONS) || pattern.equals(SyntaxTypeResolver.NUMBERS) ||
                        pattern.equals(SyntaxTypeResolver.VARIABLES) || pattern.equals(SyntaxTypeResolver.BUILTINS)) {
                    textColor = this.keywordColor;
                } else if (pattern.equals(SyntaxTypeResolver.BLOCK_COMMENTS) || pattern.equals(SyntaxTypeResolver.LINE_COMMENTS) ||
                        pattern.equals(SyntaxTypeResolver.XML_COMMENTS) || pattern.equals(SyntaxTypeResolver.HASH_COMMENTS) ||
                        pattern.equals(SyntaxTypeResolver.DOC_COMMENTS)) {
                    textColor = this.commentColor;
                } else if (pattern.equals(SyntaxTypeResolver.ANNOTATIONS) || pattern.equals(SyntaxTypeResolver.TAGS) ||
                        pattern.equals(SyntaxTypeResolver.ATTRIBUTES) || pattern.equals(SyntaxTypeResolver.PROPERTIES)) {
                    textColor = this.attrColor;
                } else if (pattern.equals(SyntaxTypeResolver.ATTRIBUTE_VALUES)) {
                    textColor = this.attrValueColor;
                } else if (pattern.equals(SyntaxTypeResolver.LINKS)) {
                    textColor = this.linkColor;
                    isUrl = true;
                }

                Matcher matcher = pattern.matcher(sequence);
                while (matcher.find() && !taskThread.isInterrupted()) {
                    int absStart = matcher.start() + adjustedPosition;
                    int absEnd = matcher.end() + adjustedPosition;

                    if (absEnd < position || absStart > positionEnd) {
                        continue;
                    }

                    CharacterStyle[] spans;
                    if (boldOnly) {
                        spans = new CharacterStyle[]{new StyleSpan(Typeface.BOLD)};
                    } else if (italic) {
                        spans = new CharacterStyle[]{new StyleSpan(Typeface.ITALIC),
                                new ForegroundColorSpan(textColor)};
                    } else if (bold) {
                        spans = new CharacterStyle[]{new StyleSpan(Typeface.BOLD),
                                new ForegroundColorSpan(textColor)};
                    } else if (isUrl && !editor.editable) {
                        // Links in a read-only editor also get PlainSpan and a HighlightSpan with
                        // the selection colors; in an editable editor they are only colored.
                        spans = new CharacterStyle[]{new ForegroundColorSpan(textColor),
                                new PlainSpan(), new HighlightSpan(this, textColor,
                                ThemeUtils.getColor("TEXT_EDIT_SELECTION_FOREGROUND", "#000000"),
                                ThemeUtils.getColor("TEXT_EDIT_SELECTION_BACKGROUND", "#000000"))};
                    } else {
                        spans = new CharacterStyle[]{new ForegroundColorSpan(textColor)};
                    }

                    this.uiHandler.post(new SpanRunnable(editor, spannable, position, absStart,
                            positionEnd, absEnd, spans));
                }
            }

            this.uiHandler.post(new FocusRequest(editor, (byte) 0));

        } catch (Throwable throwable) {
            AppLogger.errorWithThrowable(TAG, "HIGHLIGHT", throwable);
        }
    }

    public final void clearSearch(MiEditor editor) {
        searchState = null;
        updateToolbar(editor);
    }

    /**
     * Persists the editor options. The charset name comes from the argument, else from the
     * editor's charset, but an auto-detected charset is saved as an empty name so the next open
     * detects again. The syntax type is saved by name, the inverse of setupEditor, and a
     * non-editable editor is saved as 1.
     */
    public final void saveSettings(MiEditor editor, String charsetName) {
        SettingsStore settings = AppImpl.storage;
        String name;
        if (charsetName != null) {
            name = charsetName;
        } else if (!editor.autoCharset) {
            Charset charset = editor.charset;
            name = charset != null ? charset.name() : "";
        } else {
            name = "";
        }

        settings.saveEditorSettings(false, name,
                editor.wrapEnabled, (int) editor.getTextSize(),
                editor.showLineNumbers, editor.showWhitespace, undoHistory,
                SyntaxTypeResolver.typeName(editor.maxHistory),
                this.file, !editor.editable ? 1 : 0,
                editor.scrollOffset, charsView,
                fullscreen, readOnly, noKeyboard,
                savedOffsets, wrapText, startWithKeyboard, startAtEnd, saveOffsets, tabSpace);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.searchState != null) {
            ViewUtils.setBackground(this.rootLayout, ThemeUtils.getBarAction());
        }
        TextEditorPagerAdapter adapter = getTabAdapter();
        // Two columns are used only with multiPane and more than one tab; the adapter is notified
        // only when the count changes.
        int columns = adapter.activity.multiPane && adapter.pages.size() > 1 ? 2 : 1;
        if (columns != adapter.columns) {
            adapter.columns = columns;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the display and behavior settings, parses the saved caret offsets, and styles the
     * toolbar, portion bar and status bar. It then starts loading the launching intent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.page_editor_text);
        setTitle(LocaleHelper.getString(R.string.editor_text));
        this.pager = (MiViewPager) findViewById(R.id.main_page);
        this.pager.setLocked(true);
        initToolbar(false, this.clickListener, R.string.exit);

        this.charsView = Boolean.parseBoolean(getSetting("chars_view", "true"));
        this.fullscreen = Boolean.parseBoolean(getSetting("fullscreen", "false"));
        setFullScreen(this.fullscreen);

        // The no_keyboard setting is only read on mid-range devices; on others the keyboard flag
        // is not touched here.
        if (DeviceInfo.isMidRange()) {
            this.noKeyboard = Boolean.parseBoolean(getSetting("no_keyboard", "false"));
            setKeyboardDisabled(this.noKeyboard);
        }

        this.startWithKeyboard = Boolean.parseBoolean(getSetting("start_with_keyboard", "true"));
        this.startAtEnd = Boolean.parseBoolean(getSetting("start_at_end", "false"));
        this.saveOffsets = Boolean.parseBoolean(getSetting("save_offsets", "false"));
        this.tabSpace = Boolean.parseBoolean(getSetting("tab_space", String.valueOf(!DeviceInfo.isSmallScreen())));

        this.savedOffsets = getSetting("saved_offs", "");
        LinkedHashMap loadedMap = new LinkedHashMap<>();
        if (!StringHelper.isEmpty(this.savedOffsets)) {
            // The try wraps the whole loop, so a malformed pair ends parsing and the pairs read
            // before it are kept. Example: "a:1f,b:20" maps 10 to 31 and 11 to 32.
            try {
                Iterator<?> offsetPairs = StringHelper.splitToList(',', 0, 0, this.savedOffsets).iterator();
                while (offsetPairs.hasNext()) {
                    String[] part = StringHelper.splitCached((String) offsetPairs.next(), 0, ":");
                    loadedMap.put(AppUtils4.parseHexInt(part[0]), AppUtils4.parseHexInt(part[1]));
                }
            } catch (Throwable th2) {
            }
        }
        this.savedOffsetMap = loadedMap;

        int toolbarColor = ThemeUtils.getColor("TINT_BAR_TOOLS_ICONS", "#000000");
        this.overflowButton = (ImageView) findViewById(R.id.overflow);
        this.overflowButton.setTag(LocaleHelper.getString(R.string.menu));
        ViewUtils.setBackground(this.overflowButton, ThemeUtils.getBarButtonMain());
        this.overflowButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_overflow_main, false));
        this.overflowButton.setScaleType(ImageView.ScaleType.CENTER);
        this.overflowButton.setOnClickListener(this.clickListener);
        this.overflowButton.setOnLongClickListener(this.longClickListener);

        LinearLayout.LayoutParams overflowParams = new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth - DisplayUtils.size5, -1);
        this.overflowButton.setLayoutParams(overflowParams);

        this.saveButton = (ImageView) findViewById(R.id.save);
        this.saveButton.setTag(LocaleHelper.getString(R.string.save));
        ViewUtils.setBackground(this.saveButton, ThemeUtils.getBarButtonMain());
        this.saveButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_save, false));
        this.saveButton.setScaleType(ImageView.ScaleType.CENTER);
        this.saveButton.setOnClickListener(this.clickListener);
        this.saveButton.setOnLongClickListener(this.longClickListener);
        this.saveButton.setEnabled(false);
        this.saveButton.getDrawable().setAlpha(150);
        this.saveButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, -1));

        this.undoButton = (ImageView) findViewById(R.id.undo);
        this.undoButton.setTag(LocaleHelper.getString(R.string.undo));
        ViewUtils.setBackground(this.undoButton, ThemeUtils.getBarButtonMain());
        this.undoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_undo, false));
        this.undoButton.setScaleType(ImageView.ScaleType.CENTER);
        this.undoButton.setOnClickListener(this.clickListener);
        this.undoButton.setOnLongClickListener(this.longClickListener);
        this.undoButton.setEnabled(false);
        this.undoButton.getDrawable().setAlpha(150);
        this.undoButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, -1));

        this.redoButton = (ImageView) findViewById(R.id.redo);
        this.redoButton.setTag(LocaleHelper.getString(R.string.redo));
        ViewUtils.setBackground(this.redoButton, ThemeUtils.getBarButtonMain());
        this.redoButton.setImageDrawable(ThemeUtils.buildActionDrawable(null, IconRes.button_redo, false));
        this.redoButton.setScaleType(ImageView.ScaleType.CENTER);
        this.redoButton.setOnClickListener(this.clickListener);
        this.redoButton.setOnLongClickListener(this.longClickListener);
        this.redoButton.setEnabled(false);
        this.redoButton.getDrawable().setAlpha(150);

        this.redoButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.barButtonWidth, -1));
        this.seekBarBg = (ViewGroup) findViewById(R.id.seekbar_bg);
        ViewUtils.setBackground(this.seekBarBg, ThemeUtils.getBarTools());

        this.seekBar = (MiSeekBar) findViewById(R.id.portion_seek_bar);
        this.seekBar.setPadding(0, 0, 0, 0);
        this.seekBar.setMax(100);
        // The seek bar runs from 0 to 100, the range updateProgress writes, and starts at 10.
        this.seekBar.setProgress(10);
        this.seekBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(ThemeUtils
                .getColor("TINT_PROGRESS_BAR", "#000000")), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);

        this.prevButton = (ImageView) findViewById(R.id.portion_prev);
        this.prevButton.setTag(LocaleHelper.getString(R.string.previous));
        ViewUtils.setBackground(this.prevButton, ThemeUtils.getToolButton());
        this.prevButton.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.player_prev, toolbarColor));
        this.prevButton.setScaleType(ImageView.ScaleType.CENTER);
        this.prevButton.setOnClickListener(this.clickListener);
        this.prevButton.setOnLongClickListener(this.longClickListener);

        this.overflowButton2 = (ImageView) findViewById(R.id.portion_next);
        this.overflowButton2.setTag(LocaleHelper.getString(R.string.next));
        ViewUtils.setBackground(this.overflowButton2, ThemeUtils.getToolButton());
        this.overflowButton2.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.player_next, toolbarColor));
        this.overflowButton2.setScaleType(ImageView.ScaleType.CENTER);
        this.overflowButton2.setOnClickListener(this.clickListener);
        this.overflowButton2.setOnLongClickListener(this.longClickListener);

        this.loadedPercent = (TextView) findViewById(R.id.loaded_percent);
        this.loadedPercent.setTextColor(ThemeUtils.getColor("TEXT_FILTER_BOX", "#000000"));
        this.loadedPercent.setTextSize(0, DisplayUtils.mediumTextSize);

        ViewUtils.setBackground(findViewById(R.id.status_bg), ThemeUtils.copyDrawable(ThemeUtils.getBarTools()));

        Typeface statusTypeface = ThemeUtils.typeface;
        if (ThemeUtils.monospaceTypeface != null) {
            statusTypeface = ThemeUtils.monospaceTypeface;
        }
        statusText = (TextView) findViewById(R.id.status);
        statusText.setTypeface(statusTypeface);
        statusText.setTextColor(ThemeUtils.getColor("TEXT_FILTER_BOX", "#000000"));
        statusText.setTextSize(0, DisplayUtils.tertiaryTextSize);

        MiSpinner spinner = (MiSpinner) findViewById(R.id.navigation);
        spinner.setRippleColor(ThemeUtils.getColor("HIGHLIGHT_BAR_MAIN_BUTTONS", "#000000"));

        ViewUtils.setBackground(spinner, ThemeUtils.getBarButtonMain());
        Drawable spinnerIndicator = ThemeUtils.getDrawable(IconRes.sign_arrow_main_bar, false, false);
        spinner.setIndicator(spinnerIndicator, false);
        spinner.setOnClickListener(this.clickListener);

        this.titleText = (TextView) spinner.findViewById(R.id.title);
        this.titleText.setTypeface(ThemeUtils.titleTypeface);
        this.titleText.setTextColor(ThemeUtils.getColor("TEXT_BAR_MAIN_PRIMARY", "#000000"));
        this.titleText.setTextSize(0, DisplayUtils.mediumTextSize);

        ImageView modeToggle = (ImageView) findViewById(R.id.editor_modes);
        modeToggle.setTag(LocaleHelper.getString(R.string.next));
        ViewUtils.setBackground(modeToggle, ThemeUtils.getToolButton());
        modeToggle.setImageDrawable(ThemeUtils.getTintedDrawable(IconRes.icon_arrow_up, toolbarColor));
        modeToggle.setScaleType(ImageView.ScaleType.CENTER);
        modeToggle.setOnClickListener(this.clickListener);
        modeToggle.setOnLongClickListener(this.longClickListener);

        Drawable quickActionOn = ThemeUtils.getDrawable(IconRes.btn_check_on, false, false);
        Drawable quickActionOff = ThemeUtils.getDrawable(IconRes.btn_check_off, false, false);
        // A view holds one click listener, so this ClickAction replaces the clickListener set
        // above; the long-click listener stays the same.
        modeToggle.setOnClickListener(new ClickAction(this, quickActionOn, quickActionOff, (byte) 20));
        modeToggle.setOnLongClickListener(this.longClickListener);

        // -3 is the chunk size passed to the loader, the same value onNewIntent uses.
        loadFromIntent(getIntent(), -3);
    }

    /**
     * Stops the loader, calls SdFileSystem.load for the code editor folder and closes the reader
     * of every open tab.
     */
    @Override
    public final void onDestroy() {
        if (this.loaderThread != null && !this.loaderThread.isInterrupted()) {
            this.loaderThread.interrupt();
        }
        String appPath = AppUtils2.getCodeEditorDir();
        SdFileSystem.load(new File(appPath));
        for (Object o : getTabAdapter().pages) {
            MiScrollView sv = (MiScrollView) o;
            closeReader((MiEditor) sv.onScrollChangedListener);
        }
        super.onDestroy();
    }

    /**
     * Keyboard shortcuts for the current editor; keys not handled here go on to the default
     * handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        MiEditor editor = this.currentEditor;
        if (editor == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_SEARCH:
                closeOptionsMenu();
                if (this.popup.isShowing()) {
                    this.popup.dismiss();
                    return false;
                }
                showFindDialog(editor);
                // The camera and search keys return false even after acting, so the event is
                // reported as unhandled.
                return false;
            case KeyEvent.KEYCODE_B:
                if (AndroidUtils.isCtrlPressed(event) && editor.wrapSelectionWithTag(0)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_D:
                if (event.isAltPressed() && event.isShiftPressed()) {
                    Editable ed = editor.getEditable();
                    if (ed != null) {
                        int pos = editor.getSelectionStart();
                        if (pos >= 0) {
                            ed.insert(pos, LocaleHelper.formatSmartDate(System.currentTimeMillis(), true, true));
                            return true;
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_P:
                if (AndroidUtils.isCtrlPressed(event) && DeviceInfo.isPrintSupported()) {
                    printDocument(editor);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_U:
                if (!AndroidUtils.isCtrlPressed(event)) {
                    break;
                }
                // Ctrl+Shift+U toggles case: an all-lowercase selection becomes uppercase, and
                // anything else becomes lowercase. Example: "abc" becomes "ABC", and "Abc" becomes
                // "abc". Without a selection the key goes on to the default handling.
                if (event.isShiftPressed()) {
                    Editable ed = editor.getEditable();
                    if (ed != null) {
                        int start = editor.getSelectionStart();
                        int end = editor.getSelectionEnd();
                        if (start >= 0 && end > start) {
                            String s = ed.subSequence(start, end).toString();
                            String lower = s.toLowerCase(Locale.ROOT);
                            ed.replace(start, end, s.equals(lower) ? s.toUpperCase(Locale.ROOT) : lower);
                            return true;
                        }
                    }
                    break;
                }
                if (editor.wrapSelectionWithTag(2)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_TAB:
                if (editor.insertAtCursor("\t")) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MINUS:
                if (AndroidUtils.isCtrlPressed(event)) {
                    // Unit 0 is pixels. The size is kept between 11 and 120 and saved, and the
                    // cached scroll position is reset so it is measured again.
                    editor.setTextSize(0, Math.max(11.0F, editor.getTextSize() - 1.0F));
                    saveSettings(editor, null);
                    ScrollInfo scrollInfo = editor.getScrollView().scrollInfo;
                    if (scrollInfo != null) {
                        scrollInfo.cachedY = -1;
                        scrollInfo.cachedX = -1;
                    }
                }
                break;
            case KeyEvent.KEYCODE_PLUS:
                if (AndroidUtils.isCtrlPressed(event)) {
                    editor.setTextSize(0, Math.min(120.0F, editor.getTextSize() + 1.0F));
                    saveSettings(editor, null);
                    ScrollInfo scrollInfo = editor.getScrollView().scrollInfo;
                    if (scrollInfo != null) {
                        scrollInfo.cachedY = -1;
                        scrollInfo.cachedX = -1;
                    }
                }
                break;
            case KeyEvent.KEYCODE_R:
            case KeyEvent.KEYCODE_H:
                if (AndroidUtils.isCtrlPressed(event)) {
                    showReplaceDialog(editor);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_S:
                if (AndroidUtils.isCtrlPressed(event)) {
                    // Ctrl+S goes through doReplace, which saves outside search mode but replaces
                    // the current match while a search is active. Remote files and Ctrl+Shift+S
                    // open Save As.
                    if (!event.isShiftPressed() && !editor.isRemote) {
                        doReplace(editor);
                        return true;
                    }
                    showSaveAsDialog(editor, false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (this.popup != null && this.popup.isShowing()) {
                    this.popup.dismiss();
                    return true;
                }
                // In search mode the menu key does not open the overflow menu and goes on to the
                // default handling.
                if (this.searchState == null) {
                    showOverflowMenu(editor);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_F:
                if (AndroidUtils.isCtrlPressed(event)) {
                    showFindDialog(editor);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_G:
                if (AndroidUtils.isCtrlPressed(event)) {
                    showGoToDialog(editor);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_I:
                if (AndroidUtils.isCtrlPressed(event) && editor.wrapSelectionWithTag(1)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back steps out one layer at a time: it shows a hidden toolbar, leaves search mode, closes
     * the popup, then asks to save when there is undo history. Only when none of these applies
     * does the default back handling run.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        MiEditor editor = this.currentEditor;
        if (editor == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.rootLayout != null && this.rootLayout.getVisibility() != View.VISIBLE) {
                this.rootLayout.setVisibility(View.VISIBLE);
                return true;
            }
            if (this.searchState != null) {
                clearSearch(editor);
                return true;
            }
            if (this.popup != null && this.popup.isShowing()) {
                this.popup.dismiss();
                return true;
            }
            closeOptionsMenu();
            if (editor.hasUndoHistory()) {
                showSavePrompt(editor, true, 0L, 0, R.string.save);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadFromIntent(intent, -3);
    }

    /**
     * Saves state before pausing: stops the update thread, closes the current reader and the
     * popup, and writes the settings with the recorded offsets. Errors in the saving part are
     * swallowed, so super.onPause still runs.
     */
    @Override
    public final void onPause() {
        cancelUpdate();
        closeReader(currentEditor);
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }

        try {
            MiEditor currentEditor = null;
            // The local currentEditor ends as the last tab's editor, which saveSettings then uses.
            if (this.saveOffsets) {
                for (Object o : getTabAdapter().pages) {
                    MiScrollView v = (MiScrollView) o;
                    MiEditor tabEditor = (MiEditor) v.onScrollChangedListener;
                    currentEditor = tabEditor;
                    int id = tabEditor.file.id;
                    int pos = tabEditor.getSelectionStart();
                    this.savedOffsetMap.remove(Integer.valueOf(id));
                    this.savedOffsetMap.put(id, pos);
                }
            } else {
                for (Object o : getTabAdapter().pages) {
                    MiScrollView v = (MiScrollView) o;
                    currentEditor = (MiEditor) v.onScrollChangedListener;
                }
            }

            // only the last 10 offsets are kept
            StringBuilder b = new StringBuilder();
            if (this.saveOffsets) {
                int x = 0;
                // Example: with 12 entries k is 3, so the first three ids in insertion order are
                // dropped and nine pairs are written; with 9 or fewer entries, all are written.
                int k = this.savedOffsetMap.size() > 9
                        ? this.savedOffsetMap.size() - 9 : 0;

                for (Object o : this.savedOffsetMap.keySet()) {
                    Integer key = (Integer) o;
                    if (x >= k) {
                        if (b.length() > 0) {
                            b.append(",");
                        }
                        b.append(Integer.toHexString(key));
                        b.append(":");
                        b.append(Integer.toHexString((Integer) this.savedOffsetMap.get(key)));
                    }
                    x++;
                }
            }

            this.savedOffsets = b.toString();
            saveSettings(currentEditor, null);
        } catch (Throwable th) {
        }

        super.onPause();
    }

    /**
     * Starts EditorTask2 mode 0 on a new thread before the framework resume.
     */
    @Override
    public final void onResume() {
        new InterruptibleThread(new EditorTask2(this, (byte) 0)).start();
        super.onResume();
    }

    @Override
    public final void onStop() {
        cancelUpdate();
        super.onStop();
    }

    @Override
    public final void onIntentReceived(Intent intent, String name) {
    }

    /**
     * The unchecked cast to T is erased at runtime, so any throwable, checked or not, is rethrown
     * as it is without a throws clause at the caller. The return type lets callers write throw in
     * front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
