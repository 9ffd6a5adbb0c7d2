package libs;

import android.app.Activity;
import android.os.Handler;

import com.fenbemex.beta.R;

import java.util.Properties;

/**
 * The extract dialog's OK with a key (thread): the key is tried on an entry of the encrypted
 * archive first. A key that opens it starts the queued extraction 300 ms later, as the keyless
 * path does (ScanTask), and closes the dialog; a wrong key leaves the dialog open with a toast.
 */
public final class ExecuteTask implements Runnable {
	public final TaskExecutor executor;
	public final AbstractFileSystem archive;
	public final String key;
	public final FileEntry7 entry;
	public final ArchiveJob job;
	public final String path;
	public final AbstractFileSystem fileSystem;
	public final Properties properties;
	public final MessageDialog dialog;
	public final Activity activity;

	public ExecuteTask(TaskExecutor executor, AbstractFileSystem archive, String key, FileEntry7 entry, ArchiveJob job, String path,
			AbstractFileSystem fileSystem, Properties properties, MessageDialog dialog, Activity activity) {
		this.executor = executor;
		this.archive = archive;
		this.key = key;
		this.entry = entry;
		this.job = job;
		this.path = path;
		this.fileSystem = fileSystem;
		this.properties = properties;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void run() {
		final boolean opened = entry == null || AbstractFileSystem.canDecrypt(entry, key);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!opened) {
					ToastUtils.show(R.string.wrong_key);
					return;
				}
				((Handler) executor.handler).postDelayed(new ScanTask(executor, job, path, fileSystem, key, properties, (byte) 0), 300L);
				dialog.dismiss();
			}
		});
	}
}
