package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbemex.beta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libs.EpubPagerView;
import libs.LabeledItem2;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.ReaderPageTracker;
import libs.VfsHost;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An EPUB book opened with ACTION_VIEW is laid out in the reader, one page per spine item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMixBox.class, EBookReaderActivityTest.ShadowPrints.class}, instrumentedPackages = "com.fenbemex.libs")
public class EBookReaderActivityTest {
	/** The book's spine items become pages, and the screen is left to the system's rotation ("Orientation by": System). */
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
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	/** DPAD right and left turn the pages and wrap at both ends; the table of contents fills the chapter list, nested items indented and numbered. */
	@Test
	public void turnsPagesAndListsChapters() throws Exception {
		File file = chapters("EBook/paged.epub");
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, file, "application/epub+zip");
		FileJobs.until(100, () -> activity.mainView.getChildCount() != 0 || activity.isFinishing());
		EpubPagerView pager = ((ReaderPageTracker) activity.readerObject).pageSource;
		assertEquals(3, pager.getPageCount());
		List<String> chapters = new ArrayList<>();
		for (LabeledItem2 chapter : pager.getChapterList()) {
			chapters.add(chapter.label);
		}
		assertEquals(Arrays.asList("Start", "\t\t2. Detail", "End"), chapters);

		assertEquals(0, pager.getCurrentItem());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1, pager.getCurrentItem());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, pager.getCurrentItem());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(2, pager.getCurrentItem());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(0, pager.getCurrentItem());
	}

	/** The page a book was left at is kept for that book alone: it opens there again, another book opens at its first page. */
	@Test
	public void leftPageIsKeptPerBook() throws Exception {
		File first = book("EBookPage/first.epub");
		File second = book("EBookPage/second.epub");
		ActivityController<EBookReaderActivity> reading = Robolectric.buildActivity(EBookReaderActivity.class, FileJobs.viewIntent(EBookReaderActivity.class, first, "application/epub+zip")).setup();
		assertEquals(0, open(reading.get()).getCurrentItem());
		reading.get().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1, open(reading.get()).getCurrentItem());
		reading.pause().stop().destroy();

		assertEquals(0, open(FileJobs.view(EBookReaderActivity.class, second, "application/epub+zip")).getCurrentItem());
		assertEquals(1, open(FileJobs.view(EBookReaderActivity.class, first, "application/epub+zip")).getCurrentItem());
	}

	/** The top bar's popup: "Go to…" asks for a page and moves the book there; a chapter of the table of contents, nested or top-level, opens its page. */
	@Test
	public void topBarGoesToPageAndChapter() throws Exception {
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, chapters("EBookGoTo/go.epub"), "application/epub+zip");
		EpubPagerView pager = open(activity);
		activity.rootLayout.performClick();
		ListView popup = (ListView) activity.popup.popup.listView;
		assertEquals(4, popup.getAdapter().getCount());
		popup.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(10)).setText("3");
		dialog.findViewById(R.id.ok).performClick();
		FileJobs.until(100, () -> pager.getCurrentItem() == 2);
		assertEquals(2, pager.getCurrentItem());

		activity.rootLayout.performClick();
		popup.performItemClick(null, 2, 0);
		FileJobs.until(100, () -> pager.getCurrentItem() == 1);
		assertEquals(1, pager.getCurrentItem());

		activity.rootLayout.performClick();
		popup.performItemClick(null, 3, 0);
		FileJobs.until(100, () -> pager.getCurrentItem() == 2);
		assertEquals(2, pager.getCurrentItem());
	}

	/** Writes an EPUB book of three one-line chapters whose table of contents nests the second under the first. */
	private static File chapters(String path) throws Exception {
		return FileJobs.zip(new File(VolumeRegistry.getExternalPath(), path), new String[][] {
				{"mimetype", "application/epub+zip"},
				{"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
						+ "<rootfiles><rootfile full-path=\"OEBPS/book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
				{"OEBPS/book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
						+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
						+ "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c3\" href=\"three.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>"},
				{"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
						+ "<navPoint id=\"n1\"><navLabel><text>Start</text></navLabel><content src=\"one.xhtml\"/>"
						+ "<navPoint id=\"n2\"><navLabel><text>Detail</text></navLabel><content src=\"two.xhtml#d\"/></navPoint></navPoint>"
						+ "<navPoint id=\"n3\"><navLabel><text>End</text></navLabel><content src=\"three.xhtml\"/></navPoint></navMap></ncx>"},
				{"OEBPS/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>One</p></body></html>"},
				{"OEBPS/two.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p id=\"d\">Two</p></body></html>"},
				{"OEBPS/three.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Three</p></body></html>"}});
	}

	/** Writes an EPUB book of three one-line chapters. */
	private static File book(String path) throws Exception {
		String[][] parts = {
				{"mimetype", "application/epub+zip"},
				{"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
						+ "<rootfiles><rootfile full-path=\"book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
				{"book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
						+ "<item id=\"c1\" href=\"1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"2.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c3\" href=\"3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>"},
				{"1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>One</p></body></html>"},
				{"2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Two</p></body></html>"},
				{"3.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Three</p></body></html>"}};
		return FileJobs.zip(new File(VolumeRegistry.getExternalPath(), path), parts);
	}

	/** Waits until the reader has laid out its book and returns its pager. */
	private static EpubPagerView open(EBookReaderActivity activity) throws Exception {
		FileJobs.until(100, () -> activity.mainView.getChildCount() != 0 || activity.isFinishing());
		assertFalse(activity.isFinishing());
		return ((ReaderPageTracker) activity.readerObject).pageSource;
	}

	/** Print in the reader's menu hands the page on screen to the print service under the book's name. */
	@Test
	public void printsPageOnScreen() throws Exception {
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, book("EBookPrint/printed.epub"), "application/epub+zip");
		open(activity).setCurrentItem(1);
		ShadowPrints.jobs.clear();
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_print)}));
		activity.menuItemListener.onItemClick(menu, null, 0, 0);
		FileJobs.until(100, () -> !ShadowPrints.jobs.isEmpty());
		assertEquals(Arrays.asList(activity.bookName), ShadowPrints.jobs);
	}

	/** Metadata in the reader's menu hands the book to the tagger add-on's reader; with no add-on installed it reports failure. */
	@Test
	public void metadataAsksTaggerAddOn() throws Exception {
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, book("EBookMeta/tags.epub"), "application/epub+zip");
		open(activity);
		ShadowToast.reset();
		ListView menu = new ListView(activity);
		menu.setAdapter(new ArrayAdapter<>(activity, 0, new ListEntry[] {new ListEntry(R.id.menu_metadata)}));
		activity.menuItemListener.onItemClick(menu, null, 0, 0);
		FileJobs.until(100, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(LocaleHelper.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
	}

	/** Find in the reader's menu shows the find bar; Next searches the page on screen for the typed text, and Back closes the bar, the reader staying open. */
	@Test
	public void findSearchesPageOnScreen() throws Exception {
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, book("EBookFind/found.epub"), "application/epub+zip");
		EpubPagerView pager = open(activity);
		FileJobs.until(100, () -> pager.getPageView(pager.getCurrentItem()) instanceof VfsHost);
		choose(activity, R.id.menu_find);
		assertEquals(View.VISIBLE, activity.findPanel.getVisibility());
		activity.searchField.setText("One");
		activity.findViewById(R.id.find_next).performClick();
		assertEquals("One", ((VfsHost) pager.getPageView(pager.getCurrentItem())).webView.lastSearch);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, activity.findPanel.getVisibility());
		assertFalse(activity.isFinishing());
	}

	/** Full screen in the reader's menu is turned off and the reader closes; the book opens again out of full screen. */
	@Test
	public void fullScreenChoiceAppliesOnReopen() throws Exception {
		File file = book("EBookFull/full.epub");
		EBookReaderActivity first = FileJobs.view(EBookReaderActivity.class, file, "application/epub+zip");
		open(first);
		assertTrue(first.fullScreen);
		choose(first, R.id.menu_fullscreen);
		assertTrue(first.isFinishing());
		assertFalse(FileJobs.view(EBookReaderActivity.class, file, "application/epub+zip").fullScreen);
	}

	/** Opens the reader's overflow menu and taps the row of the given item. */
	private static void choose(EBookReaderActivity activity, int itemId) {
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, itemId);
	}

	/** Records the names of the print jobs handed to the print service. */
	@Implements(PrintManager.class)
	public static class ShadowPrints {
		static final List<String> jobs = new ArrayList<>();

		/** Records the job instead of starting the system print dialog. */
		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			jobs.add(name);
			return null;
		}
	}

	/** A damaged book (no ZIP inside) closes the reader with a failure toast instead of an empty pager. */
	@Test
	public void damagedBookClosesReader() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "EBook/damaged.epub"), "PK\u0003\u0004 not really a book");
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, file, "application/epub+zip");
		FileJobs.until(100, () -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, LocaleHelper.getString(R.string.failed).equals(toast) || LocaleHelper.getString(R.string.corrupted).equals(toast));
	}

	/** An FB2 book's lines are laid out page by page: 38 lines fill two pages of 19 (320x470 screen, 16 px text), no empty third page. */
	@Test
	public void fb2BookFillsExactPages() throws Exception {
		StringBuilder text = new StringBuilder("<?xml version=\"1.0\"?><FictionBook><body>");
		for (int i = 0; i < 38; i++) {
			text.append("<p>Line ").append(i).append("</p>");
		}
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "EBook/lines.fb2"), text.append("</body></FictionBook>").toString());
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, file, "application/x-fictionbook+xml");
		FileJobs.until(100, () -> activity.mainView.getChildCount() != 0 || activity.isFinishing());
		EpubPagerView pager = ((ReaderPageTracker) activity.readerObject).pageSource;
		FileJobs.until(100, () -> pager.getPageCount() != 0);
		assertEquals(2, pager.getPageCount());
	}
}
