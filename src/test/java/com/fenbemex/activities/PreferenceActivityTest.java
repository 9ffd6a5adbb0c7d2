package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.io.File;

import libs.ListEntry;
import libs.RootAccess;
import libs.RootFileProvider;
import libs.RootShell;
import libs.OptionDialog;
import libs.SettingsStore;
import libs.ThemeUtils;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class PreferenceActivityTest {
	/** The settings screen lists its sections; a switch under "More" is saved to the preferences when tapped. */
	@Test
	public void moreSettingsSwitchIsSaved() throws Exception {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		ViewGroup sections = activity.findViewById(R.id.settings_list);
		// Eight sections, each but the last followed by a divider.
		assertEquals(15, sections.getChildCount());
		boolean before = AppImpl.storage.prefs.getBoolean("swipe_loop", false);

		activity.onClick(sections.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(more.isShowing());
		int row = -1;
		for (int i = 0; i < more.listView.getAdapter().getCount(); i++) {
			if (((ListEntry) more.listView.getAdapter().getItem(i)).itemId == R.string.settings_swipe_loop) {
				row = i;
			}
		}
		more.listView.performItemClick(null, row, 0);
		assertEquals(!before, AppImpl.storage.prefs.getBoolean("swipe_loop", false));
		assertEquals(!before, AppImpl.storage.isSwipeLoop());
	}

	/** "More", then "Reset", opens the list of what can be reset; its "Password" row clears the main password. */
	@Test
	public void resetRowClearsPassword() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		AppImpl.storage.setMainPassword("0cc175b9c0f1b6a831c399e269772661");
		activity.onClick(activity.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		more.listView.performItemClick(null, row(more, R.string.reset), 0);
		OptionDialog reset = (OptionDialog) ShadowDialog.getLatestDialog();
		assertTrue(reset != more && reset.isShowing());
		reset.listView.performItemClick(null, row(reset, R.string.password), 0);
		assertNull(AppImpl.storage.getMainPassword());
		assertNull(AppImpl.storage.prefs.getString("main_password", null));
	}

	/** A new skin saved from the skin editor asks for its name and author, then is stored under that name and selected. */
	@Test
	public void newSkinIsSavedUnderTypedName() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_skins));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The chooser's "New" opens the editor with the default colours and no name.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		activity.skinDialog.findViewById(R.id.ok).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		assertTrue(name != activity.skinDialog && name.isShowing());
		((TextView) name.findViewById(R.string.enter_name)).setText("Dusk");
		((TextView) name.findViewById(R.string.author)).setText("Tester");
		name.findViewById(R.id.ok).performClick();
		String saved = SettingsStore.openPreferences("Skins").getString("Dusk", null);
		assertEquals("Tester", ThemeUtils.parseSkinValues(saved).get(99));
		assertEquals("Dusk", AppImpl.storage.getSavedCustomized());
	}

	/** The position of the dialog's row with the item id. */
	private static int row(OptionDialog dialog, int itemId) {
		for (int i = 0; i < dialog.listView.getAdapter().getCount(); i++) {
			if (((ListEntry) dialog.listView.getAdapter().getItem(i)).itemId == itemId) {
				return i;
			}
		}
		return -1;
	}

	/** Under "Components", tapping "Archive to" turns that share target off in the package manager. */
	@Test
	public void componentSwitchDisablesShareTarget() {
		PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		activity.onClick(activity.findViewById(R.id.settings_components));
		OptionDialog components = (OptionDialog) ShadowDialog.getLatestDialog();
		assertEquals(R.string.archive_to, ((ListEntry) components.listView.getAdapter().getItem(0)).itemId);
		components.listView.performItemClick(null, 0, 0);

		ComponentName archive = new ComponentName(activity, ArchiveActivity.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(archive));
	}

	/** Turning "Allow root" off in the settings opened from the browse screen makes that screen drop the root access it had chosen. */
	@Test
	public void allowRootOffReachesBrowseScreen() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "RootResult");
		dir.mkdirs();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);
		BrowseActivity browse = FileJobs.openFolder(dir);
		// The access chosen while root was allowed.
		AppImpl.storage.setAllowRoot(true);
		RootAccess.instance = new RootShell();

		browse.drawer.navigator.onClickAction(R.id.menu_settings, null, false);
		ShadowActivity.IntentForResult started = shadowOf(browse).getNextStartedActivityForResult();
		assertEquals(111, started.requestCode);
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, started.intent).setup().get();
		settings.onClick(settings.findViewById(R.id.settings_more));
		OptionDialog more = (OptionDialog) ShadowDialog.getLatestDialog();
		more.listView.performItemClick(null, row(more, R.string.settings_allow_root), 0);
		assertFalse(AppImpl.storage.isAllowRoot());

		shadowOf(browse).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		FileJobs.until(100, () -> RootAccess.instance instanceof RootFileProvider);
		assertTrue(RootAccess.instance instanceof RootFileProvider);
	}
}
