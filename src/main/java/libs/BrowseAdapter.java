package libs;

import java.text.Collator;
import java.util.Comparator;

/**
 * The order of ChoiceDialog's list (BrowseTask2 sorts the listed entries with it): folders
 * first, then by name in the current locale's collation.
 */
public final class BrowseAdapter implements Comparator<ListEntry> {
	public final Collator collator = CollatorHolder.create();

	@Override
	public int compare(ListEntry a, ListEntry b) {
		boolean dirA = ((FileEntry7) a.getDataAt(0)).isDir;
		boolean dirB = ((FileEntry7) b.getDataAt(0)).isDir;
		if (dirA != dirB) {
			return dirA ? -1 : 1;
		}
		return collator.compare(String.valueOf(a.getTitle()), String.valueOf(b.getTitle()));
	}
}
