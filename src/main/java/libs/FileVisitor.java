/*
 * Implements one file-walk callback whose action is chosen by kind, with three untyped slots whose
 * types depend on kind and constructor. Kind 0 indexes files into a map by lowercased path
 * relative to a base entry; kind 1 groups category-16384 files in a TreeMap by group key; kind 2
 * counts entries through CryptoMath; kind 3 offers directories to a search; kind 4 fills
 * ThemeUtils' resource cache. Any other kind adds directories and empty files to a search when the
 * package table lists packages under their folder and none of them is installed. Kinds 1 and 2 can
 * stop the walk; the rest always continue.
 */
package libs;

import android.database.Cursor;

import com.fenbemex.AppImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeMap;

/**
 * One visitor whose behaviour depends on kind. isVpType returns true only on cancel or thread
 * interrupt, and false otherwise.
 */
public final class FileVisitor extends TypeProbe {
    public final byte kind;
    /**
     * Not final: kinds 0 and 1 overwrite it per entry as scratch, while kinds 2, 3 and the default
     * read it as input.
     */
    public java.lang.Object state;
    public final java.lang.Object sourceA;
    public final java.lang.Object sourceB;

    public FileVisitor(ArchiveJob cancelToken, AbstractFileSystem abstractFileSystem, TouchTracker touchTracker) {
        super();
        this.kind = (byte) 2;
        this.state = cancelToken;
        this.sourceA = abstractFileSystem;
        this.sourceB = touchTracker;
    }

    /**
     * Kinds 3 and 4 report false; every other kind defers to TypeProbe.
     */
    @Override
    public boolean isNotPreviewScanVisitor() {
        switch (this.kind) {
            case 3:
            case 4:
                return false;
            default:
                return super.isNotPreviewScanVisitor();
        }
    }

