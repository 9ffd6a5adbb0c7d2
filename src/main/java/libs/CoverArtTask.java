/*
 * Looks up cover art and tags for two search strings on a worker thread and publishes candidate
 * entries to a ResultSink. run hands params[0] and params[1] to scanCoverArt, which runs two
 * searches. The best-rated record of the first search becomes the lead entry, and its gaps are
 * filled from the first row of the second. The lead entry is published, then each distinct row of
 * the second. mergeResult builds or completes a CacheKey from one row, and publishEntry turns a
 * CacheKey into a list entry with a square thumbnail. isGroup picks the release-group key slots
 * and URL form.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class CoverArtTask extends Scanner2 {
    public final String[] params;
    public final boolean isGroup;
    public final long requestId;

    public CoverArtTask(ResultSink chunkController, String[] strArr, boolean z, long j) {
        super(chunkController);
        this.params = strArr;
        this.isGroup = z;
        this.requestId = j;
    }

    public final void scanCoverArt(long j, String str, String str2) throws InterruptedException, ExecutionException {
        // The calling thread must be an InterruptibleThread; its interrupt flag is polled below to
        // drop stale work.
        InterruptibleThread thread = (InterruptibleThread) Thread.currentThread();
        BaseHttp httpClient = new BaseHttp("https://app.example", Charsets.DEFAULT, true, null, false, false, false, 300L, RenameKeys.DEFAULT, 60);
        ArrayList arrayList3 = new ArrayList();
        arrayList3.add(new MusicBrainzSearch(str, str2, httpClient, this.isGroup, thread));
        arrayList3.add(new ReleaseSearch(str, str2, httpClient, this.isGroup, 10, thread));
        // A single-thread executor runs the two searches one after the other. invokeAll returns
        // only when both are done, so the get calls below do not wait, though they rethrow a
        // search's failure as ExecutionException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        List invokeAll;
        try {
            invokeAll = executor.invokeAll(arrayList3);
        } finally {
            executor.shutdown();
        }
        ArrayList arrayList4 = (ArrayList) ((Future) invokeAll.get(0)).get();
        if (arrayList4 == null) {
            arrayList4 = new ArrayList();
        }
        ArrayList arrayList5 = (ArrayList) ((Future) invokeAll.get(1)).get();
        if (arrayList5 == null) {
            arrayList5 = new ArrayList();
        }
        // Nothing is published if the thread was interrupted or j differs from requestId.
        if (!thread.isInterrupted() && this.requestId == j) {
            CacheKey entry = null;
            if (arrayList4.size() > 0) {
                // best is created whenever the first list is non-empty, so entry is non-null even
                // when no record scores above 80; its slots then stay empty until mergeResult
                // fills them.
                CacheKey best = new CacheKey();
                Iterator it = arrayList4.iterator();
                float bestScore = 0.0f;
                while (it.hasNext()) {
                    RecordItem record = (RecordItem) it.next();
                    // Ratings 75, 90, 85 keep only 90: 75 fails the threshold and 85 is not above
                    // the best so far. Each new winner overwrites the same slots, and its first
                    // artist credit must exist.
                    float score = record.rating;
                    ArrayList credits = record.entries;
                    // Keep the highest scoring match above 80
                    if (score > 80.0f && score > bestScore) {
                        String title = record.path;
                        if (this.isGroup) {
                            best.keyThree = title;
                            best.keyFour = ((ArtistCredit) credits.get(0)).name;
                        } else {
                            best.keyOne = title;
                            best.keyTwo = ((ArtistCredit) credits.get(0)).name;
                            best.keyFive = record.album;
                        }
                        best.keyEight = "http://coverartarchive.org/release" + (this.isGroup ? "-group" : "") + "/" + record.name + "/front";
                        bestScore = score;
                    }
                }
                best.computeHash();
                entry = best;
            }
            if (arrayList5.size() > 0) {
                // Merging into the lead entry removes row 0 from the second list, so the loop
                // below starts from what was row 1.
                entry = mergeResult(arrayList5, 0, entry, this.isGroup);
            }
            if (entry == null) {
                return;
            }
            // The set skips any row whose merged CacheKey equals one already published, starting
            // with the lead entry.
            Set linkedHashSet = new LinkedHashSet();
            linkedHashSet.add(entry);
            publishEntry(0, entry);
            for (int i = 0; i < arrayList5.size(); i++) {
                if (thread.isInterrupted() || this.requestId != j) {
                    LongReducer.throwInterrupted();
                    return;
                }
                CacheKey merged = mergeResult(arrayList5, i, null, this.isGroup);
                if (!linkedHashSet.contains(merged)) {
                    linkedHashSet.add(merged);
                    publishEntry(i, merged);
                }
            }
        }
    }

    /**
     * Returns null when i is past the end. Without an entry, a fresh CacheKey is filled from row i
     * and the list is left as is. With an entry, row i is removed from the list and only the
     * entry's empty slots are filled, apart from the fields set unconditionally below.
     */
    public static CacheKey mergeResult(ArrayList arrayList, int i, CacheKey entry, boolean z) {
        if (i >= arrayList.size()) {
            return null;
        }
        RawEntry raw;
        if (entry == null) {
            raw = (RawEntry) arrayList.get(i);
            entry = new CacheKey();
        } else {
            raw = (RawEntry) arrayList.remove(i);
        }
        if (z) {
            if (entry.keyThree == null) {
                entry.keyThree = raw.album;
            }
            if (entry.keyFour == null) {
                entry.keyFour = raw.artist;
            }
            entry.keyFive = raw.date;
        } else {
            if (entry.keyOne == null) {
                entry.keyOne = raw.title;
            }
            if (entry.keyTwo == null) {
                entry.keyTwo = raw.artist;
            }
            if (entry.keyFive == null) {
                entry.keyFive = raw.date;
            }
            // For single releases, album, genre, track and extra always replace earlier values,
            // while title, artist and date only fill empty slots; in group mode the date always
            // replaces keyFive.
            entry.keyThree = raw.album;
            entry.keySix = raw.genre;
            entry.keyTen = raw.track;
            entry.keyEleven = raw.extra;
        }
        if (entry.keyEight == null) {
            entry.keyEight = raw.imageUrl;
        }
        entry.computeHash();
        return entry;
    }

    @Override
    public final String getScannerName() {
        return "Tag_Scanner";
    }

    @Override
    public final void run() {
        // onTaskFinished is called once however the scan ends. After a failure the stack trace is
        // logged first, and the finally still reports the finish if logging throws.
        ResultSink chunkController = this.resultSink;
        try {
            String[] strArr = this.params;
            String str = strArr[0];
            String str2 = strArr[1];
            String str3 = strArr[2];
            scanCoverArt(this.requestId, str, str2);
        } catch (Throwable th) {
            try {
                AppLogger.warn(getScannerName(), StringUtils2.toStackTrace(th));
            } finally {
                chunkController.onTaskFinished(this);
            }
            return;
        }
        chunkController.onTaskFinished(this);
    }

    public final void publishEntry(int i, CacheKey entry) {
        FileEntry7 fileEntry7 = AppUtils3.fromPath(entry.keyEight, false);
        int thumbSize = DisplayUtils.thumbnailSize;
        BitmapHolder decoded = ImageUtils.decodeInternal(new SettingsFlags(), fileEntry7.openStream(0L), fileEntry7.size, null, thumbSize, thumbSize, ImageUtils.defaultFilter, 1, null);
        // drawable stays null when decoding or cropping fails or the bitmap is recycled, and the
        // entry is then published without an image.
        BitmapDrawable drawable = null;
        BitmapHolder cropped;
        if (decoded != null) {
            cropped = ImageUtils.cropSquareResult(decoded);
        } else {
            cropped = null;
        }
        if (cropped != null) {
            Bitmap bitmap = cropped.bitmap;
            if (!bitmap.isRecycled()) {
                drawable = ViewUtils.toDrawable(bitmap);
            }
        }
        String str = entry.keyOne;
        // The subtitle always has four lines (keyTwo, keyThree, keyFive, keySix), with a null slot
        // giving an empty line.
        String subtitle = new StringBuilder(entry.keyTwo == null ? "" : entry.keyTwo).append("\n")
                .append(entry.keyThree == null ? "" : entry.keyThree).append("\n")
                .append(entry.keyFive == null ? "" : entry.keyFive).append("\n")
                .append(entry.keySix != null ? entry.keySix : "").toString();
        ListEntry appEntry = new ListEntry(i, drawable, str, subtitle, new Object[]{entry, "Tag_Scanner"});
        this.resultSink.publish(this, appEntry, i);
    }
}
