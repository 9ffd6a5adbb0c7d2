package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import libs.AppUtils2;
import libs.ArchiveJob;
import libs.StringUtils2;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Other apps share into the browse screen: the shared files become a copy task, pasted into the folder the user opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ShareIntoBrowseTest {
	/** Starts the browse screen on the share and returns the copy task it queues for the file at path. */
	private static ArchiveJob share(Intent intent, String path) throws Exception {
		FileJobs.installFromStore();
		Robolectric.buildActivity(BrowseActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), BrowseActivity.class)).setup();
		ArchiveJob task = null;
		for (int i = 0; i < 60 && task == null; i++) {
			FileJobs.idle(50);
			task = FileJobs.findTask(path);
		}
		assertNotNull("no task for " + path, task);
		assertEquals(1, task.action);
		return task;
	}

	/** The file's text, once it is written (the paste runs on its own thread). */
	private static String read(File file) throws Exception {
		FileJobs.idle(100);
		return new String(Files.readAllBytes(FileJobs.await(file).toPath()), "UTF-8");
	}

	/** SEND and SEND_MULTIPLE of files: each shared file is copied into the opened folder. */
	@Test
	public void sharedFilesArePastedIntoOpenedFolder() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "ShareInto");
		File one = FileJobs.write(new File(dir, "one.txt"), "first");
		File two = FileJobs.write(new File(dir, "two.txt"), "second");
		File dst = new File(dir, "single");
		dst.mkdirs();
		FileJobs.paste(share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(one)).setType("text/plain"), one.getPath()), dst);
		assertEquals("first", read(new File(dst, "one.txt")));

		File many = new File(dir, "many");
		many.mkdirs();
		ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two)));
		FileJobs.paste(share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).setType("text/plain"), two.getPath()), many);
		assertEquals("first", read(new File(many, "one.txt")));
		assertEquals("second", read(new File(many, "two.txt")));
	}

	/** SEND of text (no stream): the text is saved as a file named after the subject, copied into the opened folder. */
	@Test
	public void sharedTextIsSavedIntoOpenedFolder() throws Exception {
		File dst = new File(VolumeRegistry.getExternalPath(), "ShareText");
		dst.mkdirs();
		Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "line one\nline two").putExtra(Intent.EXTRA_SUBJECT, "memo").setType("text/plain");
		FileJobs.paste(share(intent, new File(AppUtils2.getTempDir(), "memo.txt").getPath()), dst);
		assertEquals("line one\nline two", read(new File(dst, "memo.txt")));
	}

	/** SEND of text of more than one line holding a link and no space, with no subject: the text is saved as a file named after it. */
	@Test
	public void sharedLinkTextIsSavedIntoOpenedFolder() throws Exception {
		File dst = new File(VolumeRegistry.getExternalPath(), "ShareLink");
		dst.mkdirs();
		String text = "Link\nhttps://example.com/page";
		String name = StringUtils2.toSafeFileName(text) + ".txt";
		Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
		FileJobs.paste(share(intent, new File(AppUtils2.getTempDir(), name).getPath()), dst);
		assertEquals(text, read(new File(dst, name)));
	}

	/** SEND of a clip holding text without a link (no text extra): the clip's text is saved as a file and copied in. */
	@Test
	public void sharedClipTextIsSavedIntoOpenedFolder() throws Exception {
		File dst = new File(VolumeRegistry.getExternalPath(), "ShareClip");
		dst.mkdirs();
		Intent intent = new Intent(Intent.ACTION_SEND, null, RuntimeEnvironment.getApplication(), BrowseActivity.class).setType("text/plain");
		intent.setClipData(ClipData.newPlainText("note", "plain words"));
		FileJobs.installFromStore();
		Robolectric.buildActivity(BrowseActivity.class, intent).setup();
		ArchiveJob task = null;
		File[] saved = null;
		for (int i = 0; i < 60 && task == null; i++) {
			FileJobs.idle(50);
			saved = new File(AppUtils2.getTempDir()).listFiles((d, n) -> n.matches("\\d+\\.txt"));
			task = saved != null && saved.length == 1 ? FileJobs.findTask(saved[0].getPath()) : null;
		}
		assertNotNull("no task for the clip's text", task);
		FileJobs.paste(task, dst);
		assertEquals("plain words", read(new File(dst, saved[0].getName())));
	}

	/** Another app's provider, which serves the files of its own folder by name. */
	public static class OtherAppProvider extends android.content.ContentProvider {
		static File dir;

		@Override
		public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "text/plain";
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** SEND of another app's content URI: the stream is read through the app's provider and saved into the opened folder. */
	@Test
	public void sharedContentIsSavedIntoOpenedFolder() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "ShareContent");
		OtherAppProvider.dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other");
		FileJobs.write(new File(OtherAppProvider.dir, "shared.txt"), "from another app");
		Robolectric.setupContentProvider(OtherAppProvider.class, "com.example.other");
		Uri uri = Uri.parse("content://com.example.other/docs/shared.txt");
		File dst = new File(dir, "target");
		dst.mkdirs();
		FileJobs.paste(share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("text/plain"), uri.toString()), dst);
		assertEquals("from another app", read(new File(dst, "shared.txt")));
	}
}
