/*
 * Keeps a directory listing as two lists for a grid view: allItems holds every loaded entry and
 * items holds the subset currently shown after a text filter. Each list has a Point that counts
 * files in x and directories in y. Entries arrive through addItem, insertItem and addAll, which
 * add to both lists and raise both counters. filter rebuilds items from allItems, and sort orders
 * allItems with the MediaSorter and then copies or re-sorts items. addOrReplace and sort take
 * equal list sizes to mean that items mirrors allItems, and changes reach the inherited listener
 * through onChanged.
 */
package libs;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

public final class FileListStore extends BaseFileModel {
    /**
     * Every loaded entry, whether or not the current filter shows it; filter walks this list in
     * order to build items.
     */
    public final ArrayList<FileEntry7> allItems;
    /**
     * Entries currently shown, in display order; getPosition, getItem and removeItem all index
     * into this list, never into allItems.
     */
    public final ArrayList<FileEntry7> items;
    /**
     * Counts for allItems, files in x and directories in y, kept in step by every add and remove.
     */
    public final Point allCounts;
    /**
     * Same split for items; filter and getCounts hand out this very object, so callers see later
     * changes to it.
     */
    public final Point itemCounts;
    /**
     * While true, addItem, insertItem and addAll drop their input; sort sets it for its whole run.
     */
    public boolean updating = false;
    /**
     * Orders both lists in sort; its settings are the query stored by applyQuery and read back by
     * getQuery.
     */
    public final MediaSorter comparator;

    public FileListStore(BrowseGridView mControl) {
        super(mControl);
        comparator = new MediaSorter(null);
        allItems = new ArrayList<FileEntry7>();
        allCounts = new Point();
        items = new ArrayList<FileEntry7>();
        itemCounts = new Point();
    }

    /**
     * With sort true, an entry already present is replaced in place. If items holds it, both lists
     * get the new object; if only allItems holds it because the filter hides it, it is swapped
     * there and no listener is told. Otherwise, and always when sort is false, the entry is
     * appended to both lists without checking the current filter, and sync decides whether
     * onChanged fires.
     */
    public final void addOrReplace(FileEntry7 df, boolean sort, boolean sync) {
        synchronized (this) {
            if (sort) {
                int index = getPosition(df);
                if (index < 0) {
                    int hidden = allItems.indexOf(df);
                    if (hidden >= 0) {
                        allItems.set(hidden, df);
                        return;
                    }
                }
                if (index >= 0) {
                    FileEntry7 old = items.set(index, df);
                    // Differing sizes mean a filter is active, so the visible index says nothing
                    // about allItems; e.g. the entry at items index 1 may sit at allItems index 4,
                    // found by looking up the replaced object.
                    int indexAll = index;
                    if (allItems.size() != items.size()) {
                        indexAll = allItems.indexOf(old);
                    }
                    allItems.set(indexAll, df);
                    if (listener != null && !items.isEmpty()) {
                        listener.getClass();
                    }
                    if (sync && listener != null) {
                        listener.onChanged();
                    }
                    return;
                }
            }
            // Counters follow the directory flag: a new folder raises y, a new file raises x.
            if (allItems.add(df)) {
                if (df.isDirectory) {
                    allCounts.y++;
                } else {
                    allCounts.x++;
                }
            }
            if (items.add(df)) {
                if (df.isDirectory) {
                    itemCounts.y++;
                } else {
                    itemCounts.x++;
                }
                if (listener != null && !items.isEmpty()) {
                    listener.getClass();
                }
                if (sync && listener != null) {
                    listener.onChanged();
                }
                items.size();
            }
        }
    }

    @Override
    public final void applyQuery(final QueryRequest dd) {
        // Only stores the query in the comparator; nothing is reordered until sort runs.
        comparator.setSettings(dd);
    }

