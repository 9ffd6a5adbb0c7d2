package com.fenbemex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.nio.file.Files;

import libs.ArchiveJob;
import libs.BaseFileModel;
import libs.ContentInfo2;
import libs.FileEntry7;
import libs.PackageUtils;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The browse screen's installed-apps categories (content://mix/app, app-user, app-system). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class AppCategoryTest {
	/** The app of the category (each lists this app too), once the browse screen went there as its drawer's Apps item takes it. */
	private static FileEntry7 listed(BrowseActivity activity, String category, String packageName) throws InterruptedException {
		String path = "content://mix/" + category;
		activity.drawer.navigatePath(path, false, null, false, false);
		BaseFileModel[] model = new BaseFileModel[1];
		FileJobs.until(200, () -> path.equals((model[0] = activity.getCurrentGrid().getIAdapter()).path) && !model[0].loading && model[0].getItems().size() > 0);
		assertEquals(path, model[0].path);
		for (FileEntry7 entry : model[0].getItems()) {
			if (packageName.equals(((ContentInfo2) entry.meta).subtitle)) {
				return entry;
			}
		}
		return null;
	}

	/** An installed system app with a split lists under app and app-system, not app-user, with its package name, version, flags and size. */
	@Test
	public void appRowsCarryPackageDetails() throws Exception {
		FileJobs.installFromStore();
		Application app = RuntimeEnvironment.getApplication();
		String name = "com.example.appcategorytest";
		File apk = FileJobs.write(new File(app.getFilesDir(), "AppCategoryTest/base.apk"), "0123456789");
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.versionName = "2.5";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pkg.applicationInfo.sourceDir = apk.getPath();
		pkg.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		pkg.applicationInfo.splitNames = new String[] { "config.en" };
		shadowOf(app.getPackageManager()).installPackage(pkg);
		// The user agreed to the app-list query before (its consent dialog stores "1").
		AppImpl.storage.setCustomKey("QUERY_PKG_LIST_REM_KEY", "1");
		// The app's package cache takes the new install, as on the system's package broadcast.
		PackageUtils.updatePackageCache(name, true);

		File dir = new File(VolumeRegistry.getExternalPath(), "AppCategoryTest");
		dir.mkdirs();
		BrowseActivity activity = FileJobs.openFolder(dir);
		FileEntry7 entry = listed(activity, "app", name);
		assertNotNull("app not listed", entry);
		ContentInfo2 info = (ContentInfo2) entry.meta;
		assertTrue(info.tag, info.tag.startsWith("2.5"));
		assertTrue("split flag", info.secure);
		assertTrue("system flag", info.enabled);
		assertTrue("size " + info.length, info.length >= 10);
		assertNotNull(listed(activity, "app-system", name));
		assertNull(listed(activity, "app-user", name));
	}

	/** An app installed or removed while the app runs shows in, then leaves, the apps list after the system's package broadcast. */
	@Test
	public void packageBroadcastRefreshesAppList() throws Exception {
		FileJobs.installFromStore();
		Application app = RuntimeEnvironment.getApplication();
		AppImpl.storage.setCustomKey("QUERY_PKG_LIST_REM_KEY", "1");
		File dir = new File(VolumeRegistry.getExternalPath(), "AppCategoryBroadcast");
		dir.mkdirs();
		BrowseActivity activity = FileJobs.openFolder(dir);
		String name = "com.example.appcategorybroadcast";
		assertNull(listed(activity, "app-user", name));

		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.versionName = "1.0";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pkg.applicationInfo.sourceDir = FileJobs.write(new File(app.getFilesDir(), "AppCategoryBroadcast/base.apk"), "0123").getPath();
		shadowOf(app.getPackageManager()).installPackage(pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
		FileJobs.idle(200);
		activity.drawer.navigatePath(dir.getPath(), false, null, false, false);
		assertNotNull("installed app not listed", listed(activity, "app-user", name));

		shadowOf(app.getPackageManager()).deletePackage(name);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + name)));
		FileJobs.idle(200);
		activity.drawer.navigatePath(dir.getPath(), false, null, false, false);
		assertNull("removed app still listed", listed(activity, "app-user", name));
	}

	/** Installs the user app name, its APK a ZIP that holds classes.dex (and the split APKs named), as the system's package broadcast reports it; gives the APK. */
	private static File installApp(String name, String... splits) throws Exception {
		FileJobs.installFromStore();
		Application app = RuntimeEnvironment.getApplication();
		File apk = FileJobs.zip(new File(app.getFilesDir(), name + "/base.apk"), new String[][] {{"classes.dex", "dex"}});
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.versionName = "3.1";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pkg.applicationInfo.sourceDir = apk.getPath();
		if (splits.length > 0) {
			pkg.applicationInfo.splitNames = splits;
			pkg.applicationInfo.splitSourceDirs = new String[splits.length];
			for (int i = 0; i < splits.length; i++) {
				pkg.applicationInfo.splitSourceDirs[i] = FileJobs.zip(new File(apk.getParentFile(), "split_" + splits[i] + ".apk"), new String[][] {{"resources.arsc", splits[i]}}).getPath();
			}
		}
		shadowOf(app.getPackageManager()).installPackage(pkg);
		AppImpl.storage.setCustomKey("QUERY_PKG_LIST_REM_KEY", "1");
		PackageUtils.updatePackageCache(name, true);
		return apk;
	}

	/** A browse screen on a new folder of that name, in the user apps list, the app's row selected as a long press does it; gives the row. */
	private static FileEntry7 select(BrowseActivity[] activity, String folder, String name) throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), folder);
		dir.mkdirs();
		activity[0] = FileJobs.openFolder(dir);
		FileEntry7 entry = listed(activity[0], "app-user", name);
		activity[0].drawer.getFileForResult(activity[0].getCurrentGrid(), activity[0].getCurrentGrid().getIAdapter().getItems().indexOf(entry), true, null);
		return entry;
	}

	/** Backup in an installed app's item menu, pasted into a folder, copies the app's APK there under the app's name, with its modified time. */
	@Test
	public void backupCopiesAppApk() throws Exception {
		File apk = installApp("com.example.appcategorybackup");
		BrowseActivity[] activity = new BrowseActivity[1];
		FileEntry7 entry = select(activity, "AppCategoryBackup", "com.example.appcategorybackup");
		activity[0].drawer.getNavigator().performClick(R.id.menu_backup);
		ArchiveJob task = FileJobs.findTask(apk.getPath());
		assertEquals(9, task.action);
		File dir = new File(VolumeRegistry.getExternalPath(), "AppCategoryBackup");
		FileJobs.paste(task, dir);
		FileJobs.idle(100);
		File copy = FileJobs.await(new File(dir, entry.getName()));
		assertTrue(copy.getName(), copy.getName().endsWith(".apk"));
		assertFalse(Files.isSymbolicLink(copy.toPath()));
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(entry.lastModified, copy.lastModified());
	}

	/** Open in new tab in an installed app's item menu opens a new tab on the app's APK, listing the files it holds. */
	@Test
	public void openInNewTabBrowsesAppApk() throws Exception {
		File apk = installApp("com.example.appcategorytab");
		BrowseActivity[] activity = new BrowseActivity[1];
		select(activity, "AppCategoryTab", "com.example.appcategorytab");
		int tabs = activity[0].pager.getGrids().length;
		activity[0].drawer.getNavigator().performClick(R.id.menu_open_in_new_tab);
		BaseFileModel[] model = new BaseFileModel[1];
		FileJobs.until(100, () -> apk.getPath().equals((model[0] = activity[0].getCurrentGrid().getIAdapter()).path) && !model[0].loading && model[0].getItems().size() > 0);
		assertEquals(tabs + 1, activity[0].pager.getGrids().length);
		assertEquals(apk.getPath() + "/classes.dex", model[0].getItems().get(0).path);
	}

	/** The names of the entries of the ZIP file. */
	private static java.util.List<String> entries(File zip) throws Exception {
		java.util.List<String> names = new java.util.ArrayList<>();
		try (java.util.zip.ZipFile file = new java.util.zip.ZipFile(zip)) {
			file.stream().forEach(e -> names.add(e.getName()));
		}
		return names;
	}

	/** Backup of an app split over several APKs, pasted into a folder, writes one .apks bundle of the base and split APKs. */
	@Test
	public void backupBundlesSplitApp() throws Exception {
		installApp("com.example.appcategorysplit", "config.en");
		BrowseActivity[] activity = new BrowseActivity[1];
		FileEntry7 entry = select(activity, "AppCategorySplit", "com.example.appcategorysplit");
		activity[0].drawer.getNavigator().performClick(R.id.menu_backup);
		ArchiveJob task = FileJobs.findTask(entry.path);
		File dir = new File(VolumeRegistry.getExternalPath(), "AppCategorySplit");
		FileJobs.paste(task, dir);
		FileJobs.idle(100);
		File bundle = FileJobs.await(new File(dir, entry.getName().replaceAll("\\.apk$", ".apks")));
		assertEquals(java.util.Arrays.asList("base.apk", "split_config.en.apk"), entries(bundle));
	}

	/** Share of an app split over several APKs sends one .apks bundle of the base and split APKs. */
	@Test
	public void shareSendsSplitAppBundle() throws Exception {
		installApp("com.example.appcategoryshare", "config.en");
		AppImpl.storage.setCustomKey("PERM_SHARE_REM_KEY", "1");
		BrowseActivity[] activity = new BrowseActivity[1];
		FileEntry7 entry = select(activity, "AppCategoryShare", "com.example.appcategoryshare");
		while (shadowOf(activity[0]).getNextStartedActivity() != null) {
		}
		activity[0].drawer.getNavigator().performClick(R.id.menu_share);
		Intent[] started = new Intent[1];
		FileJobs.until(100, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Uri uri = started[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(String.valueOf(uri), uri.getPath().endsWith(".apks"));
	}

	/** Uninstall in an installed app's selection menu asks the system to remove that app. */
	@Test
	public void uninstallAsksSystemToRemoveApp() throws Exception {
		installApp("com.example.appcategoryuninstall");
		BrowseActivity[] activity = new BrowseActivity[1];
		select(activity, "AppCategoryUninstall", "com.example.appcategoryuninstall");
		while (shadowOf(activity[0]).getNextStartedActivity() != null) {
		}
		activity[0].drawer.getNavigator().performClick(R.id.menu_uninstall);
		Intent[] started = new Intent[1];
		FileJobs.until(100, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_DELETE, started[0].getAction());
		assertEquals("package:com.example.appcategoryuninstall", started[0].getDataString());
	}
}
