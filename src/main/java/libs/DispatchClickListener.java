/*
 * Serves several unrelated click targets through one View.OnClickListener. A kind byte picks the
 * branch, and three Object fields carry whatever that branch needs. Each constructor fixes the
 * kind and fills first, second and third, and onClick casts them back to the types the chosen
 * branch expects. A mismatch between constructor and branch only shows up as a ClassCastException
 * at click time. Branches cover a duplicate item menu, creating a picked file, a drawer task on a
 * new thread, an archive job dialog, the date pattern preference, an export, and saving a named
 * skin.
 */
package libs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import com.fenbemex.beta.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class DispatchClickListener implements View.OnClickListener {
	/**
	 * Values 0 to 5 have their own case; any other value, including negatives, runs the
	 * skin-saving default branch.
	 */
	public final byte kind;
	/**
	 * The meaning of first, second and third depends on kind; see the casts in the matching case
	 * of onClick.
	 */
	public final Object first;
	public final Object second;
	public final Object third;

	/**
	 * Kind 0: stores the list, activity and command that case 0 passes to
	 * DuplicateGroup.showItemMenu.
	 */
	public DispatchClickListener(DuplicateGroup duplicateFinder, ArrayList arrayList, BaseActivity baseActivity, DispatchCommand dispatcherCommand2) {
		this.kind = (byte) 0;
		this.second = arrayList;
		this.first = baseActivity;
		this.third = dispatcherCommand2;
	}

	/**
	 * OK of the "Add" dialog of a pick for saving (ActionRunnable3 kind 4): creates the named file
	 * in parent and hands it to the calling app as a content URI (type 0) or a file path (type 1).
	 * An empty name keeps the dialog open.
	 */
	private static void createPicked(Activity activity, FileEntry7 parent, MessageDialog dialog, View view) {
		EditText name = (EditText) BaseDialog.findSiblingView(view, R.string.enter_name);
		if (BaseDialog.validateNotEmpty(activity, name, R.string.enter_name)) {
			return;
		}
		MiCombo type = (MiCombo) BaseDialog.findSiblingView(view, R.string.type);
		// The typed name is trimmed before being joined to the parent path, so surrounding spaces
		// never reach the file system.
		FileEntry7 created = parent.getFileSystem().createFile(StringUtils2.joinPath(parent.path, name.getText().toString().trim()));
		if (created == null) {
			ToastUtils.show(activity, R.string.failed, 0, false);
			return;
		}
		HashSet picked = new HashSet();
		picked.add(created);
		((BrowseActivity) activity).drawer.returnPickedFiles(picked, type != null && type.getSelectedIndex() == 1);
		dialog.dismiss();
	}

	@Override // android.view.View.OnClickListener
	public void onClick(View n2) {
		// Each case casts the fields in the order its constructor stored them; the general
		// constructor puts its first argument in second and its second in first.
		switch ((int) kind){
			case 0: {
				DuplicateGroup.showItemMenu((ArrayList) second, (BaseActivity) first, (DispatchCommand) third, n2);
				break;
			}
			case 1: {
				createPicked((Activity) second, (FileEntry7) first, (MessageDialog) third, n2);
				break;
			}
			case 2: {
				final BaseActivity baseActivity = (BaseActivity) first;
				final BrowseDrawerController browseDrawerController = (BrowseDrawerController) second;
				final FileEntry7 fileEntry7 = (FileEntry7) third;
				// Runs DispatchTask3 with kind 8 on its own InterruptibleThread, so the drawer
				// work does not run on the thread that delivered the click.
				new InterruptibleThread(new DispatchTask3(fileEntry7, null, baseActivity, browseDrawerController, (byte) 8)).start();
				return;
			}

			case 3: {
			    ListenerHolder.handleClick((ListenerHolder) first, (ArchiveJob) second, (OperationProgressDialog) third,n2);
			    break;
            }


            case 4: {
                final PreferenceActivity activity = (PreferenceActivity) second;
                final MiEditText editText = (MiEditText) first;
                final MessageDialog dialog = (MessageDialog) third;
                // an empty input resets the pattern
                String pattern = "";
                // The edit text is read as a string. It is accepted only if formatDate can build a
                // formatter from it, and a null result leaves the old pattern and shows a failure
                // toast.
                final String input = ErrorUtils.appendEditableText(editText, new StringBuilder(), "");
                if (!StringUtils2.isEmpty(input)) {
                    if (PreferenceActivity.formatDate(input) == null) {
                        ToastUtils.show(activity, R.string.failed, 0, false);
                        return;
                    }
                    pattern = input;
                }
                final SettingsStore settings = AppImpl.settings;
                // The pattern is committed to preferences and mirrored into settings, and
                // dateFormat is nulled with it so the two fields do not disagree.
                final SharedPreferences.Editor editor = settings.editor;
                editor.putString("date_pattern", pattern);
                editor.commit();
                settings.datePattern = pattern;
                settings.dateFormat = null;
                ToastUtils.show(activity, R.string.done, 0, false);
                // Bit 2 is ORed into resultFlags and the combined flags become the activity
                // result, so earlier change flags are kept.
                activity.setResult(activity.resultFlags |= 2);
                dialog.dismiss();
                return;
            }
            case 5: {
                // Kind 5: the dialog, target file and activity are handed to the export starter
                // together with the clicked view.
                PreferenceActivity.startExportThread((ChoiceDialog) second, (FileEntry7) first, (Activity) third,n2);
                break;
            }
            
            default: {
                final PreferenceActivity activity = (PreferenceActivity) second;
                final String skinName = (String) first;
                final String value = (String) third;
                String name = "";
                // "Default", in any case, becomes an empty name, which asks for a name instead
                // of saving.
                if (!"Default".equalsIgnoreCase(skinName)) {
                    name = skinName;
                }
                // Saving needs both a name and a value; otherwise the editor closes and the name
                // dialog opens with the current values.
                if (!StringUtils2.isEmpty(name) && !StringUtils2.isEmpty(value)) {
                    // These are the skin values currently being edited in the activity, saved
                    // under the chosen name.
                    final List values = activity.skinValues;
                    AppImpl.settings.setSavedCustomized(name);
                    if (!StringUtils2.isEmpty(name)) {
                        final SettingsStore settings = AppImpl.settings;
                        // Skins are stored in a separate "Skins" preference file, keyed by name
                        // with the encoded values as the string.
                        final String encoded = ThemeUtils.encodeSkinValues(values);
                        final SharedPreferences.Editor editor = SettingsStore.openPreferences("Skins").edit();
                        editor.putString(name, encoded);
                        editor.commit();
                        // A null value list falls back to the default skin values in memory, even
                        // though the encoded form was already written.
                        settings.skinValues = values == null ? SettingsStore.defaultValues() : values;
                    }
                    activity.clearThemeCache();
                } else {
                    activity.skinDialog.dismiss();
                    activity.showNameDialog(name, activity.skinValues);
                }
                return;
            }
		}
	}

    /**
     * General constructor for any kind. Note the argument order: obj goes to second and obj2 to
     * first, matching the casts in onClick.
     */
    public DispatchClickListener(Object obj, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.second = obj;
        this.first = obj2;
        this.third = obj3;

    }

    /**
     * Kind 2: stores the activity, drawer controller and entry that case 2 passes to
     * DispatchTask3.
     */
    public DispatchClickListener(BaseActivity baseActivity, BrowseDrawerController browseDrawerController, FileEntry7 fileEntry7) {
        this.kind = (byte) 2;
        this.first = baseActivity;
		this.second = browseDrawerController;
		this.third = fileEntry7;
	}
}
