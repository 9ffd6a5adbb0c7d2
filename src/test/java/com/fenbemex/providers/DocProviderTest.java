package com.fenbemex.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import libs.ExternalStorageMap;
import libs.FileEntry7;
import libs.TreeDocument;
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
	/** The documents provider offers each folder of the home page as a root and lists that root's files, done loading. */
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
			// Listed in time: the system's picker waits for a change notice while the cursor says it is loading.
			assertFalse(cursor.getExtras().getBoolean(DocumentsContract.EXTRA_LOADING));
			while (cursor.moveToNext()) {
				listed.append(cursor.getString(cursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME))).append(' ')
						.append(cursor.getString(cursor.getColumnIndex(Document.COLUMN_MIME_TYPE))).append(' ')
						.append(cursor.getLong(cursor.getColumnIndex(Document.COLUMN_SIZE))).append('\n');
			}
		}
		String text = listed.toString();
		assertTrue(text, text.contains("note.txt text/plain 12\n") && text.contains("inner vnd.android.document/directory"));
	}

	/** The home page's Data link (made at first start) is a root of the folder it points at (Android/data) that lists its files; every root is titled with the app's label. */
	@Test
	public void homeLinkRootListsItsTargetUnderAppLabel() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File data = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "Android/data/fetched.txt"), "fetched").getParentFile();
		Robolectric.buildContentProvider(DocProvider.class).create();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String label = RuntimeEnvironment.getApplication().getApplicationInfo().loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString();
		try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(DocProvider.authority), null, null, null)) {
			while (roots.moveToNext()) {
				assertEquals(label, roots.getString(roots.getColumnIndex(Root.COLUMN_TITLE)));
			}
		}
		String rootId = rootIdOf(resolver, data);
		assertNotNull("no root for " + data, rootId);
		try (Cursor cursor = resolver.query(DocumentsContract.buildChildDocumentsUri(DocProvider.authority, rootId), null, new Bundle(), null)) {
			assertEquals("fetched.txt " + rootId + "fetched.txt\n", names(cursor));
		}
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

	/** A folder granted as a tree gives no access to a sibling folder whose name starts with the granted one's. */
	@Test
	public void treeGrantKeepsOutSiblingWithSamePrefix() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "DocProviderSibling");
		new File(dir, "Music").mkdirs();
		FileJobs.write(new File(dir, "Music2/secret.txt"), "not granted");
		Robolectric.buildContentProvider(DocProvider.class).create();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String rootId = rootIdOf(resolver, dir);
		Uri tree = DocumentsContract.buildTreeDocumentUri(DocProvider.authority, rootId + "Music");
		Uri sibling = DocumentsContract.buildDocumentUriUsingTree(tree, rootId + "Music2/secret.txt");
		try (InputStream in = resolver.openInputStream(sibling)) {
			fail("opened a document outside the granted tree");
		} catch (SecurityException expected) {
		}
	}

	/** A picker creates a folder and a file in it through the provider, writes the file, renames, copies, moves it to the root, renames it there and deletes it. */
	@Test
	public void createsWritesRenamesCopiesMovesAndDeletesDocuments() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "DocProviderEdit");
		new File(dir, "dest").mkdirs();
		Robolectric.buildContentProvider(DocProvider.class).create();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String rootId = rootIdOf(resolver, dir);
		Uri root = DocumentsContract.buildDocumentUri(DocProvider.authority, rootId);

		Uri folder = DocumentsContract.createDocument(resolver, root, Document.MIME_TYPE_DIR, "made");
		assertTrue(new File(dir, "made").isDirectory());
		Uri file = DocumentsContract.createDocument(resolver, folder, "text/plain", "new.txt");
		assertEquals(rootId + "made/new.txt", DocumentsContract.getDocumentId(file));
		try (OutputStream out = resolver.openOutputStream(file)) {
			out.write("written through documents".getBytes("UTF-8"));
		}
		assertEquals("written through documents", new String(Files.readAllBytes(new File(dir, "made/new.txt").toPath()), "UTF-8"));

		Uri renamed = DocumentsContract.renameDocument(resolver, file, "renamed.txt");
		assertEquals(rootId + "made/renamed.txt", DocumentsContract.getDocumentId(renamed));
		Uri dest = DocumentsContract.buildDocumentUri(DocProvider.authority, rootId + "dest");
		Uri copied = DocumentsContract.copyDocument(resolver, renamed, dest);
		assertEquals(rootId + "dest/renamed.txt", DocumentsContract.getDocumentId(copied));
		assertEquals("written through documents", new String(Files.readAllBytes(new File(dir, "dest/renamed.txt").toPath()), "UTF-8"));
		Uri moved = DocumentsContract.moveDocument(resolver, renamed, folder, root);
		assertEquals(rootId + "renamed.txt", DocumentsContract.getDocumentId(moved));
		assertTrue(new File(dir, "renamed.txt").isFile() && !new File(dir, "made/renamed.txt").exists());
		// Right under the root, the new id keeps the root's id.
		Uri top = DocumentsContract.renameDocument(resolver, moved, "top.txt");
		assertEquals(rootId + "top.txt", DocumentsContract.getDocumentId(top));
		assertTrue(DocumentsContract.deleteDocument(resolver, top));
		assertFalse(new File(dir, "top.txt").exists() || new File(dir, "renamed.txt").exists());
	}

	/** A document that is gone, or an id of no root, is refused with FileNotFoundException, on open as on delete. */
	@Test
	public void refusesMissingDocuments() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "DocProviderMissing");
		dir.mkdirs();
		Robolectric.buildContentProvider(DocProvider.class).create();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String rootId = rootIdOf(resolver, dir);
		for (String id : new String[] { rootId + "gone.txt", "nosuchroot:gone.txt" }) {
			Uri document = DocumentsContract.buildDocumentUri(DocProvider.authority, id);
			try (InputStream in = resolver.openInputStream(document)) {
				fail("opened " + id);
			} catch (FileNotFoundException expected) {
			}
			try {
				DocumentsContract.deleteDocument(resolver, document);
				fail("deleted " + id);
			} catch (FileNotFoundException expected) {
			}
		}
	}

	/** The system's search in a root finds a matching file in a sub folder and leaves the others out; a second search, while the first results are still held, finds its own. */
	@Test
	public void searchesRoot() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "DocProviderSearch");
		FileJobs.write(new File(dir, "deep/needle-one.txt"), "found");
		FileJobs.write(new File(dir, "hay.txt"), "not found");
		Robolectric.buildContentProvider(DocProvider.class).create();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String rootId = rootIdOf(resolver, dir);
		Uri search = DocumentsContract.buildSearchDocumentsUri(DocProvider.authority, rootId, "needle");
		Bundle args = new Bundle();
		args.putString(DocumentsContract.QUERY_ARG_DISPLAY_NAME, "needle");
		try (Cursor cursor = resolver.query(search, null, args, null)) {
			assertEquals("needle-one.txt " + rootId + "deep/needle-one.txt\n", names(cursor));
			args.putString(DocumentsContract.QUERY_ARG_DISPLAY_NAME, "hay");
			try (Cursor again = resolver.query(DocumentsContract.buildSearchDocumentsUri(DocProvider.authority, rootId, "hay"), null, args, null)) {
				assertEquals("hay.txt " + rootId + "hay.txt\n", names(again));
			}
		}
	}

	/** A file of a folder granted through the system's folder picker (this provider's tree stands in for the storage's) is read, and listed, with its own size and date. */
	@Test
	public void grantedTreeDocumentKeepsSizeAndDate() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		File dir = new File(VolumeRegistry.getExternalPath(), "DocProviderTree");
		File song = FileJobs.write(new File(dir, "song.mp3"), "0123456789");
		song.setLastModified(1600000000000L);
		Robolectric.buildContentProvider(DocProvider.class).create();
		String rootId = rootIdOf(RuntimeEnvironment.getApplication().getContentResolver(), dir);
		Uri tree = DocumentsContract.buildTreeDocumentUri(DocProvider.authority, rootId);
		TreeDocument document = ExternalStorageMap.findDocument(DocumentsContract.buildDocumentUriUsingTree(tree, rootId + "song.mp3"));
		assertEquals(10L, document.docSize);
		assertEquals(1600000000000L, document.lastModified);
		// Listed as a file of a folder the app can't read directly (Android/data of a removable storage).
		FileEntry7 entry = ExternalStorageMap.toFileEntry("/storage/7A3C-11F0/Android/data/song.mp3", document);
		assertEquals(10L, entry.size);
		assertEquals(1600000000000L, entry.modified);
	}

	/** The name and document id of each row of cursor, one row a line. */
	private static String names(Cursor cursor) {
		StringBuilder found = new StringBuilder();
		while (cursor.moveToNext()) {
			found.append(cursor.getString(cursor.getColumnIndex(Document.COLUMN_DISPLAY_NAME))).append(' ')
					.append(cursor.getString(cursor.getColumnIndex(Document.COLUMN_DOCUMENT_ID))).append('\n');
		}
		return found.toString();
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
