/*
 * Handles a click on a list of menu entries by running the action tied to the clicked entry's
 * itemId. The action works on the selected set, the given file entry or the path. It runs on a new
 * InterruptibleThread, through TaskRunner.startWaiting, or through a name dialog whose OK handler
 * does the work. Afterwards the callback, if present, clears its grid selection.
 */
package libs;

import android.app.Activity;
import android.view.View;

import com.fenbemex.beta.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public final class ItemActionListener extends AbstractBase {

  public final Activity activity;
  public final ArrayList items;
  public final FileEntry7 entry;
  public final HashSet selected;
  public final String path;
  public final BrowseDrawerController callback;

  public ItemActionListener(ArrayList items, Activity activity, FileEntry7 entry, HashSet selected, String path, BrowseDrawerController callback) {
    this.items = items;
    this.activity = activity;
    this.entry = entry;
    this.selected = selected;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public final void onItemClick(View view, int position) {

    // Branches on the entry's itemId rather than on the row position, so reordering items does not
    // change which action runs. An unknown id runs nothing but still reaches the reset below.
    switch (((ListEntry) this.items.get(position)).itemId) {
      case 1:
        FileTaskRunnable task = new FileTaskRunnable(this.selected, false, (byte) 4);
        new InterruptibleThread(task).start();
        break;
      case 4:
        TaskRunner.startWaiting(this.activity, true, true, new CallbackAdapter(this.selected, (byte) 1));
        break;
      case 2:
        Activity activity = this.activity;
        MessageDialog d = new MessageDialog(activity, LocaleHelper.getString(R.string.add_to), null, 0);
        String path = this.path;
        // Proposes a name made of the path's base name and the current time. Locale.US keeps the
        // timestamp digits ASCII whatever the device locale.
        String name = String.format("%s-%s.txt", ThreadUtils.getBaseName(path),
                new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(System.currentTimeMillis())
        );
        // The range 0 to name.length() selects the whole proposed name.
        d.addInputTo(R.string.enter_name, 16385, name, null, 0, name.length(), true, true);
        d.okListener = new ClickAction(activity, d, this.callback, this.selected, path, (byte) 3);
        d.setCanceledOnTouchOutside(true);
        d.setWide(false);
        // OK does not dismiss the dialog on its own.
        d.dismissOnOk = false;
        d.show();
        break;
      case 3:
        TaskRunner.startWaiting(this.activity, true, true, new CipherStreamFactory(this.selected, this.activity, this.callback, this.path));
        break;
      case 0:
        DispatchTask dispatch = new DispatchTask(this.entry, this.activity, (byte) 14);
        new InterruptibleThread(dispatch).start();
        break;
    }
    // Runs after every branch, including the dialog one, so the selection is reset while that
    // dialog is still open.
    if (this.callback != null) {
      this.callback.resetGridSelection(false);
    }
  }
}
