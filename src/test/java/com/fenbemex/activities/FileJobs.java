package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;
import com.fenbemex.services.SFTPServerService;
import com.fenbemex.services.TCPServerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.AbstractFileSystem;
import libs.AppUtils3;
import libs.AppUtils4;
import libs.ArchiveJob;
import libs.ArtExportTask;
import libs.BaseDialog;
import libs.BaseFileModel;
import libs.FileEntry7;
import libs.InfoDialog;
import libs.IoUtils;
import libs.ItemUtils;
import libs.ListEntry;
import libs.ListenerHolder;
import libs.PermissionDialog;
import libs.Registry;
import libs.ServerManager;
import libs.SftpServerWidget;
import libs.TaggedHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Shared steps of the tests: an install from a trusted store, test files, the main looper, a
 * share that the browse screen turns into a task, a viewed file, and a server on a free port.
 */
public final class FileJobs {
	public static final String STORE = "com.android.vending";

	/**
	 * File operations run only for an app installed from a store on the trusted list (ArchiveJob):
	 * the test installs the app from one. No su and no native helper here: root stays off.
	 */
	public static void installFromStore() {
		Application app = RuntimeEnvironment.getApplication();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), STORE);
		if (!AppUtils4.pendingItems.contains(STORE)) {
			AppUtils4.pendingItems.add(STORE);
		}
		agree();
		// A screen that an earlier test left open (another Application) is gone: its jobs show no dialog on it.
		ListenerHolder jobs = (ListenerHolder) AppImpl.cacheManager.listener;
		if (jobs.host != null && jobs.host.getApplication() != app) {
			jobs.attach(null);
		}
	}

	/**
	 * The privacy terms and the asking for other apps' activities agreed, as a user answers them once; root off.
	 * Unanswered, the latter (PackageUtils.checkQueryPermission, asked when an editor starts) keeps
	 * MessageDialog's lock, and every later prompt of the test JVM waits behind it.
	 */
	public static void agree() {
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setCustomKey("PERM_VIEW_REM_KEY", "1");
		AppImpl.storage.setAllowRoot(false);
	}

	public static File write(File file, String text) throws IOException {
		return write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	public static File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** Writes a ZIP file of the named text parts ({name, text} each). */
	public static File zip(File file, String[][] parts) throws IOException {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String[] part : parts) {
				zip.putNextEntry(new ZipEntry(part[0]));
				zip.write(part[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return file;
	}

	/** The ACTION_VIEW intent that opens the file in the activity, the terms agreed (agree). */
	public static Intent viewIntent(Class<? extends Activity> activity, File file, String type) {
		agree();
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
				.setClass(RuntimeEnvironment.getApplication(), activity);
	}

	/** Starts the activity on the file as viewIntent opens it. */
	public static <T extends Activity> T view(Class<T> activity, File file, String type) {
		return Robolectric.buildActivity(activity, viewIntent(activity, file, type)).setup().get();
	}

	/** Waits tries times 50 ms of real time, the looper's clock moving 5 ms (a few frames) a time, until done. */
	public static void until(int tries, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
	}

	/** Runs the main looper's due tasks and one animation frame (layout, drawing): the clock moves one frame delay (TestAppImpl). */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
	}

	/**
	 * Waits as until does, but runs the main looper's due tasks one at a time and stops after the one that makes done
	 * hold (a browse screen closes 350 ms (looper time) after it starts); with none due, the clock moves one frame.
	 */
	public static void step(int tries, BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + tries * 50L;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(5);
				// One frame's time, so that a frame the screen asked for comes due (TestAppImpl: frames wait for the clock).
				ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay());
			} else {
				looper.runOneTask();
			}
		}
	}

	/**
	 * Saves what the server settings screen saves for the server type: a free port, returned, and
	 * one account (name and password, then forceDir, readOnly, showHidden: off, and working dir).
	 */
	public static int saveServer(int type, String user, String password, File dir) throws IOException {
		int port = freePort();
		ConfigServerActivity.savePref("port", type, String.valueOf(port));
		ConfigServerActivity.savePref("accounts", type, AppUtils3.encryptWithDefault(user + "\n" + password + "\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath()) + "|");
		return port;
	}

	/** Lists the folder through fs, which holds just note.txt, and returns the note's text. */
	public static String readNote(AbstractFileSystem fs, String folder) throws Exception {
		ArrayList entries = fs.list(folder);
		assertEquals(1, entries.size());
		FileEntry7 note = (FileEntry7) entries.get(0);
		assertEquals("note.txt", note.getName());
		try (InputStream in = fs.openInputStream(note, 0L)) {
			assertNotNull(in);
			return new String(IoUtils.readAllBytes(in), "UTF-8");
		}
	}

	/** Starts the server service as its widget does and waits up to 5 s of real time until up says it listens. */
	public static <S extends Service> ServiceController<S> startServer(Class<S> service, int widgetId, BooleanSupplier up) throws InterruptedException {
		ServiceController<S> controller = Robolectric.buildService(service, new Intent().putExtra("appWidgetId", widgetId)).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !up.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return controller;
	}

	/** A port that is free on this machine now. */
	public static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/**
	 * Opens the browse screen from the job's notification, as a user's tap does, once the job's size count (TH_CALC) has
	 * ended: it posts the job's progress when it ends, and a later post would show the progress dialog first, so that the
	 * screen would drop the dialog that the notification opens (one dialog a screen).
	 */
	public static void tapNotification(ArchiveJob job) throws InterruptedException {
		until(200, () -> job.helperThread == null || !job.helperThread.isAlive());
		frame();
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Robolectric.buildActivity(BrowseActivity.class, shadowOf(shadowOf(manager).getNotification(job.id).contentIntent).getSavedIntent()).setup();
	}

	/** Lets ms of the main looper's clock pass, with real pauses for the worker threads. */
	public static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Waits up to 5 s of real time, the looper's clock standing still, until the file exists, then until no file job
	 * runs: a job writes the file under its own name, so a file that exists may still be being written.
	 */
	public static File await(File file) throws InterruptedException {
		until(100, file::exists);
		until(100, () -> ((Registry) AppImpl.cacheManager.registry).activeCount() == 0);
		return file;
	}

	/** The queued task that holds the file at path, or null. */
	public static ArchiveJob findTask(String path) {
		List jobs = (List) ((Registry) AppImpl.cacheManager.registry).pending;
		synchronized (jobs) {
			for (Object o : jobs) {
				for (Object item : ((ArchiveJob) o).items) {
					if (path.equals(((FileEntry7) item).path)) {
						return (ArchiveJob) o;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Starts the share target with the intent and then the browse screen that it hands the
	 * request to; returns the task that the browse screen queues for the file at path.
	 */
	public static ArchiveJob share(Class<? extends Activity> target, Intent intent, File file) throws Exception {
		Activity started = Robolectric.buildActivity(target, intent).setup().get();
		assertEquals(true, started.isFinishing());
		Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		Robolectric.buildActivity(BrowseActivity.class, browse).setup();
		for (int i = 0; i < 60; i++) {
			idle(50);
			ArchiveJob job = findTask(file.getPath());
			if (job != null) {
				return job;
			}
		}
		fail("no task for " + file);
		return null;
	}

	/** Shares the text file to the target with ACTION_SEND, as share does; returns the queued task. */
	public static ArchiveJob send(Class<? extends Activity> target, File file) throws Exception {
		return share(target, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("text/plain"), file);
	}

	/** Opens the browse screen on the folder, as openFolder does, and runs the task on it there. */
	public static void paste(ArchiveJob task, File dir) throws InterruptedException {
		BrowseActivity browse = openFolder(dir);
		browse.drawer.runTaskOn(task.id, browse.getCurrentGrid());
	}

	/**
	 * Starts the extract task on the folder as a paste does (executeTask) and returns the dialog that asks how
	 * (CopyTaskRunnable), once it shows. The looper's clock stands still meanwhile: a browse screen closes 350 ms
	 * (looper time) after it starts, the app's signature not being trusted (ActionRunnable5).
	 */
	public static BaseDialog extractDialog(ArchiveJob task, File dir) throws InterruptedException {
		// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		BrowseActivity browse = openFolder(dir);
		browse.drawer.executeTask(task.id, dir.getPath(), browse.getCurrentGrid().getIAdapter().getFileSystem(), null);
		until(100, () -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.string.separate_folder) != null);
		return (BaseDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens the browse screen on the folder and waits until it is listed, as the user goes to
	 * where a task is pasted; the looper's clock stands still meanwhile.
	 */
	/** The intent the app's shortcuts send to open dir on the browse screen. */
	public static Intent folderIntent(File dir) {
		return new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
	}

	public static BrowseActivity openFolder(File dir) throws InterruptedException {
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, folderIntent(dir)).setup().get();
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		until(100, () -> !model.loading && model.getFileSystem() != null);
		assertEquals(dir.getPath(), model.path);
		return activity;
	}

	/**
	 * Opens the browse screen on dir, then the remote folder at base, which lists one file, and the permissions dialog
	 * of that file's properties, as its menu shows them; returns the dialog once it shows the file's mode.
	 */
	public static PermissionDialog permissions(File dir, String base) throws InterruptedException {
		InfoDialog info = info(dir, base);
		info.pager.currentView.findViewById(R.id.info_permission).performClick();
		PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
		until(100, () -> dialog.permissionText.getText().length() > 0);
		return dialog;
	}

	/** The properties dialog of the one file that the folder base of a saved server lists, opened from a browse screen of dir. */
	public static InfoDialog info(File dir, String base) throws InterruptedException {
		BrowseActivity browse = openFolder(dir);
		BaseFileModel model = browse.getCurrentGrid().getIAdapter();
		browse.drawer.openPath(browse.getCurrentGrid(), base);
		until(300, () -> !model.loading && base.equals(model.path) && model.getItems().size() == 1);
		// Shown at once: the screen closes 350 ms (looper time) after it starts, and the menu's animations take looper time.
		browse.showDialog(browse.drawer, new ArrayList(model.getItems()));
		InfoDialog info = (InfoDialog) ShadowDialog.getLatestDialog();
		step(100, () -> info.pager.currentView != null);
		return info;
	}

	/**
	 * Picks 14 July 2017 in the date picker of the properties dialog's modified row, applies it, and checks that the
	 * file (the server's copy on this machine) gets that day, with no toast.
	 */
	public static void setsModifiedDay(InfoDialog info, File file) throws InterruptedException {
		org.robolectric.shadows.ShadowToast.reset();
		info.pager.currentView.findViewById(R.id.info_modified).performClick();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2017, java.util.Calendar.JULY, 14);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		java.util.Calendar day = java.util.Calendar.getInstance();
		until(300, () -> {
			day.setTimeInMillis(file.lastModified());
			return day.get(java.util.Calendar.YEAR) == 2017;
		});
		assertEquals("2017-6-14", day.get(java.util.Calendar.YEAR) + "-" + day.get(java.util.Calendar.MONTH) + "-" + day.get(java.util.Calendar.DAY_OF_MONTH));
		assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
	}

	/** Taps the row of an open menu's list whose item has that id. */
	public static void tapMenuItem(android.widget.AdapterView<?> list, int itemId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ListEntry) list.getAdapter().getItem(i)).itemId == itemId) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** Waits until the browse screen's drawer lists its places, which a thread of its own fills: a bookmark added joins that list. */
	public static void drawerListed(BrowseActivity activity) throws InterruptedException {
		until(100, () -> activity.drawer.drawerList.getInputAdapter() != null);
		assertNotNull(activity.drawer.drawerList.getInputAdapter());
	}

	/** Long-presses the named item of the browse screen's open folder, as the user selects it, and checks that it alone is selected. */
	public static void longPress(BrowseActivity activity, String name) throws InterruptedException {
		BaseFileModel model = activity.getCurrentGrid().getIAdapter();
		// A listing that runs again (the folder just written) may not hold the item yet.
		until(100, () -> !model.loading && model.getItems().stream().anyMatch(item -> name.equals(((FileEntry7) item).getName())));
		ArrayList<FileEntry7> items = model.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				activity.drawer.getFileForResult(activity.getCurrentGrid(), i, true, null);
			}
		}
		assertEquals(1, model.selected.size());
	}

	/** Saves the TCP server's settings (the port, user with password secret) as its widget does and starts the service on root. */
	public static ServiceController<TCPServerService> startTcp(int port, String user, File root) {
		ConfigServerWidget.saveSetting("port", String.valueOf(port), 4);
		ConfigServerWidget.saveSetting("username", user, 4);
		ConfigServerWidget.saveSetting("password", "secret", 4);
		Intent intent = new Intent().putExtra("appWidgetId", 132464).putExtra("root", root.getPath());
		return Robolectric.buildService(TCPServerService.class, intent).create().startCommand(0, 1);
	}

	/** Sends a command on an FTP control connection (none: only reads) and returns the last line of its reply. */
	public static String ftpReply(BufferedReader reader, OutputStream writer, String command) throws IOException {
		if (command != null) {
			writer.write((command + "\r\n").getBytes("UTF-8"));
			writer.flush();
		}
		String line;
		do {
			line = reader.readLine();
		} while (line != null && !line.matches("\\d{3} .*"));
		return String.valueOf(line);
	}

	/** Asks for passive mode on an FTP control connection and opens the data connection it names. */
	public static Socket ftpPassive(BufferedReader reader, OutputStream writer) throws IOException {
		String pasv = ftpReply(reader, writer, "PASV");
		Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(pasv);
		assertTrue(pasv, m.find());
		Socket data = new Socket(m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4), Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6)));
		data.setSoTimeout(5000);
		return data;
	}

	/**
	 * Starts the SFTP server as its service does, from the saved SFTP settings (type 2), but on the
	 * loopback address, which the address list leaves out.
	 */
	public static void startSftp() {
		SFTPServerService service = Robolectric.buildService(SFTPServerService.class).create().get();
		ServerManager settings = SftpServerWidget.settings;
		settings.serverType = 2;
		settings.port = ConfigServerActivity.getPort(2);
		settings.allowedIps = ConfigServerActivity.loadAccounts(2);
		settings.ip = "127.0.0.1";
		SftpServerWidget.cachedPath = "sftp://127.0.0.1:" + settings.port;
		new ArtExportTask(service.server, new Intent().putExtra("appWidgetId", 132469), new TaggedHolder(service, (byte) 15), (byte) 6).run();
	}

	/** Writes a database of people (name, age) with Ann 31 and Bob 42 into the folder. */
	public static File peopleDb(String folder) {
		File dir = new File(ItemUtils.getStoragePath(), folder);
		dir.mkdirs();
		File file = new File(dir, "people.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE people (name TEXT, age INTEGER)");
		db.execSQL("INSERT INTO people VALUES ('Ann', 31), ('Bob', 42)");
		db.close();
		return file;
	}

	/** Drags row from of a drag list by its handle (the row's icon) down or up onto row to, as a finger does, and lets go. */
	public static void drag(ListView list, int from, int to) {
		frame();
		View handle = list.getChildAt(from - list.getFirstVisiblePosition()).findViewById(R.id.file_image);
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		int x = at[0] + handle.getWidth() / 2, y = at[1] + handle.getHeight() / 2;
		target.getLocationOnScreen(at);
		int end = at[1] + target.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		touch(list, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(list, down, MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10);
		}
		touch(list, down, MotionEvent.ACTION_UP, x, end);
		frame();
	}

	/** Hands the list a touch at the screen point x, y, in the list's own coordinates as its parent would. */
	private static void touch(View list, long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		int[] at = new int[2];
		list.getLocationOnScreen(at);
		event.offsetLocation(-at[0], -at[1]);
		list.dispatchTouchEvent(event);
		event.recycle();
	}
}
