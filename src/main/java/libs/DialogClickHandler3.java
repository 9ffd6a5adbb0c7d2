/*
 * Handles button clicks in several dialogs: a type byte selects the behaviour, and six generic
 * fields hold that branch's inputs. Branch 0 reads a key from an input and schedules a ScanTask
 * 300 ms later. Branches 1 to 3 delete or export key store entries by alias, and branch 2 can open
 * a follow-up password dialog whose OK listener is a new type 3 handler. Branch 4 copies edited
 * metadata into tag data and starts a tag write task, and the default branch selects or clears
 * every torrent file entry. The field names follow argument position rather than meaning, and each
 * branch reads them in its own layout.
 */
package libs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;

public final class DialogClickHandler3 implements View.OnClickListener {
    /**
     * Branch selector; 0 to 4 are explicit cases, and any other value runs the torrent selection
     * toggle.
     */
    public final byte type;
    public final Object first;
    public final Object second;
    public final Object fourth;
    public final Object third;
    public final Object fifth;
    public final Object sixth;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                TaskExecutor pair = (TaskExecutor) this.first;
                ArchiveJob cancelToken = (ArchiveJob) this.second;
                String name = (String) this.third;
                AbstractFileSystem abstractFileSystem = (AbstractFileSystem) this.fourth;
                Properties properties = (Properties) this.fifth;
                MessageDialog messageDialog = (MessageDialog) this.sixth;
                // The key input is found among the clicked view's siblings by its string resource
                // id.
                EditText editText = (EditText) BaseDialog.findSiblingView(view, R.string.enter_key);
                // The scan goes ahead only when validateNotEmpty returns false; otherwise the
                // dialog stays open.
                if (!BaseDialog.validateNotEmpty((BrowseActivity) pair.activity, editText, R.string.enter_key)) {
                    // The key is handed to a type 1 ScanTask posted on the executor's handler with
                    // a 300 ms delay, and then the dialog is dismissed.
                    String key = editText.getText().toString();
                    ((Handler) pair.handler).postDelayed(new ScanTask(pair, cancelToken, name, abstractFileSystem, key, properties, (byte) 1), 300L);
                    messageDialog.dismiss();
                }
                return;
            }
            case 1: {
                View parent = (View) this.first;
                FileEntry7 optionItem = (FileEntry7) this.second;
                char[] password = (char[]) this.fourth;
                String storeType = (String) this.third;
                HashMap hashMap = (HashMap) this.fifth;
                Activity activity = (Activity) this.sixth;
                // The alias combo is looked up from the stored parent view rather than from the
                // clicked view.
                MiCombo miCombo = (MiCombo) BaseDialog.findSiblingView(parent, R.string.alias);
                StringBuilder sb = new StringBuilder();
                // The alias is the label text of the selected combo entry.
                String alias = StringUtils.appendLabel((ListEntry) miCombo.getSelectedItem(), sb, "");
                try {
                    // The store is reloaded from offset 0, the alias entry is deleted, and the
                    // whole store is written back to the same path with the same password.
                    InputStream stream = optionItem.openStream(0L);
                    String path = optionItem.path;
                    KeyStore keyStore = ImageCrypto.openKeyStore(stream, password, storeType);
                    keyStore.deleteEntry(alias);
                    SigningUtils.storeKeyStore(new DualModeCodec((byte) 13), path, keyStore, password);
                    // The in-memory alias map and the combo change only after the save succeeds,
                    // so an exception earlier leaves them as they were.
                    hashMap.remove(alias);
                    miCombo.setItemList(SigningUtils.toKeyItems(hashMap), null);
                    miCombo.setSelection(new ArrayList<>(hashMap.keySet()).indexOf(alias));
                } catch (Exception e) {
                    AppLogger.errorTagged("Singer", StringUtils2.describeMessage(e));
                    ToastUtils.show(activity, R.string.failed, 0, false);
                }
                return;
            }
            case 2: {
                Activity activity = (Activity) this.first;
                char[] keyPassword = (char[]) this.second;
                String title = (String) this.third;
                FileEntry7 optionItem = (FileEntry7) this.fourth;
                char[] storePassword = (char[]) this.fifth;
                String storeType = (String) this.sixth;
                MiCombo miCombo = (MiCombo) BaseDialog.findSiblingView(view, R.string.alias);
                // With no aliases there is nothing to export, so any earlier toast is cancelled
                // and a no item toast is shown.
                if (miCombo.getItemCount() == 0) {
                    ToastUtils.cancel();
                    ToastUtils.show(activity, R.string.no_item, 0, false);
                } else if (miCombo.getItemCount() != 0) {
                    StringBuilder sb = new StringBuilder();
                    String alias = StringUtils.appendLabel((ListEntry) miCombo.getSelectedItem(), sb, "");
                    // Without a key password a second dialog asks for one; dismissOnOk false keeps
                    // that dialog open until its type 3 handler dismisses it.
                    if (keyPassword == null) {
                        MessageDialog messageDialog = new MessageDialog(activity, title, null, 0);
                        messageDialog.addLengthLimitedInput(R.string.enter_key_pass, 129, 300, true);
                        messageDialog.okListener = new DialogClickHandler3(activity, optionItem, alias, storePassword, storeType, messageDialog, (byte) 3);
                        messageDialog.dismissOnOk = false;
                        messageDialog.showDialog(false);
                    } else {
                        // With a key password already known, the export runs right away.
                        SigningUtils.exportKeyEntry(activity, optionItem, alias, storePassword, keyPassword, storeType);
                    }
                }
                return;
            }
            case 3: {
                Activity activity = (Activity) this.first;
                FileEntry7 optionItem = (FileEntry7) this.second;
                String alias = (String) this.third;
                char[] storePassword = (char[]) this.fourth;
                String storeType = (String) this.fifth;
                MessageDialog messageDialog = (MessageDialog) this.sixth;
                EditText editText = (MiEditText) BaseDialog.findSiblingView(view, R.string.enter_key_pass);
                // The export runs only when validateNotEmpty returns false, and the dialog closes
                // only when exportKeyEntry returns true, so a failed export leaves it open for
                // another try.
                if (!BaseDialog.validateNotEmpty(activity, editText, R.string.enter_key_pass) && SigningUtils.exportKeyEntry(activity, optionItem, alias, storePassword, editText.getText().toString().toCharArray(), storeType)) {
                    messageDialog.dismiss();
                }
                return;
            }
            case 4: {
                ArtHelper artHelper = (ArtHelper) this.first;
                FileEntry7 optionItem = (FileEntry7) this.second;
                Activity activity = (Activity) this.third;
                MessageDialog messageDialog = (MessageDialog) this.sixth;
                HashSet hashSet = (HashSet) this.fourth;
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.fifth;
                // Only paths that VolumeRegistry reports as remote go on to the write; any other
                // path gets a not supported toast.
                if (VolumeRegistry.isRemotePath(optionItem.path)) {
                    ArrayList editTexts = messageDialog.getEditTexts();
                    int size = editTexts.size();
                    int i = 0;
                    // Each input's id picks the tag field it fills, and unlisted ids are ignored;
                    // most ids are string resources, but the two iTunes fields use view ids.
                    while (i < size) {
                        EditText editText = (EditText) editTexts.get(i);
                        String text = editText.getText().toString();
                        int id = editText.getId();
                        if (id == R.string.meta_title) {
                            ((TagData) artHelper.tagData).title = text;
                        } else if (id == R.string.meta_track) {
                            ((TagData) artHelper.tagData).track = text;
                        } else if (id == R.string.meta_artist) {
                            ((TagData) artHelper.tagData).artist = text;
                        } else if (id == R.string.meta_comment) {
                            ((TagData) artHelper.tagData).comment = text;
                        } else if (id == R.string.meta_lyrics) {
                            ((TagData) artHelper.tagData).lyrics = text;
                        } else if (id == R.id.meta_itunes_norm) {
                            ((TagData) artHelper.tagData).itunesNorm = text;
                        } else if (id == R.id.meta_itunes_smpb) {
                            ((TagData) artHelper.tagData).itunesSmpb = text;
                        } else if (id == R.string.meta_custom_tag) {
                            ((TagData) artHelper.tagData).customTag = text;
                        } else if (id == R.string.meta_album_artist) {
                            ((TagData) artHelper.tagData).albumArtist = text;
                        } else if (id == R.string.meta_album) {
                            ((TagData) artHelper.tagData).album = text;
                        } else if (id == R.string.meta_year) {
                            ((TagData) artHelper.tagData).year = text;
                        } else if (id == R.string.meta_genre) {
                            ((TagData) artHelper.tagData).genre = text;
                        } else if (id == R.string.meta_composer) {
                            ((TagData) artHelper.tagData).composer = text;
                        } else if (id == R.string.meta_publisher) {
                            ((TagData) artHelper.tagData).publisher = text;
                        } else if (id == R.string.meta_encoder) {
                            ((TagData) artHelper.tagData).encoder = text;
                        } else if (id == R.string.meta_author_url) {
                            ((TagData) artHelper.tagData).authorUrl = text;
                        } else if (id == R.string.meta_copyright) {
                            ((TagData) artHelper.tagData).copyright = text;
                        } else if (id == R.string.meta_disc) {
                            ((TagData) artHelper.tagData).disc = text;
                        } else if (id == R.string.meta_season) {
                            ((TagData) artHelper.tagData).season = text;
                        } else if (id == R.string.meta_episode) {
                            ((TagData) artHelper.tagData).episode = text;
                        } else if (id == R.string.meta_director) {
                            ((TagData) artHelper.tagData).director = text;
                        } else if (id == R.string.meta_writer) {
                            ((TagData) artHelper.tagData).writer = text;
                        }
                        i++;
                    }
                    CheckBox checkBox = (CheckBox) BaseDialog.findSiblingView(view, R.string.extract_data);
                    // A missing check box counts as unchecked, so dialogs without an option leave
                    // it off; the same holds for the check boxes below.
                    boolean extractData = checkBox != null && checkBox.isChecked();
                    StringBuilder sb = new StringBuilder();
                    // The rename pattern is read as text from the helper's pattern field.
                    String name = ErrorUtils.appendEditableText((MiEditText) artHelper.patternField, sb, "");
                    CheckBox checkBox2 = (CheckBox) BaseDialog.findSiblingView(view, R.string.meta_auto_rename);
                    boolean autoRename = checkBox2 != null && checkBox2.isChecked();
                    MiCombo miCombo = (MiCombo) BaseDialog.findSiblingView(view, R.string.meta_version);
                    // A selected version index becomes the tag's major version; a negative index
                    // keeps the current value.
                    if (miCombo != null && miCombo.getSelectedIndex() >= 0) {
                        ((TagData) artHelper.tagData).majorVersion = miCombo.getSelectedIndex();
                    }
                    CheckBox checkBox3 = (CheckBox) BaseDialog.findSiblingView(view, R.string.meta_remove_covers);
                    boolean removeCovers = checkBox3 != null && checkBox3.isChecked();
                    CheckBox checkBox4 = (CheckBox) BaseDialog.findSiblingView(view, R.string.remove_all);
                    boolean removeAll = checkBox4 != null && checkBox4.isChecked();
                    // Remove all passes null tag data, and either remove option sets removeData;
                    // e.g. removing only covers keeps the edited tags but still sets removeData
                    // true.
                    TagData tagData = removeAll ? null : (TagData) artHelper.tagData;
                    boolean removeData = removeAll || removeCovers;
                    BrowseGridView gridView = BaseActivity.browseGrid;
                    BaseActivity currentActivity = AppUtils4.mainActivity;
                    if (currentActivity == null) {
                        currentActivity = null;
                    }
                    // The write starts as a waiting task on the main activity, or on null if there
                    // is none; the dialog is then set to dismiss on OK, and the finish callback,
                    // if set, fires right after the start.
                    TaskRunner.startWaiting(currentActivity, true, true, new TagWriteTask(artHelper, linkedHashSet, hashSet, tagData, extractData, removeData, autoRename, name, currentActivity));
                    messageDialog.dismissOnOk = true;
                    FinishCallback finishCallback = (FinishCallback) artHelper.finishCallback;
                    if (finishCallback != null) {
                        finishCallback.onFinished();
                    }
                    return;
                }
                ToastUtils.cancel();
                ToastUtils.show(activity, R.string.not_supported, 0, false);
                return;
            }
            default: {
                Wrapper3 wrapper = (Wrapper3) this.first;
                TorrentInfo selectionModel = (TorrentInfo) this.second;
                String label = (String) this.third;
                ArrayList entries = (ArrayList) this.fourth;
                Drawable checkedIcon = (Drawable) this.fifth;
                Drawable uncheckedIcon = (Drawable) this.sixth;
                // The selection is rebuilt from nothing on every click.
                selectionModel.items.clear();
                // If the action button already shows the label, ignoring case, the click clears
                // every entry; otherwise it selects every entry.
                boolean equalsIgnoreCase = ((OptionDialog) wrapper.target).actionButton.getText().toString().equalsIgnoreCase(label);
                Iterator it = entries.iterator();
                long totalSize = 0;
                while (it.hasNext()) {
                    ListEntry appEntry = (ListEntry) it.next();
                    // Each list entry keeps its torrent file at data index 0.
                    TorrentFile listEntry = (TorrentFile) appEntry.getDataAt(0);
                    if (!equalsIgnoreCase) {
                        selectionModel.add(listEntry);
                        // Sizes are summed only when selecting; e.g. files of 100 and 250 bytes
                        // give a totalSize of 350.
                        totalSize += listEntry.length;
                    }
                    appEntry.icon = !equalsIgnoreCase ? checkedIcon : uncheckedIcon;
                    appEntry.setChecked(!equalsIgnoreCase);
                    appEntry.visible = true;
                }
                // Clearing sets the total back to 0.
                if (equalsIgnoreCase) {
                    totalSize = 0;
                }
                selectionModel.totalSize = totalSize;
                ((OptionDialog) wrapper.target).listView.invalidateViews();
                ((OptionDialog) wrapper.target).setSummary(Wrapper3.formatSummary(selectionModel), false);
                BaseDialog dialog = (OptionDialog) wrapper.target;
                // After selecting all, the OK button shows the label; after clearing, it shows the
                // all string.
                if (!equalsIgnoreCase) {
                    dialog.setOkText(label);
                } else {
                    dialog.setOkText(LocaleHelper.getString(R.string.all));
                }
                // The clicked view is redrawn after the list views are invalidated and the summary
                // is updated.
                view.invalidate();
                return;
            }
        }
    }

    /**
     * Type 1 constructor: the password goes into fourth and storeType into third, which is how
     * case 1 reads them.
     */
    public DialogClickHandler3(View view, FileEntry7 optionItem, char[] password, String storeType, HashMap hashMap, Activity activity) {
        this.type = (byte) 1;
        this.first = view;
        this.second = optionItem;
        this.fourth = password;
        this.third = storeType;
        this.fifth = hashMap;
        this.sixth = activity;
    }

    /**
     * General constructor that stores each argument in the field named for its position; case 2
     * creates its type 3 handler this way.
     */
    public DialogClickHandler3(Object first, Object second, String third, Object fourth, Object fifth, Object sixth, byte type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Type 4 constructor: the dialog goes into sixth and the two sets into fourth and fifth, as
     * case 4 reads them.
     */
    public DialogClickHandler3(ArtHelper artHelper, FileEntry7 optionItem, Activity activity, MessageDialog messageDialog, HashSet hashSet, LinkedHashSet linkedHashSet) {
        this.type = (byte) 4;
        this.first = artHelper;
        this.second = optionItem;
        this.third = activity;
        this.sixth = messageDialog;
        this.fourth = hashSet;
        this.fifth = linkedHashSet;
    }
}
