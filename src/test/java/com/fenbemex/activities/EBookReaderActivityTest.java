package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.EpubPagerView;
import libs.ReaderPageTracker;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An EPUB book opened with ACTION_VIEW is laid out in the reader, one page per spine item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class EBookReaderActivityTest {
	@Test
	public void showsPagesOfViewedBook() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "EBook");
		dir.mkdirs();
		File file = new File(dir, "tale.epub");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		String[][] parts = {
				{"mimetype", "application/epub+zip"},
				{"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
						+ "<rootfiles><rootfile full-path=\"OEBPS/book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
				{"OEBPS/book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
						+ "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
				{"OEBPS/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once</p></body></html>"},
				{"OEBPS/two.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Twice</p></body></html>"}};
		for (String[] part : parts) {
			zip.putNextEntry(new ZipEntry(part[0]));
			zip.write(part[1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/epub+zip")
				.setClass(RuntimeEnvironment.getApplication(), EBookReaderActivity.class);
		EBookReaderActivity activity = Robolectric.buildActivity(EBookReaderActivity.class, intent).setup().get();
		for (int i = 0; i < 100 && activity.mainView.getChildCount() == 0 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.isFinishing());
		assertEquals(1, activity.mainView.getChildCount());
		EpubPagerView pager = ((ReaderPageTracker) activity.readerObject).pageSource;
		assertEquals(2, pager.getPageCount());
	}
}
