/*
 * Runs the paged file browser: it turns incoming intents into a start path or background work,
 * builds one grid page per tab inside the pager and tab bar, and loads each grid on its own named
 * loader thread. onCreate calls resolveIntent, which with handleActionIntent sets pickMode,
 * pendingPath and the shared extension filter, before updateView rebuilds the layout through
 * initTabs and addPage. refreshGrid and startBrowseThread load contents, and interruptBrowseThread
 * stops a grid's loader by its thread name before each new load or tab removal. onCreate registers
 * observers, receivers and a USB listener that onDestroy unregisters; onDestroy also saves tabs
 * and dismisses tracked dialogs. Most actions go through drawer, which updateView creates and
 * which the back, key and pause handlers use without a null check.
 */
package com.fenbemex.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenbemex.AppImpl;
import com.fenbemex.services.LocalServerService;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiPager;
import com.fenbemex.widgets.MiTabBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import libs.ClickAction;
import libs.MessageDialog;
import libs.AbstractBase;
import libs.TorrentCopyTask;
import libs.FileUrlCheck;
import libs.NetFileSystem;
import libs.BrowseTask;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.ResourceIds;
import libs.UsbStorageHelper;
import libs.ActionNames;
import libs.ToolbarClickListener;
import libs.QueryRequest;
import libs.PasswordTextListener;
import libs.LoginContext;
import libs.Codec;
import libs.TaskScheduler;
import libs.PasswordDialogListener;
import libs.ActivityContentObserver;
import libs.GridItemView;
import libs.EncryptionDialog;
import libs.UsbReceiver;
import libs.BrowseActionRunnable;
import libs.ToastUtils;
import libs.ThreadOperationTask;
import libs.LocaleHelper;
import libs.ThreadUtils;
import libs.AlgorithmId;
import libs.ActivityHost;
import libs.IoUtils;
import libs.LoginDialog;
import libs.Charsets;
import libs.MimeTypes;
import libs.CloudSchemeRegistry;
import libs.UriDatabase;
import libs.UiActionRunnable;
import libs.LocalServer;
import libs.ActionClickListener3;
import libs.ChoiceDialog;
import libs.ActionRunnable2;
import libs.CastSession;
import libs.SdFileSystem;
import libs.UsbIntentTask;
import libs.ActionRunnable3;
import libs.NetworkUtils;
import libs.BaseDialog;
import libs.BrowseTask3;
import libs.RenameKeys;
import libs.HashUtils;
import libs.LogCallbackAdapter;
import libs.ListenerHolder;
import libs.SettingsStore;
import libs.AlertDialogBuilder;
import libs.FileExistsTask;
import libs.PreferenceHost;
import libs.FileListLoader;
import libs.BrowseDrawerController;
import libs.ActionTask2;
import libs.FileEntry7;
import libs.Registry;
import libs.TaskDispatcher2;
import libs.ThemeCallback;
import libs.DisplayUtils;
import libs.LifecycleListener;
import libs.StringUtils;
import libs.TaskRunner;
import libs.BaseFileModel;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.TabChangeListener;
import libs.AppUtils2;
import libs.FileListStore;
import libs.TabView;
import libs.BrowseIntentTask;
import libs.AccessibilityUtils;
import libs.Wrapper3;
import libs.ThemeUtils;
import libs.VolumeRegistry;
import libs.BrowseRunnable;
import libs.StringUtils2;
import libs.AppLogger;
import libs.DispatchTask3;
import libs.BrowseTouchListener;
import libs.SlidingPanelHost;
import libs.FileOpenTask;
import libs.ActivityTask2;
import libs.BrowseGridView;
import libs.CursorPager;
import libs.InterruptibleThread;
import libs.ImageUtils;
import libs.BrowseTask5;
import libs.EncfsExplorer;
import libs.FileEntry9;
import libs.GocryptFsExplorer;
import libs.HistorySaveTask;
import libs.ArchiveFileSystem2;
import libs.ActionTask5;
import libs.TabBarAnimator;
import libs.AbstractFileSystem;
import libs.EncryptionChecker;
import libs.AppUtils4;
import libs.ContextUtils;
import libs.MediaReceiver;
import libs.GlobalFlags;

public class BrowseActivity extends ActivityHost {

