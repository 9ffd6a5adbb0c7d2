package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import libs.AppUtils2;
import libs.ChoiceDialog;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class LocalizeActivityTest {
	/** A translation file in a missing folder: the localizer closes with its failure message, and the app goes on. */
	@Test
	public void missingTranslationFolderFailsWithMessage() throws Exception {
		File res = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "LocalizeMissing/res/values/strings.xml"), "<resources/>").getParentFile().getParentFile();
		Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(res, "values-de/strings.xml")), "text/xml");
		LocalizeActivity activity = Robolectric.buildActivity(LocalizeActivity.class, open).setup().get();
		FileJobs.until(50, () -> activity.isFinishing());
		assertEquals(LocaleHelper.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
	}

	/** The localizer lists a translation's strings beside the base values, and commits an edited string back to its file. */
	@Test
	public void listsTranslationAndCommitsEdit() throws Exception {
		File res = new File(VolumeRegistry.getExternalPath(), "Localize/res");
		FileJobs.write(new File(res, "values/strings.xml"),
				"<resources><string name=\"hello\">Hello</string><string name=\"bye\">Bye</string></resources>");
		File german = FileJobs.write(new File(res, "values-de/strings.xml"), "<resources><string name=\"hello\">Hallo</string></resources>");

		Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(german), "text/xml");
		LocalizeActivity activity = Robolectric.buildActivity(LocalizeActivity.class, open).setup().get();
		for (int i = 0; i < 60 && (activity.resultCursor == null || activity.resultCursor.getCount() < 2); i++) {
			FileJobs.idle(50);
		}
		assertEquals(2, activity.resultCursor.getCount());
		assertEquals("Bye", activity.translations.get("bye"));
		assertEquals("Hallo", activity.defaultValues.get("hello"));

		// What the row dialog's update button stores for "bye" (ChoiceListener).
		synchronized (activity.defaultValues) {
			activity.defaultValues.put("bye", "Tschuess");
		}
		activity.hasChanges = true;
		activity.findViewById(R.id.commit_changes).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		for (int i = 0; i < 60 && activity.hasChanges; i++) {
			FileJobs.idle(50);
		}
		assertFalse(activity.hasChanges);
		String saved = new String(Files.readAllBytes(german.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<string name=\"hello\">Hallo</string>") && saved.contains("<string name=\"bye\">Tschuess</string>"));
	}

	/** A translation folder that also holds a file that is no resource, larger and so listed first, still lists its strings. */
	@Test
	public void otherFileInFolderIsSkipped() throws Exception {
		File res = new File(VolumeRegistry.getExternalPath(), "LocalizeOther/res");
		FileJobs.write(new File(res, "values/strings.xml"), "<resources><string name=\"hello\">Hello</string></resources>");
		FileJobs.write(new File(res, "values-de/notes.txt"), "notes ".repeat(40));
		File german = FileJobs.write(new File(res, "values-de/strings.xml"), "<resources><string name=\"hello\">Hallo</string></resources>");
		Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(german), "text/xml");
		LocalizeActivity activity = Robolectric.buildActivity(LocalizeActivity.class, open).setup().get();
		FileJobs.until(60, () -> activity.isFinishing() || activity.resultCursor != null && activity.resultCursor.getCount() == 1);
		assertEquals("Hallo", activity.defaultValues.get("hello"));
	}

	/** Export from the menu zips the translation's folder as values-de.mil into the folder chosen. */
	@Test
	public void menuExportZipsTranslationFolder() throws Exception {
		File res = new File(VolumeRegistry.getExternalPath(), "LocalizeExport/res");
		FileJobs.write(new File(res, "values/strings.xml"), "<resources><string name=\"hello\">Hello</string></resources>");
		File german = FileJobs.write(new File(res, "values-de/strings.xml"), "<resources><string name=\"hello\">Hallo</string></resources>");
		Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(german), "text/xml");
		LocalizeActivity activity = Robolectric.buildActivity(LocalizeActivity.class, open).setup().get();
		FileJobs.until(60, () -> activity.resultCursor != null && activity.resultCursor.getCount() == 1);
		activity.findViewById(R.id.overflow).performClick();
		ListAdapter menu = activity.popup.popup.listView.getAdapter();
		int row = -1;
		for (int i = 0; i < menu.getCount(); i++) {
			if (((ListEntry) menu.getItem(i)).itemId == R.id.menu_export) {
				row = i;
			}
		}
		activity.popup.popup.listView.performItemClick(null, row, 0);
		ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
		dialog.okButton.performClick();
		File zip = new File(dialog.currentPath, "values-de.mil");
		FileJobs.until(100, () -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		try (ZipFile exported = new ZipFile(zip)) {
			assertNotNull(exported.getEntry("values-de/strings.xml"));
		}
	}

	/** A translation pack (.mil, as Export writes it) opened from the browse screen joins the app's languages and becomes the app's language. */
	@Test
	public void openedPackBecomesAppLanguage() throws Exception {
		FileJobs.installFromStore();
		File pack = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "LocalizePack/values-fr.mil"),
				new String[][]{{"values-fr/strings.xml", "<resources><string name=\"settings\">Parametres</string></resources>"}});
		File installed = new File(AppUtils2.getFilesFile("locales"), "values-fr/strings.xml");
		try {
			Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pack)).setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class);
			Robolectric.buildActivity(BrowseActivity.class, open).setup();
			FileJobs.until(100, () -> "fr".equals(AppImpl.storage.getDefaultLocale()));
			assertTrue(installed.exists());
			assertEquals("Parametres", LocaleHelper.getString(R.string.settings));
		} finally {
			PreferenceActivity.saveDefaultLocale("en");
			installed.delete();
			installed.getParentFile().delete();
		}
	}
}
