/*
 * Runs one deferred action per instance, picked by the byte kind. The constructors store up to
 * three objects in target, payload and extra, and run casts them to the types the chosen case
 * expects, so a caller must pair each kind with matching argument types or run fails with
 * ClassCastException. Kinds 0 to 28 each have a case; any other value, such as 29 or a negative
 * byte, falls to the default rename preview. Several cases compute on the calling thread and hand
 * results to the UI through runOnUiThread, View.post or a Handler. The static emptyDate is shared
 * by all instances.
 */
package libs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiImageView;
import com.fenbemex.widgets.MiSliderLayout;
import com.fenbemex.widgets.MiTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one of several deferred actions, chosen by {@link #kind}.
 */
public final class RenameTask implements Runnable {
	/** The empty-date text, looked up on first use. */
	public static String emptyDate;
	/**
	 * Selects the branch in run. The same three fields mean different things in each branch, so
	 * their types are only known once kind is known.
	 */
	public final byte kind;
	public final Object target;
	public final Object payload;
	public final Object extra;

	/**
	 * Fixes kind 1, the syntax branch. The entry goes to extra and the view to payload, which is
	 * the order case 1 casts them back in.
	 */
	public RenameTask(EditorHolder holder, ListEntry entry, CodeEditorView view) {
		kind = (byte) 1;
		this.target = holder;
		this.extra = entry;
		this.payload = view;
	}

	/**
	 * General constructor with kind last; each value must match the casts of its case in run.
	 */
	public RenameTask(Object target, Object payload, Object extra, byte kind) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
		this.extra = extra;
	}

	// The leading argument is not stored.
	public RenameTask(Object owner, KeyEvent.Callback callback, Cloneable cloneable, Object extra, byte kind) {
		this.kind = kind;
		this.target = callback;
		this.payload = cloneable;
		this.extra = extra;
	}

	/**
	 * Removes the entry held in extra from the player's queue. It returns early when the static
	 * AppImpl.permissionHelper is null, not when payload is. The size is read inside the same lock
	 * as the removal, so it matches the queue just changed. Example: a queue of 2 drops to 1, so
	 * playback steps on in a worker if it is playing and a done toast shows; a queue of 1 drops to
	 * 0, and the activity plays the next item instead.
	 */
	private void removeFromQueue() {
		final PlayerActivity activity = (PlayerActivity) target;
		final PermissionHelper player = (PermissionHelper) payload;
		ThemeParams params = (ThemeParams) extra;
		if (AppImpl.permissionHelper == null)
			return;
		int size;
		FileEntry7 item = params.entry;
		synchronized (player.queue) {
			player.queue.remove(item);
			size = player.queue.size();
		}
		if (size >= 1) {
			if (player.isPlayingNow())
				new WorkerThread(new PlaybackStepTask(player, (byte) 3)).start();
			ToastUtils.show(LocaleHelper.getString(R.string.done));
			return;
		}
		activity.playNext();
	}

	@Override
	public void run() {
		String text;
		switch (kind) {
			default: {
				// Default branch: builds a preview of new names for up to ten selected files from
				// the rename options in target and shows it in the browse activity. Any failure is
				// caught and logged, and no preview is shown; one example is a non-numeric mode
				// that makes Integer.parseInt throw.
				final Properties renameProperties = (Properties) target;
				final Set<FileEntry7> files = (Set<FileEntry7>) payload;
				final Activity act = (BrowseActivity) extra;
				try {
					final boolean uppercase = renameProperties.getProperty(RenameKeys.KEY_UPPERCASE, "false").equals("true");
					final boolean lowercase = renameProperties.getProperty(RenameKeys.KEY_LOWERCASE, "false").equals("true");
					final int mode = Integer.parseInt(renameProperties.getProperty(RenameKeys.KEY_MODE, RenameKeys.DEFAULT_MODE));
					final String pattern = renameProperties.getProperty(RenameKeys.KEY_PATTERN, null);
					final int start = AppContext.toInt(-1, renameProperties.getProperty(RenameKeys.KEY_START, "1"));
					// Both counters start at the same value. counter2 is handed to computeNewName,
					// while counter numbers names here in mode 1 and on every collision retry, so
					// the two advance independently.
					final AtomicInteger counter = new AtomicInteger(start);
					final AtomicInteger counter2 = new AtomicInteger(start);
					final boolean reset = Boolean.parseBoolean(renameProperties.getProperty(RenameKeys.KEY_RESET, "false"));
					final boolean toUppercase = "1"
							.equals(renameProperties.getProperty("uppercase", "0"));
					final boolean toLowercase = "1"
							.equals(renameProperties.getProperty("lowercase", "0"));
					final boolean toCapitalize = "1"
							.equals(renameProperties.getProperty("capitalize", "0"));

					String preview = "";
					final List<String> names = new ArrayList<String>();

					// Only the first ten names in the set's iteration order are previewed: with 3
					// files limit is 3, with 25 it is 10.
					final int limit = Math.min(files.size(), 10);

					int index = 0;
					for (FileEntry7 item : files) {
						String baseName = FileRenamer.computeNewName(item, uppercase, lowercase, counter2,
								renameProperties, mode);
						// A null result keeps the file's current name as the base.
						if (baseName == null) {
							baseName = item.name;
						}
						String newName = baseName;
						// Mode 1 numbers every name and takes one counter value per file.
						// Directories get a null extension, so no extension is split off.
						if (mode == 1) {
							newName = StringUtils.formatName(baseName,
									item.isDirectory ? null : StringUtils.getExtension(baseName),
									counter.getAndIncrement(), pattern, reset);
						}
						// Numbering is always applied to the base name until the result is unique.
						while (names.contains(newName)) {
							// Each retry takes the next counter value. With three files all named
							// a in mode 0 and start 1, the first stays a, the second is formatted
							// with 1, and the third with 2.
							newName = StringUtils.formatName(baseName,
									item.isDirectory ? null : StringUtils.getExtension(baseName),
									counter.getAndIncrement(), pattern, reset);
						}
						// names holds only the names built in this loop, and that list is what the
						// collision loop compares against.
						names.add(newName);
						preview += newName;

						index++;
						// The break comes before the separator, so entries are joined by a blank
						// line with none after the last one: three files give a, blank line, b,
						// blank line, c.
						if (index >= limit) {
							break;
						}
						preview += "\n\n";
					}

					// Without an activity the preview is built and then dropped; otherwise it goes
					// to the UI thread as UiTask2 kind 23.
					if (act != null) {
						act.runOnUiThread(new UiTask2(act, preview, (byte) 23));
					}
				} catch (final Throwable th) {
					Logger3.warn("RENAME", StringUtils.getStackTrace(th));
				}
				return;
			}
			// Kind 28: launches the intent in payload from the activity in extra, using the
			// source's options.
			case 28: {
				final ActionSource source = (ActionSource) target;
				ActionLauncher.launch((Intent) payload, (Activity) extra, source.options, null);
				return;
			}
			// Kind 27: live preview of a date format typed in the input. The concatenation turns a
			// null text into the string null rather than throwing. Any error while formatting
			// shows the empty-date text instead.
			case 27: {
				final TextView preview = (MiTextView) payload;
				final EditText input = (MiEditText) extra;
				try {
					final String format = "" + input.getText();
					preview.setText(PreferenceActivity.formatDate(format));
				} catch (final Throwable th27) {
					String emptyDate = RenameTask.emptyDate;
					// The empty-date string is looked up once and then kept in
					// RenameTask.emptyDate.
					if (emptyDate == null) {
						emptyDate = LocaleHelper.getString(R.string.empty_date);
						RenameTask.emptyDate = emptyDate;
					}
					preview.setText(emptyDate);
				}
				return;
			}
			// Kind 26: shows the playlist items in a plain list dialog without checkboxes, search
			// or buttons, which closes on a touch outside. Choosing an item runs ItemAction kind 7
			// with the reporter. Any error is swallowed, so nothing is shown or logged.
			case 26: {
				final Activity activity26 = (Activity) target;
				final ArrayList items = (ArrayList) payload;
				final ErrorReporter reporter = (ErrorReporter) extra;
				try {
					final String title = LocaleHelper.getString(R.string.playlist);
					final OptionDialog listDialog = new OptionDialog(activity26, title, null);
					listDialog.setItemsWithAction(items, new ItemAction(listDialog, reporter, false, (byte) 7),
							Dimens2.popup_item_height, null, 0, 0, true, 0, false);
					listDialog.showCheckboxes = false;
					listDialog.showSearch = false;
					listDialog.setScrollable(false);
					listDialog.setCanceledOnTouchOutside(true);
					listDialog.setButtonsVisible(false);
					listDialog.setOnDismissListener(new EmptyDismissListener((byte) 0));
					listDialog.show();
				} catch (final Throwable th26) {
				}
				return;
			}
			case 25:
				removeFromQueue();
				return;
			// Kind 24: forwards the intent in extra and the string in payload to the receiver's
			// activity.
			case 24: {
				final MediaReceiver receiver = (MediaReceiver) target;
				final String data = (String) payload;
				final Intent index = (Intent) extra;
				receiver.activity.onIntentReceived(index, data);
				return;
			}
			case 23:
				ShortcutHelper.setBookmarkShortcuts((List) target, (BrowseActivity) payload,
						(ArrayList) extra);
				return;
			case 22:
				((OperationProgressDialog) target).setUrls((String) payload, (String) extra);
				return;
			// Kind 21: shows one decoded frame of an animation. If the decoding thread was
			// interrupted, or the gallery is not in single mode, the error state is shown instead.
			// args[1] holds the frame bitmap and args[2] the Integer delay handed to
			// scheduleNextFrame.
			case 21: {
				final Thread th = (Thread) target;
				final GalleryView galleryView = (GalleryView) payload;
				final Object[] args = (Object[]) extra;
				if (ThreadUtils.isInterrupted(th)) {
					galleryView.showError();
					return;
				}
				if (galleryView.mode == MiSliderLayout.MODE_SINGLE) {
					final RecyclerHolder holder = galleryView.frameCache;

					final GalleryView view2 = (GalleryView) holder.owner;
					// While the user is interacting, only the current bitmap is recycled, skipping
					// one that is already recycled; otherwise its bitmap goes back to the shared
					// bitmap pool.
					final boolean b = view2.isZooming || view2.isScrolling || view2.isFlinging || view2.isScaling
							|| view2.isAnimating || view2.isDragging;
					if (b) {
						final BitmapHolder bitmap = (BitmapHolder) holder.current;
						if (bitmap != null && !bitmap.bitmap.isRecycled()) {
							((BitmapHolder) holder.current).bitmap.recycle();
						}
					} else if (holder.current != null) {
						((ImagePool) UsbStorageHelper.getInstance().socket).recycle(((BitmapHolder) holder.current).bitmap);
					}

					// The old bitmap has already been released here. A null frame therefore logs a
					// warning and returns without scheduling another frame, which ends the
					// sequence.
					final Bitmap bit = (Bitmap) args[1];
					if (bit == null) {
						Logger3.warn("GalleryView", "No frame!");
						return;
					}
					galleryView.setImage(bit, bit.getWidth(), bit.getHeight(), 0, false);
					galleryView.scheduleNextFrame((Integer) args[2]);
				} else {
					galleryView.showError();
				}
				return;
			}
			// Kind 20: opens an editable metadata dialog for the entry, owned by the main
			// activity.
			case 20: {
				final PaletteQuantizer payload2 = (PaletteQuantizer) target;
				final FileEntry7 entry = (FileEntry7) payload;
				final FinishCallback callback = (FinishCallback) extra;

				try {
					final BaseActivity owner = AppContext.mainActivity;
					final String title = LocaleHelper.getString(R.string.metadata);
					final MessageDialog dialog2 = new MessageDialog(owner, title, null, 0);
					dialog2.setButtonsVisible(true);
					dialog2.setScrollable(true);

					final ActionCallback2 reflection = new ActionCallback2();

					// The supported extension lists come from a reflective call. If that call
					// throws, its list stays empty and the matching editor stays disabled.
					List<String> exifExtensions = new ArrayList<String>(0);
					try {
						exifExtensions = (List<String>) reflection.invoke("getExifSupportedExtensions",
								null, null);
					} catch (final Throwable ignore) {
					}
					final boolean exifSupportedExtension = exifExtensions
							.contains(entry.extension.toLowerCase(Locale.ROOT));

					List<String> xmpExtensions = new ArrayList<String>(0);
					try {
						xmpExtensions = (List<String>) reflection.invoke("getXmpSupportedExtensions", null,
								null);
					} catch (final Throwable ignore) {
					}
					final boolean xmpSupportedExtension = xmpExtensions
							.contains(entry.extension.toLowerCase(Locale.ROOT));

					// Editing of a format is offered only when the entry is writable and its
					// extension is listed. A read-only file gets both flags false.
					final boolean enableXmp = entry.writable && xmpSupportedExtension;
					final boolean enableExif = entry.writable && exifSupportedExtension;

					dialog2.setButtonsVisible(true);
					dialog2.setScrollable(true);
					((MediaMetadataHelper) payload2.buffer).showEditTagDialog(dialog2, entry, callback, enableXmp,
							enableExif);

					dialog2.setNeutralButton(R.string.copy, new ButtonClickListener(dialog2, (byte) 10));
					dialog2.addMessageView(R.string.metadata, (Spanned) payload2.colors, true, -1);

					dialog2.show();
				} catch (final Throwable th3) {
					// Any failure is logged, and no dialog is shown.
					Logger3.error("META_HELPER", "META1", StringUtils.getStackTrace(th3));
				}

				return;
			}
			// Kind 19: decodes a square thumbnail of icon size from the start of the entry's
			// stream on the calling thread. It then posts the result to the image view's thread as
			// UiTask3 kind 8, together with the callback.
			case 19: {
				final View imageView = (MiImageView) target;
				final FileEntry7 libraryEntry = (FileEntry7) payload;
				final ArtState thumbnailCallback = (ArtState) extra;
				final int px = DisplayUtils.iconSize;

				final BitmapHolder holder2 = ImageUtils.decodeInternal(new SettingsFlags(),
						libraryEntry.openStream(0L), libraryEntry.size, null, px, px,
						ImageUtils.defaultFilter, 1, null);

				imageView.post(new UiTask3(holder2, thumbnailCallback, libraryEntry,
						imageView, (byte) 8));
				return;
			}
			// Kind 18: runs after an edit finishes. The callback runs first, then the entry is
			// registered with DeviceInfo, and its path is removed from EncryptionChecker before
			// the dialog closes.
			case 18: {
				final FinishCallback callback18 = (FinishCallback) target;
				final FileEntry7 item3 = (FileEntry7) payload;
				final MessageDialog dialog3 = (MessageDialog) extra;
				callback18.onFinished();
				DeviceInfo.added(item3);
				EncryptionChecker.remove(item3.path);
				dialog3.dismiss();
				return;
			}
			// Kind 17: wraps the single file in a set so that openMedia can take it as a
			// selection.
			case 17: {
				final File itemFile = (File) target;
				final Activity activity2 = (Activity) payload;
				final FinishCallback callback2 = (FinishCallback) extra;

				final HashSet set = new HashSet();
				set.add(FileUtils.toEntry(itemFile));

				MediaMetadataHelper.instance.openMedia(activity2, false, set, callback2);
				return;
			}
			// Kind 16: the dialog may be null, and the listener receives the credentials either
			// way.
			case 16: {
				final Dialog dialog4 = (Dialog) target;
				final CredentialsListener listener = (CredentialsListener) payload;
				final Credentials creds = (Credentials) extra;
				if (dialog4 != null) {
					dialog4.dismiss();
				}
				listener.onCredentials(creds);
				return;
			}
			// Kind 15: logs in on the calling thread. ErrorPoster kind 23 is posted to the UI
			// first, before credentials are made and the login is tried.
			case 15: {
				final DialogHolder connector = (DialogHolder) target;
				final BaseHttp client = connector.client;
				final String cwd = (String) payload;
				final String folderName = (String) extra;
				final Activity activity = connector.activity;
				activity.runOnUiThread(new ErrorPoster(connector, (byte) 23));
				Credentials creds = null;

				// status becomes true only if creating the credentials and logging in both
				// succeed. creds stays null when creation throws; it is set but status stays false
				// when login throws. UiTask kind 3 receives that pair either way.
				boolean status = false;
				try {
					creds = client.createCredentials(cwd, folderName);
					Logger3.info("LoginDialog", "Trying to login…");
					client.login(null, creds.token, creds.secret, creds.extra);
					status = true;
				} catch (final Throwable th2) {
					Logger3.error("LoginDialog", "Failed", StringUtils.getStackTrace(th2));
				}

				activity.runOnUiThread(new UiTask(connector, status, creds, (byte) 3));
				return;
			}
			// Kind 14: builds a share chooser titled with the share text and posts it through the
			// handler as UiTask2 kind 0. Errors are logged with their message only.
			case 14: {
				final Theme theme = (Theme) target;
				final Intent shareIntent = (Intent) payload;
				final Handler handler = (Handler) extra;
				try {
					text = LocaleHelper.getString(R.string.share);
					PackageUtils.requestPermission("PERM_SHARE_REM_KEY", false);
					final Intent chooser = Intent.createChooser(shareIntent, text);
					handler.post(new UiTask2(theme, chooser, (byte) 0));
				} catch (final Throwable th14) {
					Logger3.error("Keys", "SHARE", StringUtils.getMessage(th14));
				}
				return;
			}
			// Kind 13: a non-empty name is shown as a toast instead of opening anything; an empty
			// name opens the grid's path.
			case 13: {
				final NavHolder holder3 = (NavHolder) target;
				final String name = (String) payload;
				final BrowseGridView adapterHolder = (BrowseGridView) extra;
				if (!StringUtils.isEmpty(name)) {
					ToastUtils.show(holder3.controller.activity, name, 0, false);
				} else {
					holder3.controller.openPath(adapterHolder, null);
				}
				return;
			}
			// Kind 12: makes the same choice as kind 13, but an empty name reloads the grid
			// instead of opening it.
			case 12: {
				final NavHolder holder4 = (NavHolder) target;
				final String name3 = (String) payload;
				final BrowseGridView adapterHolder2 = (BrowseGridView) extra;
				if (!StringUtils.isEmpty(name3)) {
					ToastUtils.show(holder4.controller.activity, name3, 0, false);
				} else {
					holder4.controller.reload(adapterHolder2);
				}
				return;
			}
			// Kind 11: a null entry shows a not-exists toast. Otherwise the entry is added to the
			// caller's set itself, the set is copied to a list, and DocRefreshRunnable kind 0 runs
			// on a new worker thread named T_DT.
			case 11: {
				final BrowseDrawerController browseDrawerController = (BrowseDrawerController) target;
				final BrowseActivity browseActivity = browseDrawerController.activity;
				final FileEntry7 entry2 = (FileEntry7) payload;

				final HashSet set2 = (HashSet) extra;
				if (entry2 == null) {
					ToastUtils.show(browseActivity, R.string.not_exists, 0, false);
				} else {
					set2.add(entry2);
					final ArrayList<Object> fileList = new ArrayList<Object>(set2);
					final DocRefreshRunnable task = new DocRefreshRunnable(browseActivity, browseDrawerController,
							fileList, (byte) 0);
					new WorkerThread(task, "T_DT").start();
				}
				return;
			}
			// Kind 10: extracts an archive next to itself. The file system in payload is used when
			// given; otherwise one is opened from the path in extra.
			case 10: {
				final BrowseDrawerController address = (BrowseDrawerController) target;
				final AbstractFileSystem data2 = (AbstractFileSystem) payload;
				final String file = (String) extra;
				try {
					final AbstractFileSystem host = data2 == null
							? EncryptionChecker.open(file, null, true, true)
							: data2;
					final String urlFile = host.getPath();
					// The destination is the archive's name minus its extension, joined to the
					// archive's directory, and a file system is opened at that path.
					final String fileName = StringUtils.stripExtension(
							StringUtils.getFileName(urlFile, false, false));
					final String absolutePath = StringUtils.join(
							StringUtils.getDirectory(urlFile), fileName);

					final AbstractFileSystem destHost = EncryptionChecker.open(absolutePath, null, true, true);
					// Extraction starts on the UI thread, with force_extract set to 1, only when
					// the archive entry is found. A null entry does nothing, and errors are logged
					// at debug level.
					final FileEntry7 info = destHost.getEntry(urlFile);
					if (info != null) {
						final HashSet<FileEntry7> string2 = new HashSet<FileEntry7>();
						string2.add(info);

						final Properties properties = new Properties();
						properties.setProperty("force_extract", "1");

						address.activity.runOnUiThread(new ActionRunnable(address, string2, destHost,
								absolutePath, properties));
					}
				} catch (final Throwable th2) {
					Logger3.debug("HUB", "EXTRACT", StringUtils.getStackTrace(th2));
				}

				return;
			}
			// Kind 9: applies the query to every grid showing the same path as the adapter in
			// payload, resetting its layout first. Grids whose adapter is flagged for refresh are
			// left for later; the rest are refreshed now. Afterwards the sort icon follows the
			// payload adapter's query.
			case 9: {
				final BrowseDrawerController browseDrawerController2 = (BrowseDrawerController) target;
				final BaseFileModel adapter2 = (BaseFileModel) payload;
				final QueryRequest filter = (QueryRequest) extra;

				for (BrowseGridView holder2 : browseDrawerController2.activity.getPager().getGrids()) {
					BaseFileModel myAdapter = holder2.getIAdapter();
					final boolean rightAdapter = ItemUtils.samePath(myAdapter.path, adapter2.path);

					if (rightAdapter) {
						holder2.resetLayout();

						myAdapter.applyQuery(filter);

						if (myAdapter.needsRefresh) {
							continue;
						} else {
							browseDrawerController2.refreshGrid(holder2, true);
						}
					}
				}

				browseDrawerController2.navigator.updateSortIcon(adapter2.getQuery());
				return;
			}
			// Kind 8: clears the grid's items while holding the list's lock, so code that also
			// synchronizes on that list never sees it half cleared. It then navigates to path[0]
			// as text, where a null element becomes the string null.
			case 8: {
				final BrowseDrawerController browseDrawerController3 = (BrowseDrawerController) target;
				final BrowseGridView adapterHolder3 = (BrowseGridView) payload;
				final Object[] path = (Object[]) extra;
				synchronized (adapterHolder3.getIAdapter().getItems()) {
					adapterHolder3.getIAdapter().getItems().clear();
				}
				browseDrawerController3.navigateTo(adapterHolder3, "" + path[0], null, true, null);
				return;
			}
			case 7: {
				final BrowseDrawerController browseDrawerController4 = (BrowseDrawerController) target;
				final BrowseGridView holder8 = (BrowseGridView) payload;
				final FileEntry7 item8 = (FileEntry7) extra;
				browseDrawerController4.openItem(holder8, item8, -1);
				return;
			}
			// Kind 6: targets grids whose path equals current joined with args6[0]. The visible
			// grid is reopened at once; other matching grids are emptied and flagged for refresh.
			// Any error is swallowed, such as having no current grid.
			case 6: {
				final BrowseDrawerController browseDrawerController5 = (BrowseDrawerController) target;
				final Object[] args6 = (Object[]) payload;
				final String current = (String) extra;
				final BrowseActivity browseActivity6 = browseDrawerController5.activity;
				try {
					final String currentAdapterPath = StringUtils.join(current, (String) args6[0]);
					final View currentGrid = browseActivity6.getCurrentGrid();

					for (final BrowseGridView holder6 : browseActivity6.getPager().getGrids()) {
						if (ItemUtils.samePath(holder6.getIAdapter().path, currentAdapterPath)) {
							if (holder6.getId() == currentGrid.getId()) {
								browseDrawerController5.openPath(holder6, null);
							} else {
								final BaseFileModel adapter6 = holder6.getIAdapter();
								adapter6.needsRefresh = true;
								adapter6.clear(false);
								adapter6.needsRefresh = true;
							}
						}
					}
				} catch (final Throwable th6) {
				}
				return;
			}
			// Kind 5: refreshes views of the parent folder of the grid in payload. Grids without
			// an adapter, or already flagged for refresh, are skipped. Each match is flagged,
			// shows the refreshing state when it has no items, and is refreshed.
			case 5: {
				final BrowseDrawerController browseDrawerController6 = (BrowseDrawerController) target;
				final BrowseGridView holder5 = (BrowseGridView) payload;
				final AbstractFileSystem fileSystem = (AbstractFileSystem) extra;

				final String path2 = StringUtils.getParentPath(holder5.getIAdapter().path);

				for (final BrowseGridView holder5r : browseDrawerController6.activity.getPager().getGrids()) {
					if (holder5r.getIAdapter() == null) {
						continue;
					}
					final BaseFileModel myAdapter5 = holder5r.getIAdapter();
					final boolean rightAdapter = !myAdapter5.needsRefresh
							&& ItemUtils.samePath(myAdapter5.path, path2);

					if (rightAdapter) {
						if (holder5r.getIAdapter() != null) {
							holder5r.getIAdapter().needsRefresh = true;
							holder5r.setRefreshingState((holder5r.getCount() == 0));
						}
						browseDrawerController6.refreshGrid(holder5r, true);
					}
				}

				// For file systems other than the local and remote storage roots, the cached entry
				// for the parent path is reset: a null label becomes empty and the content is
				// cleared. Nothing happens when no entry is cached.
				if (!(fileSystem instanceof LocalStorageRoot)
						&& !(fileSystem instanceof RemoteStorageRoot)) {
					final FileEntry9 params2 = AppImpl.zipHelper.getEntry(14, path2);
					if (params2 != null) {
						params2.label = (params2.label == null) ? "" : params2.label;
						params2.content = "";
						AppImpl.zipHelper.updateEntry(params2);
					}
				}

				ToastUtils.show(R.string.done);
				// After the done toast, the grid's own path is dropped from EncryptionChecker.
				EncryptionChecker.remove(holder5.getIAdapter().path);
				return;
			}
			// Kind 4: exports the page to a folder and registers the result. A writable,
			// non-virtual entry whose file system is neither storage root is exported beside the
			// book; every other case, such as a read-only file, uses the temp directory. Success
			// and failure each show a toast, and failures are also logged.
			case 4: {
				final EBookReaderActivity activity4 = (EBookReaderActivity) target;
				final FileEntry7 localPath = (FileEntry7) payload;
				final String epub = (String) extra;
				try {
					final String extractDir = (localPath.writable && !localPath.getFileSystem().isVirtual())
							? (!(localPath.getFileSystem() instanceof LocalStorageRoot)
									&& !(localPath.getFileSystem() instanceof RemoteStorageRoot)
											? localPath.getParentPath()
											: AppUtils2.getTempDir())
							: AppUtils2.getTempDir();

					DeviceInfo.added(activity4.exportPage(extractDir, epub));
					ToastUtils.show(R.string.done);
				} catch (final Throwable th4) {
					Logger3.warn("EBookReaderAct", StringUtils.getStackTrace(th4));
					ToastUtils.show(R.string.failed);
				}
				return;
			}
			case 3: {
				final ContentViewerActivity activity3 = (ContentViewerActivity) target;
				text = (String) payload;
				final Intent intent = (Intent) extra;

				activity3.loadContent(intent, text);
				return;
			}
			// Kind 2: switches the editor to the chosen charset, and an empty charset turns
			// automatic detection on. Settings are saved first; then the charset is detected, the
			// text is reloaded, and the toolbar and buttons are updated, in that order.
			case 2: {
				final EditorHolder holder7 = (EditorHolder) target;
				final CodeEditorView view7 = (CodeEditorView) payload;
				final CharsetEntry item7 = (CharsetEntry) extra;
				final CodeEditorActivity activity7 = holder7.activity;
				try {
					view7.autoCharset = StringUtils.isEmpty(item7.charset);

					text = item7.charset;

					activity7.saveSettings(view7, text);

					activity7.detectCharset(view7);
					activity7.startLoading(view7);

					activity7.updateToolbar(view7);
					activity7.updateButtons(view7);
				} catch (final Throwable th7) {
					// On failure the charset is reported as not supported and onSaveFinished is
					// called. On success this branch does not call it.
					Logger3.error("CodeEditorAct", "CHARSET", StringUtils.getMessage(th7));
					text = item7.charset;
					ToastUtils.show(activity7, (text + " " + LocaleHelper.getString(R.string.not_supported)), Toast.LENGTH_SHORT, false);
					view7.onSaveFinished();
				}
				return;
			}
			// Kind 1: applies the syntax chosen in the list entry. It must run on a WorkerThread:
			// the current thread is cast to one, and on any other thread the cast throws and only
			// the failed toast appears.
			case 1: {
				final EditorHolder holder1 = (EditorHolder) target;
				final ListEntry entry1 = (ListEntry) extra;
				final CodeEditorView view1 = (CodeEditorView) payload;
				final CodeEditorActivity activity1 = holder1.activity;
				final Thread thread1 = Thread.currentThread();
				try {
					final String syntax = (String) entry1.getDataAt(0);
					final String back = view1.sourceFile.getExtension();
					final WorkerThread worker = (WorkerThread) thread1;

					// The chosen syntax is stored first. When it is empty, the file extension is
					// used for highlighting instead.
					view1.props.highlight = syntax;

					if (view1.getText() != null) {
						view1.getText().applySyntax(
								(!StringUtils.isEmpty(view1.props.highlight) ? view1.props.highlight : back),
								worker);
						// After highlighting, ErrorPoster kind 6 is posted to the view's handler;
						// this step is skipped when the view has no text.
						view1.getHandler().post(new ErrorPoster(view1, (byte) 6));
					}

					activity1.saveSettings(view1, null);
				} catch (final Throwable th1) {
					Logger3.error("CodeEditorAct", "SYNTAX", StringUtils.getMessage(th1));
					ToastUtils.show(activity1, R.string.failed, Toast.LENGTH_SHORT, false);
				} finally {
					// Runs in finally, so it happens on success and failure alike.
					view1.onSaveFinished();
				}
				return;
			}
			case 0: {
				final CodeEditorActivity activity0 = (CodeEditorActivity) target;
				final CodeEditorView view0 = (CodeEditorView) payload;
				final EditableText text0 = (EditableText) extra;

				// Kind 0: puts loaded text into the editor, with initialized cleared before
				// setText.
				view0.initialized = false;
				view0.setText(text0);

				activity0.updateButtons(view0);

				if (activity0.handlingIntent) {
					// handlingIntent is cleared here, so a search from the intent extras runs only
					// on the first load after the intent.
					activity0.handlingIntent = false;
					if (view0.intent != null && view0.intent.hasExtra("search_word")) {
						final Bundle b = view0.intent.getExtras();
						final String fword = b.getString("search_word");
						final boolean isMatch = b.getBoolean("match_word");
						final boolean isBoth = b.getBoolean("regex_word");
						final String replaced = (view0.intent != null && view0.intent.hasExtra("search_word"))
								? b.getString("replace_word")
								: null;

						// Replace mode is on only when a non-empty replace_word extra is given.
						activity0.performSearch(view0, fword, isMatch, isBoth, !StringUtils.isEmpty(replaced),
								true, replaced, null);
					}
				}

				if (activity0.showCharsView) {
					activity0.keyBarScroll.setVisibility(View.VISIBLE);
				}

				if (!view0.scrolled) {
					if (activity0.startWithKeyboard) {
						// The flag is set before posting, so focus and keyboard are scheduled only
						// once per view; they follow 300 ms later.
						view0.scrolled = true;
						view0.postDelayed(new EditorActionTask(activity0, view0, (byte) 6), 300L);
					}
				}
				return;
			}
		}
	}
}