	/**
	 * Created in the full-rebuild branch of updateView, after initTabs; navigation, tab selection,
	 * menus and back and key handling all go through it.
	 */
	public BrowseDrawerController drawer;
	/**
	 * Looked up lazily in setupTabBar; many methods check it for null before touching tabs, so
	 * page changes work without a tab bar.
	 */
	public MiTabBar tabBar;
	/**
	 * Each child is a SlidingPanelHost wrapping one BrowseGridView, so a page index and a tab
	 * index refer to the same position; a full updateView replaces it.
	 */
	public MiPager pager;
	/** The action bar container of page_browse (R.id.top_bar); BaseActivity's topBar is the status-bar strip. */
	public FrameLayout topBar;
	/**
	 * Registered in onCreate on the media content uris with descendants included; onDestroy
	 * unregisters it only when it was created, because onCreate returns before creating it while
	 * privacy consent is missing.
	 */
	public ActivityContentObserver contentObserver;
	/** Forwards media mount, unmount and update broadcasts to onIntentReceived while the screen lives. */
	public MediaReceiver mediaReceiver;
	/**
	 * Set by resolveIntent to the folder or file the drawer should select; restoreTabState and
	 * onNewIntent pass it to drawer.selectTab and then clear it, so it is used once.
	 */
	public String pendingPath;
	/**
	 * File name requested by ACTION_CREATE_DOCUMENT; handleActionIntent appends the extension of
	 * the intent's mime type when the title lacks one.
	 */
	public String createTitle;
	/**
	 * MD5 hex of the device id hash; showPasswordDialog treats a stored main password equal to it
	 * as no password and clears it, and handleCredentials sends the unhashed device id hash as the
	 * account in biometric mode.
	 */
	public final String keyHash = HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(AppUtils2.deviceIdHash(), Charsets.DEFAULT));
	public static boolean activeFlag;
	/**
	 * Lowercase extensions that picking is limited to; null or an empty set means no limit in
	 * matchesFilter. resolveIntent resets it for each intent and onDestroy clears it, and being
	 * static it is shared by every instance.
	 */
	public static HashSet pendingMimeFilter;
	/**
	 * Zero while browsing normally; handleActionIntent sets 1 or 2 for file picking, 3 for folder
	 * picking, 4 to 6 for ringtone types, 7 for shortcuts, 8 for wallpaper and 9 for creating a
	 * document.
	 */
	public int pickMode;
	/** Drawer state of this screen (BrowseStateListener, MiDrawer). */
	public final GlobalFlags flags = new GlobalFlags();
	/**
	 * Every dialog passed to trackDialog; entries are only removed in onDestroy, which dismisses
	 * the ones still showing and clears the list.
	 */
	public final ArrayList dialogs = new ArrayList<>();

	/**
	 * Added to the USB watcher's listeners in onCreate and removed in onDestroy, so it must be the
	 * same instance both times.
	 */
	public final LifecycleListener lifecycleListener = new LifecycleListener(this);
	/**
	 * Given to the tab bar in setupTabBar; moveTab also calls it directly to reselect the focused
	 * page after a move.
	 */
	public final TabChangeListener tabListener = new TabChangeListener(this);
	/**
	 * Set on every grid by setupGrid, so all pages share one touch handler.
	 */
	public final BrowseTouchListener touchListener = new BrowseTouchListener(this);
	/**
	 * Attached to every grid in createGrid; onResume and onConfigurationChanged call settle on it.
	 */
	public final TabBarAnimator scrollListener = new TabBarAnimator(this);
	/**
	 * Holds every loader thread started by startBrowseThread; being static, onDestroy of any
	 * instance interrupts the loaders of all instances in the process.
	 */
	public static final ThreadGroup browseThreads = new ThreadGroup("MiBrowseGroup");

	/**
	 * incrementAndGet hands out grid ids starting at 1112; the ids also name the loader threads,
	 * so two grids never share a thread name.
	 */
	public static final AtomicInteger gridIdSeq = new AtomicInteger(1111);

	/**
	 * Accepts when the filter is null or empty, the entry is a directory, or its lowercased
	 * extension is in the set; a file without an extension fails a non-empty filter. Example: with
	 * {png, jpg}, "a.PNG" passes and "notes" is rejected.
	 */
	public static boolean matchesFilter(Set f, FileEntry7 f2) {
		return f == null || f.isEmpty() || f2.isDir || ( !StringUtils2.isEmpty(f2.ext) && f.contains( f2.ext.toLowerCase(Locale.ROOT) ));
	}

	/**
	 * Handles OK in the password dialog. In confirmMode (no password stored yet) the typed key's
	 * MD5 hex is stored first, so the check that follows compares against the value just stored
	 * and always matches. Biometric mode skips the typed-key check. Each failure shows a toast and
	 * returns with the dialog still open, because showPasswordDialog sets dismissOnOk to false;
	 * success sets the process-wide unlocked flag, navigates the grid to path and only then
	 * dismisses.
	 */
	public static void confirmKey(EditText pp, BrowseActivity activity, String path, MessageDialog dg, AlertDialogBuilder p2, BrowseGridView grid, boolean confirmMode) {
		String key = String.valueOf(pp.getText());
		if (confirmMode) {
			if (StringUtils2.isEmpty(key)) {
				ToastUtils.show(R.string.enter_new_key);
				return;
			}

			String newKey = HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(key, Charsets.DEFAULT));

			AppImpl.storage.setMainPassword(newKey);
		}

		// Biometric mode accepts without checking the typed text.
		if (!p2.isBiometric()) {
			if (StringUtils2.isEmpty(key)) {
				ToastUtils.show(R.string.enter_key);
				return;
			}

			String hash = HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(key, Charsets.DEFAULT));
			String savedKey = AppImpl.storage.getMainPassword();
			if (!hash.equals(savedKey)) {
				ToastUtils.show(R.string.wrong_key);
				return;
			}
		}

		AppImpl.unlocked = true;

		activity.drawer.navigateTo(grid, path, null, true, null);
		dg.dismiss();
	}

	/**
	 * Sleeps the calling thread for one second, ignoring an interrupt, before updating tasks; run
	 * on the UI thread it would freeze the screen for that second.
	 */
	public static void delayedUpdate() {
		try {
			Thread.sleep(1000L);
		} catch (Throwable th) {
		}

		TaskScheduler.updateTasks();
	}

	/**
	 * Decides whether a click opens or selects. The grid's loader is stopped first so a finishing
	 * load cannot replace the list under the click. A plain click with nothing selected opens the
	 * item; once any item is selected, or a modifier is held, the click goes to getFileForResult
	 * to change the selection.
	 */
	public static void onGridItemClick(BrowseActivity activity, BrowseGridView grid, GridItemView itemView, int position) {
		interruptBrowseThread(grid.getId());
		activity.pager.setDragContains(null);

		// shift, ctrl or the secondary mouse button extend the selection
		boolean shift = (grid.metaState & 1) != 0;
		boolean ctrl = DeviceInfo.isLegacyMode() && (grid.metaState & 0x1000) != 0;
		boolean secondary = DeviceInfo.hasPointer() && (grid.buttonState & 2) != 0;
		boolean multiSelect = shift || ctrl || secondary;

		// a touch on the item icon selects instead of opening
		if (!multiSelect && AppImpl.storage.isSelectByIcon()) {
			// The icon hit test applies only to these display style types: the touch must fall in
			// a square of getIconHitSize at the top left of the item's hit rect. Example:
			// rect.left 0, rect.top 100, size 48; a touch at (20, 130) selects and one at (60,
			// 130) opens.
			int viewType = itemView.displayStyle.type;
			if (viewType == 128 || viewType == 2 || viewType == 4 || viewType == 64 || viewType == 8) {
				Rect rect = new Rect();
				itemView.getHitRect(rect);
				if (grid.touchX < itemView.getIconHitSize() + rect.left && grid.touchX >= rect.left) {
					if (grid.touchY < itemView.getIconHitSize() + rect.top && grid.touchY >= rect.top) {
						multiSelect = true;
					}
				}
			}
		}

		// A negative position means no item was hit, so a BrowseActionRunnable is posted to the UI
		// thread instead.
		if (position < 0) {
			activity.runOnUiThread(new BrowseActionRunnable(activity, (byte) 4));
			return;
		}

		BaseFileModel adapter = grid.getIAdapter();
		if (!multiSelect && adapter.getSelectedCount() <= 0) {
			FileEntry7 entry = adapter.getItem(position);
			if (entry == null) {
				return;
			}
			// While a CursorPager query still runs, keepSelection is set so that bindAdapter
			// carries the selection into the FileListStore that replaces it when the folder opens.
			if (adapter instanceof CursorPager && entry.isDir) {
				QueryRequest query = ((CursorPager) adapter).filter;
				if (query != null && query.running) {
					adapter.keepSelection = true;
				}
			}
			if (!entry.isDir) {
				// For these three categories an active cast session is restarted with the clicked
				// entry instead of opening it locally; without a session the entry opens as usual.
				long type = entry.category;
				if (type == 65536L || type == 32768L || type == 16384L) {
					CastSession session = CastSession.getCurrent();
					if (session != null) {
						session.stop();
						session.notifyAndStart(entry, 0L, true, adapter);
						return;
					}
				}
			}
			activity.drawer.openItem(grid, entry, position);
			return;
		}
		// Shift and the secondary button pass true as the third argument; ctrl alone passes false.
		activity.drawer.getFileForResult(grid, position, shift || secondary, null);
	}

	/**
	 * Builds the thread name from the grid id with the same prefix startBrowseThread uses, scans
	 * all live threads, interrupts the first match not yet interrupted and stops; with no match
	 * nothing happens.
	 */
	public static void interruptBrowseThread(int blockId) {
		String threadName = StringUtils.withPrefix(blockId, "BROWSE_THREAD_");

		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (threadName.equals(t.getName()) && !t.isInterrupted()) {
				t.interrupt();
				break;
			}
		}
	}

	/**
	 * Biometric mode logs in with the device id hash and resets the row's display mode to 0;
	 * otherwise the typed password is the account. An empty value becomes null before showLogin.
	 */
	public static void handleCredentials(BrowseActivity activity, AlertDialogBuilder p2, MiEditText passwordField, AbstractFileSystem params, FileEntry9 info) {
		String account;
		if (p2.isBiometric()) {
			account = AppUtils2.deviceIdHash();
			p2.setDisplayMode(0);
		} else {
			account = String.valueOf(passwordField.getText());
		}

		if (StringUtils2.isEmpty(account)) {
			account = null;
		}

		activity.showLogin(params, info, account);
	}

	public final TabBarAnimator getScrollListener() {
		return scrollListener;
	}

	public final void showPageMenu(View view) {
		drawer.showTabMenu(pager.getFocusedPage(), view, true);
	}

	public final void showInfo(FileEntry7 f) {
		new Wrapper3((char) 0x0).showTorrentDialog(this, f);
	}

	/**
	 * Nothing happens without a connection except a toast. Providers whose AlgorithmId is marked
	 * secure get an EncryptionDialog; otherwise, outside restricted mode, a source flagged
	 * external_login starts ActionRunnable3 on a background thread; every other case shows a
	 * LoginDialog. Shown dialogs are tracked so onDestroy dismisses them.
	 */
	public final void showLogin(AbstractFileSystem options, FileEntry9 params, String cookie) {
		// Check internet
		if (!NetworkUtils.isConnected(AppUtils4.appContext)) {
			ToastUtils.show(R.string.check_connection);
			return;
		}

		LoginContext socketData = new LoginContext(this, params.source.toString(), cookie);

		AlgorithmId alg = CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(params.source));
		if (alg != null && alg.secure) {
			BaseDialog dg = new EncryptionDialog(this, options.getEngine(), socketData);
			dg.setCancelable(true);
			dg.setWide(true);
			dg.setOkTextRes(R.string.login);
			trackDialog(dg);
			dg.show();
			return;
		}

		if (!AppImpl.restrictedMode) {
			if (params.getBoolean("external_login")) {
				new InterruptibleThread(new ActionRunnable3(this, options, cookie, (byte) 0)).start();
				return;
			}
		}

		LoginDialog dg = new LoginDialog(this, options.getEngine(), socketData);
		trackDialog(dg);
		dg.show();
	}

	/**
	 * In dual pane, page pos + 1 is selected first so the second pane shows the neighbour, then
	 * pos gets focus. The two blocks swallow errors separately, so a dual-pane failure still lets
	 * the main selection and state restore run.
	 */
	public final void restoreTabState(final int pos, Map cachedParams) {
		try {
			if (MiPager.isDualPane()) {
				int viewPos = pos + 1;
				if (viewPos > 0) {
					pager.setCurrentPage(false, viewPos);
					drawer.refreshDrawerList();
				}
			}
		} catch (Throwable th) {
		}

		try {
			pager.setCurrentPage(false, pos);
			drawer.selectTab(pos, pendingPath);
			pendingPath = null;

			// cachedParams is the adapter state saved by updateView before a rebuild; copying it
			// back restores the grid's view settings.
			if (cachedParams != null) {
				BrowseGridView grd = pager.getGrid(pos);
				if (grd != null) {
					BaseFileModel ft = grd.getIAdapter();
					if (ft != null) {
						ft.state.putAll(cachedParams);
						// The search bar reopens only when the restored state still has filter
						// text and the navigator is not already searching, so it is not triggered
						// twice.
						if (!StringUtils2.isEmpty(ft.getFilter()) && !drawer.getNavigator().searching) {
							drawer.getNavigator().onSearchClicked(grd);
						}
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Reloads a grid with path. Nothing happens until the AGREE_PRIVACY setting holds something
	 * other than "false". Otherwise it marks the adapter as loading, stops the current loader and
	 * clears both handlers so stale posted work cannot run after the new request. The first
	 * visible position and offset are saved for scroll restore, then ActionRunnable2 goes to the
	 * refresh handler and BrowseTask5 to the scroll handler.
	 */
	public final void refreshGrid(final BrowseGridView grid, final String path) {
		if ("false".equalsIgnoreCase(AppImpl.storage.getString("AGREE_PRIVACY", "false"))) {
			return;
		}
		
		// When all-files access is wanted and the device supports it but has not granted it, the
		// settings screen for it is requested.
		if(AppUtils4.requestAllFiles && (DeviceInfo.canManageAllFiles())) {
			boolean stor = false;
			try {
				if(DeviceInfo.canManageAllFiles()) {
					stor = Environment.isExternalStorageManager();
				}
			} catch (Throwable e) {
			}

			if(!stor) {
				requestAccess("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", AppUtils4.requestAllFiles, true);
			}
		}

		BaseFileModel tmp = grid.getIAdapter();

		final Handler mainHandler = grid.scrollHandler;
		final Handler uiHandler = grid.refreshHandler;

		tmp.loading = true;

		interruptBrowseThread(grid.getId());

		uiHandler.removeCallbacksAndMessages(null);
		mainHandler.removeCallbacksAndMessages(null);

		BrowseGridView src = grid;
		Point pos =src.getFirstOffsetAndPosition();
		int firstVisPos =  pos.x;
		// Example: item 12 first visible with 30 px scrolled off gives position 12 and offset 30;
		// with scrollToTop set the offset becomes 0 so the list starts at the item's top.
		int firstVisOff =  src.getIAdapter().scrollToTop ? 0 : pos.y;

		src.scrollPosition = firstVisPos;
		src.scrollOffset = firstVisOff;

		src.rememberPath(path);

		uiHandler.post(new ActionRunnable2(grid, (byte) 4));

		mainHandler.post(new BrowseTask5(this, grid, path, (byte) 0));
	}

	@Override
	public final void processIntent(Intent intent) {
		// Intent handling runs on a background thread so long lookups do not block the UI.
		new InterruptibleThread(new BrowseIntentTask(this, intent, (byte) 0)).start();
	}

	/**
	 * Returns path for BROWSE to continue or NULL otherwise
	 */

	public final String resolveIntent(Intent in, final boolean foreground) {

		// pickMode and the extension filter are reset first so a new intent never inherits the
		// pick state of the previous one; handleActionIntent sets them again.
		pickMode = 0;

		String resolved = null;

		pendingMimeFilter = null;

		String action = in.getAction();

		Bundle extras = in.getExtras();
		if (extras != null) {
			AppLogger.info("BROWSE", "INTENT --> " + in);
		}

		// A data uri with an empty string is treated as no data at all.
		Uri mixDataUri = ViewUtils.getUri(in);
		if (mixDataUri != null && mixDataUri.toString().length() == 0) {
			mixDataUri = null;
		}

		// The delivering intent is stored under its content uri string, so it stays reachable
		// later through that uri; the shared map is guarded by its own lock.
		if (mixDataUri != null) {
			Map uriIntentMap = AppUtils4.uriIntents;
			synchronized (uriIntentMap) {
				if (mixDataUri.toString().startsWith("content://")) {
					uriIntentMap.put(mixDataUri.toString(), in);
				}
			}
		}

		String scheme = mixDataUri != null ? mixDataUri.getScheme() : null;

		// MiX INTENTs

		if ("com.fenbemex.DUPLICATES".equals(action)) {
			// The duplicates action is consumed only with a thread_id; without it the method falls
			// through and returns null.
			String threadId = in.getStringExtra("thread_id");
			if (!StringUtils2.isEmpty(threadId)) {
				String path = in.getStringExtra("mix_data_uri");
				new InterruptibleThread(new ActionTask5(this, threadId, path, (byte) 1)).start();
				return null;
			}
		} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			// A USB attach is handled 100 ms later on the main handler; when the setting says to
			// ignore it, nothing runs and null is returned.
			if (!AppImpl.storage.ignoreUsbAttach()) {
				AppUtils4.handler().postDelayed(new UsbIntentTask(in), 100L);
				return null;
			}
		} else if (Intent.ACTION_SEARCH.equals(action) || "android.intent.action.SEARCH_LONG_PRESS".equals(action)) {
			final Bundle bundle = in.getBundleExtra(SearchManager.APP_DATA);
			final String query = in.getStringExtra(SearchManager.QUERY);
			// Without the app-data bundle the search uses max 100000 and category 8192L. Example
			// on the legacy or compat path: query "cat" gives the category path plus
			// "/?text=cat&max=100000".
			final int max = bundle != null ? bundle.getInt("search_max") : 100000;
			final long categoryType = bundle != null ? FileUrlCheck.categoryTypes()[bundle.getInt("fc")] : 8192L;

			if (query != null) {
				if (DeviceInfo.isLegacyMode() || DeviceInfo.isCompatMode()) {
					return FileUrlCheck.categoryPath(categoryType) + "/?text=" + Uri.encode(query) + "&max=" + max;
				} else {

					// Otherwise a search uri is built under the external storage path with
					// recursive search and fixed zero or false limits; this string becomes the
					// path browsed.
					Uri searchUri = Uri.parse(VolumeRegistry.getExternalPath() + "/").buildUpon().appendQueryParameter("text", query).appendQueryParameter("max", String.valueOf(max)).appendQueryParameter("replace", null).appendQueryParameter("recursively", String.valueOf(true)).appendQueryParameter("mode", String.valueOf(0)).appendQueryParameter("type", String.valueOf(8192L)).appendQueryParameter("before", String.valueOf(0)).appendQueryParameter("after", String.valueOf(0)).appendQueryParameter("bigger", String.valueOf(0)).appendQueryParameter("smaller", String.valueOf(0)).appendQueryParameter("content", String.valueOf(false)).appendQueryParameter("archive", String.valueOf(false)).appendQueryParameter("metadata", String.valueOf(false)).build();

					if (searchUri != null) {
						return searchUri.toString();
					}
				}
			}
		} else {
			final String fixedPath;
			final String fixedScheme;

			if (mixDataUri != null) {
				AppLogger.verbose("URI", mixDataUri.toString());
				// fixedScheme holds the path's file extension, not the uri scheme; later branches
				// match it against micfg, mic, mil, mit and mia.
				fixedPath = AppUtils2.uriToPath(mixDataUri);
				fixedScheme = StringUtils2.getExtension(fixedPath);
				final String path = fixedPath;

				// Login callbacks are recognised by the app's own scheme, a callback url prefix or
				// two provider schemes. The state parameter is decompressed into the key of a
				// pending file system whose engine must accept the callback; finishLogin then
				// completes the login with the pending cookie, which is cleared afterwards. Every
				// outcome, including an exception, returns null so no browsing starts.
				if ("com.fenbemex".equals(scheme) || ("" + path).startsWith("https://app.example/callback/") || "db-YOUR_DROPBOX_APP_KEY".equals(scheme) || "msalYOUR_MICROSOFT_CLIENT_ID".equals(scheme)) {
					AppLogger.warn("BROWSE", "CALLBACK", scheme);

					try {
						// Turns a fragment into a query so the state parameter can be read.
						// Example: "...#state=abc&code=1" becomes "...?state=abc&code=1".
						final String callbackPath = path.replace("#state=", "?state=");
						final String key = IoUtils.getQueryParam(callbackPath, "state");
						final String finalKey = AppUtils4.decompressString(key);

						AbstractFileSystem f = EncryptionChecker.get(finalKey);
						if (f == null || !f.getEngine().hasFile(callbackPath)) {
							AppLogger.error("BROWSE", "CALLBACK", getIntent().toString());
							return null;
						}

						AppLogger.success("BROWSE", "CALLBACK", getIntent().toString());

						LoginDialog.finishLogin(f.getEngine(), new LoginContext(this, finalKey, RenameKeys.pendingCookie), AppUtils4.handler(), callbackPath, null, null);
						RenameKeys.pendingCookie = null;

						return null;
					} catch (Throwable th) {
						AppLogger.error("BROWSE", "CALLBACK", StringUtils2.stackTrace(th));
						return null;
					}
				} else if (in.getBooleanExtra("extra_extract_to", false)) {

					// The extra's name is passed on as the path, and handleCopyIntent later
					// compares it to choose extract, archive or copy.
					new InterruptibleThread(new DispatchTask3(this, path, in, "extra_extract_to", (byte) 0)).start();
					return null;
				} else if (in.getBooleanExtra("extra_archive_to", false)) {
					new InterruptibleThread(new DispatchTask3(this, path, in, "extra_archive_to", (byte) 0)).start();
					return null;
				} else if (in.getBooleanExtra("extra_copy_to", false)) {
					// A relative path carrying a torrent mime type is copied by TorrentCopyTask
					// instead of the generic dispatcher.
					if (StringUtils2.isRelativePath(path) && "application/x-bittorrent".equalsIgnoreCase(in.getType())) {
						new InterruptibleThread(new TorrentCopyTask(this, path, (byte) 2)).start();
						return null;
					} else {
						new InterruptibleThread(new DispatchTask3(this, path, in, "extra_copy_to", (byte) 0)).start();
						return null;
					}
				}

				// For explore requests pendingPath is set to the path itself. Archive paths are
				// returned unchanged; any other path is first removed from EncryptionChecker and
				// then returned for browsing.
				if (in.getBooleanExtra("extra_explore", false) || "android.provider.action.BROWSE".equals(action)) {
					pendingPath = path;

					if (!StringUtils2.isEmpty(fixedScheme)) {
						HashMap fileSystems = EncryptionChecker.instances;
						if (EncryptionChecker.isArchive(path)) {
							return path;
						}
					}

					EncryptionChecker.remove(path);

					return path;
				}
			} else {
				fixedPath = null;
				fixedScheme = null;
			}

			// Share, pick, ringtone and thread-dialog actions are handled here; a non-empty result
			// is the start folder of a pick.
			final String actionPath = handleActionIntent(in, action, scheme);
			if (!StringUtils2.isEmpty(actionPath)) {
				return actionPath;
			}

			if (mixDataUri != null) {
				final String listUri = fixedScheme;

				// MiX .micfg, .mic

				if ("micfg".equals(listUri) || "mic".equals(listUri)) {
					// Each recognised import extension runs its task behind a waiting indicator
					// and returns null, so no folder is browsed.
					TaskRunner.startWaiting(this, true, true, new BrowseTask3(this, fixedPath, foreground));
					return null;
				}

				// MiX .mil

				if ("mil".equalsIgnoreCase(listUri)) {
					PreferenceHost call = new PreferenceHost(this, foreground, (byte) 0);
					TaskRunner.startWaiting(this, true, true, new ActionTask2(fixedPath, this, call, (byte) 8));
					return null;
				}

				// MiX .mit

				if ("mit".equalsIgnoreCase(listUri)) {
					PreferenceHost call = new PreferenceHost(this, foreground, (byte) 1);
					TaskRunner.startWaiting(this, true, false, new ActionTask2(fixedPath, this, call, (byte) 7));
					return null;
				}

				// MiX .mia

				if ("mia".equalsIgnoreCase(listUri)) {
					TaskRunner.startWaiting(this, true, true, new TaskDispatcher2(fixedPath, this, (byte) 11));
					return null;
				}

				// BROWSE
				try {
					final String uiPath = fixedPath;
					FileEntry7 entry = null;

					// Any query text is cut off before the path is opened. Example: if the index
					// points at "?" in "/sdcard/Music?text=a", the file system opens
					// "/sdcard/Music".
					int pos = VolumeRegistry.indexOfQueryText(uiPath);
					final String parsedPath = pos >= 0 && pos >= 0 ? uiPath.substring(0, pos) : uiPath;
					AbstractFileSystem fs = EncryptionChecker.open(parsedPath, null, false, false);

					getUri: {

						// For a network file system whose uri path is empty or "/", a directory
						// entry for the root is made without any lookup.
						if(fs instanceof NetFileSystem) {
							final String host = IoUtils.parseUri(uiPath, false).getPath();
							if(StringUtils2.isEmpty(host) || "/".equals(host)) {
								entry = FileEntry7.create(parsedPath, "", fs, true);
								break getUri;
							}
						}

						// Other non-SD file systems are not queried. The entry is a directory
						// unless the action is not a folder action and either is the shortcut
						// action or the name has a dot; then only .encfs and .gocryptfs names
						// count as directories. Example: under VIEW, "report.pdf" is a file,
						// "vault.encfs" and "docs" are folders.
						if (!(fs instanceof SdFileSystem)) {
							final String action1 = in.getAction();
							boolean notFile;

							if (!"com.fenbemex.ACTION_OPEN_FOLDER".equalsIgnoreCase(action1) && !"org.openintents.action.VIEW_DIRECTORY".equalsIgnoreCase(action1) && !"org.openintents.action.PICK_DIRECTORY".equalsIgnoreCase(action1) && ("com.fenbemex.ACTION_OPEN_SHORTCUT".equalsIgnoreCase(in.getAction()) || StringUtils2.getFileName(parsedPath, false, false).lastIndexOf('.') >= 0)) {
								notFile = parsedPath.toLowerCase(Locale.ROOT).endsWith(".encfs") || parsedPath.toLowerCase(Locale.ROOT).endsWith(".gocryptfs");
							} else {
								notFile = true;
							}
							entry = FileEntry7.create(parsedPath, "", fs, notFile);
							break getUri;
						}

						// Only SD paths are looked up for real; a failing lookup leaves entry
						// null, which leads to the "not exists" toast.
						try {
							entry = fs.getEntry(parsedPath, true);
						} catch (Throwable th) {
						}
					}

					if (entry == null) {
						AppLogger.warn("BROWSE", "INIT", "Unknown path --> " + uiPath);

						ToastUtils.showText(this, R.string.not_exists, 0, false);

						return resolved;
					}

					// In case of VIEW, handle self file first, browse to parent later
					if (in.getBooleanExtra("shortcut", false) && (entry.category == 262144L || entry.category == 524288L)) {
						pendingPath = uiPath;
						return uiPath;
					}

					final boolean isDir = entry.isDir;
					// Files are browsed through their parent folder. Example:
					// "/sdcard/Download/a.pdf" resolves to "/sdcard/Download".
					resolved = isDir ? uiPath : StringUtils2.getParentPath(uiPath);

					// pendingPath is the file itself for apk or that category, the parent folder
					// for other files and null for folders.
					if (!isDir && ("apk".equalsIgnoreCase(entry.ext) || entry.category == 262144L)) {
						pendingPath = uiPath;
					} else if (!isDir) {
						pendingPath = StringUtils2.getParentPath(parsedPath);
					} else {
						pendingPath = null;
					}

					// File View

					if (!isDir && !in.getBooleanExtra("cancel_view_file", false)) {
						// The file opens 100 ms later on the main handler, after browsing has
						// started, unless cancel_view_file is set.
						final LinkedHashSet tmp = new LinkedHashSet<>();
						tmp.add(entry);
						AppUtils4.handler().postDelayed(new BrowseRunnable(this, tmp, entry, (byte) 0), 100L);
					}

					return resolved;
				} catch (Throwable th) {
					AppLogger.error("BROWSE", "", StringUtils2.errorMessage(th));
					return resolved;
				}
			}
		}

		return resolved;
	}

	/**
	 * Returns path for BROWSE to continue or NULL otherwise
	 */

	public final String handleActionIntent(Intent in, String action, String scheme) {
		// Only the pick actions return a start path, the last ChoiceDialog path; every other
		// action returns null. An unmatched action leaves pickMode 0, and the final assignment
		// then sets pendingMimeFilter to null.
		String resolved = null;
		HashSet fileFilter = null;

		// INTENTs

		if (Intent.ACTION_SEND_MULTIPLE.equals(action) || Intent.ACTION_SEND.equals(action)) {

			// Shared content is processed on a background thread of the same task type that
			// processIntent uses, with its own type flag.
			new InterruptibleThread(new BrowseIntentTask(this, in, (byte) 1)).start();
			return null;
		} else if ("action_thread_operation_dialog".equals(action)) {

			final int threadId = in.getIntExtra("thread_id", -1);
			// The operation dialogs for a running thread are shown 500 ms later on the main
			// handler; a missing thread_id becomes -1.
			AppUtils4.handler().postDelayed(new ThreadOperationTask((byte) 0, threadId), 500L);
			return null;
		} else if ("action_thread_file_exists".equals(action)) {

			int threadId = in.getIntExtra("thread_id", -1);
			String src = in.getStringExtra("thread_src");
			String dst = in.getStringExtra("thread_dst");
			Handler h = AppUtils4.handler();
			ActionNames manager = AppImpl.cacheManager;
			// The lock on the cache manager is held only while the thread starts; FileExistsTask
			// itself runs outside it.
			synchronized (manager) {
				new InterruptibleThread(new FileExistsTask(manager, threadId, src, dst, h)).start();
			}
			return null;
		} else if ("action_thread_no_space".equals(action)) {
			final int threadId = in.getIntExtra("thread_id", -1);
			AppUtils4.handler().postDelayed(new ThreadOperationTask((byte) 1, threadId), 500L);
			return null;
		} else if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			pickMode = 7;
		} else if (Intent.ACTION_SET_WALLPAPER.equals(action)) {
			pickMode = 8;
			// Wallpaper picking is limited to these image extensions.
			final String[] images = {"png", "jpg", "jpeg", "jpe", "gif", "bmp", "wbmp", "webp", "tif"};
			fileFilter = new HashSet();
			for (int i = 0; i < images.length; i++) {
				fileFilter.add(images[i].toLowerCase(Locale.ROOT));
			}
		} else if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_ATTACH_DATA.equals(action) || "org.openintents.action.PICK_FILE".equals(action) || "org.openintents.action.PICK_DIRECTORY".equals(action) || Intent.ACTION_OPEN_DOCUMENT.equals(action) || Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_CHOOSER.equals(action) || Intent.ACTION_CREATE_DOCUMENT.equals(action)) {

			resolved = ChoiceDialog.getLastPath();

			if (DeviceInfo.isLegacyMode()) {
				// These extras are read but do not change pickMode or the filter.
				in.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, true);
			}

			in.getBooleanExtra("android.content.extra.SHOW_ADVANCED", false);

			// Example: title "notes" with type "text/plain"; when the title's extension yields no
			// matching mime type, the type's extension is appended, giving something like
			// "notes.txt". A title whose extension already maps to the type stays as it is, and
			// octet-stream types are never used.
			if (Intent.ACTION_CREATE_DOCUMENT.equals(action)) {
				pickMode = 9;
				createTitle = in.getStringExtra(Intent.EXTRA_TITLE);
				if (!StringUtils2.isEmpty(createTitle)) {
					String type = in.getType();
					if (!StringUtils2.isEmpty(type) && !"application/octet-stream".equalsIgnoreCase(type)) {
						String ext1 = StringUtils2.getExtension(createTitle);
						String ext2 = MimeTypes.mimeOf(ext1);

						if (StringUtils2.isEmpty(ext2) || !type.equalsIgnoreCase(ext2) || "application/octet-stream".equalsIgnoreCase(ext2)) {
							String ext3 = MimeTypes.extensionFor(type);
							if (!StringUtils2.isEmpty(ext3)) {
								if (!createTitle.toLowerCase(Locale.ROOT).endsWith("." + ext3)) {
									createTitle += "." + ext3;
								}
							}
						}
					}
				}

				// An empty set means every file is shown, since matchesFilter accepts all entries
				// for an empty filter.
				fileFilter = new HashSet();
			} else if (in.getBooleanExtra("pick_folder", false) || "org.openintents.action.PICK_DIRECTORY".equals(action) || "folder".equalsIgnoreCase(scheme)) {
				pickMode = 3;
				fileFilter = new HashSet();
			} else {
				pickMode = 1;
				if (Intent.ACTION_OPEN_DOCUMENT.equals(action) || Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_CHOOSER.equals(action)) {
					pickMode = 2;
				}
				// The filter comes from the ext_filter extra first, then from EXTRA_MIME_TYPES
				// mapped to extensions, and last from the intent's own type.
				String[] extArr = in.getStringArrayExtra("ext_filter");
				if (extArr == null || extArr.length == 0) {
					if ((extArr = in.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)) != null && extArr.length != 0) {
						final List<String> tempList = new ArrayList<String>(Arrays.asList(extArr));

						// The generic binary type is dropped (first occurrence only) before
						// mapping the mime list.
						tempList.remove("application/octet-stream");

						final LinkedHashMap typeList = MimeTypes.extMap;
						Set ext2 = new HashSet();
						boolean hasWildcard = false;
						Map all = MimeTypes.mimeMap;
						Set<String> keys = all.keySet();
						for (String type : tempList) {
							type = type.toLowerCase(Locale.US);
							int l = type.indexOf("/*");
							hasWildcard = l > 0;
							if (hasWildcard) {
								type = type.substring(0, l + 1);
							}
							for (String key : keys) {
								if (hasWildcard && key.startsWith(type) || !hasWildcard && key.equals(type)) {
									List g = ((List) all.get(key));
									if (g != null) {
										ext2.addAll(g);
									}
								}
							}
						}

						extArr = (String[]) ext2.toArray(new String[0]);
					} else {
						if (!StringUtils2.isEmpty(in.getType()) && !"application/octet-stream".equalsIgnoreCase(in.getType())) {
							extArr = MimeTypes.extensionsFor(in.getType());
						}
					}
				}
				if (extArr != null && extArr.length != 0) {
					fileFilter = new HashSet();
					for (int i = 0, to = extArr.length; i < to; i++) {
						fileFilter.add(extArr[i].toLowerCase(Locale.ROOT));
					}
				}
			}
		} else if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(action) || "android.intent.action.HTC_RINGTONE_PICKER".equals(action)) {
			// Ringtone type chooses the pick mode; a missing or unknown type means mode 4, and the
			// filter becomes the audio extension set.
			int type = in.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
			switch (type) {
				case RingtoneManager.TYPE_NOTIFICATION:
					pickMode = 5;
					break;

				case RingtoneManager.TYPE_ALARM:
					pickMode = 6;
					break;

				default:
					pickMode = 4;
					break;
			}

			fileFilter = FileUrlCheck.audioExtensions;
		}

		// Stored in the static field that matchesFilter is used with, replacing any earlier
		// filter.
		pendingMimeFilter = fileFilter;

		return resolved;

	}

	/**
	 * Synchronized with the other tab-changing methods. The grid is built, wrapped in a
	 * pull-to-refresh host and bound to listUri before it joins the pager at pos, and the building
	 * flags keep layout work off until the page is complete; the tab entry is added last so tab
	 * and page positions match.
	 */
	public final synchronized void addPage(int pos, String listUri) {
		pager.adding = true;

		BrowseGridView grid = createGrid();
		super.registerForContextMenu(grid);

		SlidingPanelHost mswl = new SlidingPanelHost(this);
		mswl.building = true;
		mswl.setNestedScrollingEnabled(false);

		// Pull-to-refresh stays off unless swipe-to-refresh or swipe-to-show-hide is enabled.
		if (!(AppImpl.storage.isSwipeToRefresh() || AppImpl.storage.isSwipeToShowHide())) {
			mswl.setEnabled(false);
		}

		// The spinner starts one unit above the pager's top, lifted further by the breadcrumb bar
		// height when the tab bar is hidden, and travels ten units. Example: top 200, unit 8, tab
		// bar shown: offsets 192 to 272.
		int from = pager.getTop() - DisplayUtils.unit - (AppImpl.storage.isShowTabBar() ? 0 : DisplayUtils.breadBarHeight);
		int d = DisplayUtils.unit * 10;
		mswl.setOffsets(from, from + d);

		mswl.setProgressBackgroundColorSchemeColor(ThemeUtils.getColor("TINT_POPUP_BG", "#000000"));
		mswl.setColorSchemeColors(new int[]{ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000")});
		mswl.setOnRefreshListener(new TaskDispatcher2(this, mswl, (byte) 4));
		mswl.setDistanceToTriggerSync(DisplayUtils.unit * 4);

		bindAdapter(grid, listUri, null);

		grid.setFocusable(true);

		// D-pad up from the grid goes to the breadcrumb back button, else the tab menu button,
		// else the top bar, matching which bars exist.
		if (AppImpl.storage.isBreadcrumb()) {
			grid.setNextFocusUpId(R.id.breadcrumb_back);
		} else if (AppImpl.storage.isShowTabBar()) {
			grid.setNextFocusUpId(R.id.btn_tab_menu);
		} else {
			grid.setNextFocusUpId(R.id.top_bar);
		}

		mswl.addView(grid, 0);

		grid.suppressLayout = false;
		mswl.building = false;

		MiPager p = pager;
		p.adding = false;
		p.addView(mswl, pos);

		addTabEntry(pos, grid);
	}

	/**
	 * Does nothing for negative or equal positions or when either lies beyond the page count. The
	 * focused page follows the move. Example with pages 0 to 4 and focus on 2: moving 0 to 3
	 * shifts focus to 1; moving 4 to 1 shifts it to 3; moving 2 itself sends focus to the
	 * destination.
	 */
	public final void moveTab(int srcPos, int dstPos, boolean moveUI) {

		do {

			if (srcPos < 0 || dstPos < 0 || srcPos == dstPos) {
				break;
			}

			int cnt = pager.getChildCount();

			if (tabBar != null && srcPos < cnt && dstPos < cnt) {
				int curPage = pager.getFocusedPage();
				int toSet = -1;
				if (curPage == srcPos) {
					toSet = dstPos;
				} else {
					if (srcPos < dstPos) {
						if (curPage > srcPos) {
							if (curPage <= dstPos) {
								toSet = curPage - 1;
							}
						}
					} else {
						if (curPage < srcPos) {
							if (curPage >= dstPos) {
								toSet = curPage + 1;
							}
						}
					}
				}

				// With moveUI false only the pager changes and the tab bar is left as it is.
				if (moveUI) {
					tabBar.moveTab(srcPos, dstPos);
				}
				pager.movePage(srcPos, dstPos);

				if (toSet >= 0) {
					tabListener.selectTab(toSet);
				}
			}

			if (tabBar != null) {
				AppImpl.storage.isShowTabBar();
			}

		} while (false);

	}

	/**
	 * The tab label is the label stored for the path in entry list 14 when it has one, else the
	 * file name of the displayed path. The tab is registered for context menus so a long press
	 * reaches onCreateContextMenu. Returns null when the tab bar is hidden or missing.
	 */
	public final TabView addTabEntry(int pos, BrowseGridView grid) {
		if (!AppImpl.storage.isShowTabBar() || tabBar == null) {
			return null;
		}

		String path = grid.getIAdapter().path;
		String display = ThreadUtils.displayPath(path, true);
		FileEntry9 fl = AppImpl.zipHelper.getEntry(14, path);
		String name = fl != null && !StringUtils2.isEmpty(fl.getLabel()) ? fl.getLabel() : StringUtils2.getFileName(display, false, false);

		TabView tv = tabBar.createTab();
		tv.setTabText(name);

		final TabView tabView = tabBar.addTab(tv, pos);

		if (tabView != null) {
			super.registerForContextMenu(tabView);
		}

		return tabView;
	}

	/**
	 * toLeft null closes every page but pos (and its right neighbour in dual pane), true closes
	 * those before pos, false those after. Removing at a fixed actualPos works because later pages
	 * shift left. Example, five pages, pos 2: null removes index 0 twice, keeps one and then
	 * removes index 1 twice; true removes index 0 twice and stops; false sets actualPos 3 and
	 * removes index 3 twice.
	 */
	public final synchronized void closeTabsBefore(int pos, AtomicBoolean toLeft) {
		boolean single = (toLeft != null) && toLeft.get();
		boolean other = (toLeft != null) && !toLeft.get();

		// With the right pane focused in dual pane, pos moves one left so the kept pair starts at
		// the left pane.
		if ((MiPager.isDualPane()) && (pager.isSecondaryFocused())) {
			pos--;
		}

		int cnt = pager.getCount();

		// index of the next page to remove, moves past the kept pages
		int actualPos = 0;

		for (int i = 0; i < cnt; i++) {
			if (single) {
				if (i >= pos) {
					break;
				}
			} else if (other) {
				if (i < pos) {
					continue;
				}
				if (i == pos) {
					actualPos = pos + 1;
					continue;
				}
				if ((MiPager.isDualPane()) && (i == pos + 1)) {
					actualPos = pos + 2;
					continue;
				}
			} else {
				if (i == pos) {
					actualPos = 1;
					continue;
				}
				if ((MiPager.isDualPane()) && (i == pos + 1)) {
					actualPos = 2;
					continue;
				}
			}

			final ViewGroup p = pager;
			if (p != null) {
				if ((p.getChildCount() > 0) && (actualPos < pager.getChildCount())) {
					final View sv = pager.getGrid(actualPos);
					if (sv != null) {
						interruptBrowseThread(sv.getId());
						pager.removeViewAt(actualPos);
						if (tabBar != null) {
							tabBar.removeTab(actualPos);
						}
					}
				}
			}

		}

		// Focus goes to page 0 after closing all others or the pages before pos, and to the last
		// page after closing those after pos.
		int newPos = 0;

		if ((toLeft != null) && (!single)) {
			cnt = pager.getCount();
			newPos = cnt - 1;
		}

		drawer.selectPage(false, newPos);
	}

	/**
	 * At least one page, or two in dual pane, always stays. The focused index shifts left when an
	 * earlier page closes, and moves back by min when it falls in the last min positions of the
	 * old count. Example: four pages, single pane, focus 3, closing 3 gives focus 2.
	 */
	public final synchronized void closeTab(int pos) {

		int pageCount = pager.getCount();
		int min = MiPager.isDualPane() ? 2 : 1;

		if (pageCount <= min) {
			return;
		}

		if (pos >= pager.getCount()) {
			return;
		}

		View v = pager.getGrid(pos);

		if (v == null) {
			return;
		}

		interruptBrowseThread(v.getId());

		int curPos = pager.getFocusedPage();

		pager.removeViewAt(pos);

		if (tabBar != null) {
			tabBar.removeTab(pos);
		}

		if (pos < curPos) {
			curPos--;
		}

		if (curPos >= pageCount - min) {
			curPos -= min;
		}

		drawer.selectPage(false, curPos);
	}

	/**
	 * Returns false when there is no tab bar, no current tab or no tab at the neighbouring index;
	 * onKeyUp relies on this to let the key fall through.
	 */
	public final boolean selectAdjacentTab(boolean rightOverLeft) {
		if (tabBar != null) {
			TabView cur = tabBar.getCurrentTab();
			if (cur != null) {
				int curPos = cur.getTabIndex();
				if (curPos >= 0) {
					int nextPos = curPos + (rightOverLeft ? 1 : -1);
					TabView mv = tabBar.getTab(nextPos);
					if (mv != null) {
						mv.selectAndNotify();
						mv.requestFocus();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The message names the encrypted format; the key input allows up to 200 characters.
	 * dismissOnOk is off so ClickAction, which gets the cache checkbox, can keep the dialog open
	 * on a wrong key.
	 */
	public final void showEncryptionDialog(final BrowseGridView f, final AbstractFileSystem fs) {
		int msgId = fs instanceof EncfsExplorer ? R.string.encfs : fs instanceof GocryptFsExplorer ? R.string.gocryptfs : 0;
		final MessageDialog dg = new MessageDialog(this, LocaleHelper.getString(R.string.encrypted), LocaleHelper.getString(msgId), 0);
		dg.addLengthLimitedInput(R.string.enter_key, EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT, 200, true);
		CheckBox cache = dg.addCheckBoxResWithListener(R.string.cache_hashed_key, false, null);
		dg.okListener = new ClickAction(this, cache, dg, fs, f);
		dg.cancelListener = new ActionClickListener3(f, (byte) 0);
		dg.setCancelable(true);
		dg.dismissOnOk = false;
		trackDialog(dg);
		dg.show();
	}

	/**
	 * Stops the loader before clearing so a late result cannot refill the adapter, then shows the
	 * empty view only when nothing is left.
	 */
	public final void resetGrid(final BrowseGridView grid) {
		interruptBrowseThread(grid.getId());
		grid.getIAdapter().resetCancel();
		grid.getIAdapter().clear(true);
		grid.setRefreshingState(false);
		grid.setEmptyVisible(grid.getCount() == 0);
		drawer.prepareDrawer(grid);
	}

	public final void updateBreadcrumbs(boolean soft) {
		if (AppImpl.storage.isBreadcrumb()) {
			if (tabBar != null) {
				tabBar.updateBreadcrumbs(soft);
			}
		}
	}

	public final void trackDialog(Dialog d) {
		dialogs.add(d);
	}

	/**
	 * Codes 6 to 10 touch only the drawer and return before padding is refreshed. Codes 1 to 5
	 * refresh padding and update bars or selection. Any other code rebuilds the screen: it saves
	 * tab uris, focus and the focused grid's state, empties the pager, inflates the layout again,
	 * rebuilds the tabs, creates a new drawer and restores browsing on a background thread. Any
	 * failure is logged and rethrown.
	 */
	@Override
	public final synchronized void updateView(int whatLayout, boolean maintainPath, String... param) {
		try {
			// param[0], when given, is the path; initTabs opens it as the first page.
			String path = param.length > 0 ? param[0] : null;

			// special layout only updates
			if (whatLayout == 10) {
				drawer.refreshDrawerList();
				return;
			} else if (whatLayout == 6) {
				drawer.refreshMatching(path, false);
				return;
			} else if (whatLayout == 7) {
				drawer.setupActionBar();
				return;
			} else if (whatLayout == 8) {
				drawer.getDrawer().reload();
				drawer.prepareDrawer(getCurrentGrid());
				return;
			} else if (whatLayout == 9) {
				drawer.refreshPager();
				return;
			}

			refreshPadding();

			BrowseGridView currentGrid = getCurrentGrid();

			// general layout handling

			if (whatLayout == 3) {

				drawer.refreshPager();
				setupTabBar(true);
			}
			else if (whatLayout == 4) {
				drawer.refreshPager();
				drawer.updateBars(false);
			}
			else if (whatLayout == 5) {
				drawer.refreshPager();
				drawer.updateBars(true);
			}
			else if (whatLayout == 1) {
				drawer.refreshOthers(currentGrid);
			}
			else if (whatLayout == 2) {
				if (path != null) {
					// Code 2 refreshes the selection state of the single given file.
					HashSet paths = new HashSet();
					paths.add(SdFileSystem.toEntry(new File(path)));
					drawer.updateSelectionAll(paths);
				}
			}
			else {
				((ListenerHolder) AppImpl.cacheManager.listener).reset();

				List uris = null;
				String pendingUri = null;
				int startIndex = 0;
				Map cachedParams = null;

				// save current state
				if (pager != null && pager.getCount() > 0) {
					// With maintainPath the saved tabs are used and focus goes to the default
					// folder, or the external path when none is set; an index of -1 becomes 0.
					if (maintainPath) {
						uris = AppImpl.zipHelper.getTabs();
						pendingUri = AppImpl.storage.getDefaultFolder();
						if (StringUtils2.isEmpty(pendingUri)) {
							pendingUri = VolumeRegistry.getExternalPath();
						}
						startIndex = Math.max(0, uris.indexOf(pendingUri));
					} else {
						uris = pager.getTabUris();
						startIndex = pager.getFocusedPage();
						BrowseGridView gView = pager.getGrid(startIndex);
						if (gView != null) {
							// The adapter state is kept only when the focused page is also the
							// current grid, so restoreTabState cannot apply it to the wrong page.
							if (gView == currentGrid) {
								BaseFileModel adapter = gView.getIAdapter();
								if (adapter != null) {
									cachedParams = adapter.state;
								}
							}
						}
					}

					// clean
					pager.removeAllViews();
					if (tabBar != null) {
						tabBar.clearTabs();
					}
				} else {
					uris = AppImpl.zipHelper.getTabs();
				}

				// apply layout
				setContentView(ResourceIds.page_browse);

				// refresh title
				setTitle("FenbeMex");
				
				// restore saved state
				long t1_ = System.currentTimeMillis();
				// The earlier views were replaced by setContentView, so the bar and pager are
				// looked up again.
				topBar = (FrameLayout) findViewById(R.id.top_bar);
				pager = (MiPager) findViewById(R.id.pager);
				pager.init();
				pager.setOnChangeStateListener(new TabChangeListener(this));
				pager.setStuffListener(new TabChangeListener(this));
				final int position = initTabs(path, uris, startIndex);
				AppLogger.verbose("STARTUP", "PAGES: " + (System.currentTimeMillis() - t1_) + " ms");

				// Created after initTabs, so grids built during it compute padding against the
				// previous drawer, or none on first start.
				drawer = new BrowseDrawerController(this);
				
				// restore BROWSE

				new InterruptibleThread(new BrowseTask(this, position, cachedParams, (byte) 0), "T_ILT").start();
			}
		} catch (Throwable e) {
			AppLogger.warn("BROWSE", "UPDATE", StringUtils2.stackTrace(e));
			throw new RuntimeException(e);
		}
	}

	/**
	 * pX, when given, becomes the first page and is skipped in the list. Focus is chosen only when
	 * page is 0 and pX is null: the home folder wins, else the default folder (or home when no
	 * default is set). Example: list [A, H, D], home H, default D gives page 1; without H in the
	 * list, page 2.
	 */
	public final int initTabs(String pX, List lst, int page) {
		boolean focusOnXpo = false;

		setupTabBar(false);
		pager.removeAllViews();
		if (tabBar != null) {
			tabBar.clearTabs();
		}

		AppLogger.info("BROWSE", "Init Tabs…");

		int pageCount = 0;

		if (pX != null) {
			addPage(pager.getCount(), pX);
		}

		final String cLeft = AppImpl.storage.getHomeFolder();
		final String cRight = AppImpl.storage.getDefaultFolder();

		// select left page if no override
		String prebvs = StringUtils2.isEmpty(cRight) ? cLeft : cRight;

		if (lst.size() > 0) {
			for (String path : (List<String>) lst) {
				if (!path.equals(pX)) {
					addPage(pager.getCount(), path);
				}
				if (page == 0 && pX == null && path.equals(cLeft)) {
					page = pageCount;
					focusOnXpo = true;
				} else if (!focusOnXpo && page == 0 && pX == null && path.equals(prebvs)) {
					page = pageCount;
				}

				pageCount++;
			}
		} else {
			// With no saved tabs and no pX, one page opens the preferred folder.
			if (pX == null) {
				addPage(pager.getCount(), prebvs);
			}
		}

		// At least 2

		if ((MiPager.isDualPane()) && (pager.getCount() == 1)) {
			// Dual pane always opens the preferred folder as the second page.
			addPage(pager.getCount(), prebvs);
		}

		return page;
	}

	/**
	 * The top padding for the bar shadow is added only when breadcrumbs show and the tab bar is
	 * hidden. With layout true, tab entries are added again for the existing grids and the current
	 * one is selected; initTabs passes false because the pager is about to be emptied.
	 */
	public final void setupTabBar(boolean layout) {
		if (tabBar == null) {
			tabBar = (MiTabBar) findViewById(R.id.tab_bar);
		}
		AccessibilityUtils.apply(tabBar, 0);
		tabBar.getLayoutParams().height = DisplayUtils.getHeaderHeight(true);
		tabBar.setPadding(0, AppImpl.storage.isShowTabBar() || !AppImpl.storage.isBreadcrumb() ? 0 : ThemeUtils.getBarShadowTop().getIntrinsicHeight(), 0, 0);
		tabBar.setTabListener(tabListener);

		SettingsStore p = AppImpl.storage;
		if (p.isShowTabBar() || p.isBreadcrumb()) {
			tabBar.setOnClickListener(new ToolbarClickListener(this, (byte) 0));
			if (layout) {
				if (AppImpl.storage.isShowTabBar()) {
					final View currentTab = getCurrentGrid();
					BrowseGridView[] grids = pager.getGrids();
					for (BrowseGridView grid : grids) {
						final TabView tv = addTabEntry(tabBar.getTabCount(), grid);
						if (tv != null && currentTab != null) {
							if (grid.getId() == currentTab.getId()) {
								tv.select();
							}
						}
					}
				}
				updateBreadcrumbs(false);
			}
		}

		tabBar.updateFocusLinks();
	}

	/**
	 * suppressLayout stays set until addPage clears it after the grid is wrapped. The background
	 * drawable is loaded once and cached in ThemeUtils for later grids. The id from gridIdSeq also
	 * names the grid's loader thread.
	 */
	public final BrowseGridView createGrid() {
		BrowseGridView g = new BrowseGridView(this);
		g.suppressLayout = true;
		AccessibilityUtils.apply(g, LocaleHelper.isRtl() ? 1 : 0);
		g.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		StringUtils2.setEdgeGlowColor(g, ThemeUtils.getColor("TINT_PROGRESS_BAR", "#000000"));
		Drawable defaultBn = ThemeUtils.gridBackground;
		if (defaultBn == null) {
			defaultBn = ThemeUtils.getDrawable(IconRes.bg_grid, true, false);
			ThemeUtils.gridBackground = defaultBn;
		}

		ViewUtils.setBackground(g, defaultBn);
		g.setId(gridIdSeq.incrementAndGet());
		g.setClipToPadding(false);
		g.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 0));
		final boolean hasDrawerItems = drawer != null && drawer.isSelectionMode();
		Rect rr = computePadding(g, hasDrawerItems);
		g.setPadding(rr.left, rr.top, rr.right, rr.bottom);
		g.setScrollDirectionChanged(scrollListener);
		return g;
	}

	/**
	 * Top padding is always the header height; the bottom bar height is added, outside full
	 * screen, when the bottom bar is on or auto mode is on and n is true. Example: header 56, bar
	 * 48, bottom bar on: top 56, bottom 48.
	 */
	public final Rect computePadding(BrowseGridView grid, boolean n) {
		final Rect r = new Rect(grid.getPaddingLeft(), DisplayUtils.getHeaderHeight(true), grid.getPaddingRight(), 0);

		if (!fullScreen) {
			if (AppImpl.storage.isBottomBar() || (AppImpl.storage.autoBottomBar() && n)) {
				r.bottom += DisplayUtils.barHeight;
			}
		}

		return r;
	}

	/**
	 * Called before each partial layout update so every page reflects the current bars and
	 * selection mode.
	 */
	public final void refreshPadding() {
		if (pager != null) {
			BrowseGridView grids[] = pager.getGrids();
			for (BrowseGridView grid : grids) {
				final boolean hasDrawerItems = drawer != null && drawer.isSelectionMode();
				Rect rr = computePadding(grid, hasDrawerItems);
				grid.setPadding(rr.left, rr.top, rr.right, rr.bottom);
			}
		}
	}

	public final MiPager getPager() {
		return pager;
	}

	/**
	 * Category paths need a CursorPager and other paths a FileListStore; the adapter is replaced
	 * only when the kind changes. Leaving a CursorPager with keepSelection set moves its selected
	 * entries into the new store's pending selection. setupGrid runs after each new adapter so its
	 * listeners attach to that adapter, and setPath always comes last.
	 */
	public final void bindAdapter(BrowseGridView grid, String path, String linkDebug) {
		final boolean filesystem = FileUrlCheck.isCategoryPath(path);
		BaseFileModel adapter = grid.getIAdapter();
		if (adapter == null) {
			adapter = filesystem ? new CursorPager(grid) : new FileListStore(grid);
			grid.setAdapter(adapter);
			setupGrid(grid);
		} else {
			if (filesystem && adapter instanceof FileListStore) {
				adapter = new CursorPager(grid);
				grid.setAdapter(adapter);
				setupGrid(grid);
			} else if (!filesystem && adapter instanceof CursorPager) {
				final HashSet lastSels = adapter.selected;
				final boolean wasIntent = adapter.keepSelection;
				adapter = new FileListStore(grid);
				if (wasIntent) {
					synchronized (adapter.pendingSelected) {
						adapter.pendingSelected.addAll(lastSels);
					}
				}
				grid.setAdapter(adapter);
				setupGrid(grid);
			}
		}

		adapter.setPath(path, linkDebug);
	}

	public final void setupGrid(BrowseGridView grid) {

		grid.setOnTouchListener(touchListener);

		// Tap selection and long-press selection use the same dispatcher type.
		grid.getIAdapter().onSelect = new TaskDispatcher2(this, grid, (byte) 3);
		grid.getIAdapter().onLongSelect = new TaskDispatcher2(this, grid, (byte) 3);
	}

	public final BrowseGridView getCurrentGrid() {
		return pager == null ? null : pager.getGrid(pager.getFocusedPage());
	}

	/**
	 * A null password means none was ever set: it is stored as empty and the screen unlocked.
	 * Loading is posted 10 ms later on the grid's scroll handler.
	 */
	public final void browseLocked(final BrowseGridView grid, final String path) {
		if (AppImpl.storage.getMainPassword() == null) {
			AppImpl.storage.setMainPassword("");
			AppImpl.unlocked = true;
		}
		grid.setEmptyVisible(grid.getCount() == 0);
		grid.scrollHandler.postDelayed(new BrowseTask5(this, grid, path, (byte) 1), 10L);
	}

	/**
	 * A stored password equal to keyHash is cleared and treated as none. With no password the
	 * dialog asks for a new key, which confirmKey stores. The sensor route exists only when a
	 * password is set and biometrics are available and enabled; then, unless force is set, the
	 * dialog is built but not shown. It cannot be cancelled or dismissed by touching outside, and
	 * OK does not dismiss it.
	 */
	public final void showPasswordDialog(final BrowseGridView grid, final String path, final boolean force) {
		String p = AppImpl.storage.getMainPassword();
		if (keyHash.equals(p)) {
			AppImpl.storage.setMainPassword("");
		}
		final boolean noPass = StringUtils2.isEmpty(AppImpl.storage.getMainPassword());
		final int fieldId = noPass ? R.string.enter_new_key : R.string.enter_key;
		String msg = LocaleHelper.getString(noPass ? R.string.enter_key : R.string.unlock);

		final MessageDialog dg = new MessageDialog(this, msg, null, 0);

		dg.setCanceledOnTouchOutside(false);

		dg.setOkTextRes(R.string.ok);
		dg.setCancelTextRes(R.string.cancel);

		dg.dismissOnOk = false;

		boolean sensorOk = !noPass && (AbstractBase.isAvailable() && AbstractBase.isEnabled());

		boolean unlocked = !noPass && sensorOk;

		AlertDialogBuilder p2 = BrowseDrawerController.createRowView(this, dg, sensorOk, unlocked);

		dg.addLengthLimitedInput(fieldId, EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT, 100, false);

		// The input is found by the string resource id it was added under.
		final EditText pp = ((EditText) dg.findViewById(fieldId));
		p2.setup(true, sensorOk, new PasswordTextListener(pp, this, path, dg, p2, grid, noPass), !noPass);

		dg.okListener = (new PasswordTextListener(pp, this, path, dg, p2, grid, noPass));

		dg.closeListener = (new PasswordDialogListener(this, grid, path, (byte) 0));
		dg.cancelListener = (new PasswordDialogListener(this, grid, path, (byte) 1));

		dg.setCancelable(false);

		if (force || !unlocked) {
			trackDialog(dg);
			dg.show();
		}
	}

	/**
	 * The thread name matches what interruptBrowseThread searches for; once the group is destroyed
	 * no loader starts.
	 */
	public final void startBrowseThread(BrowseGridView grid, String path) {
		ThreadGroup group = browseThreads;
		if (!group.isDestroyed()) {
			new InterruptibleThread(group, new FileListLoader(this, grid, path), "BROWSE_THREAD_" + grid.getId()).start();
		}
	}

	/**
	 * An empty set posts a BrowseActionRunnable at once; otherwise the share runs one second later
	 * on the main handler.
	 */
	public final void scheduleShare(HashSet uris, String path, Intent in, boolean cleanShare) {

		if (uris.size() <= 0) {
			AppLogger.info("BROWSE", "Share empty!");
			AppUtils4.handler().post(new BrowseActionRunnable(this, (byte) 1));
			return;
		}

		AppUtils4.handler().postDelayed(new ActivityTask2(this, cleanShare, uris, path, in), 1000L);
	}

	public final void shareSet(LinkedHashSet selected, FileEntry7 item) {
		new FileOpenTask(this, false, selected, item, false, true, false, true, false, 0).run();
	}

	/**
	 * path holds the extra name that resolveIntent passed on, and selects task action 5, 1 or 6
	 * for drawer.startTask. With extract_here and a valid task index the extraction runs on the
	 * current grid at once. Errors are swallowed, and an unknown name does nothing.
	 */
	public final void handleCopyIntent(final HashSet uris, String path, Intent in) {

		do {
			try {

				if (path.equals("extra_extract_to")) {
					boolean here = in.getBooleanExtra("extract_here", false);
					int action = 5;
					final int tab = drawer.startTask(uris, action, false, false);
					drawer.postTaskCount(tab);

					if (here && tab >= 0) {
						drawer.runTaskOn(tab, drawer.activity.getCurrentGrid());
					}
					break;
				} else if (path.equals("extra_copy_to")) {
					int action = 1;
					int tab = drawer.startTask(uris, action, false, false);
					drawer.postTaskCount(tab);
					break;
				} else if (path.equals("extra_archive_to")) {
					int action = 6;
					int tab = drawer.startTask(uris, action, false, false);
					drawer.postTaskCount(tab);
					break;
				}
			} catch (Throwable e) {
			}

		} while (false);

	}
	
	/**
	 * The tab index is the grid's position in the pager found by id.
	 */
	public final void highlightTab(BrowseGridView grid, boolean f) {
		if (AppImpl.storage.isShowTabBar()) {
			if (tabBar != null) {
				int pos = 0;
				BrowseGridView gs[] = pager.getGrids();
				for (int i = 0; i < gs.length && gs[i].getId() != grid.getId(); i++) {
					pos++;
				}

				tabBar.setTabHighlighted(f, pos);
			}
		}
	}

	// ///////////////////// overrides
	//

	@Override
	public final void onBackPressed() {
		// The default back handling, which can finish the activity, runs only when handleBack
		// returns true.
		if (drawer.handleBack(false)) {
			super.onBackPressed();
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		Configuration cfg = newConfig;
		// After a theme change the current resource configuration goes to the base class instead
		// of the new one, and the pager is not refreshed.
		if (themeChanged && getResources() != null) {
			cfg = getResources().getConfiguration();
		}

		super.onConfigurationChanged(cfg);
		if (themeChanged) {
			return;
		}
		
		drawer.refreshPager();

		scrollListener.settle();
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		BrowseDrawerController dc = drawer;
		if (dc != null) {
			// The navigator receives the item id before the default handling runs.
			dc.getNavigator().performClick(item.getItemId());
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Counted so onDestroy can tell when the last instance closes.
		++AppImpl.activityCount;

		final long t0p0 = System.currentTimeMillis();

		final Intent in = getIntent();
		// The intent is resolved before the layout is built, so pendingPath, pickMode and the
		// filter are set when the tabs are created.
		final String dislayPath = resolveIntent(in, false);
		updateView(0, false, dislayPath);
		if (!StringUtils2.isEmpty(dislayPath)) {
			// With exit_path the resolved path is also added to the current grid's top paths.
			if (getIntent().hasExtra("exit_path")) {
				BrowseGridView grid = getCurrentGrid();
				synchronized (grid.topPaths) {
					grid.topPaths.add(dislayPath);
				}
			}
		}

		// timing

		final long t1 = System.currentTimeMillis();

		AppLogger.verbose("STARTUP", "UPDATE UI: " + (t1 - t0p0) + " ms");
		AppLogger.verbose("STARTUP", "--> TOTAL: " + (t1 - AppImpl.startTime) + " ms");

		// Without privacy consent only BrowseActionRunnable starts, and none of the observers,
		// receivers or listeners below are registered.
		if ("false".equalsIgnoreCase(AppImpl.storage.getString("AGREE_PRIVACY", "false"))) {
			new InterruptibleThread(new BrowseActionRunnable(this, (byte) 2)).start();
			return;
		}

		UsbStorageHelper usb = AppImpl.volumeRegistry.watcher;
		((ArrayList) usb.listeners).add(lifecycleListener);

		if (AppImpl.storage.isAutoUpdate()) {
			PreferenceActivity.checkUpdates(false, false);
		}

		contentObserver = new ActivityContentObserver(this, AppUtils4.handler());

		final String[] projection = FileUrlCheck.projectionBasic;
		final ArrayList lst = new ArrayList<>();
		// Legacy mode observes only the 8192L uri; otherwise the other three, plus 8192L in compat
		// mode. Each registration failure is logged alone so the others still register.
		if (DeviceInfo.isLegacyMode()) {
			lst.add(FileUrlCheck.contentUri(8192L, "EXTERNAL"));
		} else {
			if (DeviceInfo.isCompatMode()) {
				lst.add(FileUrlCheck.contentUri(8192L, "EXTERNAL"));
			}
			lst.add(FileUrlCheck.contentUri(32768L, "EXTERNAL"));
			lst.add(FileUrlCheck.contentUri(65536L, "EXTERNAL"));
			lst.add(FileUrlCheck.contentUri(16384L, "EXTERNAL"));
		}

		for (int i = 0, size = lst.size(); i < size; i++) {
			Uri u = (Uri) lst.get(i);
			try {
				AppUtils4.resolver.registerContentObserver(u, true, contentObserver);
			} catch (Throwable e) {
				AppLogger.exception("BROWSE", StringUtils2.stackTrace(e));
			}
		}

		mediaReceiver = new MediaReceiver(this);
		final IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		media.addAction(Intent.ACTION_MEDIA_EJECT);
		// Mount broadcasts carry file uris, and a filter with a data scheme matches only intents
		// with such data; the app's own update action gets a separate filter without a scheme.
		media.addDataScheme("file");
		ThreadUtils.registerReceiver(AppUtils4.appContext, mediaReceiver, media, 4);
		ThreadUtils.registerReceiver(AppUtils4.appContext, mediaReceiver, new IntentFilter("com.fenbemex.MEDIA_UPDATED"), 4);

		new InterruptibleThread(new Codec((byte) 3)).start();
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		// Without a drawer no menu is built.
		BrowseDrawerController dc = drawer;
		if (dc == null) {
			return;
		}
		if (view instanceof TabView) {
			MiTabBar bar = tabBar;
			if (bar != null) {
				int indexOfChild = bar.indexOfChild(view);
				if (indexOfChild >= 0) {
					// A long press on a tab opens the tab menu for its index instead of a context
					// menu.
					drawer.showTabMenu(indexOfChild, view, false);
					return;
				}
			}
		} else if (view instanceof BrowseGridView) {
			// A long press on a grid builds no context menu; the drawer only removes its open
			// dialogs.
			dc.removeDialogs();
			return;
		}
		super.onCreateContextMenu(menu, view, info);
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onNewIntent(Intent in) {

		// tab_index or exit_path opens the path in the current grid. Otherwise a page showing
		// exactly the path (ignoring case) gets focus; failing that a new page is inserted after
		// the page showing its parent, or at the end. Example: pages [/a, /b, /c] and path /b/x
		// gives a new page at index 2.
		final String path = resolveIntent(in, true);

		if (!StringUtils2.isEmpty(path)) {
			if (in.hasExtra("tab_index")) {
				BrowseGridView grid = getCurrentGrid();
				grid.rememberPath(path);
				drawer.navigateTo(grid, path, null, true, null);
			} else {
				if (!in.hasExtra("exit_path")) {

					String found = StringUtils2.getParentPath(path);
					int curPos = pager.getCount();
					BrowseGridView grids[] = pager.getGrids();
					boolean exactPathExists = false;
					int pageIndex = 0;
					for (BrowseGridView grid : grids) {
						if (grid.getIAdapter().path.equalsIgnoreCase(path)) {
							pager.setCurrentPage(false, pageIndex);
							curPos = pageIndex;
							exactPathExists = true;
							break;
						}
						if (grid.getIAdapter().path.equalsIgnoreCase(found)) {
							curPos = pageIndex + 1;
						}
						pageIndex++;
					}

					if (!exactPathExists) {
						addPage(curPos, path);
						pager.setCurrentPage(false, curPos);
					}
					drawer.selectTab(curPos, pendingPath);
				} else {
					BrowseGridView grid = getCurrentGrid();
					grid.rememberPath(path);
					drawer.navigateTo(grid, path, null, true, null);
				}
			}
			pendingPath = null;
		}

		super.onNewIntent(in);

	}

	@Override
	public final void onResume() {
		super.onResume();

		AppLogger.verbose("BROWSE", "RESUMED");

		try {
			((ListenerHolder) AppImpl.cacheManager.listener).attach(this);
			scrollListener.settle();
		} catch (Throwable th) {
		}

		SettingsStore p = AppImpl.storage;
		AtomicBoolean b = p.serverActive;
		if (b == null) {
			// The server flag is read from preferences once and cached in SettingsStore. When it
			// is off, the service starts only if needed; when on, the local server is launched.
			b = new AtomicBoolean(p.prefs.getBoolean("active_local_server", false));
			p.serverActive = b;
		}
		if (!b.get()) {
			LocalServerService.startIfNeeded();
		} else {
			LocalServer.launch(false);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default key handling runs only when the drawer returns true; otherwise false is
		// returned.
		boolean handled = drawer.handleKeyDown(keyCode, event);
		if (handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			// Media rewind and fast-forward switch to the left or right tab, and the key is
			// consumed only when such a tab exists.
			case KeyEvent.KEYCODE_MEDIA_REWIND :
				if (selectAdjacentTab(false)) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD :
				if (selectAdjacentTab(true)) {
					return true;
				}
				break;
		}

		handled = super.onKeyUp(keyCode, event);

		return handled;
	}

	@Override
	public final void onDestroy() {

		// Loader threads are interrupted first so none keeps running against the closing screen.
		try {
			final ThreadGroup grp = browseThreads;
			if (!grp.isDestroyed()) {
				grp.interrupt();
			}
		} catch (Throwable th) {
		}

		try {
			final ActivityContentObserver cr = contentObserver;
			if (cr != null) {
				AppUtils4.resolver.unregisterContentObserver(cr);
			}
		} catch (Throwable th) {
		}

		ContextUtils.unregister(AppUtils4.appContext, mediaReceiver);

		((ListenerHolder) AppImpl.cacheManager.listener).attach(null);
		pendingMimeFilter = null;

		UsbStorageHelper usb = AppImpl.volumeRegistry.watcher;
		((ArrayList) usb.listeners).remove(lifecycleListener);
		// The USB receiver is unregistered only when the watcher holds a manager; an error from a
		// receiver that was never registered is ignored.
		if ((UsbManager) usb.holder != null) {
			try {
				AppUtils4.appContext.unregisterReceiver((UsbReceiver) usb.cache);
			} catch (Throwable th) {
			}
		}

		final BrowseDrawerController dc = drawer;

		UriDatabase db = AppImpl.zipHelper;
		LogCallbackAdapter listener = dc.dataListener;
		db.listeners.remove(listener);

		// History is saved on a background thread.
		new InterruptibleThread(new HistorySaveTask(dc, false)).start();

		// The current grid's path is saved as the default folder and committed at once, the cached
		// value is updated to match, and then the drawer saves its tabs.
		if (AppImpl.storage.isSaveTabsOnExit()) {
			SettingsStore st = AppImpl.storage;
			String path = dc.activity.getCurrentGrid().getIAdapter().path;
			SharedPreferences.Editor prefs = st.editor;
			prefs.putString("default_folder", path);
			prefs.commit();
			st.defaultFolder = path;

			dc.saveState();
		}

		// Commits any other pending preference edits.
		AppImpl.storage.editor.commit();

		for (int i = 0, size = dialogs.size(); i < size; i++) {
			Dialog d = (Dialog) dialogs.get(i);
			if (d != null) {
				try {
					if (d.isShowing()) {
						d.dismiss();
					}
				} catch (Throwable th) {
				}
			}
		}

		dialogs.clear();

		// Decremented before the base class finishes destroying.
		AppImpl.activityCount--;

		super.onDestroy();

		// The Codec cleanup runs only when no registry entry, duplicate search or file type work
		// is active and no instance remains.
		if (((Registry) AppImpl.cacheManager.registry).activeCount() <= 0 && !AppImpl.xiTaskQueue.isDuplicateRunning() && !AppImpl.fileTypeRegistry.isActive() && AppImpl.activityCount == 0) {
			new InterruptibleThread(new Codec((byte) 1)).start();
		}
	}

	@Override
	public final void onPause() {

		AppLogger.verbose("BROWSE", "PAUSED");

		((ListenerHolder) AppImpl.cacheManager.listener).pause();

		// The navigator is released and theme caches cleared while paused.
		drawer.releaseNavigator();

		ThemeUtils.resetCaches();

		if (DeviceInfo.hasPointer()) {
			// Pointer devices trim the USB helper's memory with level 40.
			UsbStorageHelper.getInstance().trimMemory(40);
		}

		AppImpl.onActivityPaused();

		super.onPause();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings result flag 2048 (allow root, auto remount) re-chooses the root access, then refreshes the drawer.
		if (requestCode == 111 && (resultCode & 2048) != 0) {
			new InterruptibleThread(new UiActionRunnable(this, (byte) 2)).start();
		}
	}

	@Override
	public final void onStorageGranted() {
		drawer.refreshDrawerList();
	}

	@Override
	public final void onIntentReceived(Intent in, String action) {

		do {
			// Broadcasts are ignored before the drawer exists and while the activity finishes.
			if (drawer == null) {
				break;
			}
			if (isFinishing()) {
				break;
			}

			try {
				if ("com.fenbemex.LOCAL_UPDATED".equals(action)) {

					// A relative uri without query text refreshes matching pages; a broadcast
					// without a uri refreshes all of them.
					Uri u = ViewUtils.getUri(in);
					if (u != null) {
						String path = u.toString();
						if (StringUtils2.isRelativePath(path)) {
							int kind = VolumeRegistry.indexOfQueryText(path);
							if (kind < 0) {
								drawer.refreshMatching(path, true);
							}
						}
					} else {
						drawer.refreshMatching(null, true);
					}

					break;
				}

				if ("com.fenbemex.MEDIA_UPDATED".equals(action)) {

					String path = in.getStringExtra("path");
					if (StringUtils2.isEmpty(path)) {
						break;
					}

					// The entry is rebuilt from the extras; missing size and modified time become
					// 0, and missing read and write flags become true.
					String root = IoUtils.normalize(path);
					boolean isDir = in.getBooleanExtra("dir", false);
					String id = in.getStringExtra("id");
					boolean delete = in.getBooleanExtra("remove", false);
					boolean add = in.getBooleanExtra("add", false);
					long size = in.getLongExtra("size", 0L);
					long modified = in.getLongExtra("modified", 0L);
					boolean read = in.getBooleanExtra("read", true);
					boolean write = in.getBooleanExtra("write", true);
					boolean encrypted = in.getBooleanExtra("encrypted", false);
					String mime = in.getStringExtra("mimetype");
					String thumb = in.getStringExtra("thumbnail");
					String attrsStr = in.getStringExtra("attrs");
					// Example: "a|b|c" splits into three parts for setPermissions; any other count
					// leaves permissions alone.
					String[] attrs = StringUtils2.isEmpty(attrsStr) ? null : StringUtils2.splitCached(attrsStr, 0, "\\|");

					final String symlink = in.getStringExtra("symlink");
					final String custom = in.getStringExtra("custom_name");

					final FileEntry7 fs = FileEntry7.create(root, id, EncryptionChecker.get(root), isDir);

					fs.size = size;
					fs.setModified(modified);
					fs.canRead = read;
					fs.canWrite = write;
					fs.isEncrypted = encrypted;
					if (attrs != null && attrs.length == 3) {
						fs.setPermissions(attrs[0], attrs[1], attrs[2]);
					}

					if (!StringUtils2.isEmpty(symlink)) {
						fs.linkTarget = symlink;
					}

					if (!StringUtils2.isEmpty(custom)) {
						fs.setDisplayName(custom);
					}

					// The broadcast mime type applies only when the entry has none of its own.
					if (!StringUtils2.isEmpty(mime) && StringUtils2.isEmpty(fs.getMimeType())) {
						fs.mimeType = mime;
					}

					if (!StringUtils2.isEmpty(thumb)) {
						fs.setThumb(thumb);
					}

					// Only add and remove updates change the list; anything else drops the built
					// entry.
					if (!delete && !add) {
						break;
					}

					drawer.updateEntry(fs, delete);

					break;
				}

				if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

					if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

						do {
							if (drawer == null) {
								break;
							}

							Uri u = ViewUtils.getUri(in);

							if (u == null) {
								break;
							}

							String path = AppUtils2.uriToPath(u);

							// A newly mounted volume is added to the drawer as a storage bookmark
							// with the volume title.
							String nametmp = VolumeRegistry.getVolumeTitle();

							drawer.addStorageBookmark(path, 3, nametmp);
						} while (false);

					}

					BrowseGridView[] activeGrids = pager.getGrids();

					for (BrowseGridView activeGrid : activeGrids) {
						// vol changed: refresh any root/SD path

						if (StringUtils2.isRelativePath(activeGrid.getIAdapter().path) && !EncryptionChecker.isArchive(activeGrid.getIAdapter().path)) {
							BrowseDrawerController dc = drawer;
							synchronized (dc.tabStates) {
								dc.tabStates.clear();
							}

							drawer.openPath(activeGrid, null);
						}
					}

					break;
				}
				if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
					
					AppLogger.info("BROWSE", "Refreshing media-store finished.");
					
					ToastUtils.showText(this, LocaleHelper.getString(R.string.refresh_media_store) + "\n" + LocaleHelper.getString(R.string.done), 0, false);
					
					break;
				}
			} catch (Throwable th) {
				// Failures are logged at info level and the broadcast is dropped.
				AppLogger.info("BROWSE", StringUtils2.errorMessage(th));
			}

		} while (false);
	}

	// Names that other classes call these members by.
	public final void stopLoading(BrowseGridView grid) { interruptBrowseThread(grid.getId()); }

	/** Label of the ClipData that carries the picked or shared uris. */
	public static final String CLIP_URIS_KEY = "uris";

	/**
	 * True when the tool bar goes into the top bar and the bottom bar stays hidden: in landscape,
	 * unless the split action bar setting keeps the bars apart. refreshTopBar sets it.
	 */
	public boolean topBarOnly;

	public final void refreshTopBar() {
		// landscape comes from the base activity, so this must run again after a rotation to stay
		// current.
		topBarOnly = landscape && !AppImpl.storage.isSplitActionBar();
	}

	/** The pull-to-refresh host of the current page. */
	public final SlidingPanelHost getController() {
		// Works because addPage always makes a SlidingPanelHost the grid's parent.
		return (SlidingPanelHost) getCurrentGrid().getParent();
	}

	/** Opens the settings; their dialog form is not written, so PreferenceActivity opens as from the menu. */
	public final void openSettings(BrowseGridView grid, String key, boolean dialog) {
		Intent settings = new Intent(this, PreferenceActivity.class);
		settings.setPackage(getPackageName());
		if (ViewUtils.needsNewTask(settings)) {
			ViewUtils.addNewTaskFlag(settings);
		}
		// onActivityResult checks request code 111 to react to the settings result.
		ViewUtils.startActivityForResult(this, settings, 111);
	}

	/**
	 * Fills the empty top bar with the browse bar (navigation button R.id.toggle, the
	 * R.id.navigation spinner and the R.id.buttons group) and sets up its navigation button with
	 * listener and the string descriptionRes; shown false leaves the button out.
	 */
	public final void showActionBar(boolean shown, View.OnClickListener listener, int descriptionRes) {
		getLayoutInflater().inflate(R.layout.bar_top, topBar, true);
		// The navigation button is left out when shown is false, as initToolbar receives the
		// inverted flag.
		initToolbar(!shown, listener, descriptionRes);
	}
}
