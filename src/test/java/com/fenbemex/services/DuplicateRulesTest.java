package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import libs.DuplicateFile;
import libs.DuplicateGroup;
import libs.DuplicateSearchRunnable;
import libs.SdFileSystem;
import libs.ShowMessageCallback;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The duplicate finder's rules: size bounds, the same-extension choice and the size-only method. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class DuplicateRulesTest {
	private static final String[][] FILES = {{"a.txt", "same content"}, {"b.txt", "same content"}, {"c.dat", "same content"},
			{"d.txt", "other conten"}, {"e.txt", "x"}, {"f.txt", "x"}};

	/** Searches a fresh folder of FILES as the search dialog starts it; returns the groups' names, each sorted. */
	private static TreeSet<String> search(String name, String method, long minSize, boolean sameExtension) throws Exception {
		return search(name, method, minSize, sameExtension, 8192L);
	}

	/** The same with the dialog's file type choice (8192 all, 131072 documents ...). */
	private static TreeSet<String> search(String name, String method, long minSize, boolean sameExtension, long kind) throws Exception {
		return search(name, method, minSize, sameExtension, kind, false);
	}

	/** The same with the folder itself selected when wholeFolder, else its files. */
	private static TreeSet<String> search(String name, String method, long minSize, boolean sameExtension, long kind, boolean wholeFolder) throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "DuplicateRules/" + name);
		ArrayList items = new ArrayList();
		for (String[] file : FILES) {
			FileJobs.write(new File(dir, file[0]), file[1]);
			items.add(SdFileSystem.fromFile(new File(dir, file[0])));
		}
		if (wholeFolder) {
			items.clear();
			items.add(SdFileSystem.fromFile(dir));
		}
		Intent open = new Intent("com.fenbemex.ACTION_OPEN_FOLDER", Uri.fromFile(dir)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, open).setup().get();
		new DuplicateSearchRunnable(dir.getPath(), items, false, kind, method, minSize, Long.MAX_VALUE, "", sameExtension, false, false,
				new ShowMessageCallback(activity.drawer, "Duplicates"), false).run();
		DuplicateGroup found = null;
		for (int i = 0; i < 200 && (found == null || found.isAlive() || found.working); i++) {
			FileJobs.frame();
			Thread.sleep(50);
			synchronized (DuplicatesService.threads) {
				for (Object group : DuplicatesService.threads.values()) {
					if (dir.getPath().equals(((DuplicateGroup) group).basePath)) {
						found = (DuplicateGroup) group;
					}
				}
			}
		}
		assertNotNull("no search in the service", found);
		TreeSet<String> groups = new TreeSet<>();
		for (Object group : found.hashGroups.values()) {
			TreeSet<String> names = new TreeSet<>();
			for (Object file : (Set) group) {
				names.add(new File(((DuplicateFile) file).path).getName());
			}
			groups.add(String.join(" ", names));
		}
		return groups;
	}

	/** Files under the least size are left out; same extension splits equal content by extension; SIZE groups equal sizes unread. */
	@Test
	public void sizeExtensionAndSizeOnlyRules() throws Exception {
		FileJobs.installFromStore();
		DuplicatesService service = Robolectric.buildService(DuplicatesService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DuplicatesService.class), service.onBind(null));

		assertEquals("[a.txt b.txt c.dat]", search("MinSize", "MD5", 2, false).toString());
		assertEquals("[a.txt b.txt, e.txt f.txt]", search("SameExt", "MD5", 0, true).toString());
		assertEquals("[a.txt b.txt c.dat d.txt, e.txt f.txt]", search("SizeOnly", "SIZE", 0, false).toString());
	}

	/** The file type choice "documents" keeps the text files and leaves out the .dat file of equal content. */
	@Test
	public void typeChoiceKeepsDocuments() throws Exception {
		FileJobs.installFromStore();
		DuplicatesService service = Robolectric.buildService(DuplicatesService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DuplicatesService.class), service.onBind(null));

		assertEquals("[a.txt b.txt, e.txt f.txt]", search("Documents", "MD5", 0, false, 131072L).toString());
	}

	/** A selected folder is searched through for its duplicates. */
	@Test
	public void selectedFolderIsSearched() throws Exception {
		FileJobs.installFromStore();
		DuplicatesService service = Robolectric.buildService(DuplicatesService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DuplicatesService.class), service.onBind(null));

		assertEquals("[a.txt b.txt c.dat, e.txt f.txt]", search("Folder", "MD5", 0, false, 8192L, true).toString());
	}
}
