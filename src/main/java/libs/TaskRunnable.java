package libs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A background or delayed step, by kind. Kind 0 with an intent runs a scheduled file task
 * (com.fenbemex.ACTION_TASK, see TaskScheduler.buildTaskIntent). Kinds 1 and 2 ask for the PDF
 * add-on that a document needs, 3 tells that the document is not supported and 4 and 5 that
 * opening or copying failed. Kinds 13 to 15 stop a local streaming server when its stream handler
 * (DualModeCodec) is cancelled: 13 the pending server, 14 the main one, 15 the fallback one.
 */
public final class TaskRunnable implements Runnable {
	public final byte kind;
	public final java.lang.Object target;

	public TaskRunnable(byte kind) {
		this.kind = kind;
		this.target = null;
	}

	public TaskRunnable(java.lang.Object target, byte kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0:
				if (target instanceof Intent) {
					runScheduledTask((Intent) target);
				}
				return;
			case 1:
			case 2:
				Addons.pdf.promptUpdate();
				return;
			case 3:
				ToastUtils.show(R.string.not_supported);
				return;
			case 4:
			case 5:
				ToastUtils.show(R.string.failed);
				return;
			case 13:
				stopQuietly(LocalServer.pendingInstance);
				return;
			case 14:
				// The main server is dropped so that the next obtain creates and starts a new one.
				synchronized (LocalServer.instanceLock) {
					LocalServer server = LocalServer.instance;
					LocalServer.instance = null;
					LocalServer.startRequested = false;
					stopQuietly(server);
				}
				return;
			case 15:
				stopQuietly(LocalServer.fallbackInstance);
				return;
			default:
				return;
		}
	}

	/**
	 * Runs a scheduled task from its intent. The sources (one "src" string or several) are
	 * resolved; with "regex" the last part of each names the files of its folder as a pattern, and
	 * "time_before" keeps only items last modified before that time. The items become one job of
	 * the task's action, with the task's overwrite mode, destination and archive options. "Only on
	 * Wi-Fi" and "only while charging" skip the run when they are not met. With after_task set,
	 * that task runs once this job has ended.
	 */
	private static void runScheduledTask(Intent intent) {
		String name = intent.getStringExtra("task");
		if ("true".equalsIgnoreCase(intent.getStringExtra("wifi")) && !isOnWifi()) {
			AppLogger.infoTagged("TASKER", "Skipped, no Wi-Fi > " + name);
			return;
		}
		if ("true".equalsIgnoreCase(intent.getStringExtra("charging")) && !isCharging()) {
			AppLogger.infoTagged("TASKER", "Skipped, not charging > " + name);
			return;
		}
		int action = ActionNames.taskOrdinal(name);
		if (action == 0) {
			AppLogger.warnTagged("TASKER", "Unknown task > " + name);
			return;
		}
		java.lang.Object src = intent.getExtras() == null ? null : intent.getExtras().get("src");
		String[] sources = src instanceof String ? new String[]{(String) src} : src instanceof String[] ? (String[]) src : new String[0];
		boolean regex = "true".equalsIgnoreCase(intent.getStringExtra("regex"));
		long before = intent.getLongExtra("time_before", 0L);
		LinkedHashSet items = new LinkedHashSet();
		for (String source : sources) {
			String path = toPath(source);
			if (StringUtils2.isEmpty(path)) {
				continue;
			}
			if (regex) {
				String parent = StringUtils2.getParentPath(path);
				Pattern pattern = Pattern.compile(path.substring(path.lastIndexOf('/') + 1));
				AbstractFileSystem fs = EncryptionChecker.open(parent, null, true, true);
				for (java.lang.Object child : fs.listChildren(parent)) {
					FileEntry7 entry = (FileEntry7) child;
					if (pattern.matcher(entry.name).matches()) {
						addItem(items, entry, before);
					}
				}
			} else {
				addItem(items, EncryptionChecker.open(path, null, true, true).findEntry(path), before);
			}
		}
		if (items.isEmpty()) {
			AppLogger.infoTagged("TASKER", "Nothing to do > " + name);
			return;
		}
		String dst = intent.getStringExtra("dst");
		// A rename task's destination is the new name, not a location.
		boolean rename = action == 4;
		String target = dst == null || rename ? null : toPath(dst);
		Properties options = new Properties();
		String archiveExt = intent.getStringExtra("archive_ext");
		if (!StringUtils2.isEmpty(archiveExt)) {
			String pass = intent.getStringExtra("archive_pass");
			options.put("extension", archiveExt);
			options.put("key", pass == null ? "" : pass);
			options.put("encrypt", String.valueOf(!StringUtils2.isEmpty(pass)));
		}
		ActionNames manager = AppImpl.cacheManager;
		int id = manager.addTask(items, action, null, null, false);
		ArchiveJob job = manager.findJob(id);
		if (job == null) {
			return;
		}
		int mode = ActionNames.modeOrdinal(intent.getStringExtra("mode"));
		if (mode > 0) {
			job.phaseA = mode;
		}
		job.name = intent.getStringExtra("title");
		manager.setTarget(id, target, 0L, target == null ? null : EncryptionChecker.open(target, null, true, true),
				rename ? dst : null, action == 6 ? ArchiveDialog.buildOptions(archiveExt, (FileEntry7) items.iterator().next(), intent.getStringExtra("archive_pass")) : null, null, options, null);
		manager.startTask(job);
		int after = intent.getIntExtra("after_task", 0);
		if (after > 0) {
			try {
				if (job.future != null) {
					job.future.get();
				}
			} catch (Throwable e) {
				AppLogger.warnTagged("TASKER", "Task ended with > " + e);
			}
			TaskScheduler.runTaskById(after);
		}
	}

	/** A location as the task stores it (a file or content URI, or a path) as a path. */
	private static String toPath(String location) {
		if (StringUtils2.isEmpty(location) || location.startsWith("/")) {
			return location;
		}
		Uri uri = Uri.parse(location);
		if (FileProvider.isOwnUri(uri)) {
			FileEntry7 entry = FileProvider.getFile(uri);
			return entry == null ? null : entry.path;
		}
		return IoUtils.uriToPath(uri);
	}

	private static void addItem(LinkedHashSet items, FileEntry7 entry, long before) {
		if (entry != null && (before <= 0L || entry.lastModified < before)) {
			items.add(entry);
		}
	}

	private static boolean isOnWifi() {
		ConnectivityManager manager = (ConnectivityManager) AppUtils4.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
		return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	private static boolean isCharging() {
		Intent battery = AppUtils4.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	private static void stopQuietly(LocalServer server) {
		if (server == null) return;
		try {
			server.stop();
			AppLogger.debugTagged("LocalServer", "Stopped. Port: " + server.port);
		} catch (Throwable t) {
			AppLogger.errorTagged("LocalServer", StringUtils2.stackTrace(t));
		}
	}
}
