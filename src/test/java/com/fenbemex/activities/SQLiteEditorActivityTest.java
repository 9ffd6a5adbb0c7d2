package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fenbemex.AppImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SQLite editor opens a database file from an intent and shows its first table's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class SQLiteEditorActivityTest {
	@Test
	public void showsTableRowsOfDatabase() throws Exception {
		File file = FileJobs.peopleDb("SqliteEditor");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
				.setClass(RuntimeEnvironment.getApplication(), SQLiteEditorActivity.class);
		SQLiteEditorActivity activity = Robolectric.buildActivity(SQLiteEditorActivity.class, intent).setup().get();
		FileJobs.until(200, () -> activity.dataGrid.getAdapter() != null);
		assertEquals("people", activity.titleView.getText().toString());
		assertEquals(2, activity.dataGrid.getAdapter().getItemCount());
		assertTrue(activity.subtitleView.getText().toString(), activity.subtitleView.getText().toString().startsWith("2 : "));
	}
}
