package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.storage.StorageManager;

import com.fenbemex.AppImpl;

import java.io.File;

import libs.OptionDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ExploreActivityTest {
	/** The folder picker lists an SD card by its volume id and answers with that volume's tree address. */
	@Test
	public void picksSdCardTree() throws Exception {
		File card = new File(VolumeRegistry.getExternalPath(), "ExploreCard");
		card.mkdirs();
		StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:179,1", card, "SD card", Process.myUserHandle(), "mounted")
				.setIsRemovable(true).setFsUuid("1A2B-3C4D").build());
		AppImpl.volumeRegistry.needsRefresh = true;
		AppImpl.volumeRegistry.refresh();

		ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)).setup().get();
		OptionDialog dialog = (OptionDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, dialog.listView.getAdapter().getCount());
		dialog.listView.performItemClick(null, 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("content://com.fenbemex.beta.externalstorage.documents/tree/secondary1A2B-3C4D%3A",
				shadowOf(activity).getResultIntent().getData().toString());
	}
}
