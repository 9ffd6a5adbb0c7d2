package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HTML and Word files opened with ACTION_VIEW load into the viewer's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ContentViewerActivityTest {
	/** An HTML file is loaded by its URL. */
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
	}

	/** A Word document is converted to an HTML page that the web view loads. */
	@Test
	public void convertsViewedDocxToHtml() throws Exception {
		File file = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "DocxView/letter.docx"), new String[][] {
				{"[Content_Types].xml", "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
						+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
						+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
						+ "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>"},
				{"_rels/.rels", "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
						+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
				{"word/document.xml", "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
						+ "<w:body><w:p><w:r><w:t>Dear reader</w:t></w:r></w:p></w:body></w:document>"}});
		ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, file,
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		for (int i = 0; i < 100 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		File page = new File(activity.workDir, "index.html");
		assertEquals(Uri.fromFile(page).toString(), shadowOf(activity.webView).getLastLoadedUrl());
		String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
		assertTrue(html, html.contains("<p>Dear reader</p>"));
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
}
