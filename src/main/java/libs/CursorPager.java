/*
 * Presents the rows of an Android Cursor as file entries for a grid view. filter runs a query for
 * the current path and hands the result to setCursor, which moves both observers to the new
 * cursor, clears the row cache and closes the old cursor. getItem, getAllItems, loadRange, prepare
 * and getPosition all read that one cursor, and buildEntry turns the current row into a FileEntry7
 * by fixed column indexes. The cursor position is shared state, so each move and the read that
 * follows it happen under lock.
 */
package libs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;

import com.fenbemex.AppImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CursorPager extends BaseFileModel {
	/**
	 * Written under lock and read through getCursor, which returns it only while hasCursor is
	 * true.
	 */
	public Cursor currentCursor;
	public boolean hasCursor;
	/**
	 * Set in setPath; when true every row is built as a folder, and filter reports its count on
	 * the y axis.
	 */
	public boolean vertical;
	public QueryRequest filter;

	/**
	 * Guards the cursor reference and every move-then-read pair; without it another thread could
	 * move the cursor between moveToRow and buildEntry.
	 */
	public final Object lock = new Object();
	public final SettingsObserver contentObserver = new SettingsObserver();
	public final CursorDataObserver dataObserver = new CursorDataObserver(this);

	/**
	 * Row position to built entry; cleared on every setCursor because the positions belong to the
	 * previous cursor.
	 */
	public final Map<Integer, FileEntry7> rowCache = Collections.synchronizedMap(new LruMap());

	public CursorPager(BrowseGridView view) {
		super(view);
		synchronized (lock) {
			currentCursor = null;
			hasCursor = false;
		}
		filter = QueryRequest.createDefault();
	}

	/**
	 * Column 4 holds the type text, and only "dir" counts; any read failure gives false.
	 */
	public static boolean isDirectory(Cursor cursor) {
		try {
			return "dir".equals(cursor.getString(4));
		} catch (Throwable ignored) {
		}
		return false;
	}

	/**
	 * Column 1 is the path, with an empty path mapped to "/"; a null value or failed read ends in
	 * the catch and gives "/fake_path", so the result is never null.
	 */
	public static String getPath(Cursor cursor) {
		try {
			String path = cursor.getString(1);
			if (path.length() == 0) {
				path = "/";
			}
			return path;
		} catch (Throwable ignored) {
		}
		return "/fake_path";
	}

	/**
	 * Only the upper bound is checked here; failures are logged under GCA/M2P and give false.
	 */
	public static boolean moveToRow(Cursor cursor, int index) {
		try {
			if (index < cursor.getCount()) {
				return cursor.moveToPosition(index);
			}
		} catch (Throwable e) {
			AppLogger.warn("GCA", "M2P", StringUtils2.stackTrace(e));
		}
		return false;
	}

	/**
	 * Reads the row the cursor is already on, so callers position it and hold lock first; each
	 * column read has its own catch, so one missing column only resets its own field.
	 */
	public static FileEntry7 buildEntry(Cursor cursor, boolean forceFolder, long streamMode) {
		String path = getPath(cursor);
		// The file system is looked up per path when streamMode equals 68719476738, otherwise the
		// local root is used.
		AbstractFileSystem fs = streamMode == 68719476738L ? CacheRegistry.get(path) : CacheRegistry.localRoot;
		String id;
		try {
			Long rowId = cursor.getLong(0);
			id = String.valueOf(rowId);
		} catch (Throwable ignored) {
			id = "0";
		}
		FileEntry7 entry = FileEntry7.create(path, id, fs, forceFolder || isDirectory(cursor));
		entry.position = cursor.getPosition();

		try {
			entry.size = cursor.getLong(2);
		} catch (Throwable ignored) {
			entry.size = 0;
		}

		try {
			// Column 3 is in seconds and stored in milliseconds, e.g. 120 becomes 120000.
			entry.setModified(cursor.getLong(3) * 1000L);
		} catch (Throwable ignored) {
			entry.setModified(0);
		}

		ContentInfo2 info = new ContentInfo2();
		entry.meta = info;
		info.extension = ThreadUtils.getExtension(entry.getName(), true);

		if (streamMode == 8388608L) {
			// Column 13 holds twelve dot-separated total/count values.
			try {
				String meta = cursor.getString(13);
				// A string with fewer than twelve parts throws at the first missing index, e.g.
				// "1024.3" sets firstTotal 1024 and firstCount 3, and the remaining fields keep
				// their defaults.
				String[] splits = StringUtils2.splitCached(meta, 0, "\\.");
				info.firstTotal = AppUtils4.parseLongOr(-1, splits[0]);
				info.firstCount = AppUtils4.parseIntOr(-1, splits[1]);

				info.secondTotal = AppUtils4.parseLongOr(-1, splits[2]);
				info.secondCount = AppUtils4.parseIntOr(-1, splits[3]);

				info.thirdTotal = AppUtils4.parseLongOr(-1, splits[4]);
				info.thirdCount = AppUtils4.parseIntOr(-1, splits[5]);

				info.fourthTotal = AppUtils4.parseLongOr(-1, splits[6]);
				info.fourthCount = AppUtils4.parseIntOr(-1, splits[7]);

				info.fifthTotal = AppUtils4.parseLongOr(-1, splits[8]);
				info.fifthCount = AppUtils4.parseIntOr(-1, splits[9]);

				info.sixthTotal = AppUtils4.parseLongOr(-1, splits[10]);
				info.sixthCount = AppUtils4.parseIntOr(-1, splits[11]);

			} catch (Throwable ignored) {

			}
		}

		// Columns 5 and up are read only from MatrixCursor rows; other cursors yield just the base
		// fields.
		if (cursor instanceof MatrixCursor) {
			try {
				entry.type = cursor.getInt(5);
			} catch (Throwable ignored) {
			}

			if (entry.folder) {
				try {
					entry.duration = cursor.getLong(16);
					entry.thumbSize = new Point(cursor.getInt(17), 0);
				} catch (Throwable ignored) {
				}
			}

			// Only one branch runs; the type-based branch is reached only when streamMode matches
			// neither constant.
			if (streamMode == 68719476738L) {
				try {
					info.subtitle = cursor.getString(18);
					entry.parentPath = cursor.getString(7);
					info.tag = cursor.getString(8);

				} catch (Throwable ignored) {
				}
			} else if (streamMode == 4194304L) {
				try {
					// If any of these reads fails, imageInfo is reset to null.
					entry.imageInfo = new CategoryEntry(entry.folder, entry.size, entry.childCount, cursor.getString(6), cursor.getString(7), cursor.getLong(8), cursor.getString(9));
					// The trashed item (bin, key, original path) that a tap's or the selection's restore reads.
					entry.trashEntry = new RecycleHelper.Item(StringUtils2.getParentPath(cursor.getString(6)), cursor.getLong(8), entry.isDir, entry.size, cursor.getString(9));
				} catch (Throwable ignored) {
					entry.imageInfo = null;
				}

			} else if (entry.type == 2097152L || entry.type == 16777216L || entry.type == 33554432L) {
				try {
					entry.setTitle(cursor.getString(6));
					info.length = cursor.getLong(21);
					info.rawSpec = cursor.getString(7);
					info.tag = cursor.getString(8);
					info.secure = "1".equals(cursor.getString(19));
					info.enabled = "1".equals(cursor.getString(20));
					info.subtitle = cursor.getString(18);
				} catch (Throwable ignored) {
					// A row whose title read fails gets a placeholder title stamped with the
					// current time.
					entry.setTitle("not_title_" + System.currentTimeMillis());
				}

			} else {
				try {
					entry.setDisplayName(cursor.getString(6));
				} catch (Throwable ignored) {
					entry.display = "";
				}
			}
		}
		return entry;
	}

	@Override
	public final AbstractFileSystem getFileSystem() {
		// Falls back to the local root when no file system has been set.
		AbstractFileSystem fs = fileSystem;
		return fs == null ? CacheRegistry.localRoot : fs;
	}

	@Override
	public final void applyQuery(QueryRequest docFilter) {
		filter = docFilter;
	}

	@Override
	public final void setPath(String path, String aim) {
		super.setPath(path, aim);
		vertical = this.path.startsWith(FileUrlCheck.getScheme(8388608L));
	}

	/**
	 * The cache is cleared even when the same cursor is passed in; only a different cursor causes
	 * the observer move and the close.
	 */
	public final void setCursor(Cursor cursor) {
		try {
			synchronized (rowCache) {
				rowCache.clear();
			}
			Cursor oldCursor;
			synchronized (lock) {
				oldCursor = currentCursor;
			}
			if (oldCursor != cursor) {
				if (oldCursor != null) {
					// Each unregister has its own catch, so a failure on one observer still lets
					// the other be removed.
					try {
						if (contentObserver != null)
							oldCursor.unregisterContentObserver(contentObserver);
					} catch (Throwable t) {
						AppLogger.errorFormat("GCA", "UCO", StringUtils2.stackTrace(t));
					}
					try {
						if (dataObserver != null)
							oldCursor.unregisterDataSetObserver(dataObserver);
					} catch (Throwable t) {
						AppLogger.errorFormat("GCA", "UDO", StringUtils2.stackTrace(t));
					}

				}
				if (cursor != null) {
					synchronized (lock) {
						currentCursor = cursor;
						if (contentObserver != null)
							currentCursor.registerContentObserver(contentObserver);
						if (dataObserver != null)
							currentCursor.registerDataSetObserver(dataObserver);
						// A cursor without an _id column throws here, and the outer catch logs it
						// under CHCU, so none of the later steps run.
						currentCursor.getColumnIndexOrThrow("_id");
					}
					hasCursor = true;
					notifyDataSetChanged();
				} else {
					synchronized (lock) {
						currentCursor = null;
					}
					hasCursor = false;
				}
				// The old cursor is closed only once the new one is in place, and never when the
				// same cursor was passed back in.
				IoUtils.closeQuietly(oldCursor);
			}

			// The listener is told of a change on every call, even when the cursor did not change.
			DataObserver listener = this.listener;
			if (listener != null) {
				listener.onChanged();
			}
		} catch (Throwable t) {
			AppLogger.errorFormat("GCA", "CHCU", StringUtils2.stackTrace(t));
		}
	}

	@Override
	public final synchronized Point filter(int i, String url) {
		loading = true;
		try {
			if (closed) {
				return new Point();
			}
			url = url != null ? url.trim() : url;
			setFilterText(url != null ? url : "");

			Cursor cursor;

			Uri srcUri;
			try {
				String path = this.path;
				srcUri = IoUtils.parseUri(path, false);
				// The query uses the request looked up for this path, not the filter field.
				QueryRequest df = (QueryRequest) AppImpl.zipHelper.lookup(8192L, path, 2);
				extensions.clear();
				cursor = FileUrlCheck.query(FileUrlCheck.resolve(srcUri), df, url, ActionHandler.getSearchAlign(), srcUri.toString(), srcUri.getQueryParameter("text"), AppUtils4.parseLongOr(0, srcUri.getQueryParameter("type")), AppUtils4.parseIntOr(-1, srcUri.getQueryParameter("idx")), AppUtils4.parseIntOr(-1, srcUri.getQueryParameter("max")), extensions, cancelSignal);
			} catch (Throwable ignored) {
				return null;
			}

			if (cancelSignal.isCancelled()) {
				return null;
			}
			// Keeps the current cursor when the query returns none
			if (cursor == null)
				cursor = getCursor();

			// When the query returned null and the current cursor was kept, this call only clears
			// the cache and notifies the listener.
			setCursor(cursor);
			return vertical ? new Point(0, getCount()) : new Point(getCount(), 0);
		} finally {
			loading = false;
		}
	}

	/**
	 * Leaves the cursor on the first row; callers go on from there with moveToNext.
	 */
	public final boolean hasRows(Cursor cursor) {
		synchronized (lock) {
			return cursor.getCount() > 0 && cursor.moveToFirst();
		}
	}

	@Override
	public final int getPosition(FileEntry7 item) {
		if (item == null) {
			return -1;
		}
		if (item.position >= 0) {
			return (int) item.position;
		}
		Cursor cursor = getCursor();
		if (cursor == null || !hasRows(cursor)) {
			return -1;
		}
		int i = -1;
		Thread currentThread = Thread.currentThread();
		while (!ThreadUtils.isInterrupted(currentThread)) {
			FileEntry7 candidate;
			synchronized (lock) {
				String path = getPath(cursor);
				String urlId = "0";
				try {
					urlId = String.valueOf(cursor.getLong(0));
				} catch (Throwable ignored) {
				}
				candidate = FileEntry7.create(path, urlId, null, vertical || isDirectory(cursor));
			}
			++i;
			if (candidate.equals(item)) {
				return i;
			}
			boolean moveToNext;
			synchronized (lock) {
				moveToNext = cursor.moveToNext();
			}
			if (!moveToNext) {
				return -1;
			}
		}
		return -1;
	}

	@Override
	public final Point getCounts() {
		return new Point(getCount(), 0);
	}

	@Override
	public final ArrayList<FileEntry7> getItems() {
		return getAllItems();
	}

	@Override
	public final void prepare() {
		int size;
		synchronized (selected) {
			size = selected.size();
			if (size <= 0) {
				return;
			}
		}

		Cursor currentCursor = getCursor();
		synchronized (lock) {
			if (currentCursor == null || currentCursor.getCount() == 0) {
				clearSelection();
				return;
			}
			if (size == currentCursor.getCount()) {
				return;
			}
		}

		Set<FileEntry7> itemSet;
		synchronized (selected) {
			itemSet = new LinkedHashSet<>(selected);
			clearSelection();
		}

		if (!hasRows(currentCursor)) {
			itemSet.clear();
			return;
		}

		int i = 0;
		do {
			FileEntry7 key;
			synchronized (lock) {
				String path = getPath(currentCursor);
				String urlId = "0";

				try {
					urlId = String.valueOf(currentCursor.getLong(0));
				} catch (Throwable ignored) {
				}

				key = FileEntry7.create(path, urlId, null, vertical || isDirectory(currentCursor));
			}

			if (itemSet.contains(key)) {
				FileEntry7 entry;
				synchronized (lock) {
					entry = buildEntry(currentCursor, vertical, filterFlags);
				}

				synchronized (selected) {
					selected.add(entry);
					updateCounters(entry, false);
				}

				if (++i == size) {
					break;
				}
			}
			boolean moveToNext;
			synchronized (lock) {
				moveToNext = currentCursor.moveToNext();
			}
			if (!moveToNext) {
				break;
			}

		} while (true);
		itemSet.clear();
	}

	@Override
	public final FileEntry7 getItem(int i) {
		Cursor cursor = getCursor();
		if (cursor == null) {
			return null;
		}

		FileEntry7 entry;
		synchronized (rowCache) {
			entry = rowCache.get(i);
		}

		if (entry != null) {
			return entry;
		}

		synchronized (lock) {
			if (!(cursor.getCount() > 0 && moveToRow(cursor, i))) {
				return null;
			}
			entry = buildEntry(cursor, vertical, filterFlags);
		}

		synchronized (rowCache) {
			rowCache.put(i, entry);
		}
		return entry;
	}

	@Override
	public final QueryRequest getQuery() {
		return filter;
	}

	@Override
	public final void reset(boolean all) {
		// Detaches and closes the cursor before the base reset.
		setCursor(null);
		super.reset(all);
	}

	public final Cursor getCursor() {
		return hasCursor ? currentCursor : null;
	}

	@Override
	public final ArrayList<FileEntry7> getAllItems() {
		ArrayList<FileEntry7> arrayList = new ArrayList<>();
		Cursor cursor = getCursor();
		if (cursor == null || !hasRows(cursor)) {
			return arrayList;
		}
		Thread thread = Thread.currentThread();
		do {
			if (ThreadUtils.isInterrupted(thread)) {
				return new ArrayList<>();
			} else {
				FileEntry7 entry;
				synchronized (lock) {
					entry = buildEntry(cursor, vertical, filterFlags);
				}
				arrayList.add(entry);
				boolean moveToNext;
				synchronized (lock) {
					moveToNext = cursor.moveToNext();
				}
				if (!moveToNext) {
					return arrayList;
				}
			}
		} while (true);
	}

	@Override
	public final ArrayList<FileEntry7> loadRange(int from, long count) {
		ArrayList<FileEntry7> filtered = new ArrayList<>();
		Cursor cursor = getCursor();
		if (cursor == null || !moveToRow(cursor, from)) {
			return filtered;
		}

		Thread thread = Thread.currentThread();
		do {
			if (ThreadUtils.isInterrupted(thread)) {
				return new ArrayList<>();
			}

			FileEntry7 entry;
			synchronized (lock) {
				entry = buildEntry(cursor, vertical, filterFlags);
			}

			if (count == 8192L || (entry.category & count) != 0) {
				filtered.add(entry);
			}
			if (filtered.size() > 1999) {
				return filtered;
			}
			boolean moveToNext;
			synchronized (lock) {
				moveToNext = cursor.moveToNext();
			}
			if (!moveToNext) {
				return filtered;
			}

		} while (true);
	}

	@Override
	public final int getCount() {
		Cursor cursor = getCursor();
		// Zero while there is no cursor or while the style has no bits set.
		return getStyle().bits > 0 && hasCursor && cursor != null ? cursor.getCount() : 0;
	}

	@Override
	public final void onBindViewHolder(ViewHolder vh, final int number) {
		// Binding is skipped while no cursor is set or a query is running, and for negative
		// positions.
		if (!hasCursor || loading) {
			return;
		}
		if (number < 0) {
			return;
		}
		super.onBindViewHolder(vh, number);
	}

}
