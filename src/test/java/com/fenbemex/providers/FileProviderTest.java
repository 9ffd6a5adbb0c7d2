package com.fenbemex.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ShadowMixBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.EncryptionChecker;
import libs.SdFileSystem;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The file provider serves a local file by the content Uri that the app builds for it: name, size and bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class FileProviderTest {
	@Test
	public void servesFileThroughItsContentUri() throws Exception {
		// No su here: the settings switch that routes other paths through root goes off.
		AppImpl.storage.setAllowRoot(false);
		Robolectric.setupContentProvider(FileProvider.class, "com.fenbemex.beta.file");
		// The app keeps the storage path of its first start, as on a device.
		File dir = new File(VolumeRegistry.getExternalPath(), "FileProviderShare");
		dir.mkdirs();
		File file = new File(dir, "shared.txt");
		byte[] content = "shared through the file provider".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();

		Uri uri = FileProvider.buildUri(SdFileSystem.fromFile(file));
		assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
		assertEquals("com.fenbemex.beta.file", uri.getAuthority());

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
		assertNotNull(cursor);
		assertTrue(cursor.moveToFirst());
		assertEquals("shared.txt", cursor.getString(0));
		assertEquals(content.length, cursor.getLong(1));
		cursor.close();

		InputStream in = resolver.openInputStream(uri);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0 && read.size() < 4096;) {
			read.write(buffer, 0, n);
		}
		in.close();
		assertEquals("shared through the file provider", read.toString("UTF-8"));
	}

	/** A folder inside a ZIP is listed with its entries' sizes, as the archive holds them. */
	@Test
	public void listsZipFolderWithSizes() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		Robolectric.setupContentProvider(FileProvider.class, "com.fenbemex.beta.file");
		File zip = new File(VolumeRegistry.getExternalPath(), "FileProviderZip/box.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("docs/a.txt"));
			out.write("abc".getBytes("UTF-8"));
		}
		String folder = zip.getAbsolutePath() + "/docs";
		Uri uri = FileProvider.buildUri(EncryptionChecker.get(folder).getEntry(folder));

		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
		assertNotNull(cursor);
		assertEquals(2, cursor.getCount());
		assertTrue(cursor.moveToPosition(1));
		assertEquals("a.txt", cursor.getString(0));
		assertEquals(3, cursor.getLong(1));
		cursor.close();
	}

	/** An app handed a folder's Uri makes a file in it and writes it, makes a sub folder, renames the file and deletes it. */
	@Test
	public void insertsRenamesAndDeletesInSharedFolder() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		Robolectric.setupContentProvider(FileProvider.class, "com.fenbemex.beta.file");
		File dir = new File(VolumeRegistry.getExternalPath(), "FileProviderInsert");
		dir.mkdirs();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri folder = FileProvider.buildUri(SdFileSystem.fromFile(dir));

		ContentValues values = new ContentValues();
		values.put(OpenableColumns.DISPLAY_NAME, "made.txt");
		Uri made = resolver.insert(folder, values);
		assertNotNull(made);
		try (OutputStream out = resolver.openOutputStream(made)) {
			out.write("made by another app".getBytes("UTF-8"));
		}
		assertEquals("made by another app", new String(Files.readAllBytes(new File(dir, "made.txt").toPath()), "UTF-8"));
		values.put(OpenableColumns.DISPLAY_NAME, "sub");
		values.put("mime_type", "vnd.android.document/directory");
		assertNotNull(resolver.insert(folder, values));
		assertTrue(new File(dir, "sub").isDirectory());

		ContentValues rename = new ContentValues();
		rename.put(OpenableColumns.DISPLAY_NAME, "renamed.txt");
		assertEquals(1, resolver.update(made, rename, null, null));
		assertTrue(new File(dir, "renamed.txt").isFile() && !new File(dir, "made.txt").exists());
		assertEquals(1, resolver.delete(FileProvider.buildUri(SdFileSystem.fromFile(new File(dir, "renamed.txt"))), null, null));
		assertFalse(new File(dir, "renamed.txt").exists());
	}

	/** An app that sets a shared file's data path renames it in its folder; a path in another folder leaves the file where it is. */
	@Test
	public void dataPathMovesFileOnlyWithinItsFolder() throws Exception {
		AppImpl.storage.setAllowRoot(false);
		Robolectric.setupContentProvider(FileProvider.class, "com.fenbemex.beta.file");
		File dir = new File(VolumeRegistry.getExternalPath(), "FileProviderData");
		File other = new File(VolumeRegistry.getExternalPath(), "FileProviderOther");
		other.mkdirs();
		File file = new File(dir, "a.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "kept".getBytes("UTF-8"));
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = FileProvider.buildUri(SdFileSystem.fromFile(file));

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, new File(other, "a.txt").getPath());
		assertEquals(0, resolver.update(uri, values, null, null));
		assertTrue(file.isFile() && !new File(other, "a.txt").exists());
		values.put(MediaStore.MediaColumns.DATA, new File(dir, "b.txt").getPath());
		assertEquals(1, resolver.update(uri, values, null, null));
		assertTrue(new File(dir, "b.txt").isFile() && !file.exists());
	}
}
