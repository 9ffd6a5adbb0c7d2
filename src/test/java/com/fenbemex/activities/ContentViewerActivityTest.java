package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenbemex.AppImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HTML and Word files opened with ACTION_VIEW load into the viewer's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ContentViewerActivityTest {
	/** An HTML file is loaded by its URL. */
	@Test
	public void loadsViewedHtmlIntoWebView() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "HtmlView");
		dir.mkdirs();
		File file = new File(dir, "page.html");
		FileOutputStream out = new FileOutputStream(file);
		out.write("<html><body><p>Hello page</p></body></html>".getBytes("UTF-8"));
		out.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/html")
				.setClass(RuntimeEnvironment.getApplication(), ContentViewerActivity.class);
		ContentViewerActivity activity = Robolectric.buildActivity(ContentViewerActivity.class, intent).setup().get();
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
		File dir = new File(VolumeRegistry.getExternalPath(), "DocxView");
		dir.mkdirs();
		File file = new File(dir, "letter.docx");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		String[][] parts = {
				{"[Content_Types].xml", "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
						+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
						+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
						+ "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>"},
				{"_rels/.rels", "<?xml version=\"1.0\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
						+ "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>"},
				{"word/document.xml", "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
						+ "<w:body><w:p><w:r><w:t>Dear reader</w:t></w:r></w:p></w:body></w:document>"}};
		for (String[] part : parts) {
			zip.putNextEntry(new ZipEntry(part[0]));
			zip.write(part[1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		AppImpl.storage.setCustomKey("AGREE_PRIVACY", "true");
		AppImpl.storage.setAllowRoot(false);

		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document")
				.setClass(RuntimeEnvironment.getApplication(), ContentViewerActivity.class);
		ContentViewerActivity activity = Robolectric.buildActivity(ContentViewerActivity.class, intent).setup().get();
		for (int i = 0; i < 100 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		File page = new File(activity.workDir, "index.html");
		assertEquals(Uri.fromFile(page).toString(), shadowOf(activity.webView).getLastLoadedUrl());
		String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8");
		assertTrue(html, html.contains("<p>Dear reader</p>"));
	}
}
