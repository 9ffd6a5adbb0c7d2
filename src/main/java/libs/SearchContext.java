package libs;

import java.util.HashSet;
import java.util.Set;

/**
 * The state of a folder search that FileVisitor's search kinds report to: the entries already
 * taken (by unique key, so a later pass skips them) and the hits, which go into the result set the
 * visitor carries.
 */
public final class SearchContext {
	public final HashSet visited = new HashSet();

	/**
	 * Takes entry as a hit into results. name is the name it was found by (a folder found by
	 * name, folder true); a name listed in excluded is no hit.
	 */
	public final void addResult(FileEntry7 entry, String name, boolean folder, HashSet results, Set excluded) {
		if (name != null && excluded != null && excluded.contains(folder ? name : entry.name)) {
			return;
		}
		synchronized (visited) {
			if (!visited.add(entry.getUniqueKey())) {
				return;
			}
		}
		synchronized (results) {
			results.add(entry);
		}
	}
}
