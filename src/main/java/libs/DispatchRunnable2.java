package libs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.beta.R;
import com.fenbemex.services.DuplicatesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A step that one screen hands to another thread, by kind:
 * 0 puts a loaded text into the code editor (activity, editor, text);
 * 4 exports the e-book's current page into the book's folder (activity, book, format);
 * 6 opens the results of a finished duplicate search (browse controller, callback args holding the
 * search's thread id, duplicates root URI);
 * 8 clears the selection and counts the job that Send to queued, as the item menu's other jobs do
 * (browse controller, grid, callback args holding the job id: TaskCallback 21, SendConfirmListener);
 * 14 offers a share intent in a chooser (editor callback, intent, main handler);
 * 20 shows the metadata text read by the tagger add-on, then tells the callback (metadata
 * task, file, callback);
 * 22 loads a URL into a CodeWebView with the given text encoding (view, charset name, url);
 * 23 sets the bookmark launcher shortcuts (bookmarks, activity, shortcuts so far);
 * 24 hands a media or package broadcast to the activity (receiver, action, intent);
 * 26 asks which stream of an HLS master playlist to play and hands the index to the waiting
 * parser (caller, activity, choices, result);
 * 29 renames a set of files by the rename dialog's options (options, files, activity).
 * Other kinds have no job here yet and are logged: 28 (ItemEditClickListener, which nothing creates).
 */
public final class DispatchRunnable2 implements Runnable {
    public final java.lang.Object first;
    public final java.lang.Object second;
    public final java.lang.Object third;
    public final java.lang.Object fourth;
    public final byte kind;

    public DispatchRunnable2(java.lang.Object first, java.lang.Object second, java.lang.Object third, byte kind) {
        this(first, second, third, null, kind);
    }

    public DispatchRunnable2(java.lang.Object first, java.lang.Object second, java.lang.Object third, java.lang.Object fourth, byte kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                CodeEditorActivity activity = (CodeEditorActivity) first;
                CodeEditorView editor = (CodeEditorView) second;
                editor.setText((EditableText) third);
                editor.busy = false;
                // The charset label, then focus and keyboard as the editor's settings ask.
                new EditorActionTask(activity, editor, (byte) 3).run();
                new EditorActionTask(activity, editor, (byte) 6).run();
                return;
            }
            case 4: {
                EBookReaderActivity activity = (EBookReaderActivity) first;
                FileEntry7 book = (FileEntry7) second;
                try {
                    FileEntry7 page = activity.exportPage(StringUtils2.getParentPath(book.path), (String) third);
                    ToastUtils.show(page == null ? (Object) R.string.failed : page.path);
                } catch (Throwable e) {
                    AppLogger.errorTagged("EBookReaderAct", StringUtils.describe(e));
                    ToastUtils.show(R.string.failed);
                }
                return;
            }
            case 6: {
                BrowseDrawerController host = (BrowseDrawerController) first;
                String threadId = String.valueOf(((java.lang.Object[]) second)[0]);
                DuplicateGroup finder;
                // The finder is kept under the hash of its thread id (TaggedWrapper.startDuplicateTask);
                // its query, when it is still there, goes on the path as the notification's does.
                synchronized (DuplicatesService.threads) {
                    finder = (DuplicateGroup) DuplicatesService.threads.get(StringUtils2.hashString(threadId));
                }
                String query = finder != null && finder.dataUri != null ? finder.dataUri : "";
                host.openPathOrNew(StringUtils2.joinPath((String) third, threadId + query));
                return;
            }
            case 8: {
                BrowseDrawerController host = (BrowseDrawerController) first;
                host.resetGridSelection(false);
                host.postTaskCount((Integer) ((java.lang.Object[]) third)[0]);
                return;
            }
            case 14: {
                final Intent share = (Intent) second;
                final android.content.Context context = ((EditorView) ((Init) first).target).getContext();
                ((Handler) third).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent chooser = Intent.createChooser(share, LocaleHelper.getString(R.string.share));
                        if (!(context instanceof Activity)) {
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(chooser);
                    }
                });
                return;
            }
            case 20: {
                CharSequence text = (CharSequence) ((PaletteQuantizer) first).colors;
                if (text == null || text.length() == 0) {
                    ToastUtils.show(R.string.not_supported);
                } else {
                    MediaMetadataHelper.showMetadataDialog(text);
                }
                if (third != null) {
                    ((FinishCallback) third).onFinished();
                }
                return;
            }
            case 22: {
                CodeWebView view = (CodeWebView) first;
                String charset = (String) second;
                String url = (String) third;
                if (charset != null) {
                    view.getSettings().setDefaultTextEncodingName(charset);
                }
                view.loadUrlTagged(url, url);
                return;
            }
            case 23:
                ShortcutHelper.setBookmarkShortcuts((List) first, (BrowseActivity) second, (ArrayList) third);
                return;
            case 24:
                ((MediaReceiver) first).activity.onIntentReceived((Intent) third, (String) second);
                return;
            case 26:
                chooseStream((Activity) second, (ArrayList) third, (ErrorReporter2) fourth);
                return;
            case 29:
                renameAll((Properties) first, (Set<FileEntry7>) second, (BrowseActivity) third);
                return;
            default:
                AppLogger.errorTagged("DISPATCH", "No job for kind " + kind);
        }
    }

    /** The first stream is used when the dialog closes without a choice. */
    private static void chooseStream(Activity activity, ArrayList choices, final ErrorReporter2 result) {
        final OptionDialog dialog = new OptionDialog(activity, LocaleHelper.getString(R.string.select), null);
        final boolean[] chosen = new boolean[1];
        dialog.setItems(choices, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosen[0] = true;
                result.setResult(position);
                dialog.dismiss();
            }
        }, false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!chosen[0]) {
                    result.setResult(0);
                }
            }
        });
        dialog.show();
    }

    /** The first number of a batch rename under the rename dialog's options (FileRenamer.buildOptions). */
    static AtomicInteger startNumber(Properties options) {
        return new AtomicInteger(AppUtils4.parseIntOr(1, options.getProperty(RenameKeys.START_NUMBER)));
    }

    /** The name FileRenamer.computeNewName gives file under the rename dialog's options; number counts through the batch. */
    static String newName(FileEntry7 file, Properties options, AtomicInteger number) {
        int mode = AppUtils4.parseIntOr(4, options.getProperty(RenameKeys.MODE));
        boolean tokens = "true".equals(options.getProperty(RenameKeys.HAS_TOKENS));
        return FileRenamer.computeNewName(file, tokens && options.getProperty("new_name", "").contains("%A"), tokens, number, options, mode);
    }

    /**
     * Each file gets the name FileRenamer.computeNewName gives it; a file it leaves alone keeps
     * its name. The grids refresh afterwards, and a failed rename is reported once.
     */
    private static void renameAll(Properties options, Set<FileEntry7> files, final BrowseActivity activity) {
        AtomicInteger number = startNumber(options);
        boolean failed = false;
        for (FileEntry7 file : files) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            try {
                String newName = newName(file, options, number);
                if (newName != null && file.getFileSystem().rename(file, newName) == null) {
                    failed = true;
                }
            } catch (Throwable e) {
                AppLogger.errorTagged("RENAME", StringUtils.describe(e));
                failed = true;
            }
        }
        if (failed) {
            ToastUtils.show(R.string.failed);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.drawer != null) {
                    activity.drawer.refreshAllGrids();
                }
            }
        });
    }
}
