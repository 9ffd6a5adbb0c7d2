/*
 * Handles a dialog button click by running one of several actions picked by the action byte: cases
 * 0 to 10, plus a default branch that the Certificate constructor reaches with action 11. Each
 * constructor stores its arguments in four Object slots, and onClick casts those slots back to the
 * types its branch expects. An action byte paired with the wrong argument layout therefore fails
 * with a ClassCastException only when the button is pressed. Most branches find their input
 * widgets relative to the clicked view through BaseDialog.findSiblingView and validate them. They
 * then update settings, files or dialogs and report through toasts.
 */
package libs;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.SQLiteEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.Object;
import java.lang.String;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public final class DialogClickHandler2 implements View.OnClickListener {
    /**
     * Selects the onClick branch: values 0 to 10 have their own case, and every other value,
     * including 11, runs the default certificate export.
     */
    public final byte action;
    /**
     * The four slots have no fixed meaning. Each onClick branch decides which slot holds which
     * type; for example, action 8 reads the SQLite activity from third and the column list from
     * second.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The slot order differs from the argument order: obj goes to second, obj2 to third, obj3 to
     * first and obj4 to fourth. Branch 9 keeps a PairConsumer in second, which only this
     * constructor allows.
     */
    public DialogClickHandler2(Object obj, Object obj2, Object obj3, Object obj4, byte b) {
        this.action = b;
        this.second = obj;
        this.third = obj2;
        this.first = obj3;
        this.fourth = obj4;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.action) {
            case 0:
                ArrayList tasks = (ArrayList) this.second;
                final Activity activity = (Activity) this.first;
                ArrayList currentTasks = (ArrayList) this.third;
                final OptionDialog optionDialog = (OptionDialog) this.fourth;
                // The clicked row's tag is turned into a list index through parseIntOr, with -1
                // passed as the fallback value.
                int indexModStringAuto = AppUtils4.parseIntOr(-1, view.getTag().toString());
                TaskKey task2;
                // The read is synchronized on the task list itself, so other code locking the same
                // list cannot change it during the lookup.
                synchronized (tasks) {
                    task2 = (TaskKey) tasks.get(indexModStringAuto);
                }
                String okPref = LocaleHelper.getStringFor(R.string.remove, LocaleHelper.locale, new Object[]{""});
                String areYouSure = LocaleHelper.getString(R.string.are_you_sure);
                MessageDialog dlg = new MessageDialog(activity, okPref, areYouSure, 0);

                final int idx = indexModStringAuto;
                final TaskKey task = task2;
                final ArrayList tasks2 = tasks;
                // Removal happens only on confirmation. The listener gets the task, both lists,
                // its index and the option dialog, so it can update the lists and the dialog
                // together.
                dlg.positiveListener = new RemoveItemListener(task, tasks2, idx, currentTasks, optionDialog);
                dlg.setOkTextRes(R.string.yes);
                dlg.setCancelTextRes(R.string.no);
                // Touches outside the dialog do not close it, so the user must answer yes or no.
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
                return;
            case 1:
                BrowseDrawerController controller1 = (BrowseDrawerController) this.second;
                final ListEntry entry1 = (ListEntry) this.third;
                final FileEntry9 finalF = (FileEntry9) this.first;
                final BrowseGridView finalP = (BrowseGridView) this.fourth;
                String currentPath = (String) entry1.getDataAt(0);
                // A missing file entry shows the failed toast and skips unlocking entirely.
                if (finalF == null) {
                    ToastUtils.show(controller1.activity, R.string.failed, 0, false);
                    return;
                }
                controller1.unlockFolder(finalF);
                // The drawer adapter is refreshed right after the entry itself is unlocked, before
                // any children are handled.
                controller1.drawerList.getInputAdapter().notifyDataSetChanged();

                // Shared entries also unlock each child of the drawer row, with each child cast to
                // FileEntry9.
                if (finalF.isShared() && entry1.children != null) {
                    for (Object child : entry1.children) {
                        controller1.unlockFolder((FileEntry9) child);
                    }
                }
                // The open grid is re-navigated only if isRelativePath returns false for the row's
                // path or the entry's "usb" flag is set, and only if the grid currently shows that
                // same path; otherwise nothing more happens.
                if (!StringUtils2.isRelativePath(currentPath) || finalF.getBoolean("usb")) {
                    if (ItemUtils.samePath(finalP.getIAdapter().path, currentPath)) {
                        controller1.navigateTo(finalP, currentPath, null, true, null);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                BrowseDrawerController controller2 = (BrowseDrawerController) this.second;
                final FileEntry9 file2 = (FileEntry9) this.third;
                ListEntry entry = (ListEntry) this.first;
                BaseDialog dialog2 = (BaseDialog) this.fourth;
                EditText nameField = (EditText) BaseDialog.findSiblingView(view, R.string.name_display);
                BrowseActivity activity5 = controller2.activity;
                // A true result from validateNotEmpty means the name field failed the check, so
                // the handler returns and the dialog stays open.
                if (BaseDialog.validateNotEmpty(activity5, nameField, R.string.name_display)) {
                    return;
                }
                String newName = MiscUtils.appendText(nameField, new StringBuilder(), "");
                // The new label is written to the file entry and synced through zipHelper, then
                // mirrored into the drawer row title before listeners are notified.
                file2.label = newName;
                AppImpl.zipHelper.syncEntry(file2, false);
                entry.title = newName;
                AppImpl.zipHelper.notifyChanged(14);
                dialog2.dismiss();
                // The current grid is reloaded only when it is showing the renamed entry's source
                // path.
                String filePath = file2.source.toString();
                if (ItemUtils.samePath(activity5.getCurrentGrid().getIAdapter().path, filePath)) {
                    controller2.reload(activity5.getCurrentGrid());
                    return;
                }
                return;
            case 3:
                BrowseDrawerController navController3 = (BrowseDrawerController) this.second;
                String source = (String) this.third;
                FileEntry7 removeEntry2 = (FileEntry7) this.first;
                final java.util.Set<FileEntry7> removeKeys = (LinkedHashSet) this.fourth;
                BrowseActivity activity6 = navController3.activity;
                // The grid selection is cleared before any merging starts.
                navController3.resetGridSelection(false);
                Logger3.debug("HUB", "Merge " + source + " with " + removeEntry2.path);
                EditText editText2 = (EditText) BaseDialog.findSiblingView(view, R.string.separate_with);

                // The separator typed in the dialog is written before every appended file, the
                // first one included. An empty separator writes nothing between files.
                String separator = editText2.getText().toString();
                // The total starts at the target's current size and grows by each separator's
                // length and each value copyStream returns. A 100-byte target, a 1-byte separator
                // and copies returning 10 and 20 give 100 + 1 + 10 + 1 + 20 = 132, which is logged
                // beside the re-read size.
                long total = removeEntry2.size;

                OutputStream out = null;
                try {
                    try {
                        // The target's output stream is opened with true passed, and the sources
                        // are written into it in the set's insertion order.
                        out = removeEntry2.openOutputStream(true);
                        for (FileEntry7 xu : removeKeys) {
                            if (!StringUtils2.isEmpty(separator)) {
                                // The separator is encoded with Charsets.defaultCharset on each
                                // pass, so its byte length, not its character count, is added to
                                // the total.
                                byte[] abc = StringUtils2.getBytesOrNull(separator, Charsets.defaultCharset);
                                out.write(abc);
                                total += abc.length;
                            }
                            // Each source is opened at offset 0 and closed in its own finally, so
                            // a failing copy still releases it before the outer catch runs.
                            InputStream xv = xu.openStream(0L);
                            try {
                                total += IoUtils3.copyStream(xv, out, 0L, xu.size, 8192, new com.fenbemex.ProgressListener(), false);
                            } finally {
                                IoUtils.closeQuietly(xv);
                            }
                        }
                        // The target is looked up again by path, so the log and DeviceInfo.added
                        // see the entry as it stands after writing.
                        FileEntry7 s7 = removeEntry2.getFileSystem().getEntry(removeEntry2.path);
                        Logger3.debug("HUB", "Merge result: " + total + "=" + s7.size);
                        DeviceInfo.added(s7);
                        ToastUtils.show(activity6, R.string.done, 0, false);
                        return;
                    } catch (Exception e) {
                        Logger3.error("HUB", "MERGE", StringUtils2.errorMessage(e));
                        ToastUtils.show(activity6, R.string.failed, 0, false);
                        return;
                    }
                } finally {
                    // The target stream is closed on success and failure alike.
                    IoUtils.closeQuietly(out);
                }
            case 4:
                BrowseDrawerController browser = (BrowseDrawerController) this.second;
                MiCombo combo = (MiCombo) this.third;
                BaseDialog dialog = (BaseDialog) this.first;
                HashSet files = (HashSet) this.fourth;

                int selection = combo.getSelectedIndex();
                CheckBox remember = (CheckBox) BaseDialog.findSiblingView(view, R.string.remember);
                // With the remember box ticked, the choice is stored as text under
                // PICK_FILE_REMEMBER; for example, index 1 is stored as "1".
                if (remember.isChecked()) {
                    SettingsStore p = AppImpl.storage;
                    String s = "" + selection;
                    p.putString("PICK_FILE_REMEMBER", s);
                }
                dialog.dismiss();
                // Only index 1 passes direct as true; every other index passes false.
                boolean direct = selection == 1;
                browser.returnPickedFiles(files, direct);
                return;
            case 5:
                Activity activity7 = (Activity) this.first;
                String findPatten = (String) this.second;
                String replacementPatten = (String) this.third;
                MessageDialog parent = (MessageDialog) this.fourth;

                EditText nameField2 = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
                // An empty name stops the handler before anything is saved, leaving the dialog
                // open.
                if (BaseDialog.validateNotEmpty(activity7, nameField2, R.string.enter_name)) {
                    return;
                }
                SettingsStore p0 = AppImpl.storage;
                String str = String.valueOf(nameField2.getText());
                // A pattern is saved only when both the entered name and the find pattern are
                // non-empty; the replacement may be empty. The stored row is {name, find,
                // replacement, "0", "0"}, the same five-slot layout that action 6 reads back.
                if (!StringUtils2.isEmpty(str) && !StringUtils2.isEmpty(findPatten)) {
                    (p0.regexPatterns = p0.getRegexPatterns()).add(new String[]{str, findPatten, replacementPatten, "0", "0"});
                    p0.saveRegexPatterns();
                }
                // The parent dialog is dismissed whether or not a pattern was saved.
                parent.dismiss();
                return;
            case 6:
                FileRenamer inFile2 = (FileRenamer) this.second;
                MiEditText edit2 = (MiEditText) this.third;
                BrowseStateListener browseStateListener = (BrowseStateListener) this.first;
                BrowseActivity activity8 = (BrowseActivity) this.fourth;

                ArrayList regexList = new ArrayList();
                // The first row, id 13400, is the highlighted, non-deletable save entry carrying
                // the current texts of edit2 and the name input.
                ListEntry saveEntry = new ListEntry(13400, null, LocaleHelper.getString(R.string.save), null, new Object[]{ErrorUtils.appendEditableText(edit2, new StringBuilder(), ""), ErrorUtils.appendEditableText(inFile2.nameInput, new StringBuilder(), "")});
                saveEntry.highlighted = true;
                saveEntry.deletable = false;
                regexList.add(saveEntry);
                // Saved patterns take consecutive ids from 13401, so two stored patterns get 13401
                // and 13402.
                int currentId = 13401;
                for (String[] regex : (List<String[]>) AppImpl.storage.getRegexPatterns()) {
                    int i = currentId + 1;
                    String title = regex[0];
                    String replaced = regex[1];
                    String sourcePattern = regex[2];
                    // A stored row {"Trim", "a", "b", "0", "1"} becomes title "Trim", subtitle "a
                    // > b" and data [a, b, 0, 1]; parseIntOr is passed 0 as the fallback for the
                    // last two slots.
                    regexList.add(new ListEntry(currentId, null, title, replaced + " > " + sourcePattern, new Object[]{replaced, sourcePattern, AppUtils4.parseIntOr(0, regex[3]), AppUtils4.parseIntOr(0, regex[4])}));
                    currentId = i;
                }
                // A picked row goes to a TaskerActionTask built with action 3, and a removed row
                // goes to an ItemRemoveClickListener with action 3. The popup shows a delete icon
                // and label.
                browseStateListener.host.showPopupMenu(browseStateListener.host.activity.getCurrentGrid(), regexList, view, new TaskerActionTask(inFile2, activity8, edit2, (byte) 3), new ItemRemoveClickListener((byte) 3), true, IconRes.icon_delete, R.string.delete);
                return;
            case 7:
                final FileRenamer inFile3 = (FileRenamer) this.second;
                java.util.Set files2 = (LinkedHashSet) this.third;
                FileEntry7 removeEntry = (FileEntry7) this.first;
                BrowseStateListener browseStateListener2 = (BrowseStateListener) this.fourth;

                // The preview row carries the checked radio button id of renameState, the file set
                // and the name input in slots 0, 1 and 2.
                Object[] obj = new Object[3];
                obj[0] = Integer.valueOf(inFile3.renameState.getCheckedRadioButtonId());
                obj[1] = files2;
                final int flags = 2;
                obj[flags] = inFile3.nameInput;

                ArrayList regexList2 = new ArrayList();
                regexList2.add(new ListEntry(R.id.rename_preview, null, LocaleHelper.getString(R.string.preview), null, obj));

                // Each token row pairs the name input with a placeholder such as %A, which is also
                // shown as the row's subtitle.
                regexList2.add(new ListEntry(R.id.rename_auto_number, null, LocaleHelper.getString(R.string.auto_increment_number), "%A", new Object[]{inFile3.nameInput, "%A"}));

                regexList2.add(new ListEntry(R.id.rename_fullname, null, LocaleHelper.getString(R.string.full_name), "%F", new Object[]{inFile3.nameInput, "%F"}));


                ListEntry s15 = new ListEntry(R.id.rename_name, null, LocaleHelper.getString(R.string.name), "%N", new Object[]{inFile3.nameInput, "%N"});
                regexList2.add(s15);

                ListEntry s22 = new ListEntry(R.id.rename_ext, null, LocaleHelper.getString(R.string.extension), "%E", new Object[]{inFile3.nameInput, "%E"});
                regexList2.add(s22);

                ListEntry s3 = new ListEntry(R.id.rename_date, null, LocaleHelper.getString(R.string.date), "%D", new Object[]{inFile3.nameInput, "%D"});
                regexList2.add(s3);

                ListEntry s4 = new ListEntry(R.id.rename_time, null, LocaleHelper.getString(R.string.time), "%T", new Object[]{inFile3.nameInput, "%T"});
                regexList2.add(s4);

                ListEntry s5 = new ListEntry(R.id.rename_size, null, LocaleHelper.getString(R.string.size), "%S", new Object[]{inFile3.nameInput, "%S"});
                regexList2.add(s5);


                String ext = removeEntry.ext;
                long b = 32768;
                // isMusic is true only for the category values 32768 and 65536.
                boolean isMusic = removeEntry.category == b || removeEntry.category == 65536;

                // APK token rows are added when the extension equals "apk" in any letter case,
                // such as "APK". Tag rows are added only otherwise, when isMusic holds. Other
                // files get just the common tokens.
                if ("apk".equalsIgnoreCase(ext)) {
                    ListEntry s6 = new ListEntry(R.id.rename_apk_label, null, "APK " + LocaleHelper.getString(R.string.label), "%L", new Object[]{inFile3.nameInput, "%L"});
                    regexList2.add(s6);

                    ListEntry s7 = new ListEntry(R.id.rename_apk_package_name, null, "APK " + LocaleHelper.getString(R.string.package_name), "%P", new Object[]{inFile3.nameInput, "%P"});
                    regexList2.add(s7);

                    ListEntry s8 = new ListEntry(R.id.rename_apk_version_name, null, "APK " + LocaleHelper.getString(R.string.version), "%V", new Object[]{inFile3.nameInput, "%V"});
                    regexList2.add(s8);

                    ListEntry s9 = new ListEntry(R.id.rename_apk_version_code, null, "APK " + LocaleHelper.getString(R.string.version_code), "%C", new Object[]{inFile3.nameInput, "%C"});
                    regexList2.add(s9);

                    ListEntry s10 = new ListEntry(R.id.rename_apk_api, null, "APK API", "%API", new Object[]{inFile3.nameInput, "%API"});
                    regexList2.add(s10);

                    ListEntry s11 = new ListEntry(R.id.rename_apk_abi, null, "APK ABI", "%ABI", new Object[]{inFile3.nameInput, "%ABI"});
                    regexList2.add(s11);
                } else if (isMusic) {
                    ListEntry s12 = new ListEntry(R.id.rename_tag_title, null, "TAG " + LocaleHelper.getString(R.string.meta_title), "%TT", new Object[]{inFile3.nameInput, "%TT"});
                    regexList2.add(s12);

                    ListEntry s13 = new ListEntry(R.id.rename_tag_track, null, "TAG " + LocaleHelper.getString(R.string.meta_track), "%TN", new Object[]{inFile3.nameInput, "%TN"});
                    regexList2.add(s13);

                    ListEntry s14 = new ListEntry(R.id.rename_tag_disc, null, "TAG " + LocaleHelper.getString(R.string.meta_disc), "%DN", new Object[]{inFile3.nameInput, "%DN"});
                    regexList2.add(s14);
                }
                // This popup gets no click listener, no remove listener and no delete icon, unlike
                // the pattern popup of action 6.
                browseStateListener2.host.showPopupMenu(browseStateListener2.host.activity.getCurrentGrid(), regexList2, view, null, null, false, 0, 0);
                return;
            case 8:
                SQLiteEditorActivity sqlActivity = (SQLiteEditorActivity) this.third;
                String str2 = (String) this.first;
                ArrayList indices2 = (ArrayList) this.second;
                OptionDialog parent2 = (OptionDialog) this.fourth;

                // The clicked view's tag must be an Integer index into the column list. The title
                // is the delete string, a space and the ColumnInfo's string form.
                int indexMod = ((Integer) view.getTag()).intValue();
                ColumnInfo ind = (ColumnInfo) indices2.get(indexMod);
                String title = LocaleHelper.getString(R.string.delete) + " " + ind;
                String msg = LocaleHelper.getString(R.string.are_you_sure);
                MessageDialog dialog3 = new MessageDialog(sqlActivity, title, msg, 0);
                dialog3.positiveListener = new EditorClickListener3(sqlActivity, str2, ind, dialog3, parent2);
                dialog3.negativeListener = new ItemRemoveClickListener((byte) 4);
                // OK does not close the confirmation by itself; the positive listener is handed
                // both this dialog and the parent option dialog.
                dialog3.dismissOnOk = false;
                dialog3.setOkTextRes(R.string.yes);
                dialog3.setCancelTextRes(R.string.no);
                dialog3.showDialog(false);
                return;
            case 9:
                PairConsumer deleg = (PairConsumer) this.second;
                MessageDialog des = (MessageDialog) this.third;
                Activity act = (Activity) this.first;
                FileEntry7 fey3 = (FileEntry7) this.fourth;

                MiEditText edit5 = (MiEditText) BaseDialog.findSiblingView(view, R.string.enter_pass);
                try {
                    // An empty password hands "ignore" and null to the consumer and closes the
                    // dialog without touching the keystore.
                    if (StringUtils2.isEmpty(edit5.getText())) {
                        deleg.accept("ignore", null);
                        des.dismiss();
                        return;
                    }
                    HashCallback resultCallback = new HashCallback(des, (byte) 8);
                    // Otherwise the keystore file is loaded with the typed password, and the
                    // consumer and a HashCallback on this dialog receive the outcome.
                    SigningUtils.loadKeyStore(act, fey3, edit5.getText().toString(), null, deleg, resultCallback);
                    return;
                } catch (Throwable e3) {
                    Logger3.warn("Singer", StringUtils2.stackTrace(e3));
                    ToastUtils.show(act, R.string.wrong_key, 0, false);
                    edit5.requestFocus();
                    edit5.requestFocusFromTouch();
                    return;
                }
            case 10:
                Activity act2 = (Activity) this.first;
                String parentName = (String) this.second;
                KeystoreDialogCallback cback = (KeystoreDialogCallback) this.third;
                MessageDialog des2 = (MessageDialog) this.fourth;

                // The selected key type also decides the file extension below.
                MiCombo typeCombo = (MiCombo) BaseDialog.findSiblingView(view, R.string.key_type);
                String type = (String) typeCombo.getSelectedItem();

                MiEditText edit6 = (MiEditText) BaseDialog.findSiblingView(view, R.string.enter_name);
                // Name, key and re-entered key are checked in that order, and the first empty
                // field stops the handler.
                if (BaseDialog.validateNotEmpty(act2, edit6, R.string.enter_name)) return;

                EditText edit4 = (MiEditText) BaseDialog.findSiblingView(view, R.string.enter_key);
                if (BaseDialog.validateNotEmpty(act2, edit4, R.string.enter_key)) return;

                MiEditText edit3 = (MiEditText) BaseDialog.findSiblingView(view, R.string.reenter);
                if (BaseDialog.validateNotEmpty(act2, edit3, R.string.reenter)) return;

                // Key and re-entry must match exactly; on a mismatch, focus moves to the re-entry
                // field.
                if (!edit4.getText().toString().equals(edit3.getText().toString())) {
                    edit3.requestFocus();
                    edit3.requestFocusFromTouch();
                    ToastUtils.show(act2, R.string.key_not_matched, 0, false);
                    return;
                }

                try {
                    // PKCS12 maps to the p12 extension, and any other type is lower-cased with
                    // Locale.ROOT so the result does not depend on the device locale. For example,
                    // name "release" with type "JKS" gives "release.jks".
                    String fileName = edit6.getText() + "." + (type.equals("PKCS12") ? "p12" : type.toLowerCase(Locale.ROOT));
                    String fPath = StringUtils2.joinPath(parentName, fileName);
                    char[] password = edit4.getText().toString().toCharArray();
                    FileEntry7 existing = AppUtils3.findEntry(fPath);
                    // An existing file at the target path is never overwritten; instead the name
                    // field regains focus.
                    if (existing != null) {
                        ToastUtils.show(act2, R.string.file_exists, 0, false);
                        edit6.requestFocus();
                        edit6.requestFocusFromTouch();
                        return;
                    }

                    // The keystore is saved first. The callback then learns the path, the dialog
                    // closes, and the certificate actions open for the new file with the same
                    // password and type.
                    DualModeCodec sig = new DualModeCodec((byte) 13);
                    SigningUtils.saveKeyStoreQuietly(sig, fPath, password, type);
                    FileEntry7 fey = AppUtils3.getEntry(fPath);
                    cback.onCreated(fPath);
                    des2.dismiss();
                    SigningUtils.showCertificateActions(act2, fey, password, null, type, new LinkedHashMap());
                    return;
                } catch (Throwable e2) {
                    Logger3.warn("Singer", StringUtils2.stackTrace(e2));
                    ToastUtils.show(act2, R.string.failed, 0, false);
                    return;
                }
            default:
                Activity context = (Activity) this.first;
                String aliasName = (String) this.second;
                String[] headerTexts = (String[]) this.third;
                Certificate cert = (Certificate) this.fourth;
                try {
                    // The file goes under the external volume path, named as the alias, a space
                    // and the third header text; for example, alias "key" with header "cert.cer"
                    // gives "key cert.cer".
                    File targetKey = new File(VolumeRegistry.getExternalPath(), aliasName + " " + headerTexts[2]);
                    // The certificate's encoded bytes are read through a ByteStream and copied
                    // into the new file, which is opened with false passed.
                    InputStream is = new ByteStream(cert.getEncoded());
                    OutputStream os = SdFileSystem.openOutput(targetKey, false);
                    IoUtils3.copyToStream(is, os, 2048);
                    FileEntry7 last = SdFileSystem.getEntry(targetKey);

                    ArrayList list = new ArrayList();
                    list.add(last);
                    // The written file is then shown in a HashDialog as a one-item list.
                    new HashDialog(context, last, list, 0).show();
                    return;
                } catch (Throwable th) {
                    Logger3.warn("Singer", StringUtils2.stackTrace(th));
                    return;
                }
        }
    }

    /**
     * This is the layout for action 8: activity in third, string in first, column list in second
     * and option dialog in fourth.
     */
    public DialogClickHandler2(SQLiteEditorActivity sQLiteEditorActivity, String str, ArrayList arrayList, OptionDialog optionDialog) {
        this.action = (byte) 8;
        this.third = sQLiteEditorActivity;
        this.first = str;
        this.second = arrayList;
        this.fourth = optionDialog;
    }

    /**
     * This is the layout for action 0: task list in second, activity in first, second list in
     * third and option dialog in fourth.
     */
    public DialogClickHandler2(ArrayList arrayList, Activity activity, ArrayList arrayList2, OptionDialog optionDialog) {
        this.action = (byte) 0;
        this.second = arrayList;
        this.first = activity;
        this.third = arrayList2;
        this.fourth = optionDialog;
    }

    /**
     * The byte is passed through. The Activity, String, Object and MessageDialog order fits what
     * branches 5 and 10 read.
     */
    public DialogClickHandler2(Activity activity, String str, Object obj, MessageDialog messageDialog, byte b) {
        this.action = b;
        this.first = activity;
        this.second = str;
        this.third = obj;
        this.fourth = messageDialog;
    }

    /**
     * The action is always 11, which falls through to the default certificate export branch.
     */
    public DialogClickHandler2(String str, String[] strArr, Certificate certificate, Activity activity) {
        this.action = (byte) 11;
        this.second = str;
        this.third = strArr;
        this.fourth = certificate;
        this.first = activity;
    }
}
