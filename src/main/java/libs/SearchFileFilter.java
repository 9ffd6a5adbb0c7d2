/*
 * Checks each directory entry during a search for a file that matches a type probe. Each entry
 * that passes the name filter, or every entry when the probe has none, has its path added to a
 * shared set. The first entry that passes the full probe is stored in the shared reference. The
 * method returns true when the thread is interrupted or a match is found, and false otherwise.
 */
package libs;

import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public final class SearchFileFilter implements MixBox$FileFilter {

	public final Thread thread;
	public final java.lang.String basePath;
	public final TypeProbe filter;
	public final HashSet foundPaths;
	public final AtomicReference result;


	public SearchFileFilter(Thread thread, java.lang.String basePath, TypeProbe filter, HashSet foundPaths,
                            AtomicReference result) {
		this.thread = thread;
		this.basePath = basePath;
		this.filter = filter;
		this.foundPaths = foundPaths;
		this.result = result;
	}

	@Override
	public final boolean accept(MixBox$FileData data) {
		Thread searchThread = thread;
		java.lang.String path = basePath;
		TypeProbe probe = filter;
		java.util.Set paths = foundPaths;
		AtomicReference reference = result;
		if (ThreadUtils.isInterrupted(searchThread)) return true;
		try {
			if (data != null) {
				java.lang.String fullPath = StringUtils2.joinPath(path, data.name);
				if (!probe.hasNameFilter() || probe.matchesName(fullPath, data.isdir)) {
					FileEntry7 entry = RootFileProvider.toFileEntry(data, path);
					// The set is shared with other code, so additions lock on it.
					synchronized (paths) {
						paths.add(entry.path);
					}
					if (probe.matches(entry)) {
						reference.set(entry);
						return true;
					}
				}
			}
		} catch (Throwable th) {
			// An interruption thrown during the check ends the search like the interrupt test
			// above; any other error is logged and the entry is skipped.
			if (ThreadUtils.isInterruption(th)) {
				return true;
			}
			AppLogger.errorFormat("ROOT", "accept", StringUtils2.describeThrowable(th));
		}
		return false;
	}
}
