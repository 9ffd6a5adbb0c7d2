/*
 * Runs one of several deferred UI or file actions chosen by kind, using four untyped slots whose
 * meaning each case assigns by casting. The constructors fill the slots and set kind; each case
 * reads them back, so a caller must place objects where its case expects them or run throws
 * ClassCastException. Cases mostly hand the work to activities, dialogs or utility classes,
 * toasting or logging on failure.
 */
package libs;

import android.app.Activity;
import android.os.Handler;
import android.widget.CheckBox;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class DispatchTask3 implements Runnable {
	public final java.lang.Object first;
	public final java.lang.Object second;
	public final java.lang.Object third;
	public final java.lang.Object fourth;
	public final byte kind;

	/**
	 * Fixed to kind 10; the entry goes into third and the grid into fourth.
	 */
	public DispatchTask3(final BaseFileModel model, final BrowseGridView gridView, final FileEntry7 entry, final BrowseActivity activity) {
		this.kind = 10;
		this.second = model;
		this.fourth = gridView;
		this.third = entry;
		this.first = activity;
	}

	/**
	 * Overload resolution picks this one over the four-Object constructor when the second and
	 * fourth arguments are Strings.
	 */
	public DispatchTask3(final java.lang.Object first, final java.lang.String second, final java.lang.Object third, final java.lang.String fourth, final byte kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	/**
	 * Fixed to kind 5: list in first, string in second, controller in third, activity in fourth.
	 */
	public DispatchTask3(final ArrayList list, final Activity activity, final BrowseDrawerController controller, final java.lang.String s) {
		this.kind = 5;
		this.first = list;
		this.fourth = activity;
		this.third = controller;
		this.second = s;
	}

	/**
	 * Mind the argument order: the third argument is stored in fourth and the fourth in third.
	 */
	public DispatchTask3(final java.lang.Object first, final java.lang.Object second, final java.lang.Object fourth, final java.lang.Object third, final byte kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.fourth = fourth;
		this.third = third;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			// Kinds with no case, reachable only through the byte-taking constructors, load and
			// cache a thumbnail; errors are dropped.
			default: {
				final BitmapHolder holder = (BitmapHolder) this.first;
				final java.lang.String path = (java.lang.String) this.second;
				final SettingsFlags flags = (SettingsFlags) this.third;
				final java.lang.String key = (java.lang.String) this.fourth;
				try {
					ThumbnailLoader.cacheAndDisplay(holder, path, flags, false, key);
				} catch (final Throwable t) {
				}
				return;
			}
			case 13: {
				final RecycleHelper alertCode = (RecycleHelper) this.first;
				final ArrayList list = (ArrayList) this.second;
				RecycleHelper.showRestoreDialog((Activity) this.fourth, list, (IntegrityCheckTask) this.third, alertCode);
				return;
			}
			case 9: {
				((ActionNames) this.first).onCopied(((FileEntry7) this.second).path, ((FileEntry7) this.fourth).path, (ArchiveJob) this.third);
				return;
			}
			case 12: {
				final PreferenceActivity preferenceActivity = (PreferenceActivity) this.first;
				final java.lang.String result = (java.lang.String) this.second;
				final WorkerThread worker = (WorkerThread) this.fourth;
				// The third slot must hold an OptionDialog.
				final BaseDialog dialog = (OptionDialog) this.third;
				// The preference screen finishes only when a non-empty result arrived and the
				// worker was not interrupted; the dialog is dismissed either way.
				if (!StringUtils2.isEmpty(result) && !worker.isInterrupted()) {
					preferenceActivity.finishWithFlag();
				}
				dialog.dismiss();
				return;
			}
			case 11: {
				PreferenceActivity.downloadLocale((ChoiceDialog) this.first, (FileEntry7) this.second, (Activity) this.fourth, (android.view.View) this.third);
				return;
			}
			case 10: {
				final BaseFileModel model = (BaseFileModel) this.second;
				final BrowseGridView gridView = (BrowseGridView) this.fourth;
				final FileEntry7 entry = (FileEntry7) this.third;
				final BrowseActivity browseActivity = (BrowseActivity) this.first;
				// Skips navigation when the grid has switched to another adapter since the task
				// was queued.
				if (model == gridView.getIAdapter()) {
					final java.lang.String link = entry.getLink();
					final BrowseDrawerController controller = browseActivity.drawer;
					// The cached tab for the link is dropped before the grid is pointed at the
					// link and opened.
					controller.removeCachedTab(link);
					gridView.setPath(link);
					controller.openPath(gridView, link);
				}
				return;
			}
			case 8: {
				final FileEntry7 entry = (FileEntry7) this.first;
				final java.lang.String label = (java.lang.String) this.second;
				final Activity activity = (BaseActivity) this.fourth;
				final BrowseDrawerController controller = (BrowseDrawerController) this.third;
				try {
					final java.util.Map data = AppImpl.storage.getFolderIcons();
					// The label is stored under the entry's hashId and the whole map is written
					// back.
					data.put(entry.hashId, label);
					AppImpl.storage.setFolderIcons(data);
					final UriDatabase zipHelper = AppImpl.zipHelper;
					final java.lang.String rootPath = entry.rootPath;
					if (rootPath != null) {
						// The key is the path after the root and one separator character: rootPath
						// "/a" and path "/a/b/c" give "b/c".
						final java.lang.String relativePath = entry.path.substring(rootPath.length() + 1);
						final HashMap entries = zipHelper.folderEntries;
						// The removal runs while holding the map's own lock.
						synchronized (entries) {
							zipHelper.folderEntries.remove(relativePath);
						}
					}
					AppImpl.secondaryReporter.remove(StringUtils.hash(entry.getCacheKey()));
					entry.setLabel(label);
					entry.hasLabel = true;
					// The drawer refresh is posted to the activity's UI thread.
					activity.runOnUiThread(new ActionRunnable2(controller, (byte) 9));
				} catch (final Throwable t) {
					AppLogger.errorTagged("HUB_ST", StringUtils.stackTrace(t));
					ToastUtils.show(activity, R.string.failed, 0, false);
				}
				return;
			}
			case 7: {
				final FileEntry7 entry = (FileEntry7) this.first;
				final java.lang.String command = (java.lang.String) this.second;
				final Handler handler = ((BrowseGridView) this.fourth).handler;
				final Consumer2 console = (Consumer2) this.third;
				final java.lang.String empty = "";
				try {
					// exec returns stdout at index 0 and, when present, stderr at index 1; a
					// missing stderr becomes empty.
					final java.lang.String[] output = entry.getFileSystem().exec(entry.path, command);
					final java.lang.String stdout = output[0];
					final java.lang.String stderr;
					if (output.length > 1) {
						stderr = output[1];
					} else {
						stderr = "";
					}
					final java.lang.String stdoutText = "STDOUT:\n" + stdout;
					// The STDERR section is left out when stderr is empty, while STDOUT always
					// appears, even if empty.
					final java.lang.String stderrText = !StringUtils2.isEmpty(stderr) ? "STDERR:\n" + stderr : empty;
					// The result reaches the console 100 ms later through the grid's handler; a
					// failure instead posts its stack trace at once.
					handler.postDelayed(new ActionRunnable3(console, stdoutText, stderrText, (byte) 5), 100L);
				} catch (final Throwable t) {
					AppLogger.errorFormat("HUB_ST", "CMD Executor", StringUtils.stackTrace(t));
					handler.post(new ErrorRunnable(null, StringUtils.stackTrace(t), (byte) 1));
				}
				return;
			}
			case 6: {
				final BaseActivity baseActivity = (BaseActivity) this.first;
				final ArrayList list = (ArrayList) this.second;
				final BrowseDrawerController controller = (BrowseDrawerController) this.fourth;
				ThreadUtils.handleSelection(baseActivity, list, (FileEntry7) this.third, controller);
				return;
			}
			case 5: {
				final ArrayList list = (ArrayList) this.first;
				final Activity activity = (Activity) this.fourth;
				final BrowseDrawerController controller = (BrowseDrawerController) this.third;
				final java.lang.String path = (java.lang.String) this.second;
				// Asks for a playlist name in a 200-character input plus a local-server checkbox;
				// dismissOnOk false leaves closing to the OK listener, which receives the list,
				// path, checkbox and dialog.
				final BaseDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.playlist), null, 0);
				dialog.addLengthLimitedInput(R.string.enter_name, 16385, 200, true);
				final CheckBox checkBox = dialog.addCheckBoxResWithListener(R.string.use_local_server, false, null);
				dialog.okListener = new ClickActionListener2(activity, list, path, checkBox, dialog, controller, (byte) 1);
				dialog.dismissOnOk = false;
				dialog.show();
				return;
			}
			case 4: {
				ThreadUtils.handleItems((BaseActivity) this.first, (java.lang.String) this.second, (ArrayList) this.third, (java.lang.String) this.fourth);
				return;
			}
			case 3: {
				final FileEntry7 entry = (FileEntry7) this.first;
				final android.view.View view = (android.view.View) this.second;
				final BaseDialog dialog = (BaseDialog) this.fourth;
				final Activity activity = (Activity) this.third;
				// A null entry means failure: view and progress are restored only when a view was
				// given, then a failure toast shows; on success only a non-null dialog is
				// dismissed.
				if (entry == null) {
					if (view != null) {
						view.setEnabled(true);
						dialog.hideProgress();
					}
					ToastUtils.show(activity, R.string.failed, 0, false);
				} else if (dialog != null) {
					dialog.dismiss();
				}
				// Change notification 14 is sent in both outcomes.
				AppImpl.zipHelper.notifyChanged(14);
				return;
			}
			case 2: {
				final BrowseActivity activity = (BrowseActivity) this.first;
				final Throwable error = (Throwable) this.second;
				final BrowseGridView gridView = (BrowseGridView) this.fourth;
				final AbstractFileSystem fileSystem = (AbstractFileSystem) this.third;
				// Aborted operations get their own toast; any other error also reopens the
				// encryption dialog for that file system.
				if (ThreadUtils.isAbortError(error)) {
					ToastUtils.show(activity, R.string.operation_aborted, 0, false);
				} else {
					ToastUtils.show(activity, R.string.failed, 0, false);
					activity.showEncryptionDialog(gridView, fileSystem);
				}
				return;
			}
			case 1: {
				final BrowseActivity activity = (BrowseActivity) this.first;
				final java.lang.String path = (java.lang.String) this.second;
				final java.lang.String target = (java.lang.String) this.fourth;
				final BrowseGridView gridView = (BrowseGridView) this.third;
				// The grid is reloaded after EncryptionChecker.open returns.
				EncryptionChecker.open(path, target, true, true);
				activity.drawer.reload(gridView);
				return;
			}
			case 0: {
				final BrowseActivity activity = (BrowseActivity) this.first;
				final java.lang.String path = (java.lang.String) this.second;
				final android.content.Intent intent = (android.content.Intent) this.third;
				final java.lang.String destination = (java.lang.String) this.fourth;
				try {
					final HashSet set = new HashSet<>();
					// A path with no existing entry gets one created, so it can still be shared.
					FileEntry7 entry = AppUtils3.findEntry(path);
					if (entry == null) {
						entry = FileEntry7.create(path, "", EncryptionChecker.open(path, null, false, false), false);
					}
					AppUtils2.setMimeType(intent, entry);
					set.add(entry);
					// The one entry goes out in a single-element set, after the intent's MIME type
					// is set from it.
					activity.scheduleShare(set, destination, intent, false);
				} catch (final Throwable t) {
					AppLogger.errorFormat("BROWSE", "EXTRACT", StringUtils.stackTrace(t));
				}
				return;
			}
		}
	}
}
