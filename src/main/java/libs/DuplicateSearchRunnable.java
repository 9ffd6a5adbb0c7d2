package libs;

import com.fenbemex.AppImpl;

import java.util.ArrayList;

/**
 * Starts the duplicate search that the duplicates dialog set up (TaggedWrapper.startDuplicateSearch)
 * on the app's duplicates service binder.
 */
public final class DuplicateSearchRunnable implements Runnable {
    public final java.lang.String baseDir;
    public final ArrayList selectedFiles;
    public final boolean forceHash;
    public final long selectedType;
    public final java.lang.String checksumMethod;
    public final long minSize;
    public final long maxSize;
    public final java.lang.String filterText;
    public final boolean sameExtension;
    public final boolean ignoreNoSearch;
    public final boolean ignoreMeta;
    public final ShowMessageCallback onComplete;
    public final boolean isVideo;

    public DuplicateSearchRunnable(java.lang.String baseDir, ArrayList selectedFiles, boolean forceHash, long selectedType, java.lang.String checksumMethod, long minSize, long maxSize, java.lang.String filterText, boolean sameExtension, boolean ignoreNoSearch, boolean ignoreMeta, ShowMessageCallback onComplete, boolean isVideo) {
        this.baseDir = baseDir;
        this.selectedFiles = selectedFiles;
        this.forceHash = forceHash;
        this.selectedType = selectedType;
        this.checksumMethod = checksumMethod;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.filterText = filterText;
        this.sameExtension = sameExtension;
        this.ignoreNoSearch = ignoreNoSearch;
        this.ignoreMeta = ignoreMeta;
        this.onComplete = onComplete;
        this.isVideo = isVideo;
    }

    @Override
    public void run() {
        AppImpl.xiTaskQueue.startDuplicateTask(baseDir, selectedFiles, forceHash, selectedType, checksumMethod, minSize, maxSize, filterText, sameExtension, ignoreNoSearch, ignoreMeta, onComplete, isVideo);
    }
}
