package com.fenbemex.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.io.InputStream;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class DocProviderTest {
	/** The documents provider offers each folder of the home page as a root and lists that root's files. */
	@Test
	public void offersHomeFoldersAsRootsAndListsOne() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "DocProviderRoot");
		new File(dir, "inner").mkdirs();
		FileJobs.write(new File(dir, "note.txt"), "twelve bytes");
		// As the system does: the manifest entry (exported, MANAGE_DOCUMENTS) is handed to the provider.
		Robolectric.buildContentProvider(DocProvider.class).create();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		String rootId = rootIdOf(resolver, dir);
		assertNotNull("no root for " + dir, rootId);

		// The system asks in the Bundle form (the provider's own query turns the others down).
		Bundle sort = new Bundle();
		sort.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, Document.COLUMN_DISPLAY_NAME + " ASC");
		Uri children = DocumentsContract.buildChildDocumentsUri(DocProvider.authority, rootId);
		StringBuilder listed = new StringBuilder();
		try (Cursor cursor = resolver.query(children, null, sort, null)) {
			while (cursor.moveToNext()) {
				listed.append(cursor.getString(cursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME))).append(' ')
						.append(cursor.getString(cursor.getColumnIndex(Document.COLUMN_MIME_TYPE))).append(' ')
						.append(cursor.getLong(cursor.getColumnIndex(Document.COLUMN_SIZE))).append('\n');
			}
		}
		String text = listed.toString();
		assertTrue(text, text.contains("note.txt text/plain 12\n") && text.contains("inner vnd.android.document/directory"));
	}

	/** A file of a root opens through the provider and reads its bytes. */
	@Test
	public void opensDocumentOfRoot() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "DocProviderOpen");
		FileJobs.write(new File(dir, "read.txt"), "read through documents");
		Robolectric.buildContentProvider(DocProvider.class).create();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri document = DocumentsContract.buildDocumentUri(DocProvider.authority, rootIdOf(resolver, dir) + "read.txt");
		try (InputStream in = resolver.openInputStream(document)) {
			assertEquals("read through documents", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The document id of the root that the provider offers for the home folder dir (its path is the root's summary). */
	private static String rootIdOf(ContentResolver resolver, File dir) {
		try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(DocProvider.authority), null, null, null)) {
			while (roots.moveToNext()) {
				if (dir.getPath().equals(roots.getString(roots.getColumnIndex(Root.COLUMN_SUMMARY)))) {
					return roots.getString(roots.getColumnIndex(Root.COLUMN_DOCUMENT_ID));
				}
			}
		}
		return null;
	}
}
