package libs;

import static org.junit.Assert.assertEquals;

import com.fenbemex.activities.ShadowMixBox;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A document's folder sorted for its thumbnail: large pictures and document.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class EntryVisitorTest {
	@Test
	public void largeListTakesOnlyPicturesLargerThanAllBefore() {
		ArrayList<FileEntry7> large = new ArrayList<>();
		EntryVisitor visitor = new EntryVisitor(large, new ArrayList());
		String[] names = {"big.jpg", "small.jpg", "medium.jpg"};
		long[] sizes = {300000L, 150000L, 200000L};
		for (int i = 0; i < names.length; i++) {
			FileEntry7 entry = FileEntry7.create("/doc.docx/word/" + names[i], "", null, false);
			entry.category = 16384L;
			entry.size = sizes[i];
			visitor.isVpType(entry);
		}
		ArrayList<String> kept = new ArrayList<>();
		for (FileEntry7 entry : large)
			kept.add(entry.getName());
		assertEquals("[big.jpg]", kept.toString());
	}
}
