/*
 * Runs a "save as" for one of two editor screens, chosen by type: 0 for the code editor, 1 for the
 * text editor. run has the activity write the content to a temporary file, rejects a destination
 * that already exists, then writes the destination from a content source or by copying the temp
 * file. It checks that the two sizes match, registers the new entry and posts a follow-up task to
 * the activity's UI handler. Whatever the outcome, the temp file is deleted and the activity's
 * saving flag is cleared.
 */
package libs;

import android.os.Handler;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiEditor;

import exceptions.AlreadyExistsException;
import exceptions.NotSupportedException;

import java.nio.charset.Charset;
import java.util.Locale;

public final class SaveAsRunnable implements Runnable {
    /**
     * 0 when built for the code editor, 1 for the text editor; run casts activity and editorView
     * to the matching classes, so the two must agree.
     */
    public final byte type;

    // Code editor: the editor text; text editor: the destination path
    public final CharSequence sequenceValue;
    public final Charset charset;

    /**
     * Passed unchanged as the last numeric argument of saveDocument or saveFile.
     */
    public final int saveMode;

    // Code editor: the destination path; text editor: passed on when writing the temp file
    public final java.lang.String stringValue;

    /**
     * Only passed on to the UiTask or DeferredTask posted after a successful save.
     */
    public final boolean closeAfterSave;
    public final android.view.View editorView;
    public final BaseActivity activity;
    /**
     * Dismissed only after a successful save; on failure it stays open and a toast is shown.
     */
    public final BaseDialog dialog;

    /**
     * Set by run to the temporary copy; the finally block deletes it, so it never outlives one
     * run.
     */
    public FileEntry7 tempFile;

    /**
     * Code-editor variant: type 0, with the editor text in sequenceValue and the destination path
     * in stringValue.
     */
    public SaveAsRunnable(CodeEditorActivity codeEditorActivity, CodeEditorView codeEditorView, EditableText editableText, Charset charset, int tempSizeEx, java.lang.String str, boolean z, BaseDialog baseDialog) {
        type = 0;
        activity = codeEditorActivity;
        editorView = codeEditorView;
        sequenceValue = editableText;
        this.charset = charset;
        saveMode = tempSizeEx;
        stringValue = str;
        closeAfterSave = z;
        dialog = baseDialog;
    }