    @Override
    public final android.graphics.Point filter(int mode, String keyword) {
        // Rebuilds items from allItems, keeping entries whose name matches keyword under the given
        // mode, and returns the shared itemCounts. An empty Point comes back when the store is
        // closed or nothing is loaded. null comes back when the search is cancelled or throws,
        // with the old counts restored. E.g. with allCounts at 3 files and 2 folders and a keyword
        // matching one of each, itemCounts becomes (1, 1) and items holds those two entries in
        // allItems order.
        synchronized (this) {
            filtering = true;
            try {
                boolean regex = mode == 4;
                if (closed || allItems.size() <= 0) {
                    return new Point();
                }
                if (keyword != null) {
                    keyword = keyword.trim();
                }
                // The rebuild is skipped when no keyword is given, nothing is hidden and the first
                // entry carries no match marker, since the list would come out the same.
                if (StringUtils2.isEmpty(keyword) && itemCounts.x == allCounts.x && itemCounts.y == allCounts.y) {
                    synchronized (allItems) {
                        if (allItems.size() == 0 || allItems.get(0).matchStart == -1) {
                            return itemCounts;
                        }
                    }
                }
                setFilterText(null == keyword ? "" : keyword);
                ArrayList<FileEntry7> result = new ArrayList<FileEntry7>();
                boolean empty = StringUtils2.isEmpty(keyword);
                if (empty) {
                    result.addAll(allItems);
                    itemCounts.x = allCounts.x;
                    itemCounts.y = allCounts.y;
                } else {
                    int oldX = itemCounts.x;
                    int oldY = itemCounts.y;
                    itemCounts.x = 0;
                    itemCounts.y = 0;
                    try {
                        Matcher matcher = null;
                        // In mode 4 the keyword is compiled as a regular expression once, before
                        // the loop, rather than once per entry.
                        if (regex && !StringUtils2.isEmpty(keyword)) {
                            matcher = AppUtils2.createRegexMatcher(keyword);
                        }
                        for (FileEntry7 entry : allItems) {
                            if (cancelSignal.isCancelled()) {
                                itemCounts.set(oldX, oldY);
                                return null;
                            }
                            // Markers are reset before matching so that an entry from an earlier
                            // search keeps no stale position when it no longer matches.
                            entry.matchStart = -1;
                            entry.matchEnd = -1;
                            if (AbstractBase.matches(entry.getName(), keyword, matcher, mode, entry)) {
                                if (entry.isDirectory) {
                                    itemCounts.y++;
                                } else {
                                    itemCounts.x++;
                                }
                                entry.changed = true;
                                result.add(entry);
                            }
                        }
                    } catch (Throwable e) {
                        // A failed search gives no result
                        itemCounts.set(oldX, oldY);
                        return null;
                    }
                }
                // Marks the outgoing entries as changed. An empty keyword also clears their match
                // markers; with a keyword the loop stops once index 101 is marked, so only the
                // first 102 entries are touched.
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    FileEntry7 item = items.get(i);
                    item.changed = true;
                    if (empty) {
                        item.matchStart = -1;
                        item.matchEnd = -1;
                    } else if (i > 100) {
                        break;
                    }
                }
                // The contents are replaced rather than the list object, so the reference returned
                // by getItems stays current.
                items.clear();
                items.addAll(result);
                if (listener != null) {
                    items.isEmpty();
                    listener.onChanged();
                }
                return itemCounts;
            } finally {
                filtering = false;
            }
        }
    }

    @Override
    public final int getPosition(FileEntry7 df) {
        // Looks only in the visible list: returns -1 for null or for an entry the filter hides,
        // and matching goes through equals.
        return df == null ? -1 : items.indexOf(df);
    }

    @Override
    public final android.graphics.Point getCounts() {
        return itemCounts;
    }

    @Override
    public final ArrayList<FileEntry7> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    // Drops selected entries that are no longer listed
    @Override
    public final void prepare() {
        int size;
        synchronized (selected) {
            size = selected.size();
            if (size <= 0) {
                return;
            }
        }
        ArrayList<FileEntry7> list = items;
        if (list.size() == 0) {
            clearSelection();
            return;
        }
        // A selection as large as the visible list is taken as fully listed and left alone.
        // Otherwise each selected entry missing from items is removed and passed to
        // updateCounters.
        if (size == list.size()) {
            return;
        }
        synchronized (selected) {
            Iterator iterator = selected.iterator();
            while (iterator.hasNext()) {
                FileEntry7 entry = (FileEntry7) iterator.next();
                if (!list.contains(entry)) {
                    iterator.remove();
                    updateCounters(entry, true);
                }
            }
        }
    }

    @Override
    public final FileEntry7 getItem(int pos) {
        synchronized (this) {
            // A position outside the visible list yields null instead of an exception.
            if (pos < 0 || pos >= items.size()) {
                return null;
            }
            return items.get(pos);
        }
    }

    @Override
    public final int removeItem(FileEntry7 df) {
        // Removes the entry from both lists and returns where it stood in items before removal, or
        // -1 if it was hidden, absent or the store is closed; onChanged fires only when a visible
        // entry went away.
        synchronized (this) {
            if (closed) {
                return -1;
            }
            if (allItems.remove(df)) {
                if (df.isDirectory) {
                    allCounts.y--;
                } else {
                    allCounts.x--;
                }
            }
            int remove_index = items.indexOf(df);
            if (items.remove(df)) {
                if (df.isDirectory) {
                    itemCounts.y--;
                } else {
                    itemCounts.x--;
                }
                if (listener != null && items.isEmpty()) {
                    listener.getClass();
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
            // Removing a marker file named .nothumbnail or .nocache switches the matching
            // inherited flag back off.
            if (!StringUtils2.isEmpty(df.getName()) && df.getName().charAt(0) == '.') {
                if (".nothumbnail".equals(df.getName())) {
                    noThumbnail = false;
                } else if (".nocache".equals(df.getName())) {
                    noCache = false;
                }
            }
            return remove_index;
        }
    }

    @Override
    public final void sort() {
        // Cancels the previous secondarySignal and installs a fresh one before sorting allItems.
        // With no filter active, items becomes a copy of allItems; otherwise items is sorted
        // separately so it keeps its filtered subset. rebuildSections runs last, on the final
        // order.
        synchronized (this) {
            updating = true;
            try {
                secondarySignal.cancel();
                secondarySignal = new CancelableSignal();
                ArrayList<FileEntry7> allItemsList = allItems;
                comparator.sortList(allItemsList);
                boolean sameSize = items.size() == allItems.size();
                if (sameSize) {
                    items.clear();
                    items.addAll(allItems);
                    itemCounts.x = allCounts.x;
                    itemCounts.y = allCounts.y;
                } else {
                    comparator.sortList(items);
                }
                rebuildSections();
            } finally {
                updating = false;
            }
        }
    }

    @Override
    public final QueryRequest getQuery() {
        return comparator.settings;
    }

    @Override
    public final void clear(boolean aud) {
        // Empties both lists and zeroes both counters before the inherited clear; unlike the
        // adding and removing methods, it takes no lock.
        allItems.clear();
        items.clear();
        allCounts.y = allCounts.x = 0;
        itemCounts.y = itemCounts.x = 0;
        super.clear(aud);
    }

    @Override
    public final ArrayList<FileEntry7> getAllItems() {
        return allItems;
    }

    @Override
    public final ArrayList<FileEntry7> loadRange(int type, long type_ext) {
        // Walks items from index type, clamped so that a start past the end gives an empty list,
        // and keeps entries whose category shares a bit with type_ext. Collecting stops once 2000
        // entries are held, and an interrupt of the calling thread returns an empty list rather
        // than a partial one.
        ArrayList<FileEntry7> result = new ArrayList<FileEntry7>();
        final Thread thread = Thread.currentThread();
        for (final FileEntry7 df : items.subList(Math.min(type, items.size()), items.size())) {
            if (ThreadUtils.isInterrupted(thread)) {
                return new ArrayList<FileEntry7>();
            }
            // 8192 takes every entry
            if (type_ext == 8192L || (df.category & type_ext) != 0) {
                result.add(df);
            }
            if (result.size() > 1999) {
                break;
            }
        }
        return result;
    }

    @Override
    public final int getCount() {
        // Reports zero while the style's count is not positive, whatever items holds.
        return getStyle().count <= 0 ? 0 : items.size();
    }

    @Override
    public final synchronized int addItem(FileEntry7 ds) {
        // Returns the entry's visible index after the add or replace, or -1 if the store is closed
        // or sorting; it is also -1 after a replacement of an entry the filter hides.
        if (closed || updating) {
            return -1;
        }
        addOrReplace(ds, true, true);
        return items.indexOf(ds);
    }

    @Override
    public final synchronized void insertItem(FileEntry7 ds, boolean sync) {
        if (closed || updating) {
            return;
        }
        // Passes sort as false, so the entry is always appended and an entry already present ends
        // up listed twice.
        addOrReplace(ds, false, sync);
    }

    @Override
    public final void addAll(ArrayList<FileEntry7> list) {
        synchronized (this) {
            // Appends in bulk with the same counter rules as addOrReplace, but makes no onChanged
            // call.
            if (closed || updating) {
                return;
            }
            for (FileEntry7 entry : list) {
                if (allItems.add(entry)) {
                    if (entry.isDirectory) {
                        allCounts.y++;
                    } else {
                        allCounts.x++;
                    }
                }
                if (items.add(entry)) {
                    if (entry.isDirectory) {
                        itemCounts.y++;
                    } else {
                        itemCounts.x++;
                    }
                }
            }
            if (listener != null && !items.isEmpty()) {
                listener.getClass();
            }
        }
    }
}
