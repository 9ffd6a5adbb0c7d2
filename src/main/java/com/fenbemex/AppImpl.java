/*
 * Sets up the process-wide state of the app and keeps it in public static fields that other
 * classes read. Android calls attachBaseContext before onCreate, so the context goes into
 * AppUtils4 first. Device features such as touchscreen, picture-in-picture, TV and tablet are then
 * probed, CrashHandler is installed, and initialize builds the settings store and the shared
 * helpers. onCreate then registers components and gives each non-main process its own WebView data
 * directory. The memory callbacks drop the image cache or trim the USB storage helper.
 */
package com.fenbemex;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fenbemex.beta.R;
import com.fenbemex.providers.ShizukuProvider;

import dalvik.system.ZipPathValidator;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import libs.AbstractBase;
import libs.UsbStorageHelper;
import libs.ActionNames;
import libs.Codec;
import libs.ApplicationInitializer;
import libs.CrashHandler;
import libs.LocaleHelper;
import libs.IoUtils;
import libs.MimeTypes;
import libs.UriDatabase;
import libs.ActionRunnable2;
import libs.MapHelper;
import libs.DataLoader;
import libs.ErrorReporter2;
import libs.SettingsStore;
import libs.ExternalStorageMap;
import libs.RecycleHelper;
import libs.PermissionHelper;
import libs.Wrapper2;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.ServerWidgetHelper;
import libs.PackageHelper;
import libs.ThemeUtils;
import libs.VolumeRegistry;
import libs.AppLogger;
import libs.InterruptibleThread;
import libs.ImageUtils;
import libs.AddTask;
import libs.ThumbnailManager;
import libs.FileTypeIcons;
import libs.RemoveTask;
import libs.AppUtils4;

public class AppImpl extends Application {
	static {
		// These provider flags are set when the class loads, before any lifecycle callback runs;
		// any failure is ignored.
		try {
			ShizukuProvider.multiProcess = false;
			ShizukuProvider.enabled = true;
		} catch (Throwable th) {
		}
	}

	public static final ArrayList instances = new ArrayList<>();
	public static SettingsStore storage;
	/** The same settings store as storage, under the name many callers read. */
	public static SettingsStore settings;

	public static RecycleHelper alertCode;

	public static int fiveCount;

	public static int eightCount;

	public static ThumbnailManager secondaryReporter;
	public static FileTypeIcons fileTypeRegistry;
	public static ActionNames cacheManager;

	public static Wrapper2 xiTaskQueue;
	/** The auto-tag engine (the first commit's ErrorReporter2 of kind 2 here): its connection binds TaggerService. */
	public static ErrorReporter2 serviceWrapper;
	public static VolumeRegistry volumeRegistry;
	public static DataLoader mediaIndex;
	public static final HashMap cacheMap = new HashMap<>();
	/**
	 * The keys are path prefixes read by isKeyMatched; their values are not read here.
	 */
	public static final HashMap allowedPatterns = new HashMap<>();
	public static boolean supportsPip;

	public static boolean initialized;

	public static boolean isLargeScreen;

	public static boolean isTablet;

	public static boolean isTelevision;

	public static boolean hasTouchscreen = true;
	public static long startTime;

	public static UriDatabase zipHelper;

	public static PermissionHelper permissionHelper;

	public static AddTask addTask;
	public static RemoveTask removeTask;

	public static boolean sigmaFlag;

	/** Browse activities alive: the last one to close stops the background work. */
	public static int activityCount;
	/** Crashes from drawing a recycled bitmap that CrashHandler has let pass. */
	public static int recycledBitmapCrashCount;
	/** Set once the start key has been entered (or none is set). */
	public static boolean unlocked;
	/** The pro features; nothing in the app turns them on. */
	public static boolean premium;
	public static boolean restrictedMode;
	public static boolean limitedMode;
	public static boolean menuMode;
	public static boolean blockExternalLinks;

