package libs;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

/**
 * OK buttons of the main menu's dialogs (the first commit's ActionBarController named them
 * ClickHandler2 / GridTask, names that stand for other classes elsewhere). Kind 5: thumbnail
 * extensions; the list is stored as "thumb_ext", ending in " #" in exclude mode, and the grid
 * reloads. Kind 8: enter path; the path opens in the current tab and, with "add to bookmarks"
 * ticked, is bookmarked. Kind 9: the key of an encrypted zip; the zip is then rewritten.
 */
public final class BarDialogListener implements View.OnClickListener {
    public final BrowseDrawerController host;
    public final Object target;
    public final CheckGroup modes;
    public final BrowseGridView grid;
    public final BaseDialog dialog;
    public final byte kind;

    public BarDialogListener(BrowseDrawerController host, Object target, CheckGroup modes, BrowseGridView grid, BaseDialog dialog, byte kind) {
        this.host = host;
        this.target = target;
        this.modes = modes;
        this.grid = grid;
        this.dialog = dialog;
        this.kind = kind;
    }

    public BarDialogListener(BrowseDrawerController host, Object target, BaseDialog dialog, byte kind) {
        this(host, target, null, null, dialog, kind);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5: {
                String list = SettingsStore.normalizeKeywords(((EditText) target).getText().toString()).trim();
                if (list.length() > 0 && modes.getCheckedRadioButtonId() == R.string.exclude) {
                    list = list + " #";
                }
                SettingsStore settings = AppImpl.storage;
                settings.editor.putString("thumb_ext", list);
                settings.editor.commit();
                settings.thumbExtensions = list;
                dialog.dismiss();
                host.reload(grid);
                return;
            }
            case 8: {
                EditText field = (EditText) target;
                if (BaseDialog.validateNotEmpty(host.activity, field, R.string.enter_path)) {
                    return;
                }
                String path = field.getText().toString().trim();
                View bookmark = BaseDialog.findSiblingView(view, R.string.add_to);
                dialog.dismiss();
                // The same job as the drawer's enter-path dialog (ClickAction kind 3), here on the UI thread.
                new HubTask(host, path, bookmark instanceof CompoundButton && ((CompoundButton) bookmark).isChecked(), (byte) 3).run();
                return;
            }
            default: {
                EditText field = (EditText) BaseDialog.findSiblingView(view, R.string.enter_key);
                if (BaseDialog.validateNotEmpty(host.activity, field, R.string.enter_key)) {
                    return;
                }
                AbstractFileSystem zip = (AbstractFileSystem) target;
                zip.setPassword(field.getText().toString());
                dialog.dismiss();
                TaskRunner.startWaiting(host.activity, true, true, new OneTask(zip, (byte) 16));
            }
        }
    }
}
