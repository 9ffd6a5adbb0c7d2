package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import libs.ListEntry;
import libs.OptionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
}
