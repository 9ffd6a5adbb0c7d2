/*
 * Handles a click on a row of a list dialog, with mode choosing among twelve unrelated branches.
 * They cover orientation, font sharing or installing, drawer settings, archive charset, adding
 * files, opening or sharing a file, slideshow animation, thumbnails, SQLite query export, type
 * filtering, check toggling and a charset-based editor task. The three Object fields hold
 * different types in each mode and are cast inside the branch. A mismatched mode and arguments
 * therefore fails with ClassCastException only at click time. Several branches hand their work to
 * InterruptibleThread or WorkerThread instead of running it inline.
 */
package libs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.FontViewerActivity;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.activities.ToolbarActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiEditor;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public final class ListClickHandler extends AbstractBase {
    /**
     * The field names do not fix their types. Mode 0, for instance, reads a ToolbarActivity from
     * dialog, an OptionDialog from target and a MenuCallback from data.
     */
    public final Object dialog;
    public final Object target;
    public final Object data;
    public final byte mode;

    public ListClickHandler(Object dialog, Object target, Object data, byte mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onItemClick(View view, int position) {
        switch (this.mode) {
            // The dialog is dismissed first. The activity and its tracker then take the new
            // position, and the MenuCallback runs last.
            case 0:
                ((OptionDialog) this.target).dismiss();
                ToolbarActivity toolbarActivity = (ToolbarActivity) this.dialog;
                toolbarActivity.orientation = position;
                toolbarActivity.updateOrientationTracker(position);
                ((MenuCallback) this.data).onSelected();
                return;
            case 1:
                FontViewerActivity fontActivity = (FontViewerActivity) this.dialog;
                FileEntry7 fontFile = ((FontInfo) this.data).file;
                if (position == 0) {
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        // A local file gets a content URI when the device supports one, otherwise
                        // a file URI. A directory or a null file attaches no stream, yet the
                        // intent is still handed to the share task.
                        if (fontFile != null && !fontFile.isDirectory) {
                            IntentUtils.putStream(intent, fontFile.isLocal && DeviceInfo.supportsContentUris() ? FileProvider.buildUri(fontFile) : IoUtils.fileUri(fontFile.path),
                                    "application/octet-stream", true);
                        }
                        // The share task runs on a new thread. Any Throwable raised while building
                        // the intent is swallowed, and the dialog still closes below.
                        new InterruptibleThread(new ShareIntentTask(this, intent, (byte) 0)).start();
                    } catch (Throwable th) {
                    }
                } else if (position == 1) {
                    fontActivity.setFile(fontFile);
                } else if (position == 2) {
                    // Copying into /system/fonts needs root. Without root a not-supported toast
                    // shows. With root, a null result from copyNode produces the failed toast.
                    if (!RootAccess.getInstance().isRooted()) {
                        ToastUtils.show(fontActivity, R.string.not_supported, 0, false);
                    } else if (RootAccess.getInstance().copyNode(fontFile, StringUtils2.concat("/system/fonts/", fontFile.getName())) == null) {
                        ToastUtils.show(fontActivity, R.string.failed, 0, false);
                    }
                }
                ((OptionDialog) this.target).dismiss();
                return;
            case 2:
                BrowseDrawerController drawerController = (BrowseDrawerController) this.dialog;
                OptionDialog optionDialog = (OptionDialog) this.target;
                ListEntry appEntry = (ListEntry) ((ArrayList) this.data).get(position);
                int itemId = appEntry.itemId;
                // Toggling the exit option keeps the dialog open, while saving tabs right away
                // also dismisses it.
                if (itemId == R.string.on_exit) {
                    boolean saveTabsOnExit = AppImpl.storage.isSaveTabsOnExit();
                    boolean z = !saveTabsOnExit;
                    SettingsStore settingsStore = AppImpl.storage;
                    SharedPreferences.Editor editor = settingsStore.editor;
                    // The inverted value is committed to preferences and then mirrored into the
                    // in-memory flag when one exists, so both sources agree.
                    editor.putBoolean("save_tabs_on_exit", z);
                    editor.commit();
                    AtomicBoolean atomicBoolean = settingsStore.saveTabsOnExit;
                    if (atomicBoolean != null) {
                        atomicBoolean.set(z);
                    }
                    // The side icon and check state follow the new value. For example, switching
                    // the option on shows checkedIcon.
                    appEntry.sideIcon = !saveTabsOnExit ? optionDialog.checkedIcon : optionDialog.uncheckedIcon;
                    appEntry.setChecked(z);
                    AppUtils2.announceCheckedState(z);
                } else if (itemId == R.string.now) {
                    drawerController.saveTabs();
                    ToastUtils.show(drawerController.activity, R.string.done, 0, false);
                    optionDialog.dismiss();
                }
                return;
            case 3:
                ListEntry appEntry2 = (ListEntry) ((ArrayList) this.target).get(position);
                CharsetEntry charsetEntry = (CharsetEntry) appEntry2.getDataAt(0);
                SettingsStore settingsStore2 = AppImpl.storage;
                Charset charset = charsetEntry.getCharset();
                SharedPreferences.Editor editor2 = settingsStore2.editor;
                // A null charset removes the stored preference. Any other charset is stored under
                // its name.
                if (charset == null) {
                    editor2.remove("archive_encoding");
                } else {
                    editor2.putString("archive_encoding", charset.name());
                }
                editor2.commit();
                // The in-memory charset is updated as well. Then the data string's entry is
                // dropped from EncryptionChecker, and the drawer reloads.
                settingsStore2.charset = charset;
                EncryptionChecker.remove((String) this.data);
                ((BrowseDrawerController) this.dialog).reload(null);
                return;
            case 4:
                String charSequence = ((ListEntry) ((ArrayList) this.target).get(position)).getTitle().toString();
                BrowseDrawerController drawerController4 = (BrowseDrawerController) this.dialog;
                BrowseGridView gridView = (BrowseGridView) this.data;
                // The worker is stored in pendingTaskA within the same expression that starts it,
                // so the controller already holds it by the time it runs.
                AddFilesTask addFilesTask = new AddFilesTask(drawerController4, 1, charSequence, gridView, null, null, null);
                (drawerController4.pendingTaskA = new WorkerThread(addFilesTask)).start();
                return;
            case 5:
                BrowseDrawerController drawerController2 = (BrowseDrawerController) this.dialog;
                FileEntry7 fileEntry72 = (FileEntry7) this.data;
                ((OptionDialog) this.target).dismiss();
                // Position 0 calls FileOpenTask.run directly on the calling thread. Position 1
                // shares the single file, and any other position only closes the dialog.
                if (position == 0) {
                    LinkedHashSet linkedHashSet = new LinkedHashSet();
                    linkedHashSet.add(fileEntry72);
                    new FileOpenTask(drawerController2.activity, false, linkedHashSet, fileEntry72, false, true, false, false, false, 0).run();
                    return;
                } else if (position != 1) {
                    return;
                } else {
                    HashSet hashSet = new HashSet();
                    hashSet.add(fileEntry72);
                    IntentHelper.shareFilesBatch(drawerController2.activity, hashSet);
                    return;
                }
            case 6:
                ((OptionDialog) this.target).dismiss();
                ImageViewerActivity imageViewerActivity = (ImageViewerActivity) this.dialog;
                // The chosen row's item id serves as the slider's transformer preset and is saved
                // with the viewer settings.
                imageViewerActivity.animation = ((ListEntry) ((ArrayList) this.data).get(position)).itemId;
                imageViewerActivity.slider.setPresetTransformer(imageViewerActivity.animation);
                imageViewerActivity.saveSettings();
                return;
            case 7:
                // Options 1 and 2 keep their index, every other option runs mode 3
                int taskMode = position == 1 ? 1 : position == 2 ? 2 : 3;
                // The lambda captures these locals, which therefore must stay effectively final.
                // The thumbnail request runs on a new InterruptibleThread.
                Activity activity = (Activity) this.target;
                FileEntry7 fileEntry = (FileEntry7) this.data;
                VarargsPredicate callback = (VarargsPredicate) this.dialog;
                Runnable runnable = () -> ImageUtils.requestThumbnail(fileEntry, taskMode, activity, callback);
                new InterruptibleThread(runnable).start();
                return;
            case 8:
                SQLiteEditorActivity editorActivity = (SQLiteEditorActivity) this.dialog;
                QueryState queryState = editorActivity.queryState;
                String str = (String) this.data;
                // An empty query name falls back to CustomQuery.
                String string = StringUtils2.isEmpty(str) ? "CustomQuery" : str;
                // With no rows, the branch shows a toast and returns without dismissing the
                // options dialog.
                if (queryState.cursor.getCount() <= 0) {
                    ToastUtils.show(editorActivity, R.string.no_item, 0, false);
                    return;
                }
                ArrayList columns = editorActivity.headerLayout.columns;
                Cursor cursor = queryState.cursor;
                ExportQueryState exportQueryState = new ExportQueryState(columns, cursor, (byte) 0);
                // The export form starts at the last chosen path if it is usable, otherwise at the
                // home path. Its first row has single-character inputs for the enclosing quote and
                // the separator, defaulting to a double quote and a comma. Its second row holds
                // the ignore-headers checkbox.
                if (position == 0) {
                    String exportTitle = LocaleHelper.getString(R.string.export);
                    String lastPath = ChoiceDialog.lastPath;
                    String defaultPath = ItemUtils.getHomePath();
                    String exportPath = ItemUtils.isUsable(lastPath, defaultPath) ? lastPath : defaultPath;
                    ChoiceDialog browseDialog = new ChoiceDialog(editorActivity, exportTitle, exportPath, true, false, null);
                    browseDialog.startRow();
                    MiEditText enclosedByText = browseDialog.addInput(101, LocaleHelper.getString(R.string.enclosed_by), true, 1, "\"", new InputFilter[]{new InputFilter.LengthFilter(1)}, null, -1, -1, false, -1, null, true, false);
                    MiEditText separatorText = browseDialog.addInput(102, LocaleHelper.getString(R.string.separator), true, 1, ",", new InputFilter[]{new InputFilter.LengthFilter(1)}, null, -1, -1, false, -1, null, true, false);
                    // Clearing currentRow closes the row so the next startRow starts a new one.
                    browseDialog.currentRow = null;
                    browseDialog.startRow();
                    CheckBox addCheckBox = browseDialog.addCheckBox(101, LocaleHelper.getString(R.string.ignore_col_headers), true, true, null, 0, -2);
                    browseDialog.currentRow = null;
                    ChoiceDialog formDialog = browseDialog;
                    // The ok listener receives both inputs, the checkbox, the query name and the
                    // column-and-cursor snapshot, and it is attached before the dialog is shown.
                    formDialog.okListener = new DialogButtonListener(editorActivity, enclosedByText, separatorText, formDialog, string, exportQueryState, addCheckBox, (byte) 2);
                    formDialog.setOkTextRes(R.string.save);
                    formDialog.showForced(false);
                } else if (position == 1) {
                    try {
                        SQLiteEditorActivity.toJsonArray(exportQueryState).toString(4);
                        "_".concat(string);
                    } catch (JSONException unused) {
                    }
                }
                ((OptionDialog) this.target).dismiss();
                return;
            case 9:
                LinkedHashSet typeFilter = null;
                // data[0] of the row holds a Long flag. 131072 selects documents, 16384 images,
                // 32768 audio, 65536 video, 262144 archives and 524288 APKs. Zero, negative and
                // unlisted values leave the filter null.
                long flag = (Long) ((ListEntry) ((ArrayList) this.target).get(position)).data[0];
                if (flag > 0L) {
                    if (flag == 131072L) {
                        typeFilter = FileStateTracker.documentExtensions;
                    } else if (flag == 16384L) {
                        typeFilter = FileStateTracker.imageExtensions;
                    } else if (flag == 32768L) {
                        typeFilter = FileStateTracker.audioExtensions;
                    } else if (flag == 65536L) {
                        typeFilter = FileStateTracker.videoExtensions;
                    } else if (flag == 262144L) {
                        typeFilter = FileStateTracker.archiveExtensions;
                    } else if (flag == 524288L) {
                        typeFilter = FileStateTracker.apkExtensions;
                    }
                }
                // The static filter is set before the callback is invoked with an empty argument
                // array.
                BrowseActivity.pendingMimeFilter = typeFilter;
                ((ArgsCallback) this.dialog).call(new Object[0]);
                return;
            case 10:
                ListEntry toggleEntry = (ListEntry) ((ArrayList) this.target).get(position);
                // data[1] holds the row's current Boolean. For example, false becomes true and the
                // icon switches to the Drawable in data; unchecking switches to the one in dialog.
                boolean wasChecked = (Boolean) toggleEntry.getDataAt(1);
                boolean checked = !wasChecked;
                toggleEntry.data[1] = checked;
                toggleEntry.icon = !wasChecked ? (Drawable) this.data : (Drawable) this.dialog;
                toggleEntry.setChecked(checked);
                AppUtils2.announceCheckedState(checked);
                return;
            default:
                // Every mode above 10 lands here and runs ArtExportTask for the editor with the
                // chosen charset on a new thread.
                CharsetEntry selectedCharset = (CharsetEntry) ((ListEntry) ((ArrayList) this.target).get(position)).getDataAt(0);
                MiEditor miEditor = (MiEditor) this.data;
                ArtExportTask artExportTask = new ArtExportTask(this, miEditor, selectedCharset, (byte) 14);
                new InterruptibleThread(artExportTask).start();
                return;
        }
    }

    /**
     * Takes the same fields in target, data, dialog order. The boolean is never stored and only
     * gives this overload its own signature.
     */
    public ListClickHandler(Object target, Object data, Object dialog, byte mode, boolean reordered) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.dialog = dialog;
    }

    /**
     * Typing target as OptionDialog makes this the more specific overload when the third argument
     * is an OptionDialog. That argument then goes into target, not into data as in the first
     * constructor.
     */
    public ListClickHandler(Object dialog, Object data, OptionDialog target, byte mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.data = data;
        this.target = target;
    }
}