    @Override
    public final void run() {
        boolean exists;
        FileEntry7 downEntry;
        switch (this.type) {
            case 0:
                Handler handler = ((CodeEditorActivity) this.activity).uiHandler;
                try {
                    // The true argument asks for a temporary save; the returned entry is both the
                    // source for the copy and the reference for the size check.
                    tempFile = ((CodeEditorActivity) this.activity).saveDocument((CodeEditorView) this.editorView, (EditableText) this.sequenceValue, true, this.charset, this.saveMode);
                    if (this.tempFile != null) {
                        AbstractFileSystem fileSystem = EncryptionChecker.get(this.stringValue);
                        // An existing entry at the destination aborts with AlreadyExistsException,
                        // which the catch below turns into the "file exists" toast.
                        if (fileSystem.getEntry(this.stringValue) != null) {
                            throw new AlreadyExistsException();
                        }
                        // Converts to DOCX only when the destination ends in .docx and the current
                        // file is not already docx; for example saving notes.txt as notes.docx
                        // converts, while saving a.docx as b.docx does not.
                        if (!(this.tempFile == null || ((CodeEditorView) this.editorView).sourceFile.extension.equalsIgnoreCase("docx") || !this.stringValue.toLowerCase(Locale.ROOT).endsWith(".docx"))) {
                            this.tempFile = DocxConverter.convert(this.tempFile, false);
                        }
                        // The result picks how the destination is written and, below, which entry
                        // is registered; despite the variable name it is the isAllowedPath check,
                        // not an existence test.
                        exists = AppUtils2.isAllowedPath(this.stringValue, fileSystem);
                        if (exists) {
                            // Builds the destination from a content source backed by a
                            // DocxElementHandler on this runnable, instead of copying the temp
                            // file.
                            downEntry = PathUtils.createFromByteSource(new ContentSource(new DocxElementHandler(this, (CodeEditorView) editorView, (byte) 1)), stringValue);
                        } else {
                            // Otherwise the source file's own file system copies the temp file to
                            // the destination.
                            downEntry = ((CodeEditorView) this.editorView).sourceFile.getFileSystem().copy(this.tempFile, this.stringValue, true, null, null);
                        }
                        if (downEntry != null) {
                            // A size mismatch is treated as a failed save: a 1200-byte temp file
                            // that yields an 1100-byte destination throws, leaving the editor
                            // unchanged.
                            if (downEntry.size == this.tempFile.size) {
                                android.content.Intent intent = new android.content.Intent();
                                if (exists) {
                                    // In the content-source branch a fresh entry is registered,
                                    // with size and modified time taken from the temp file.
                                    FileEntry7 newEntry = FileEntry7.create(this.stringValue, ((CodeEditorView) this.editorView).encodingName, fileSystem, false);
                                    FileEntry7 fileEntry7 = this.tempFile;
                                    newEntry.size = fileEntry7.size;
                                    newEntry.setModified(fileEntry7.timestamp);
                                    DeviceInfo.added(newEntry);
                                } else {
                                    DeviceInfo.added(downEntry);
                                }
                                // An untitled document has its placeholder source file deleted and
                                // is rebound to the new entry; a titled one keeps its file and
                                // gets an intent pointing at the new entry's URI.
                                if (((CodeEditorView) this.editorView).untitled) {
                                    ((CodeEditorView) this.editorView).untitled = false;
                                    ((CodeEditorView) this.editorView).sourceFile.delete(0);
                                    CodeEditorActivity.updateFileState((CodeEditorView) this.editorView, downEntry, ((CodeEditorView) this.editorView).intent);
                                    handler.post(new UiTask(this, this.closeAfterSave, (CodeEditorView) this.editorView, (byte) 1));
                                } else {
                                    ViewUtils.setUri(intent, FileProvider.buildUri(downEntry));
                                    handler.post(new DeferredTask(this, this.closeAfterSave, (CodeEditorView) this.editorView, intent, (byte) 1));
                                }
                                // Dismissed on the worker thread while the follow-up tasks run
                                // later on the UI handler.
                                this.dialog.dismiss();
                                break;
                            } else {
                                throw new Exception("Size > tempFi != dstFi");
                            }
                        } else {
                            throw new Exception("Saving failed!");
                        }
                    } else {
                        throw new Exception("tempFi null!");
                    }
                } catch (AlreadyExistsException e) {
                    // Each failure is logged and reported with a toast; the dialog is not
                    // dismissed, so the user can choose another path.
                    AppLogger.errorFormat("CodeEditorAct", "SAVE_AS", StringUtils2.describeMessage(e));
                    ToastUtils.show(LocaleHelper.getString(R.string.file_exists));
                    break;
                } catch (NotSupportedException e2) {
                    AppLogger.errorFormat("CodeEditorAct", "SAVE_AS", StringUtils2.describeMessage(e2));
                    ToastUtils.show(LocaleHelper.getString(R.string.not_supported));
                    break;
                } catch (Throwable e3) {
                    AppLogger.errorWithThrowable("CodeEditorAct", "SAVE_AS", e3);
                    ToastUtils.show(LocaleHelper.getString(R.string.failed));
                    break;
                } finally {
                    // Runs on success and on every failure, so the temp file is removed and saving
                    // is cleared even when a toast was shown.
                    FileEntry7 leftover = this.tempFile;
                    if (leftover != null && !leftover.delete(0)) {
                        AppLogger.debugTagged("CodeEditorAct", "SAVE_AS >> Delete failed!");
                    }
                    ((CodeEditorActivity) this.activity).saving = false;
                }
            // Text-editor variant: sequenceValue holds the destination path and is cast to String
            // throughout.
            default:
                Handler handler2 = ((TextEditorActivity) this.activity).uiHandler;
                try {
                    // Writes the editor content to a temporary file, with stringValue passed
                    // through as the second argument.
                    tempFile = ((TextEditorActivity) this.activity).saveFile((MiEditor) editorView, this.stringValue, true, this.charset, this.saveMode, true);
                    if (tempFile != null) {
                        AbstractFileSystem fileSystem = EncryptionChecker.get((java.lang.String) sequenceValue);
                        // Uses contains instead of getEntry; unlike the code-editor branch, this
                        // path has no DOCX conversion.
                        if (!fileSystem.contains((java.lang.String) sequenceValue)) {
                            exists = AppUtils2.isAllowedPath((java.lang.String) sequenceValue, fileSystem);
                            if (exists) {
                                // Same content-source path as the code-editor branch, built with
                                // handler kind 19.
                                downEntry = PathUtils.createFromByteSource(new ContentSource(new DocxElementHandler(this, (MiEditor) editorView, (byte) 19)), (java.lang.String) sequenceValue);
                            } else {
                                downEntry = ((MiEditor) this.editorView).file.getFileSystem().copy(this.tempFile, (java.lang.String) this.sequenceValue, true, null, null);
                            }
                            if (downEntry == null) {
                                throw new Exception("Saving failed!");
                            } else if (downEntry.size == tempFile.size) {
                                android.content.Intent intent2 = new android.content.Intent();
                                if (exists) {
                                    FileEntry7 newEntry = FileEntry7.create((java.lang.String) sequenceValue, ((MiEditor) editorView).pathId, fileSystem, false);
                                    newEntry.size = tempFile.size;
                                    newEntry.setModified(tempFile.timestamp);
                                    DeviceInfo.added(newEntry);
                                } else {
                                    DeviceInfo.added(downEntry);
                                }
                                // isTemp plays the role of untitled here: the temporary backing
                                // file is deleted and the editor is rebound to the saved file.
                                if (((MiEditor) this.editorView).isTemp) {
                                    ((MiEditor) this.editorView).isTemp = false;
                                    ((MiEditor) this.editorView).file.delete(0);
                                    TextEditorActivity.bindFile((MiEditor) this.editorView, downEntry, ((MiEditor) this.editorView).intent);
                                    handler2.post(new UiTask(this, this.closeAfterSave, (MiEditor) this.editorView, (byte) 7));
                                } else {
                                    ViewUtils.setUri(intent2, FileProvider.buildUri(downEntry));
                                    handler2.post(new DeferredTask(this, this.closeAfterSave, (MiEditor) this.editorView, intent2, (byte) 6));
                                }
                                this.dialog.dismiss();
                                break;
                            } else {
                                throw new Exception("Size > tempFi != dstFi");
                            }
                        } else {
                            throw new AlreadyExistsException();
                        }
                    } else {
                        throw new Exception("tempFi null!");
                    }
                } catch (AlreadyExistsException e) {
                    AppLogger.errorWithThrowable("TextEditorAct", "SAVE_AS", e);
                    ToastUtils.show(LocaleHelper.getString(R.string.file_exists));
                    break;
                } catch (Throwable e2) {
                    AppLogger.errorWithThrowable("TextEditorAct", "SAVE_AS", e2);
                    ToastUtils.show(LocaleHelper.getString(R.string.failed));
                    break;
                } finally {
                    // Cleans up the temp file and clears saving, just as the code-editor branch
                    // does.
                    FileEntry7 fileEntry = this.tempFile;
                    if (fileEntry != null && !fileEntry.delete(0)) {
                        AppLogger.debugTagged("TextEditorAct", "SAVE_AS >> Delete failed!");
                    }
                    ((TextEditorActivity) this.activity).saving = false;
                }
        }
    }

    /**
     * Text-editor variant: type 1, with the destination path in sequenceValue and the extra string
     * in stringValue.
     */
    public SaveAsRunnable(TextEditorActivity textEditorActivity, MiEditor miEditor, java.lang.String str, Charset charset, int i, java.lang.String str2, boolean z, BaseDialog baseDialog) {
        this.type = 1;
        this.activity = textEditorActivity;
        this.editorView = miEditor;
        this.stringValue = str;
        this.charset = charset;
        this.saveMode = i;
        this.sequenceValue = str2;
        this.closeAfterSave = z;
        this.dialog = baseDialog;
    }
}
