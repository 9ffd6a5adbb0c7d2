/*
 * Visits file entries and, depending on mode, sorts them into the sink and the mutable state: mode
 * 0 streams entries into a file system until a thread stops, and modes 1 to 4 collect package
 * files by different rules. isVpType routes each visited entry to accept.
 */
package libs;

import android.content.pm.ApplicationInfo;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;

public final class ApkFileFilter extends TypeProbe {
	public final byte mode;

	public final java.lang.Object sink;

	public java.lang.Object state;

	@Override
	public final boolean accept(final FileEntry7 entry) {
		switch (mode) {
		case 0:
			// Returns true once the thread is stopped, without adding the entry; every other path
			// returns false.
			if (ThreadUtils.isStopped((Thread) state)) {
				return true;
			}
			((AbstractFileSystem) sink).addEntry(entry);
			break;
		case 1:
			if (!entry.isVirtual()
					&& !entry.path.equals(((ApplicationInfo) state).sourceDir)) {
				if (entry.isFile && !"base.dm".equals(entry.name)
						&& !"app.metadata".equals(entry.name)) {
					FileInputStream inputStream = null;
					try {
						// An entry is kept only if it opens and yields a read of its first byte;
						// any failure skips it silently.
						try {
							inputStream = new FileInputStream(entry.path);
							inputStream.read();
						} catch (final Throwable th) {
							IoUtils.closeQuietly(inputStream);
							throw th;
						}
						IoUtils.closeQuietly(inputStream);
						((ArrayList) sink).add(entry);
					} catch (final Throwable th) {
					}
				}
			}
			break;
		case 2:
			if (!entry.isVirtual()) {
				((HashSet) state).add(entry);
				if (entry.getFileName().equalsIgnoreCase("base.apk")
						|| entry.getFileName().equalsIgnoreCase("app.apk")) {
					((ArrayList) sink).add(entry);
				}
			}
			break;
		case 3:
			if (!entry.marked) {
				final ArrayList arrayList = (ArrayList) state;
				final FileEntry7 fsEntry = entry;
				if ("apk".equalsIgnoreCase(fsEntry.extension)) {
					if ("base.apk".equalsIgnoreCase(entry.getFileName())) {
						// base.apk goes to the front of state; other APK entries are appended, and
						// those whose name does not start with config also go to sink.
						arrayList.add(0, fsEntry);
					} else {
						if (!entry.name.startsWith("config")) {
							((ArrayList) sink).add(entry);
						}
						arrayList.add(entry);
					}
				}
			}
			break;
		default:
			if (!entry.marked) {
				if (entry.category == 16384L) {
					final FileEntry7 fsEntry2 = (FileEntry7) state;
					// state holds the last matching entry, not the newest, so timestamps 5, 3, 4
					// add the first and third entries: 5 has no predecessor and 4 is newer than 3.
					if (fsEntry2 == null || entry.lastModified > fsEntry2.lastModified) {
						((ArrayList) sink).add(entry);
					}
					state = entry;
				}
			}
			break;
		}
		return false;
	}

	/** A listing visits each entry through accept. */
	@Override
	public boolean isVpType(final FileEntry7 entry) {
		return accept(entry);
	}

	public ApkFileFilter(final AbstractFileSystem fileSystem, final Thread thread) {
		super();
		mode = 0;
		sink = fileSystem;
		state = thread;
	}

	public ApkFileFilter(final java.lang.Object obj,
			final ArrayList obj2, final byte i) {
		super();
		mode = i;
		state = obj;
		sink = obj2;
	}

	public ApkFileFilter(final ArrayList arrayList) {
		super();
		mode = 4;
		sink = arrayList;
	}
}
