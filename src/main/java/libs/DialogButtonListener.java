/*
 * Handles the confirm button of several dialogs in one listener, and the kind byte fixed at
 * construction picks the action. The untyped fields hold different objects for each kind and are
 * cast back in each branch, so a constructor and the branch it feeds must agree on what goes in
 * each slot. Kind 0 sets the entered key on a file system and schedules a scan. Kind 1 gathers the
 * key and option settings into properties and schedules a job. Kind 2 checks two export fields and
 * starts a column save. Any other kind validates a key-creation form and starts an encrypt task.
 */
package libs;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;
import java.util.Properties;

public final class DialogButtonListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0 and 1 are set by the two typed constructors, and any other
     * value comes from the general constructor, where 2 picks the export branch and everything
     * else the key-creation branch.
     */
    public final byte kind;
    public final Object host;
    public final Object target;
    public final Object extra;
    public final Object token;
    public final String path;
    public final Object props;
    public final KeyEvent.Callback dialog;

    /**
     * Kind 0: target is the file system that receives the key, and extra is the file system handed
     * on to the scan task.
     */
    public DialogButtonListener(TaskExecutor host, AbstractFileSystem fileSystem, ArchiveJob token, String path,
                                AbstractFileSystem targetFileSystem, Properties props, MessageDialog dialog) {
        this.kind = 0;
        this.host = host;
        this.target = fileSystem;
        this.token = token;
        this.path = path;
        this.extra = targetFileSystem;
        this.props = props;
        this.dialog = dialog;
    }

    /**
     * Kind 1: extra holds the radio group whose checked button sets the folder mode, and target is
     * the file system handed to the job.
     */
    public DialogButtonListener(TaskExecutor host, ArchiveJob token, Properties props, CheckGroup group,
                                MessageDialog dialog, String path, AbstractFileSystem fileSystem) {
        this.kind = 1;
        this.host = host;
        this.token = token;
        this.props = props;
        this.extra = group;
        this.dialog = dialog;
        this.path = path;
        this.target = fileSystem;
    }

    /**
     * Stores every slot as given; kind 2 and the default branch both read host as an activity and
     * cast the other slots to their own types.
     */
    public DialogButtonListener(Activity host, Object target, Object extra, Object token, String path,
                                Object props, KeyEvent.Callback dialog, byte kind) {
        this.kind = kind;
        this.host = host;
        this.target = target;
        this.extra = extra;
        this.token = token;
        this.path = path;
        this.props = props;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                Handler handler = (Handler) ((TaskExecutor) this.host).handler;
                EditText ec = (EditText) BaseDialog.findSiblingView(v, R.string.enter_key);
                // A true result from validateNotEmpty means the field failed, as the other
                // branches show by returning on it. So this block runs when the check passes, or
                // when no key field exists, in which case the key is null.
                if (ec == null || !BaseDialog.validateNotEmpty((BrowseActivity) ((TaskExecutor) this.host).activity,
                        ec, R.string.enter_key)) {
                    String sTempKey = ec != null ? ec.getText().toString() : null;
                    ((AbstractFileSystem) this.target).setPassword(sTempKey);
                    handler.postDelayed(new ScanTask((TaskExecutor) this.host, (ArchiveJob) this.token,
                            this.path, (AbstractFileSystem) this.extra, sTempKey,
                            (Properties) this.props, (byte) 2), 300);
                    // The dismiss is posted with no delay, so it runs before the scan that was
                    // queued just above with a 300 ms delay on the same handler.
                    handler.post(() -> ((MessageDialog) dialog).dismiss());
                }
                return;
            }
            case 1: {
                String key;
                int mode;
                EditText keyField = (EditText) BaseDialog.findSiblingView(v, R.string.enter_key);
                BrowseActivity host = (BrowseActivity) ((TaskExecutor) this.host).activity;
                if (BaseDialog.validateNotEmpty(host, keyField, R.string.enter_key)) {
                    return;
                } else {
                    key = keyField.getText().toString();
                    // Keys of one or two characters are refused with a toast built from
                    // chars_count and the argument 6~32.
                    if (key.length() < 3) {
                        Object[] formatArgs = {"6~32"};
                        String formatted = LocaleHelper.getStringFor(R.string.chars_count, LocaleHelper.locale, formatArgs);
                        ToastUtils.showText(formatted);
                        return;
                    }
                    // The job's action picks the mode: 7 asks for a matching second entry and sets
                    // encrypt to true, and 8 adds the folder mode below.
                    mode = ((ArchiveJob) this.token).action;
                    if (mode == 7) {
                        EditText reEnter = (EditText) BaseDialog.findSiblingView(v, R.string.reenter);
                        if (BaseDialog.validateNotEmpty(host, reEnter, R.string.key_not_matched)) {
                            return;
                        }
                        String confirmKey = reEnter.getText().toString();
                        // The two entries must match exactly, case included; on a mismatch the
                        // re-entry field takes focus.
                        if (!keyField.getText().toString().equals(confirmKey)) {
                            reEnter.requestFocus();
                            reEnter.requestFocusFromTouch();
                            ToastUtils.showResource(host, R.string.key_not_matched, 0, false);
                            return;
                        }
                    }
                }
                // Sibling views are looked up by string resource ids, so the filename and
                // delete-source boxes are found by their label ids.
                boolean fileName = ((CheckBox) BaseDialog.findSiblingView(v, R.string.filename)).isChecked();
                boolean srcDelete = ((CheckBox) BaseDialog.findSiblingView(v, R.string.delete_source)).isChecked();
                Properties properties = (Properties) this.props;
                // Settings passed in are changed in place, so the caller's Properties object
                // receives these keys; a new one is made only when none was given.
                if (properties == null) {
                    properties = new Properties();
                }
                properties.put("encrypt", String.valueOf(mode == 7));
                // The key bytes, taken in the default charset, go through ThreadUtils.encode with
                // 11 before being stored under key.
                properties.put("key", ThreadUtils.encode(11, StringUtils2.getBytesOrNull(key, Charsets.DEFAULT)));
                properties.put("filename", String.valueOf(fileName));
                properties.put(RenameKeys.DELETE_SOURCE, String.valueOf(srcDelete));
                properties.put("extension", "aes");
                properties.put("type", "0");
                if (mode == 8) {
                    // Folder mode is 0 when the separate_folder button is checked and 1 otherwise.
                    // With nothing checked, getCheckedRadioButtonId returns -1, which differs from
                    // that id and so gives 1.
                    int direction = (((RadioGroup) this.extra).getCheckedRadioButtonId() != R.string.separate_folder) ? 1 : 0;
                    properties.put(RenameKeys.FOLDER_MODE, "" + direction);
                }
                ((MessageDialog) this.dialog).dismiss();
                ((Handler) ((TaskExecutor) this.host).handler).postDelayed(new BrowseTask4((TaskExecutor) this.host,
                        (ArchiveJob) this.token, this.path, (AbstractFileSystem) this.target, properties, (byte) 3), 300);
                return;
            }
            case 2: {
                SQLiteEditorActivity activity = (SQLiteEditorActivity) this.host;
                MiEditText enclosedBy = (MiEditText) this.target;
                MiEditText separator = (MiEditText) this.extra;
                ChoiceDialog sqlDialog = (ChoiceDialog) this.token;
                ExportQueryState buttonBar = (ExportQueryState) this.props;
                CheckBox includeNull = (CheckBox) this.dialog;
                // Both the enclosed-by and separator fields must be filled before the dialog
                // closes; a failed check returns and leaves it open.
                if (BaseDialog.validateNotEmpty(activity, enclosedBy, R.string.enclosed_by)) {
                    return;
                }
                if (BaseDialog.validateNotEmpty(activity, separator, R.string.separator)) {
                    return;
                }
                sqlDialog.dismiss();
                // The save task receives every export input, including the dialog that was just
                // dismissed.
                TaskRunner.startWaiting(activity, true, true, new ColumnSaveTask(activity,
                        this.path, buttonBar, includeNull, enclosedBy, separator, sqlDialog, (byte) 1));
                return;
            }
            default: {
                Activity activity = (Activity) this.host;
                ArrayList<String> aliases = (ArrayList<String>) this.target;
                FileEntry7 fileEntry = (FileEntry7) this.extra;
                // The token slot carries the store password as a char array and is passed to the
                // task as is.
                char[] storePassword = (char[]) this.token;
                ViewTag viewTag = (ViewTag) this.props;
                MessageDialog messageDialog = (MessageDialog) this.dialog;
                MiCombo algorithmCombo = (MiCombo) BaseDialog.findSiblingView(v, R.string.algorithm);
                MiCombo sizeCombo = (MiCombo) BaseDialog.findSiblingView(v, R.string.size);
                MiCombo signatureCombo = (MiCombo) BaseDialog.findSiblingView(v, R.string.signature_algorithm);
                MiEditText aliasEdit = (MiEditText) BaseDialog.findSiblingView(v, R.string.alias);
                if (BaseDialog.validateNotEmpty(activity, aliasEdit, R.string.alias)) {
                    return;
                }
                // An alias already in the list is refused with the failed toast and the field is
                // focused; the task is not started.
                if (aliases.contains(aliasEdit.getText().toString())) {
                    aliasEdit.requestFocus();
                    aliasEdit.requestFocusFromTouch();
                    ToastUtils.showResource(activity, R.string.failed, 0, false);
                } else {
                    MiEditText metaYear = (MiEditText) BaseDialog.findSiblingView(v, R.string.meta_year);
                    if (BaseDialog.validateNotEmpty(activity, metaYear, R.string.meta_year)) {
                        return;
                    }
                    MiEditText keyEdit = (MiEditText) BaseDialog.findSiblingView(v, R.string.enter_key);
                    if (BaseDialog.validateNotEmpty(activity, keyEdit, R.string.enter_key)) {
                        return;
                    }
                    MiEditText reEnterEdit = (MiEditText) BaseDialog.findSiblingView(v, R.string.reenter);
                    if (BaseDialog.validateNotEmpty(activity, reEnterEdit, R.string.reenter)) {
                        return;
                    }
                    // The key and its re-entry must match exactly before any value is parsed.
                    if (!keyEdit.getText().toString().equals(reEnterEdit.getText().toString())) {
                        reEnterEdit.requestFocus();
                        reEnterEdit.requestFocusFromTouch();
                        ToastUtils.showResource(activity, R.string.key_not_matched, 0, false);
                        return;
                    }
                    String alias = aliasEdit.getText().toString();
                    String algorithm = (String) algorithmCombo.getSelectedItem();
                    // Size items are read through their text, so an item "2048" gives 2048.
                    int size = Integer.parseInt(sizeCombo.getSelectedItem().toString());
                    // The signature name joins the chosen entry and the key algorithm, so SHA256
                    // and RSA give SHA256withRSA.
                    String signatureAlgorithm = signatureCombo.getSelectedItem() + "with" + algorithm;
                    int years = Integer.parseInt(metaYear.getText().toString());
                    // keyChars stays null when the editor returns no text.
                    char[] keyChars = keyEdit.getText() != null ? keyEdit.getText().toString().toCharArray() : null;
                    ArrayList<String> textFields = new ArrayList<>();
                    // The seven name fields are found by the fixed ids 111 to 117 and kept in that
                    // order.
                    textFields.add(((MiEditText) BaseDialog.findSiblingView(v, 111)).getText().toString());
                    textFields.add(((MiEditText) BaseDialog.findSiblingView(v, 112)).getText().toString());
                    textFields.add(((MiEditText) BaseDialog.findSiblingView(v, 113)).getText().toString());
                    textFields.add(((MiEditText) BaseDialog.findSiblingView(v, 114)).getText().toString());
                    textFields.add(((MiEditText) BaseDialog.findSiblingView(v, 115)).getText().toString());
                    textFields.add(((MiEditText) BaseDialog.findSiblingView(v, 116)).getText().toString());
                    textFields.add(((MiEditText) BaseDialog.findSiblingView(v, 117)).getText().toString());
                    // The alias is put in front only when all the other name fields are empty
                    boolean allEmpty = true;
                    for (String s : textFields) {
                        if (!StringUtils2.isEmpty(s)) { allEmpty = false; break; }
                    }
                    if (allEmpty) {
                        // With the alias inserted, the list holds eight entries and the alias is
                        // first.
                        textFields.add(0, alias);
                    }
                    TaskRunner.startWaiting(activity, true, true, new EncryptTask(algorithm, size, alias,
                            signatureAlgorithm, years, textFields, fileEntry, storePassword, keyChars, this.path,
                            activity, viewTag, messageDialog));
                }
                return;
            }
        }
    }
}
