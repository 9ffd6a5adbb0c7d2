/*
 * Finds duplicate files on a background thread and reports the result in a notification. run
 * clears the shared maps, and collectCandidates then files each eligible file in candidatesBySize
 * under its size. pruneSingles drops sizes held by only one file, and hashCandidates moves the
 * remaining files into hashGroups under a key built from a hash, size or time. countDuplicates
 * keeps only groups with two or more members and totals the extra copies and wasted bytes. Each
 * map is locked on itself whenever it is read or changed. After the scan, showDuplicatesDialog
 * uses hashGroups and filesById, which registerEntry fills, so the user can pick which copy to
 * keep.
 */
package libs;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;

import com.fenbemex.beta.R;
import exceptions.NotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class DuplicateGroup extends InterruptibleThread
{
    private static final String TAG = "DUPLICATES";
    /**
     * Maps a file size (Long) to an insertion-ordered set of DuplicateFile. Only files of the same
     * size can match, so this is the first grouping step.
     */
    public final TreeMap candidatesBySize = new TreeMap();
    /**
     * Maps a hashKey to the set of files that share it. After countDuplicates, only sets with at
     * least two members remain.
     */
    public final LinkedHashMap hashGroups = new LinkedHashMap();
    /**
     * Replaced before each search query so that a previous query is cancelled first.
     */
    public CancelableSignal cancelSignal = new CancelableSignal();

    public int duplicateCount;
    public long wastedBytes;

    public String dataUri;
    /**
     * Time of the last progress update. notifyProgress compares against it to limit updates to one
     * every 800 ms.
     */
    public long lastNotifyTime;
    public boolean working;

    public final boolean metadataOnly;
    public final long searchKind;
    public final boolean stripBasePath;
    public final long minSize;
    public final long maxSize;
    public final String searchText;
    public final boolean insensitive;
    public final boolean compareContent;
    public final boolean readMetadata;
    public final String hashType;
    public final ArrayList items;
    public final ShowMessageCallback callback;
    public final String notificationTag;
    public final Intent resultIntent;
    public final NotificationTask notificationTask;
    public final String basePath;
    public final String threadId;

    public final boolean useQuickXor;
    public final boolean useDropBox;
    public final boolean useSha1;
    public final boolean useSha256;
    public final boolean useMd5;

    /**
     * A 1 MiB scratch buffer, used to peek at the start of large files for tag reading.
     */
    public final byte[] buffer = new byte[1024 * 1024];
    public final Drawable checkedIcon = ThemeUtils.getDrawable(IconRes.btn_radio_on, false, false);
    public final Drawable uncheckedIcon = ThemeUtils.getDrawable(IconRes.btn_radio_off, false, false);
    /**
     * Filled only by registerEntry, keyed by DuplicateFile id. showDuplicatesDialog looks up the
     * chosen file here.
     */
    public final HashMap filesById = new HashMap();
    public final SimpleDateFormat dateFormatter = AppImpl.storage.getDateFormat() != null ? AppImpl.storage.getDateFormat() :  LocaleHelper.buildDateFormat(false, false);

    public DuplicateGroup(final Wrapper2 result, final ArrayList items,
                          final boolean useMetadata, final String taskUuid, final String basePath,
                          final int notifyId, final long kindFilter, final long sizeMin,
                          final long sizeMax, final String queryText, final boolean useHashCompare,
                          final boolean caseInsensitive, final boolean inspectFileMeta, final String hashMethod, final ShowMessageCallback onComplete, final boolean hideBasePrefix) {
        this.metadataOnly = useMetadata;
        this.stripBasePath = hideBasePrefix;
        this.items = items;
        this.searchKind = kindFilter;
        this.minSize = sizeMin;
        this.maxSize = sizeMax;
        this.searchText = queryText;
        this.insensitive = caseInsensitive;
        this.compareContent = useHashCompare;
        this.readMetadata = inspectFileMeta;
        this.hashType = hashMethod;
        this.threadId = taskUuid;
        this.basePath = basePath;
        // Each flag is set by a case-insensitive name match, so at most one of them is true. If
        // none matches, createEntry takes no stored hash from the entry.
        this.useQuickXor = ("QuickXor").equalsIgnoreCase(hashMethod);
        this.useDropBox = ("DropBoxHash").equalsIgnoreCase(hashMethod);
        this.useSha1 = ("SHA-1").equalsIgnoreCase(hashMethod);
        this.useSha256 = ("SHA-256").equalsIgnoreCase(hashMethod);
        this.useMd5 = ("MD5").equalsIgnoreCase(hashMethod);
        this.notificationTag = LocaleHelper.getString(R.string.duplicates);
        this.resultIntent = new Intent(AppUtils4.appContext, BrowseActivity.class);
        this.resultIntent.setPackage(AppUtils4.packageName());
        // result.target must be a MiXServiceConnection, or this cast throws.
        this.notificationTask = new NotificationTask(notifyId, resultIntent, ((MiXServiceConnection) result.target).service);
        this.callback = onComplete;
        this.lastNotifyTime = java.lang.System.currentTimeMillis();
    }

    /**
     * Builds a two-entry menu (open in new tab, properties) for one list row. The row index comes
     * from the anchor view's tag and falls back to -1 if the tag is not a number. RestoreAction
     * with action 0 handles both entries for that row's DuplicateFile.
     */
    @SuppressWarnings("unchecked")
    public static void showItemMenu(final ArrayList ref, final BaseActivity activity, final DispatchCommand onMenuCommand, final View menuAnchor) {
        final int sel = AppUtils4.parseIntOr(-1, menuAnchor.getTag().toString());
        final ListEntry any = (ListEntry) ref.get(sel);
        DuplicateFile dupFile = (DuplicateFile) any.data[0];
        OptionDialog dialog = new OptionDialog(activity, LocaleHelper.getString(R.string.options), null);

        java.util.List menu = new ArrayList();
        menu.add(new ListEntry(0, null, LocaleHelper.getString(R.string.open_in_new_tab)));
        menu.add(new ListEntry(1, null, LocaleHelper.getString(R.string.properties)));
        dialog.setItems(menu, new RestoreAction(onMenuCommand, dupFile, activity, (byte) 0), false);
        dialog.setShowTitle(false);
        dialog.setShowButtons(false);
        dialog.showMenu(false);
    }

    /**
     * Accepts only regular, non-virtual files with a size above zero that fall within [minSize,
     * maxSize] and match the kind filter. For example, with minSize 1024, a 500-byte file is
     * dropped. The method holds the instance monitor and also locks candidatesBySize while it adds
     * the entry.
     */
    public final synchronized void collectFile(final FileEntry7 sourceFile) {
        if (sourceFile.isDirectory || sourceFile.isVirtual() || sourceFile.size <= 0 ) {
            return;
        }
        if (sourceFile.size < minSize || sourceFile.size > maxSize) {
            return;
        }
        // 8192 means any file type
        if (searchKind != 8192L && sourceFile.category != searchKind) {
            return;
        }
        // Errors while building the entry are logged and only that file is skipped.
        try {
            synchronized (candidatesBySize) {
                final long fileSize = sourceFile.size;
                Set raw = (Set) candidatesBySize.get(fileSize);
                if (raw == null) {
                    raw = new LinkedHashSet();
                }
                final DuplicateFile metaFile = createEntry(sourceFile);
                raw.add(metaFile);
                candidatesBySize.put(fileSize, raw);
            }
        } catch (Throwable th) {
            AppLogger.error(TAG, "FIND", StringUtils2.stackTrace(th));
        }
    }

    /**
     * Empties candidatesBySize as it goes: each size bucket and each file is removed from the map
     * before it is handled. A file whose entry carries no stored hash (hashKey 0) gets one
     * computed from its source. A file that still has key 0 afterwards is left out of every group.
     */
    @SuppressWarnings("unchecked")
    public final void hashCandidates() {
        synchronized (candidatesBySize) {
            for (final Iterator it = candidatesBySize.values().iterator(); it.hasNext(); ) {
               final Set bySize = (Set) it.next();
                it.remove();
                // An interruption stops the loop. The clear below then drops the buckets that were
                // not visited.
                if (interruptFlag) {
                    break;
                }
               for (final Iterator local = bySize.iterator(); local.hasNext(); ) {
                   final DuplicateFile dupFile = (DuplicateFile) local.next();
                    local.remove();
                    if (interruptFlag) {
                        break;
                    }
                    notifyProgress(dupFile.path, "");

                    try {
                        if (dupFile.hashKey == 0) {
                            final AbstractFileSystem fs = CacheRegistry.get(dupFile.path);
                            // Rebuilds a fresh FileEntry7 from the path and source info so that
                            // computeHash can open the file.
                            final FileEntry7 validator = FileEntry7.create(dupFile.path, dupFile.sourceInfo, fs, false);
                            computeHash(dupFile, validator);
                        }
                        if (dupFile.hashKey == 0) {
                            continue;
                        }
                        synchronized (hashGroups) {
                            Set hashed = (Set) hashGroups.get(dupFile.hashKey);
                            if (hashed == null) {
                                hashed = new LinkedHashSet();
                            }
                            hashed.add(dupFile);
                            hashGroups.put(dupFile.hashKey, hashed);
                        }
                    } catch (Throwable th) {
                        AppLogger.error(TAG, "HASH", StringUtils2.stackTrace(th));
                    }
                }
            }
            candidatesBySize.clear();
        }
    }

    /**
     * Removes every hash group with at most one member. For each remaining group it adds size - 1
     * to duplicateCount and (size - 1) × file size to wastedBytes. For example, three copies of a
     * 10 MB file add 2 copies and 20 MB. All members share a size because they came from the same
     * size bucket, so the first member's size is used.
     */
    @SuppressWarnings("unchecked")
    public final void countDuplicates() {
        synchronized (hashGroups) {
           for (final Iterator local = hashGroups.values().iterator(); local.hasNext(); ) {
               final Set values = (Set) local.next();
                if (interruptFlag) {
                    return;
                }
                if (values == null || values.size() <= 1) {
                    local.remove();
                    continue;
                }
               DuplicateFile single = null;
               final Iterator hit = values.iterator();
                while (hit.hasNext()) {
                   final DuplicateFile local4 = (DuplicateFile) hit.next();
                    if (single == null) {
                        single = local4;
                    }
                }
                final int extra = values.size() - 1;
                duplicateCount += extra;
                wastedBytes += extra * single.size;
            }
        }
    }

    /**
     * Drops size buckets that hold a single file, since such a file cannot have a duplicate. This
     * spares hashCandidates from hashing it.
     */
    @SuppressWarnings("unchecked")
    public final void pruneSingles() {
        synchronized (candidatesBySize) {
            for (final Iterator it = candidatesBySize.values().iterator(); it.hasNext(); ) {
                final Set bySize = (Set) it.next();
                if (interruptFlag) {
                    break;
                }
                if (bySize.size() <= 1) {
                    it.remove();
                }
            }
        }
        AppImpl.startBackgroundTask();
    }

    /**
     * Logs and shows the final count and wasted size. The notification's intent carries the thread
     * id and the query string dataUri, so BrowseActivity can reopen the result.
     */
    public final void sendResult() {
        final String sizeText = DisplayUtils.formatSizeShort(wastedBytes);
        AppLogger.debugFormat(TAG, "FINISHED", "Count: " + duplicateCount + ", Size: " + sizeText);
        resultIntent.setAction("com.fenbemex.DUPLICATES");
        resultIntent.putExtra("thread_id", threadId);
        resultIntent.putExtra("mix_data_uri", dataUri);
        final String summary = LocaleHelper.formatCount(new Point(duplicateCount, 0), false) + ", "
                + LocaleHelper.getString(R.string.size) + ": " + sizeText;
        notificationTask.showResultNotification(resultIntent, summary, false);
    }

    /**
     * Builds a DuplicateFile from a scanned entry. The id is a hash of the path when the entry
     * uses path ids, and the entry's hashId otherwise. If the entry already holds a hash for the
     * chosen algorithm, it becomes the group key now. If not, the key is left unset and
     * hashCandidates computes it later.
     */
    public final DuplicateFile createEntry(final FileEntry7 entry) {
        final int identity = entry.usesPathId ? StringUtils2.hashString(entry.path) : entry.hashId;
        final DuplicateFile match = new DuplicateFile(identity);
        entry.getFileSystem().canRead(false);
        match.sourceInfo = entry.sourceInfo;
        match.path = entry.path;
        match.size = entry.size;
        match.modifiedTime = entry.modifiedTime;

        final String hashType;
        final String hashValue;
        if (useQuickXor) {
            hashValue = entry.quickXorHash;
            hashType = "QX";
        } else if (useDropBox) {
            hashValue = entry.dropboxHash;
            hashType = "DB";
        } else if (useSha1) {
            hashValue = entry.sha1Hash;
            hashType = "SHA-1";
        } else if (useSha256) {
            hashValue = entry.sha256Hash;
            hashType = "SHA-256";
        } else if (useMd5) {
            hashValue = entry.md5Hash;
            hashType = "MD5";
        } else {
            hashValue = "";
            hashType = "";
        }

        if (StringUtils2.isEmpty(hashValue)) {
            return match;
        }
        setHash(match, hashType, hashValue, entry.extension);
        return match;
    }

    /**
     * Throttles progress updates to one every 800 ms. For example, with the last update at 1000, a
     * call at 1500 is dropped and a call at 1800 is shown.
     */
    public final void notifyProgress(final String path, final String suffix) {
        final long now = java.lang.System.currentTimeMillis();
        if (now < lastNotifyTime + 800) {
            return;
        }
        lastNotifyTime = now;
        final String message = StringUtils2.getFileName(path, false, false).concat(suffix);
        notificationTask.updateNotification(notificationTag, message);
    }

    /**
     * Finds the member of group with the given id and replaces it with a freshly hashed entry
     * built from replacement. It returns true only when it replaced the member. Once the id
     * matches, the old member is removed in every case. If compareContent is on and the extensions
     * differ, or hashing fails, nothing is added back and the method returns false. The loop exits
     * right after the removal.
     */
    public final boolean rehashEntry(final Set group, final int identity, final FileEntry7 replacement) {
       for (final Iterator it = group.iterator(); it.hasNext(); ) {
           final DuplicateFile current = (DuplicateFile) it.next();
            if (interruptFlag) {
                break;
            }
            if (current.id != identity) {
                continue;
            }
            group.remove(current);
            try {
                if (!compareContent || replacement.extension.equalsIgnoreCase(StringUtils2.getFileExtension(current.path))) {
                   final DuplicateFile next = createEntry(replacement);
                    computeHash(next, replacement);
                    group.add(next);
                    return true;
                }
            } catch (final Throwable ignored) {
            }
            break;
        }
        return false;
    }

    /**
     * Shows the selected file's hash group, sorted, with each copy's date and parent folder, and
     * marks the selected copy with the checked icon. It throws NotSupportedException when the id
     * was never registered or the group is no longer in hashGroups.
     */
    @SuppressWarnings("unchecked")
    public final void showDuplicatesDialog(final BaseActivity activity, final int fileId, final DispatchCommand onNavigate, final BufCallback onSelected) throws NotSupportedException {
        DuplicateFile selected;
        synchronized (filesById) {
            selected = (DuplicateFile) filesById.get(fileId);
        }
        if (selected == null) {
            throw new NotSupportedException();
        }
        final OptionDialog dialog = new OptionDialog(activity, LocaleHelper.getString(R.string.keep_this_file), null);
       final ArrayList children = new ArrayList();
       Set stored = null;
        synchronized (hashGroups) {
            stored = (Set) hashGroups.get(selected.hashKey);
        }
        if (stored == null) {
            throw new NotSupportedException();
        }

        final ArrayList sortedItems = new ArrayList(stored);
        Collections.sort(sortedItems, new SortComparator((byte) 1));
        for (final Iterator it = sortedItems.iterator(); it.hasNext(); ) {
            final DuplicateFile candidate = (DuplicateFile) it.next();
            if (interruptFlag) {
                break;
            }
            final StringBuilder label = new StringBuilder(dateFormatter.format(candidate.modifiedTime) + "\n");
            final String parentPath = StringUtils2.getParentPath(candidate.path).concat("/");
            // When the folder lies under basePath, the base prefix is shown as an ellipsis. For
            // example, basePath "/sdcard" and parent "/sdcard/Music/" give "…/Music/".
            if (stripBasePath && VolumeRegistry.isUnderPath(parentPath, basePath)) {
                label.append('\u2026').append(parentPath.substring(basePath.length()));
            } else {
                label.append(parentPath);
            }
            children.add(new ListEntry(candidate.id, selected == candidate ? checkedIcon : uncheckedIcon, StringUtils2.getFileName(candidate.path, false, false), label.toString(), new Object[]{candidate}));
        }
        final DuplicateSelectListener keepAction = new DuplicateSelectListener(this, children, selected, dialog, onSelected);
        final DispatchClickListener viewAction = new DispatchClickListener(this, children, activity, onNavigate);
        dialog.setItemsWithAction(children, keepAction, 0, viewAction, IconRes.icon_edit, R.string.go_to_location, false, 0, false);
        dialog.setShowCheckboxes(false);
        dialog.setShowTitle(false);
        dialog.setShowButtons(false);
        dialog.show();
    }

    /**
     * With compareContent on, the extension is appended, so identical bytes with different
     * extensions land in different groups. For example, with prefix "MD5", value "ab12" and
     * extension "jpg", the hashed string is "ab12+jpg" and hashText is "MD5AB12+JPG".
     */
    public final void setHash(final DuplicateFile entry, final String prefix, final String rawValue, final String extension) {
        String value = rawValue;
        if (compareContent) {
            value = value + "+" + extension;
        }

        entry.hashKey = StringUtils2.hashString(value);
        entry.hashText = prefix + value.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Picks the key source in order. "SIZE" mode uses the size alone, and "TIME+SIZE" mode uses
     * the modified time and the size. When the file system cannot be read and metadataOnly is off,
     * it falls back to the size. In every other case it reads the file and hashes its bytes with
     * the configured algorithm.
     */
    public final void computeHash(final DuplicateFile entry, final FileEntry7 source) throws IOException {
        String hashType;
        String hashValue;
        if ("SIZE".equalsIgnoreCase(this.hashType)) {
            hashValue = entry.size + "";
            hashType = this.hashType + ":";
        } else if ("TIME+SIZE".equalsIgnoreCase(this.hashType)) {
            hashValue = entry.modifiedTime + "+" + entry.size;
            hashType = this.hashType + ":";
        } else if (!source.getFileSystem().canRead(false) && !this.metadataOnly) {
            hashValue = entry.size + "";
            hashType = "SIZE:";
        } else {
            final StringBuilder hashBuilder = new StringBuilder();
            long metaBytes = 0;
            InputStream inputStream = null;
            try {
            // For files over 1 MiB with readMetadata on, the first 1 MiB is read into buffer. The
            // stream is then reset to its start so the tag reader can parse the buffer without
            // losing stream data. The stream is wrapped when it lacks mark support, because reset
            // needs a mark.
            if (this.readMetadata && entry.size > 1024 * 1024) {
                inputStream = source.openStream(0);
                if (!inputStream.markSupported()) {
                    inputStream = new BufferedInput(inputStream, buffer.length);
                }

                inputStream.mark(buffer.length);
                IoUtils3.readChunk(inputStream, buffer);
                inputStream.reset();
                final ByteStream b = new ByteStream(buffer);
                final long limite = buffer.length;
                // Tag parsing runs while holding the instance monitor, the same monitor that
                // collectFile holds.
                synchronized (this) {

                    if (Addons.tagger.checkInstalled(null)) {
                        try {

                            ActionCallback2 meta = new ActionCallback2();
                            final Map mixInfo = meta.readTags(b, limite);
                            String value, id = "";
                            for (final Iterator it = mixInfo.keySet().iterator(); it.hasNext(); ) {
                                final String key = (String) it.next();
                                value = (String) mixInfo.get(key);
                                // Tags whose key contains "modif" are skipped, so a changed
                                // modification tag alone does not keep two copies apart.
                                if (key.toLowerCase(Locale.ENGLISH).contains("modif")) {
                                    continue;
                                }
                                id += key + ":" + value + "\n";
                            }
                            if (!StringUtils2.isEmpty(id)) {
                                final byte[] dat = StringUtils2.getBytesOrNull(id, Charsets2.defaultCharset);
                                hashBuilder.append(HashUtils.hashBytes(this.hashType, dat));
                                hashBuilder.trimToSize();
                                // Records how many bytes the tag reader consumed. Those bytes are
                                // then skipped in the stream, so the content hash starts after the
                                // tag region.
                                if (b.readCount > 0) {
                                    metaBytes = b.readCount;
                                }
                            }
                        } catch (final Throwable th) {
                        }
                    }
                }

                // Skip the bytes already consumed by the tag reader
                IoUtils3.skipFully(inputStream, metaBytes);
            }

                // Without the metadata pass, the stream is opened here and hashed from byte 0.
                if (inputStream == null) {
                    inputStream = source.openStream(0L);
                }
                hashValue = HashUtils.computeHash(inputStream, source.getBufferSize(), this.hashType);
            } finally {
                IoUtils.closeQuietly(inputStream);
            }

            // When tags were found, the key uses the "NO_META:" prefix so that it never collides
            // with a plain content hash. Otherwise the prefix names the algorithm, for example
            // "QX:", "DB:" or "SHA-1:".
            if (hashBuilder.length() > 0) {
                String hashPayload;
                if (this.readMetadata) {
                    hashPayload = hashValue;
                } else {
                    hashBuilder.append(hashValue);
                    final byte[] hashBytes = StringUtils2.getBytesOrNull(hashBuilder.toString(), Charsets2.defaultCharset);
                    hashPayload = HashUtils.hashBytes(this.hashType, hashBytes);
                }
                hashType = "NO_META:";
                hashValue = hashPayload;
            } else {
                hashType = this.useQuickXor ? "QX:" : this.useDropBox ? "DB:" : this.hashType + ":";
            }
        }

        setHash(entry, hashType, hashValue, source.extension);
    }

    /**
     * Stores the match under its id for showDuplicatesDialog, with status reset to 0 and
     * cachedData dropped, and returns its file name.
     */
    public final String registerEntry(final DuplicateFile match) {
        synchronized (filesById) {
            match.status = 0;
            match.cachedData = null;
            filesById.put(match.id, match);
        }
        return StringUtils2.getFileName(match.path, false, false);
    }

    /**
     * Fills candidatesBySize from the selected items. A plain file is added directly. A search URI
     * is run as a query whose rows are added one by one. Any other folder is scanned through
     * PathUtils.handleUri with a query string attached. An interruption during a query throws
     * InterruptedException, which run reports as aborted.
     */
    public final void collectCandidates() throws Exception {
       for (final Iterator iterator = items.iterator(); iterator.hasNext(); ) {
           final FileEntry7 selection = (FileEntry7) iterator.next();
            final boolean hasQuery = FileUrlCheck.isSearchUri(selection.path);
            final String selectedPath = selection.path;
            if (!selection.isDirectory) {
                collectFile(selection);
            } else if (hasQuery) {
                final Uri sourceUri = IoUtils.parseUri(selectedPath, false);
                final QueryRequest request = (QueryRequest) AppImpl.zipHelper.lookup(8192L, selectedPath, 2);
                final long callerUid = FileUrlCheck.getSearchId(sourceUri);
                cancelSignal.cancel();
                cancelSignal = new CancelableSignal();
                Cursor cursor = null;
                try {
                    cursor = FileUrlCheck.query(
                            callerUid,
                            request,
                            searchText,
                            4,
                            sourceUri.toString(),
                            sourceUri.getQueryParameter("text"),
                            AppUtils4.parseLongOr(0, sourceUri.getQueryParameter("type")),
                            AppUtils4.parseIntOr(-1, sourceUri.getQueryParameter("idx")),
                            AppUtils4.parseIntOr(-1, sourceUri.getQueryParameter("max")), new HashSet(), cancelSignal);

                    if (cursor != null) {
                            final boolean hidePrefix = selectedPath.startsWith(FileUrlCheck.getSchemePrefix(8388608L));
                           while (cursor.moveToNext()) {
                                if (interruptFlag) {
                                   throw new InterruptedException();
                                }

                               final FileEntry7 child = CursorPager.buildEntry(cursor, hidePrefix, callerUid);
                                collectFile(child);
                            }
                    }
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            } else {
                // True when a '?' follows the last '/' right away. For example, "/sdcard/?text=x"
                // gives '/' at 7 and '?' at 8, so it is true. "/sdcard/Music" gives -1 against 8,
                // so it is false. In that case dataUri is kept as it was: empty from run unless an
                // earlier item set it.
                final boolean isTagQueryUri = selectedPath.lastIndexOf('?') == selectedPath.lastIndexOf('/') + 1;
                if (!isTagQueryUri) {
                    dataUri = "/?text=" + Uri.encode(searchText) + "&replace=&recursively=true&mode=4&type=8192&before=0&after=0&bigger=" + minSize
                       + "&smaller=" + maxSize + "&content=" + false + "&archive=" + false +  "&metadata=" + false + "&ins="
                            + insensitive;
                }
                final Uri sourceUri = Uri.parse(selectedPath + dataUri);
                PathUtils.handleUri(sourceUri, new Wrapper3(this));
            }

            // Stops collecting once 65000 distinct sizes are held. The limit counts size buckets,
            // not files.
            synchronized (candidatesBySize) {
                if (candidatesBySize.size() >= 65000) {
                    return;
                }
            }
        }
    }

    /**
     * Runs the scan after a one-second pause, and an interrupted pause is ignored. The steps must
     * run in this order: hashCandidates only sees sizes that pruneSingles kept, and
     * countDuplicates needs hashGroups filled. In every case, finally clears the size map and
     * passes threadId to the callback.
     */
    @Override
    public final void run() {
        working = true;

        try {
            Thread.sleep(1000);
        } catch (Throwable th) {
        }

        TraceLog.beginTrace(TAG);
        TraceLog.beginTiming(TAG);
        final long startMemory = DeviceInfo.usedMemory();
        duplicateCount = 0;
        wastedBytes = 0;
        dataUri = "";
        try {
            synchronized (candidatesBySize) {
                candidatesBySize.clear();
            }

            synchronized (hashGroups) {
                hashGroups.clear();
            }

            synchronized (filesById) {
                filesById.clear();
            }

            final String message = LocaleHelper.getString(R.string.operation_running);
            notificationTask.updateNotification(notificationTag, message);
            collectCandidates();
            pruneSingles();
            hashCandidates();
            countDuplicates();
            working = false;
            sendResult();
        } catch (final Throwable error) {
            AppLogger.error(TAG, "FAILED", StringUtils2.stackTrace(error));
            final boolean failed = !ThreadUtils.isInterruption(error);
            String statusText;
            if (!failed) {
                statusText = LocaleHelper.getString(R.string.operation_aborted);
            } else {
                statusText = LocaleHelper.getString(R.string.failed);
            }
            notificationTask.showResultNotification(null, statusText, failed);
        } finally {
            working = false;
            TraceLog.endTrace(TAG);
            TraceLog.endTiming(TAG);
            AppImpl.startBackgroundTask();
            // Logs the change in used memory in MiB, the byte difference divided by 1048576.
            AppLogger.debugTagged(TAG, "Memory: " + ((DeviceInfo.usedMemory() - startMemory) / 1048576L) + " MiB");
            synchronized (candidatesBySize) {
                candidatesBySize.clear();
            }
            callback.test(new Object[]{this.threadId});
        }
    }

}
