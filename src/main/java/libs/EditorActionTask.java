/*
 * Runs one editor action chosen by the code given at construction, so the same class serves as a
 * UI-thread callback and a background job. Code 4 loads a file's text off the UI thread and, on
 * failure, posts a code 5 task that closes the editor. Code 0 saves and posts a follow-up to the
 * UI thread. Codes 1, 2, 3 and 5 select, rewrap, relabel or close the editor, and any other code
 * focuses it.
 */
package libs;

import com.fenbemex.activities.CodeEditorActivity;

import com.fenbemex.beta.R;
import exceptions.NotPossibleException;

public final class EditorActionTask implements Runnable{
    public final byte action;
    public final CodeEditorActivity activity;
    public final CodeEditorView editor;


    public EditorActionTask(CodeEditorActivity activity,CodeEditorView editor, byte action) {
        this.action = action;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void run() {

        switch(action){

            case 5 :
                activity.closeEditor(editor);
                break;

            case 3 :
                activity.encodingView.setText("\u25b2" + editor.charset.name());
                break;

            case 0:
                try {
                    // Saves on the calling thread, then posts the follow-up with the saved file to
                    // the UI thread. Any failure is logged and shown as a toast.
                    FileEntry7 file = activity.saveDocument(editor,
                            editor.getText(), true, editor.charset,
                            editor.lineBreakType);
                    activity.runOnUiThread(new TaskDispatcher(activity, file, (byte) 5));
                } catch (Throwable e) {
                    AppLogger.errorTagged("CodeEditorAct", TextHelper.describe(e));
                    ToastUtils.show(LocaleHelper.getString(R.string.failed));
                }
                break;

            case 4:
                // Code 4 must run on an InterruptibleThread, or this cast throws. The thread is
                // handed to the load and text-creation steps.
                InterruptibleThread myRunnableThread = (InterruptibleThread) Thread.currentThread();
                try {
                    long fileSize = editor.sourceFile.size;
                    // Sizes above Integer.MAX_VALUE cannot be cast to int for loadText, so they
                    // fail here. The single value 10737418241 is let through by the check.
                    if (fileSize != 10737418241L && fileSize > 2147483647L){
                        throw new NotPossibleException("Large file > "+fileSize);
                    }
                    TextBuffer buffer = CodeEditorView.loadText(activity, (int) fileSize, editor, myRunnableThread);
                    // Files of 2097152 bytes (2 MiB) or more pass 1073741824 as flags instead of
                    // their size.
                    long flags = fileSize >= 2097152 ?
                            1073741824L : fileSize;
                    EditableText text = editor.createText(buffer, editor.sourceFile.getPath(),
                            flags, myRunnableThread);
                    // Checks after the text is built, so an interrupted load never reaches the
                    // editor.
                    if (myRunnableThread.isInterrupted())throw new InterruptedException();
                    editor.post(new DispatchRunnable2(activity, editor, text, (byte) 0));
                } catch (Throwable e) {
                    // Any failure, interruption included, closes the editor. Only out-of-memory
                    // and non-interruption errors show a message.
                    AppLogger.errorTagged("CodeEditorAct", TextHelper.describe(e));
                    activity.runOnUiThread(new EditorActionTask(activity, editor, (byte) 5));
                    ToastUtils.dismiss();
                    if (e instanceof OutOfMemoryError){
                        ToastUtils.show(R.string.not_enough_memory);
                    }
                    else if (!ThreadUtils.isInterruption(e)) {
                        ToastUtils.show(R.string.not_possible);
                    }
                }
                break;

            case 2:
                // The new wrap state is the negation of the current editor's setting, applied to
                // this editor.
                editor.setWrap(!activity.currentEditor.props.wrap);
                break;

            case 1:
                activity.selectEditor(editor, false);
                break;

            default:
                // Focus is requested only when missing. The keyboard opens only for editable text,
                // and only when the activity asks to start with it.
                if (!editor.isFocused()) {
                    android.view.View view = editor.editorView;
                    view.requestFocus();
                    view.requestFocusFromTouch();
                }
                if (editor.props.editable) {
                    if (activity.startWithKeyboard) {
                        AppUtils2.toggleKeyboard(activity, editor, true);
                    }
                }
        }
    }


}
