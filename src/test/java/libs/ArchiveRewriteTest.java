package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ShadowMixBox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An edited archive is written anew beside the old one, which it then replaces. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class ArchiveRewriteTest {
	@Test
	public void rewrittenArchiveTakesTheOldOnesPlace() throws Exception {
		File dir = new File(ItemUtils.getStoragePath(), "ArchiveEdit");
		File archive = new File(dir, "edited.7z");
		ArchiveFileSystem2 fs = emptiedArchive(archive, false);

		FileEntry7 rewritten = fs.rewrite(null);
		assertEquals(archive.getAbsolutePath(), rewritten.path);
		assertTrue(archive.isFile());
		assertEquals("[edited.7z]", java.util.Arrays.toString(dir.list()));
	}

	@Test
	public void failedMoveAfterTheOldIsDeletedIsAnErrorNamingTheKeptArchive() throws Exception {
		File dir = new File(ItemUtils.getStoragePath(), "ArchiveEditRoot");
		// Root access is on, as by default, but no su answers here: moving the rewritten archive back fails.
		ArchiveFileSystem2 fs = emptiedArchive(new File(dir, "edited.7z"), true);

		java.io.IOException error = assertThrows(java.io.IOException.class, () -> fs.rewrite(null));
		String kept = dir.list()[0];
		assertTrue(kept, error.getMessage().endsWith(new File(dir, kept).getPath()));
	}

	/** Writes archive and opens it with root access as given; its entries as read (the archive add-on reads them on a device): all were removed. */
	private static ArchiveFileSystem2 emptiedArchive(File archive, boolean allowRoot) throws Exception {
		archive.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(archive)) {
			out.write(new byte[] {1, 2, 3});
		}
		AppImpl.storage.setAllowRoot(allowRoot);
		FileEntry7 file = FileEntry7.create(archive.getAbsolutePath(), "", EncryptionChecker.localRoot, false);
		ArchiveFileSystem2 fs = new ArchiveFileSystem2(false, false, file, file.path, EncryptionChecker.localRoot, null);
		fs.entries = new ArrayList();
		return fs;
	}
}
