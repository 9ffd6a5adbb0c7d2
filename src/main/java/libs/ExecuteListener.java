package libs;

import android.view.View;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

/**
 * OK of the action bar's execute dialog: the command is remembered (EXEC_CMD) and run by the
 * folder's file system in that folder on ThreadUtils.executeThread (a run still going is
 * interrupted first); its output and error text fill the two views under the field.
 */
public final class ExecuteListener implements View.OnClickListener {
	public final BrowseActivity activity;
	public final TextView commandField;
	public final BrowseGridView grid;
	public final FileEntry7 folder;
	public final TextView stdoutView;
	public final TextView stderrView;
	public final byte kind;

	public ExecuteListener(BrowseActivity activity, TextView commandField, BrowseGridView grid, FileEntry7 folder, TextView stdoutView,
			TextView stderrView, byte kind) {
		this.activity = activity;
		this.commandField = commandField;
		this.grid = grid;
		this.folder = folder;
		this.stdoutView = stdoutView;
		this.stderrView = stderrView;
		this.kind = kind;
	}

	@Override
	public final void onClick(View view) {
		final String command = commandField.getText().toString().trim();
		if (StringUtils2.isEmpty(command)) {
			return;
		}
		AppImpl.storage.putString("EXEC_CMD", command);
		InterruptibleThread running = ThreadUtils.executeThread;
		if (running != null && !running.isInterrupted()) {
			running.interrupt();
		}
		stdoutView.setText("STDOUT:\n");
		stderrView.setText("STDERR:\n");
		final InterruptibleThread[] self = new InterruptibleThread[1];
		(ThreadUtils.executeThread = self[0] = new InterruptibleThread(() -> {
			String out = "";
			String err = "";
			try {
				String[] result = folder.getFileSystem().exec(folder.path, command);
				if (result != null && result.length > 0 && result[0] != null) {
					out = result[0];
				}
				if (result != null && result.length > 1 && result[1] != null) {
					err = result[1];
				}
			} catch (Throwable e) {
				err = StringUtils2.describe(e);
			}
			final String stdout = out;
			final String stderr = err;
			activity.runOnUiThread(() -> {
				if (ThreadUtils.executeThread != self[0]) {
					return;
				}
				stdoutView.setText("STDOUT:\n" + stdout);
				stderrView.setText("STDERR:\n" + stderr);
			});
		})).start();
	}
}