    @Override
    public final boolean isVpType(FileEntry7 entry) {
        byte b = this.kind;
        switch (b) {
            case 0:
                if (entry.isDirectory) {
                    return false;
                }
                // The key is the path after the base path and one separator, lowercased; e.g. base
                // /a and entry /a/B/X.htm gives b/x.htm. Any file with extension hhc is keyed as
                // .hhc instead, so a later one replaces an earlier one.
                java.lang.String substring = entry.path.substring(((FileEntry7) this.sourceA).path.length() + 1);
                this.state = substring.toLowerCase(Locale.ROOT);
                if ("hhc".equalsIgnoreCase(entry.extension)) {
                    this.state = ".hhc";
                }
                ((java.util.Map) this.sourceB).put((java.lang.String) this.state, entry);
                return false;
            case 1:
                TreeMap treeMap = (TreeMap) this.sourceB;
                // Stops the walk as soon as the thread held in sourceA is interrupted.
                if (ThreadUtils.isThreadInterrupted((Thread) this.sourceA)) {
                    return true;
                }
                // Only non-directories of category 16384 are grouped. A group's list is created on
                // first use.
                if (!entry.isDirectory && entry.category == 16384) {
                    this.state = (java.util.List) treeMap.get(entry.getGroupKey());
                    if (this.state == null) {
                        this.state =new ArrayList();
                        treeMap.put(entry.getGroupKey(), (java.util.List) this.state);
                    }
                    ((java.util.List) this.state).add(entry);
                }
                return false;
            case 2:
                ArchiveJob cancelToken = (ArchiveJob) this.state;
                // Stops the walk once the job is cancelled; otherwise each entry is counted into
                // the touch tracker.
                if (cancelToken.isCancelled()) {
                    return true;
                }
				CryptoMath.countItem((AbstractFileSystem) this.sourceA, entry, true, cancelToken, (TouchTracker) this.sourceB);
                return false;
            case 4:
                // The theme's drawable folder: each file is indexed under its name up to the first
                // dot, e.g. folder.9.png as "folder", for ThemeUtils' drawable lookups.
                if (!entry.isDirectory) {
                    IconEntry icon = new IconEntry();
                    icon.label = entry.path;
                    icon.item = entry;
                    int dot = entry.name.indexOf('.');
                    ThemeUtils.resourceCache.put(dot > 0 ? entry.name.substring(0, dot) : entry.name, icon);
                }
                return false;
            case 3:
                // Only directories are offered, by name, with the HashSet in state and the set in
                // sourceA passed along.
                if (entry.isDirectory) {
                    java.lang.String str = entry.name;
                    ((SearchContext) this.sourceB).addResult(entry, str, true, (HashSet) this.state, (java.util.Set) this.sourceA);
                }
                return false;
            default:
                SearchContext search = (SearchContext) this.sourceB;
                // Entries already in the search's visited set are skipped by unique key.
                if (search.visited.contains(entry.getUniqueKey())) {
                    return false;
                }
                // Stamps the entry with the folder from state; a null folder skips the lookup, so
                // list stays null and nothing is added.
                entry.folderPath = (java.lang.String) this.state;
                UriDatabase uriDatabase = AppImpl.zipHelper;
                java.lang.String folderPath = entry.folderPath;
                java.util.List list = null;
                if (folderPath != null) {
                    try {
                        java.lang.String relativePath = entry.path.substring(folderPath.length() + 1);
                        // The query runs while holding the database's cacheByKey monitor; failures
                        // inside it and in the substring above are logged and leave list as built
                        // so far.
                        synchronized (uriDatabase.cacheByKey) {
                            try {
                                // relativePath is bound as a LIKE pattern with % and _ escaped, so
                                // they match literally.
                                java.lang.String pattern = relativePath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
                                Cursor query = uriDatabase.packageDb.getReadableDatabase().query("package", new java.lang.String[]{"name"}, "folder LIKE ? ESCAPE '\\'", new java.lang.String[]{pattern}, null, null, null);
                                try {
                                    while (query.moveToNext()) {
                                        java.lang.String string = query.getString(0);
                                        if (list == null) {
                                            list =new ArrayList();
                                        }
                                        if (PackageUtils.isInstalled(string)) {
                                            list.add(string);
                                        }
                                    }
                                } finally {
                                    IoUtils.closeQuietly(query);
                                }
                            } catch (Throwable e) {
                                AppLogger.logErrorMessage("DB", "PFF3", StringUtils2.stackTraceOf(e));
                            }
                        }
                    } catch (Throwable e) {
                        AppLogger.logErrorMessage("DB", "PFF4", StringUtils2.stackTraceOf(e));
                    }
                }
                // list is created only when a row matches and holds only installed packages, so it
                // is empty exactly when every matched package is missing; e.g. two rows, neither
                // installed, on an empty file adds the entry, while a null list adds nothing.
                if (list != null && list.size() <= 0 && (entry.isDirectory || entry.size <= 0L)) {
                    search.addResult(entry, null, false, (HashSet) this.sourceA, null);
                }
                return false;
        }
    }


    /**
     * Used for kind 3 and the default kind: kind 3 expects a HashSet in state and a set in
     * sourceA, the default a folder string in state and a HashSet in sourceA.
     */
    public FileVisitor(SearchContext search, Serializable serializable, HashSet hashSet, byte b) {
        super();
        this.kind = b;
        this.sourceB = search;
        this.state = serializable;
        this.sourceA = hashSet;
    }

    /**
     * Used for kind 4; state holds the folder listed.
     */
    public FileVisitor(java.lang.String folder, byte b) {
        super();
        this.kind = b;
        this.state = folder;
        this.sourceA = null;
        this.sourceB = null;
    }

    /**
     * Used for kinds 0 and 1; state starts null and is filled per entry.
     */
    public FileVisitor(java.lang.Object obj, java.util.Map map, byte b) {
        super();
        this.kind = b;
        this.sourceA = obj;
        this.sourceB = map;
    }
}
