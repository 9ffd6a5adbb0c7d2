/*
 * Reacts to a tap on an entry of an option dialog, and the kind byte picks what the tap means. The
 * Object fields and items are cast in each branch to what the matching constructor stored. Most
 * branches read the tapped entry from items by position. In kind 5, items is a single string and
 * the position picks copy or export. Results go back to the owner: a tree URI result, a drawer
 * action, a drawer option toggle, a metadata editor, a playlist jump, or a column dialog.
 */
package libs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ExploreActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.activities.SQLiteEditorActivity;

import com.fenbemex.beta.R;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DialogItemClickListener extends AbstractBase {
    /**
     * Kinds 1, 3 and 6 are fixed by their constructors and the rest come from a kind argument; any
     * value outside 0 to 5 runs the column dialog branch.
     */
    public final byte kind;
    public final Object target;
    public final Object payload;
    public final Serializable items;
    public final Object dialog;

    public DialogItemClickListener(PreferenceActivity host, OptionDialog dialog, Serializable items, Object payload, byte kind) {
        this.kind = kind;
        this.target = host;
        this.dialog = dialog;
        this.items = items;
        this.payload = payload;
    }

    public DialogItemClickListener(final BrowseDrawerController target, final OptionDialog dialog, final BrowseGridView gridView, final ArrayList items) {
        this.kind = 1;
        this.target = target;
        this.dialog = dialog;
        this.payload = gridView;
        this.items = items;
    }

    public DialogItemClickListener(final MediaMetadataHelper target, final ArrayList items, final FileEntry7 dialog, final FinishCallback payload) {
        this.kind = 3;
        this.target = target;
        this.items = items;
        this.dialog = dialog;
        this.payload = payload;
    }

    public DialogItemClickListener(final SQLiteEditorActivity target, final String payload, final ArrayList items, final OptionDialog dialog) {
        this.kind = 6;
        this.target = target;
        this.payload = payload;
        this.items = items;
        this.dialog = dialog;
    }

    public DialogItemClickListener(final Object target, final ArrayList items, final Object payload, final OptionDialog dialog, final byte kind) {
        this.kind = kind;
        this.target = target;
        this.items = items;
        this.payload = payload;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(View v, int position) {
        switch (this.kind) {
            case 0: {
                final OptionDialog db = (OptionDialog) this.dialog;
                db.dismiss();
                // The tapped entry's subtitle is encoded and placed between the tree prefix and
                // %3A, the percent-encoded colon, to form the returned URI.
                final Uri uri = IoUtils.parseUri(
                        "content://com.fenbemex.beta.externalstorage.documents/tree/secondary" +
                                AppUtils4.encode("" + ((ListEntry) ((ArrayList) this.items)
                                        .get(position)).getSubtitle()) + "%3A", false);
                final Intent intent = (Intent) this.payload;
                ViewUtils.setDataUri(intent, uri);
                AppLogger.debugTagged("EXPLORE", "Return dir > " + uri);
                final ExploreActivity activity = (ExploreActivity) this.target;
                // -1 is Activity.RESULT_OK, so the caller gets the intent carrying the URI and
                // this activity closes.
                activity.setResult(-1, intent);
                activity.finish();
                break;
            }
            case 1: {
                ((OptionDialog) this.dialog).dismiss();
                ((BrowseDrawerController) this.target).action(((BrowseGridView) this.payload), (ListEntry) ((ArrayList) this.items).get(position));
                break;
            }
            case 2: {
                final BrowseDrawerController drawerHost = (BrowseDrawerController) this.target;
                // payload is the shared array of drawer flags, indexed 0 to 6 in the order of the
                // checks below; each tap flips one slot and saves the whole array.
                final Boolean[] options = (Boolean[]) this.payload;
                final ListEntry entry = (ListEntry) ((ArrayList) this.items).get(position);
                final int view = entry.itemId;
                boolean isChecked = false;
                if (view == R.string.view_detailed) {
                    isChecked = !options[0];
                    options[0] = isChecked;
                    AppImpl.storage.setDrawerOptions(options);
                } else if (view == R.string.sort_by_icon) {
                    isChecked = !options[1];
                    options[1] = isChecked;
                    AppImpl.storage.setDrawerOptions(options);
                } else if (view == R.string.fixed_drawer) {
                    isChecked = !options[2];
                    options[2] = isChecked;
                    AppImpl.storage.setDrawerOptions(options);
                    // Toggling the fixed drawer option also reloads the drawer and refreshes the
                    // pager.
                    drawerHost.drawer.reload();
                    drawerHost.refreshPager();
                } else if (view == R.string.history) {
                    final boolean wasEnabled = options[3];
                    isChecked = !wasEnabled;
                    options[3] = isChecked;
                    AppImpl.storage.setDrawerOptions(options);
                    // Only switching history on clears the records for pid 8 and notifies that id;
                    // in both directions the drawer header is then set up again.
                    if (!wasEnabled) {
                        AppImpl.zipHelper.clearByPid(8);
                        AppImpl.zipHelper.notifyChanged(8);
                    }
                    final View drawerLeft = drawerHost.drawer.findViewById(R.id.drawer_left);
                    drawerHost.setupDrawerHeader(drawerLeft, 0);
                } else if (view == R.string.reverse_list) {
                    isChecked = !options[4];
                    options[4] = isChecked;
                    AppImpl.storage.setDrawerOptions(options);
                } else if (view == R.string.editable) {
                    isChecked = !options[5];
                    options[5] = isChecked;
                    AppImpl.storage.setDrawerOptions(options);
                } else if (view == R.string.auto_fold_sections_on_startup) {
                    isChecked = !options[6];
                    options[6] = isChecked;
                    AppImpl.storage.setDrawerOptions(options);
                }
                // An entry that matches none of the ids leaves isChecked false, so it shows the
                // unchecked icon and false is reported.
                entry.sideIcon = (isChecked ? ((OptionDialog) this.dialog).checkedIcon
                        : ((OptionDialog) this.dialog).uncheckedIcon);
                entry.setChecked(isChecked);
                StorageUtils.setChanged(isChecked);
                ThreadUtils.settingsChanged = true;
                // menuListener runs after every tap in this branch, whichever option was touched.
                drawerHost.menuListener.run();
                break;
            }
            case 3: {
                final ListEntry entry = (ListEntry) ((ArrayList) this.items).get(position);
                ((MediaMetadataHelper) this.target).showMetadataEditor(entry, ((FileEntry7) this.dialog), ((FinishCallback) this.payload));
                break;
            }
            case 4: {
                final PlayerActivity playerActivity = (PlayerActivity) this.target;
                final ListEntry entry = (ListEntry) ((ArrayList) this.items).get(position);
                try {
                    // Nothing happens unless permissionHelper is set and the entry's file is found
                    // in the payload list; a -1 from indexOf leaves the dialog open.
                    if (AppImpl.permissionHelper != null) {
                        final FileEntry7 file = (FileEntry7) entry.data[0];
                        final int indexOf = ((List) this.payload).indexOf(file);
                        if (indexOf >= 0) {
                            ((OptionDialog) this.dialog).dismiss();
                            // The jump to that index runs 400 ms later on the player's handler,
                            // after the dialog has been dismissed.
                            playerActivity.handler.postDelayed(new TaskRunnable3((byte) 0, indexOf), 400L);
                        }
                    }
                } catch (Throwable t) {
                    // Any error in this branch, such as a failed cast of entry.data[0], only shows
                    // the failed toast.
                    ToastUtils.showResource(playerActivity, R.string.failed, 0, false);
                }
                break;
            }
            case 5: {
                // In this kind, items holds the selected text itself rather than a list.
                final String selected = (String) this.items;
                final PreferenceActivity preferenceActivity = (PreferenceActivity) this.target;
                final OptionDialog optionDialog = (OptionDialog) this.dialog;
                optionDialog.dismiss();
                // Position 0 copies the text, 1 opens the export dialog with the payload's text
                // and the selected text, and any other position only closes the dialog.
                switch (position) {
                    case 0: {
                        if (preferenceActivity.copyToClipboard(selected)) {
                            optionDialog.dismiss();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        PreferenceActivity.showExportDialog(preferenceActivity, 3, ((CharSequence) this.payload).toString(), selected);
                        optionDialog.dismiss();
                        break;
                    }
                }
                break;
            }
            default: {
                final SQLiteEditorActivity sqlActivity = (SQLiteEditorActivity) this.target;
                // Default kinds read payload as the table name and the tapped entry as a
                // ColumnInfo.
                final String tableName = (String) this.payload;
                final ColumnInfo column = (ColumnInfo) ((ArrayList) this.items).get(position);
                final OptionDialog columnDialog = (OptionDialog) this.dialog;
                sqlActivity.showColumnDialog(tableName, false, column, columnDialog);
                break;
            }
        }
    }
}
