package com.fenbemex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.fenbemex.beta.R;

import java.io.File;
import java.util.TreeMap;

import libs.ExternalStorageMap;
import libs.LocaleHelper;
import libs.StringUtils;
import libs.TreeRequest;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class TreeGrantTest {
	/** A removable volume's tree from the system folder picker is kept for its path; the primary tree given for it is refused. */
	@Test
	public void keepsVolumeTreeAndRefusesPrimaryTreeForIt() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "TreeGrant");
		dir.mkdirs();
		BrowseActivity activity = FileJobs.openFolder(dir);
		String volume = "/storage/7A3C-11F0";
		int request = Math.abs(StringUtils.hash(volume));

		TreeRequest.pendingPath = volume;
		TreeRequest.granted = false;
		ShadowToast.reset();
		Uri primary = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:");
		activity.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(primary));
		assertFalse(TreeRequest.granted);
		assertTrue(ShadowToast.showedToast(LocaleHelper.getString(R.string.failed)));

		Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "7A3C-11F0:Music");
		activity.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(tree));
		assertTrue(TreeRequest.granted);
		TreeMap kept = ExternalStorageMap.loadTreeUris();
		String key = "" + StringUtils.hash(DocumentsContract.buildDocumentUriUsingTree(tree, "7A3C-11F0:Music").toString());
		assertArrayEquals(new String[] { volume + "/Music", null }, (String[]) kept.get(key));
	}
}
