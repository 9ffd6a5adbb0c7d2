package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import libs.ArchiveProvider2;
import libs.EpubPagerView;
import libs.FileUtils;
import libs.ReaderPageTracker;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A MOBI book opened with ACTION_VIEW is laid out in the reader, one page per section. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class MobiReaderTest {
	/**
	 * The book's text records are joined and cut at each page break into the reader's pages; the
	 * text after the last break is the last page.
	 */
	@Test
	public void showsSectionsOfViewedMobiBook() throws Exception {
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "EBook/story.mobi"), mobi(
				"<html><body><h1>Start</h1><p>Once upon a time</p><mbp:pagebreak/><h1>Middle</h1>",
				"<p>there was a test</p><mbp:pagebreak/><h1>End</h1><p>The end.</p><mbp:pagebreak/></body></html>"));
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, file, "application/x-mobipocket-ebook");
		FileJobs.until(100, () -> activity.mainView.getChildCount() != 0 || activity.isFinishing());
		assertFalse(activity.isFinishing());
		EpubPagerView pager = ((ReaderPageTracker) activity.readerObject).pageSource;
		FileJobs.until(100, () -> pager.getPageCount() != 0);
		assertEquals(3, pager.getPageCount());
		// The table of contents takes each section's first line.
		assertEquals(Arrays.asList("Start", "Middle", "End"), pager.bookInfo.book.chapterTitles);

		File open = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "EBook/open-end.mobi"), mobi(
				"<html><body><h1>Start</h1><mbp:pagebreak/><h1>Last</h1>", "<p>no break after this</p></body></html>"));
		ArchiveProvider2 book = new ArchiveProvider2(FileUtils.entryForPath(open.getPath()));
		book.list(open.getPath());
		assertEquals(Arrays.asList("Start", "Last"), book.book.chapterTitles);
		assertEquals("<html><body><h1>Last</h1><p>no break after this</p></body></html>", book.book.sections.get(1));
	}

	/**
	 * PalmDOC-compressed text (literals, a back reference, a space pair) is unpacked; a book packed
	 * as HUFF/CDIC is refused, and one cut short closes the reader instead of showing pages.
	 */
	@Test
	public void unpacksPalmDocTextAndRefusesOthers() throws Exception {
		// "<p>abc" + (back 3, copy 6) + " x" + "</p><mbp:pagebreak/>"
		byte[] packed = concat("<p>abc".getBytes(StandardCharsets.US_ASCII), new byte[] {(byte) 0x80, 0x1B, (byte) ('x' ^ 0x80)},
				"</p><mbp:pagebreak/>".getBytes(StandardCharsets.US_ASCII));
		File file = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "EBook/packed.mobi"), mobi(2, packed));
		ArchiveProvider2 book = new ArchiveProvider2(FileUtils.entryForPath(file.getPath()));
		book.list(file.getPath());
		assertEquals(Arrays.asList("<html><body><p>abcabcabc x</p></body></html>"), book.book.sections);

		File huff = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "EBook/huff.mobi"), mobi(17480, packed));
		try {
			new ArchiveProvider2(FileUtils.entryForPath(huff.getPath())).list(huff.getPath());
			fail("a HUFF/CDIC book was read");
		} catch (Exception expected) {
			assertTrue(expected instanceof UnsupportedEncodingException);
		}

		byte[] whole = mobi(1, "<p>cut</p><mbp:pagebreak/>".getBytes(StandardCharsets.US_ASCII));
		File cut = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "EBook/cut.mobi"), Arrays.copyOf(whole, 200));
		EBookReaderActivity activity = FileJobs.view(EBookReaderActivity.class, cut, "application/x-mobipocket-ebook");
		FileJobs.until(100, activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(0, activity.mainView.getChildCount());
	}

	static byte[] mobi(String... texts) {
		byte[][] records = new byte[texts.length][];
		for (int i = 0; i < texts.length; i++) {
			records[i] = texts[i].getBytes(StandardCharsets.UTF_8);
		}
		return mobi(1, records);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** A MOBI file: a Palm database of record 0 (PalmDOC and MOBI headers, UTF-8) and the text records as given. */
	static byte[] mobi(int compression, byte[]... texts) {
		int count = texts.length + 1;
		byte[][] records = new byte[count][];
		ByteBuffer head = ByteBuffer.allocate(400);
		head.putShort((short) compression).putShort((short) 0);
		int length = 0;
		for (byte[] t : texts) {
			length += t.length;
		}
		head.putInt(length).putShort((short) texts.length).putShort((short) 4096).putShort((short) 0).putShort((short) 0);
		head.put("MOBI".getBytes(StandardCharsets.US_ASCII)).putInt(232).putInt(2).putInt(65001).putInt(1).putInt(6);
		for (int i = 40; i < 80; i += 4) {
			head.putInt(-1);
		}
		head.putInt(count).putInt(0).putInt(0).putInt(9).putInt(0).putInt(0).putInt(6).putInt(count);
		records[0] = head.array();
		for (int i = 0; i < texts.length; i++) {
			records[i + 1] = texts[i];
		}
		ByteBuffer pdb = ByteBuffer.allocate(78 + 8 * count + 2);
		pdb.put("story".getBytes(StandardCharsets.US_ASCII)).position(60);
		pdb.put("BOOKMOBI".getBytes(StandardCharsets.US_ASCII)).position(76);
		pdb.putShort((short) count);
		int offset = 78 + 8 * count + 2;
		for (int i = 0; i < count; i++) {
			pdb.putInt(offset).putInt(i * 2);
			offset += records[i].length;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(pdb.array(), 0, pdb.capacity());
		for (byte[] r : records) {
			out.write(r, 0, r.length);
		}
		return out.toByteArray();
	}
}
