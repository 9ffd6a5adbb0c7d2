package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbemex.beta.R;

import java.io.File;
import java.time.Duration;

import libs.CharsetEntry;
import libs.ListEntry;
import libs.OptionDialog;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** HTML and Word files opened with ACTION_VIEW load into the viewer's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ContentViewerActivityTest {
	/** An HTML file is loaded by its URL, and the screen is left to the system's rotation ("Orientation by": System). */
	@Test
	public void loadsViewedHtmlIntoWebView() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "HtmlView/page.html"), "<html><body><p>Hello page</p></body></html>");
		ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, file, "text/html");
		for (int i = 0; i < 100 && shadowOf(activity.webView).getLastLoadedUrl() == null
				&& shadowOf(activity.webView).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(Uri.fromFile(file).toString(), shadowOf(activity.webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	/** A Word document is converted to an HTML page that the web view loads; a comment's reference is raised (the viewer's comment-reference => sup) and links to the comment. */
	@Test
	public void convertsViewedDocxToHtml() throws Exception {
		File file = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "DocxView/letter.docx"), new String[][] {
				{"[Content_Types].xml", "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
						+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
						+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
						+ "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>"},
				{"_rels/.rels", "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
						+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
				{"word/_rels/document.xml.rels", "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
						+ "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments\" Target=\"comments.xml\"/></Relationships>"},
				{"word/comments.xml", "<?xml version=\"1.0\"?><w:comments xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
						+ "<w:comment w:id=\"0\" w:initials=\"A\"><w:p><w:r><w:t>remark</w:t></w:r></w:p></w:comment></w:comments>"},
				{"word/document.xml", "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
						+ "<w:body><w:p><w:r><w:t>Dear reader</w:t></w:r><w:r><w:commentReference w:id=\"0\"/></w:r></w:p></w:body></w:document>"}});
		ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, file,
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		for (int i = 0; i < 100 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		File page = new File(activity.workDir, "index.html");
		assertEquals(Uri.fromFile(page).toString(), shadowOf(activity.webView).getLastLoadedUrl());
		String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
		assertTrue(html, html.contains("<p>Dear reader<sup><a href=\"#comment-0\" id=\"comment-ref-0\">[A1]</a></sup></p>"));
		assertTrue(html, html.contains("<dt id=\"comment-0\">"));
	}

	/** A link to a bookmark of the document (w:hyperlink w:anchor) leads to the bookmark's anchor, which the page keeps though it is empty. */
	@Test
	public void bookmarkLinkLeadsToBookmarkAnchor() throws Exception {
		String html = convertedDocx("DocxBookmark", "<w:p><w:hyperlink w:anchor=\"Intro\"><w:r><w:t>Back</w:t></w:r></w:hyperlink></w:p>");
		assertTrue(html, html.contains("<a id=\"Intro\"></a>") && html.contains("<a href=\"#Intro\">Back</a>"));
	}

	/** A HYPERLINK field with the \l switch links to the document's bookmark of that name, not to a page of that name. */
	@Test
	public void hyperlinkFieldWithLocalSwitchLeadsToBookmark() throws Exception {
		String html = convertedDocx("DocxField", "<w:p><w:r><w:fldChar w:fldCharType=\"begin\"/></w:r><w:r><w:instrText xml:space=\"preserve\"> HYPERLINK \\l \"Intro\" </w:instrText></w:r>"
				+ "<w:r><w:fldChar w:fldCharType=\"separate\"/></w:r><w:r><w:t>Back</w:t></w:r><w:r><w:fldChar w:fldCharType=\"end\"/></w:r></w:p>");
		assertTrue(html, html.contains("<a href=\"#Intro\">Back</a>"));
	}

	/** A picture opens zoomed out in a wide viewport, while an HTML page keeps the normal one. */
	@Test
	public void pictureGetsWideViewport() throws Exception {
		for (String name : new String[] {"photo.png", "page.html"}) {
			File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "WideView/" + name), "<html></html>");
			ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, file, name.endsWith(".png") ? "image/png" : "text/html");
			for (int i = 0; i < 100 && shadowOf(activity.webView).getLastLoadedUrl() == null
					&& shadowOf(activity.webView).getLastLoadDataWithBaseURL() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			assertEquals(name, name.endsWith(".png"), activity.webView.getSettings().getUseWideViewPort());
		}
	}

	/** A workbook entered by URL over an open page shows its first sheet, and the title bar then lists its sheets: picking the second loads that sheet's page. */
	@Test
	public void titleBarListsSheetsOfEnteredWorkbook() throws Exception {
		String sheet = "<?xml version=\"1.0\"?><worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData><row r=\"1\"><c r=\"A1\"><v>%d</v></c></row></sheetData></worksheet>";
		String rel = "<Relationship Id=\"rId%d\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet%1$d.xml\"/>";
		File file = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "SheetView/book.xlsx"), new String[][] {
				{"xl/workbook.xml", "<?xml version=\"1.0\"?><workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">"
						+ "<sheets><sheet name=\"First\" sheetId=\"1\" r:id=\"rId1\"/><sheet name=\"Second\" sheetId=\"2\" r:id=\"rId2\"/></sheets></workbook>"},
				{"xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
						+ String.format(rel, 1) + String.format(rel, 2) + "</Relationships>"},
				{"xl/worksheets/sheet1.xml", String.format(sheet, 7)},
				{"xl/worksheets/sheet2.xml", String.format(sheet, 3)}});
		ContentViewerActivity activity = openPage(new File(VolumeRegistry.getExternalPath(), "SheetView/page.html"), "<html><body><p>Start</p></body></html>");
		choose(activity, R.id.menu_enter_url);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.enter_url)).setText(file.getPath());
		dialog.findViewById(R.id.ok).performClick();
		awaitPage(activity, "/sheet1.html");

		activity.rootLayout.performClick();
		ListView sheets = (ListView) activity.popup.popup.listView;
		assertTrue(activity.popup.isShowing());
		assertEquals(2, sheets.getAdapter().getCount());
		sheets.performItemClick(null, 1, 1);
		awaitPage(activity, "/sheet2.html");
	}

	/** A JSON file is shown as a page that runs the beautifier beside it, unpacked from the app's assets. */
	@Test
	public void jsonPageGetsBeautifier() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "JsonView/data.json"), "{\"items\":[1,2]}");
		ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, file, "application/json");
		awaitPage(activity, ".htm");
		File page = new File(Uri.parse(shadowOf(activity.webView).getLastLoadedUrl()).getPath());
		String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
		assertTrue(html, html.contains("<script src=\"./vkbeautify.js\">") && html.contains("items"));
		String script = new String(java.nio.file.Files.readAllBytes(new File(page.getParentFile(), "vkbeautify.js").toPath()), "UTF-8");
		assertTrue(script.contains("vkbeautify.prototype.xml = function"));
	}

	/** Find in the viewer's menu shows the find bar; Next searches the page for the typed text, and Back closes the bar, the viewer staying open. */
	@Test
	public void findSearchesPage() throws Exception {
		ContentViewerActivity activity = openPage(new File(VolumeRegistry.getExternalPath(), "HtmlFind/page.html"), "<html><body><p>Hello page</p></body></html>");
		choose(activity, R.id.menu_find);
		assertEquals(View.VISIBLE, activity.findLayout.getVisibility());
		activity.findBox.setText("Hello");
		activity.findViewById(R.id.find_next).performClick();
		assertEquals("Hello", activity.webView.lastSearch);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, activity.findLayout.getVisibility());
		assertFalse(activity.isFinishing());
	}

	/** Charset in the viewer's menu gives the web view the charset picked, and the viewer opens the next page in it. */
	@Test
	public void pickedCharsetIsUsedAndKept() throws Exception {
		File file = new File(VolumeRegistry.getExternalPath(), "HtmlCharset/page.html");
		ContentViewerActivity activity = openPage(file, "<html><body><p>Caf\u00e9</p></body></html>");
		choose(activity, R.id.menu_html_charset);
		OptionDialog charsets = (OptionDialog) ShadowDialog.getLatestDialog();
		int latin = 0;
		while (!"ISO-8859-1".equals(String.valueOf(((CharsetEntry) ((ListEntry) charsets.listView.getAdapter().getItem(latin)).getDataAt(0)).getCharset()))) {
			latin++;
		}
		charsets.listView.performItemClick(null, latin, 0);
		assertEquals("ISO-8859-1", activity.webView.getSettings().getDefaultTextEncodingName());
		assertEquals("ISO-8859-1", FileJobs.view(ContentViewerActivity.class, file, "text/html").charset.name());
	}

	/** Writes the HTML file and opens it in the viewer, once its web view has loaded it. */
	private static ContentViewerActivity openPage(File file, String html) throws Exception {
		ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, FileJobs.write(file, html), "text/html");
		awaitPage(activity, "/page.html");
		return activity;
	}

	/** Opens the viewer's overflow menu and taps the row of the given item. */
	/** The page the viewer makes of a Word document whose body is a bookmark "Intro" and then the given paragraphs. */
	private static String convertedDocx(String dir, String paragraphs) throws Exception {
		File file = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), dir + "/linked.docx"), new String[][] {
				{"[Content_Types].xml", "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
						+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
						+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/></Types>"},
				{"_rels/.rels", "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
						+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
				{"word/document.xml", "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
						+ "<w:p><w:bookmarkStart w:id=\"0\" w:name=\"Intro\"/><w:r><w:t>Intro</w:t></w:r><w:bookmarkEnd w:id=\"0\"/></w:p>" + paragraphs + "</w:body></w:document>"}});
		ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, file,
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		for (int i = 0; i < 100 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return new String(java.nio.file.Files.readAllBytes(new File(activity.workDir, "index.html").toPath()), "UTF-8");
	}

	private static void choose(ContentViewerActivity activity, int itemId) {
		activity.findViewById(R.id.overflow).performClick();
		FileJobs.tapMenuItem(activity.popup.popup.listView, itemId);
	}

	/** Waits up to 5 s until the viewer's web view loads the page whose URL ends so. */
	private static void awaitPage(ContentViewerActivity activity, String end) throws InterruptedException {
		for (int i = 0; i < 100 && !String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).endsWith(end); i++) {
			FileJobs.idle(50);
		}
		assertTrue(String.valueOf(shadowOf(activity.webView).getLastLoadedUrl()).endsWith(end));
	}
}