	/**
	 * Returns true when the key lies under any key of allowedPatterns, as
	 * VolumeRegistry.isUnderPath decides; an empty map gives false.
	 */
	public static boolean isKeyMatched(String key) {
		for (String pattern : (Set<String>) allowedPatterns.keySet()) {
			if (VolumeRegistry.isUnderPath(key, pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A browse screen went to the background: pending settings are written now, as the process
	 * may be killed there.
	 */
	public static void onActivityPaused() {
		// The store is null until initialize has run, so a pause before that writes nothing.
		if (storage != null) {
			storage.editor.apply();
		}
	}

	/**
	 * Each call starts a new thread; repeated calls are not merged.
	 */
	public static void startBackgroundTask() {
		new InterruptibleThread(new Codec((byte) 0)).start();
	}

	/**
	 * The flag is set only at the very end, so a throw partway through leaves it false and a later
	 * call starts again from the top. The store is built first because later steps read it, for
	 * CHROMA and the default locale.
	 */
	public static void initialize() {
		if (initialized) {
			return;
		}
		startTime = System.currentTimeMillis();
		storage = new SettingsStore();
		settings = storage;
		AppLogger.startThread();
		AppLogger.infoTagged("STARTUP", "Loading started\u2026");
		ExternalStorageMap.restorePermissions();
		PackageHelper.init();
		// A default is written only when no value is stored, so a saved value survives restarts.
		if (storage.get("CHROMA", null) == null) {
			storage.put("CHROMA", "xxxxx");
		}
		volumeRegistry = new VolumeRegistry();
		UsbStorageHelper.getInstance();
		ThemeUtils.load();
		zipHelper = new UriDatabase();
		VolumeRegistry.registerSchemes();
		secondaryReporter = new ThumbnailManager();
		MimeTypes.init(null);
		// Probed only when no earlier result is held; if resolving throws, the picker is recorded
		// as absent.
		if (DeviceInfo.isAtLeastApi21() && PackageHelper.hasDocumentTreePicker == null) {
			try {
				boolean resolvable = new Intent("android.intent.action.OPEN_DOCUMENT_TREE")
						.resolveActivity(AppUtils4.appContext.getPackageManager()) != null;
				PackageHelper.hasDocumentTreePicker = new AtomicBoolean(resolvable);
			} catch (Throwable th) {
				PackageHelper.hasDocumentTreePicker = new AtomicBoolean(false);
			}
		}
		new InterruptibleThread(new Codec((byte) 2)).start();
		mediaIndex = new DataLoader();
		cacheManager = new ActionNames((byte) 6);
		xiTaskQueue = new Wrapper2((byte) 1);
		fileTypeRegistry = new FileTypeIcons();
		serviceWrapper = new ErrorReporter2((byte) 2);
		alertCode = new RecycleHelper((byte) 17);
		LocaleHelper.init(storage.getDefaultLocale());
		if (DeviceInfo.isAtLeastApi21()) {
			MapHelper.startWorkerThread();
		}
		initialized = true;
	}

	@Override
	public final void attachBaseContext(Context context) {
		// Stored before anything else so that every later step, initialize included, can reach the
		// context through AppUtils4.
		AppUtils4.appContext = context;
		AppUtils4.context = context;
		super.attachBaseContext(context);
		ApplicationInitializer.init(this);
		AppUtils4.resolver = getContentResolver();
		AppUtils4.retryCount = getApplicationInfo().uid;
		try {
			// True only on API 30 and up with a target SDK of 30 or more; if the lookup throws,
			// the field keeps its old value.
			AppUtils4.ready = DeviceInfo.isAtLeastApi30()
					&& getApplicationInfo().targetSdkVersion >= 30;
		} catch (Throwable th) {
		}
		ViewUtils.init();
		// A handler on the main looper, so other threads can post work to the UI thread.
		AppUtils4.mainHandler = new Handler(getMainLooper());
		new InterruptibleThread(new ActionRunnable2(this, context)).start();
		PackageManager packageManager = AppUtils4.appContext.getPackageManager();
		// If the check throws, the field keeps its default of true.
		try {
			hasTouchscreen = !DeviceInfo.ignoresTouchscreen()
					&& packageManager.hasSystemFeature("android.hardware.touchscreen");
		} catch (Throwable th2) {
		}
		try {
			if (DeviceInfo.isAtLeastApi21() && packageManager.hasSystemFeature("android.software.leanback")) {
			}
		} catch (Throwable th3) {
		}
		try {
			if (DeviceInfo.isAtLeastApi24()) {
				supportsPip = packageManager.hasSystemFeature("android.software.picture_in_picture");
			}
		} catch (Throwable th4) {
		}
		boolean isTv = false;
		try {
			// The television feature is only checked from API 16.
			isTv = DeviceInfo.isAtLeastApi16() && packageManager.hasSystemFeature("android.hardware.type.television");
		} catch (Throwable th5) {
		}
		try {
			// Mode type 4 is Configuration.UI_MODE_TYPE_TELEVISION, so a device counts as a TV by
			// either the feature or its current UI mode.
			if (isTv || ((UiModeManager) getSystemService("uimode")).getCurrentModeType() == 4) {
				isTelevision = true;
			}
		} catch (Throwable th6) {
		}
		boolean isLandscape = false;
		try {
			if (getResources() != null) {
				isTablet = getResources().getBoolean(R.bool.isTablet);
				// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
				isLandscape = getResources().getConfiguration().orientation == 2;
			}
		} catch (Throwable th62) {
		}
		// For example, a tablet in portrait gives false, a tablet in landscape gives true, and a
		// TV gives true whatever its orientation.
		if (isTelevision) {
			isLargeScreen = true;
		} else {
			isLargeScreen = isTablet && isLandscape;
		}
		
		// The handler in place before is kept and handed to CrashHandler rather than dropped.
		final Thread.UncaughtExceptionHandler dax = Thread.getDefaultUncaughtExceptionHandler();
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dax));
		
		// Runs before onCreate, so the static state exists as soon as the Application is attached.
		initialize();
	}
 
 
	@Override
	public final void onCreate() {
		super.onCreate();
		try {
			if (DeviceInfo.isAtLeastApi34()) {
				// On API 34 and up this removes the platform's default check on zip entry names.
				ZipPathValidator.clearCallback();
			}
		} catch (Throwable th) {
		}
		AbstractBase.init();
		int webViewCrashCount = AppUtils4.apiLevel;
		if (DeviceInfo.isAtLeastApi28()) {
			// Give secondary processes their own WebView data directory and drop a stale data lock
			try {
				String suffix = "";
				String processName = Application.getProcessName();
				// The main process keeps the default WebView directory; on API 28 and up WebView
				// needs a separate data directory in each further process that uses it.
				if (!TextUtils.equals(getPackageName(), processName)) {
					// An empty process name falls back to the package name.
					if (TextUtils.isEmpty(processName)) {
						processName = getPackageName();
					}
					WebView.setDataDirectorySuffix(processName);
					suffix = "_" + processName;
				}
				// For example, process "com.fenbemex:x" gives
				// "app_webview_com.fenbemex:x/webview_data.lock".
				File file = new File(getDataDir().getAbsolutePath() + "/app_webview" + suffix + "/webview_data.lock");
				if (file.exists()) {
					try {
						RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
						try {
							// tryLock returns null while another process holds the lock, and the
							// file is then left in place; if this process already holds it, the
							// throw is caught below.
							FileLock tryLock = randomAccessFile.getChannel().tryLock();
							if (tryLock != null) {
								tryLock.release();
								IoUtils.closeQuietly(randomAccessFile);
								// The lock was free, so no live WebView owns it and the stale file
								// is removed.
								file.delete();
							}
						} finally {
							IoUtils.closeQuietly(randomAccessFile);
						}
					} catch (Exception e) {
					}
				}
			} catch (Throwable th2) {
			}
		}
		AbstractBase.register(this, new ServerWidgetHelper());
		try {
			// Registered only where DeviceInfo reports support; a failure here does not stop
			// startup.
			if (DeviceInfo.supportsShizuku()) {
				ShizukuProvider.register(this);
			}
		} catch (Throwable th3) {
		}
	}

	@Override
	public final void onLowMemory() {
		AppLogger.debugDefault("Low Memory!");
		// The image cache is cleared before the superclass is told about low memory.
		ImageUtils.clearCache();
		super.onLowMemory();
	}

	@Override
	public final void onTrimMemory(int level) {
		// The level is not passed on: a fixed value goes to UsbStorageHelper at every level
		// whenever DeviceInfo.shouldTrimCache allows it.
		if (DeviceInfo.shouldTrimCache()) {
			UsbStorageHelper.getInstance().trimMemory(60);
		}
		super.onTrimMemory(level);
	}
}
