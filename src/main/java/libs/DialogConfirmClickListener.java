/*
 * Click handler for the confirm button of two file dialogs, a delete confirmation and a rename
 * dialog. Each constructor fixes the mode and stores its collaborators in Object-typed fields,
 * which onClick casts back to that mode's types. Both modes choose the target set the same way:
 * with more than one item and the check box ticked they use selectedA, otherwise selectedB. Delete
 * mode closes its dialog and starts the host's task at once, while rename mode first reads options
 * and then posts the work 50 ms later.
 */
package libs;

import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;

public final class DialogConfirmClickListener implements View.OnClickListener {
    /**
     * Set to 0 by the delete constructor and to 1 by the rename constructor; onClick treats any
     * value other than 0 as rename.
     */
    public final byte mode;
    public final int count;
    public final CheckBox checkBox;
    public final Object holder;
    public final HashSet selectedA;
    public final HashSet selectedB;
    public final Object context;
    public final Object callback;

    /**
     * Delete-dialog form: mode 0, with a CheckGroup as holder, a MessageDialog as context and a
     * ResultCallback as callback.
     */
    public DialogConfirmClickListener(int count, CheckBox checkBox, CheckGroup holder, ArrayList list, HashSet selectedA, HashSet selectedB,
                                      MessageDialog context, ResultCallback callback) {
        mode = 0;
        this.count = count;
        this.checkBox = checkBox;
        this.holder = holder;
        this.selectedA = selectedA;
        this.selectedB = selectedB;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        final byte currentMode;
        final Object callbackObj;
        final Object contextObj;
        HashSet setB;
        final HashSet setA;
        final CheckBox box;
        final int total;
        boolean applyToAll;
        currentMode = mode;
        callbackObj = callback;
        contextObj = context;
        setB = selectedB;
        setA = selectedA;
        box = checkBox;
        total = count;
        switch (currentMode) {
            default: {
                final FileRenamer renamer = (FileRenamer) holder;
                LinkedHashSet items = (LinkedHashSet) setA;
                LinkedHashSet selectedB = (LinkedHashSet) setB;
                final BrowseActivity activity = (BrowseActivity) contextObj;
                final BrowseStateListener listener = (BrowseStateListener) callbackObj;
                // For example, count 3 with the box ticked uses selectedA, but count 1 always uses
                // selectedB whatever the box shows.
                applyToAll = total > 1 && box.isChecked();
                items = applyToAll ? items : selectedB;
                // A null result returns early, so the dialog stays open and nothing is scheduled.
                final Properties props = FileRenamer.readDialogOptions(activity, items, renamer.renameState.getCheckedRadioButtonId(), view);
                if (props == null)
                    return;
                // The copy gives the deferred task its own item set, unaffected by changes to the
                // dialog's set during the 50 ms before it runs.
                LinkedHashSet itemsCopy = new LinkedHashSet(items);
                listener.host.activity.postHandler.postDelayed(new DeferredTask(listener, itemsCopy, applyToAll, props, (byte) 5), 50);
                // Dismissed only after the task has been posted, which happens only when options
                // were read.
                renamer.renameTask.dismiss();
                return;
            }
            case 0: {
                final CheckGroup group = (CheckGroup) holder;
                final MessageDialog dialog = (MessageDialog) contextObj;
                final ResultCallback result = (ResultCallback) callbackObj;

                applyToAll = total > 1 && box.isChecked();
                // The checked radio id maps to a delete mode: trash 1, shred 2, fast 4, and any
                // other id (or none) 0.
                final int checkId = group.getCheckedRadioButtonId();
                int how = 0;
                if (checkId == R.string.trash) {
                    how = 1;
                } else if (checkId == R.string.shred) {
                    how = 2;
                } else if (checkId == R.string.fast) {
                    how = 4;
                }
                setB = applyToAll ? setA : setB;
                // The first entry of the chosen set decides the path check; an empty set makes
                // iterator().next() throw NoSuchElementException.
                final FileEntry7 entry = ((FileEntry7) setB.iterator().next());
                // A path outside the volumes (no trash there) forces mode 4 over the radio choice.
                if (AppImpl.volumeRegistry.isRestrictedPath(entry.path, false)) {
                    how = 4;
                }

                final Properties props = new Properties();
                // Stored as a string; for example, shred gives "2".
                props.put(RenameKeys.PROP_DELETE_MODE, how + "");

                // The dialog closes before the task starts; runTask receives the chosen set, the
                // applyToAll flag and these properties.
                dialog.dismiss();
                BrowseDrawerController host = result.host;
                host.runTask(host.startTask(setB, 3, true, applyToAll), null, null, props);
                break;
            }
        }
    }

    /**
     * Rename-dialog form: mode 1, with a FileRenamer as holder, whose radio group and task dialog
     * onClick reads.
     */
    public DialogConfirmClickListener(FileRenamer renamer, int count, CheckBox checkBox, LinkedHashSet selectedA, LinkedHashSet selectedB,
                                      BrowseActivity context, BrowseStateListener callback) {
        mode = 1;
        this.holder = renamer;
        this.count = count;
        this.checkBox = checkBox;
        this.selectedA = selectedA;
        this.selectedB = selectedB;
        this.context = context;
        this.callback = callback;
    }
}
