package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenbemex.beta.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import libs.LocaleHelper;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The content viewer's pages that are built as data: Markdown rendered to HTML, and the failure page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ContentViewerPagesTest {
	/** Opens the file in the viewer and waits until its web view is given data to show. */
	private static ShadowWebView.LoadDataWithBaseURL viewData(File file, String type) throws InterruptedException {
		ContentViewerActivity activity = FileJobs.view(ContentViewerActivity.class, file, type);
		ShadowWebView web = shadowOf(activity.webView);
		for (int i = 0; i < 100 && web.getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertNull(web.getLastLoadedUrl());
		return web.getLastLoadDataWithBaseURL();
	}

	/** A Markdown file is rendered to HTML by the Markdown renderer. */
	@Test
	public void rendersMarkdownAsHtml() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "MdView/readme.md"), "# Title\n\nSome *stress* here.\n");
		ShadowWebView.LoadDataWithBaseURL page = viewData(file, "text/markdown");
		assertEquals("md://", page.baseUrl);
		assertTrue(page.data, page.data.contains("<h1>Title</h1>"));
		assertTrue(page.data, page.data.contains("<em>stress</em>"));
	}

	/** A damaged Word file (a cut ZIP) and a Word file that is gone both end on the failure page. */
	@Test
	public void damagedOrMissingDocxShowsFailurePage() throws Exception {
		File good = FileJobs.zip(new File(VolumeRegistry.getExternalPath(), "DocxBad/whole.docx"), new String[][] {
				{"word/document.xml", "<?xml version=\"1.0\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
						+ "<w:body><w:p><w:r><w:t>Dear reader, this letter is long enough to be cut in half.</w:t></w:r></w:p></w:body></w:document>"}});
		byte[] whole = java.nio.file.Files.readAllBytes(good.toPath());
		File cut = FileJobs.write(new File(good.getParentFile(), "cut.docx"), Arrays.copyOf(whole, whole.length / 2));
		File gone = new File(good.getParentFile(), "gone.docx");
		String failed = LocaleHelper.getString(R.string.failed);
		for (File file : new File[] {cut, gone}) {
			ShadowWebView.LoadDataWithBaseURL page = viewData(file, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			assertEquals(file.getName(), "about:blank", page.historyUrl);
			assertTrue(page.data, page.data.toLowerCase().contains(failed.toLowerCase()));
			assertFalse(page.data, page.data.contains("Dear reader"));
		}
	}
}
