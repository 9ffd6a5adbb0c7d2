package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ShadowMixBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Browsing into a ZIP archive: its folder path opens the archive, lists its entries and reads one entry's bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ArchiveProviderTest {
	@Test
	public void listsAndReadsZipEntries() throws Exception {
		File dir = new File(ItemUtils.getStoragePath(), "ArchiveBrowse");
		dir.mkdirs();
		File zip = new File(dir, "x.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new java.util.zip.ZipEntry("hello.txt"));
			out.write("hello zip".getBytes("UTF-8"));
			out.putNextEntry(new java.util.zip.ZipEntry("docs/a.txt"));
			out.write("a".getBytes("UTF-8"));
		}
		String root = zip.getAbsolutePath();
		// No su and no native helper here: local folders are listed without root.
		AppImpl.storage.setAllowRoot(false);
		AbstractFileSystem fs = EncryptionChecker.get(root + "/");
		assertTrue(String.valueOf(fs), fs instanceof ArchiveProvider);

		ArrayList<String> names = new ArrayList<>();
		FileEntry7 hello = null;
		ArrayList<Object> children = new ArrayList<>();
		fs.listEntries(root, new EncryptionCheckFilter(children, (byte) 0));
		for (Object o : children) {
			FileEntry7 entry = (FileEntry7) o;
			names.add(entry.getName() + (entry.isDirectory ? "/" : ""));
			if ("hello.txt".equals(entry.getName()))
				hello = entry;
		}
		assertEquals("[docs/, hello.txt]", new java.util.TreeSet<>(names).toString());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = fs.openInputStream(hello, 0L)) {
			byte[] buf = new byte[64];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
		}
		assertEquals("hello zip", bytes.toString("UTF-8"));
	}
}
