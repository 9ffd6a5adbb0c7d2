package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import libs.EpubPagerView;
import libs.ReaderPageTracker;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An EPUB book opened with ACTION_VIEW is laid out in the reader, one page per spine item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class EBookReaderActivityTest {
	@Test
	public void showsPagesOfViewedBook() throws Exception {
		File file = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "EBook/tale.epub"), new String[][] {
				{"mimetype", "application/epub+zip"},
				{"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
						+ "<rootfiles><rootfile full-path=\"OEBPS/book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
				{"OEBPS/book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
						+ "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
				{"OEBPS/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once</p></body></html>"},
				{"OEBPS/two.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Twice</p></body></html>"}});
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, file, "application/epub+zip");
		FileJobs.until(100, () -> activity.mainView.getChildCount() != 0 || activity.isFinishing());
		assertFalse(activity.isFinishing());
		assertEquals(1, activity.mainView.getChildCount());
		EpubPagerView pager = ((ReaderPageTracker) activity.readerObject).pageSource;
		assertEquals(2, pager.getPageCount());
	}
}
