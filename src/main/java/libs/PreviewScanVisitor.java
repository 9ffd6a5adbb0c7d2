/*
 * Visits each entry of a directory while a grid item loads, and gathers a .preview file path, a
 * possible auto cover image and the listed entries. Work continues only while the directory is not
 * cancelled, its loadToken still equals the request's, and the thread is not interrupted;
 * otherwise LongReducer.throwInterrupted is called. noPreviewFlag is shared with the caller and
 * stops preview detection once a .nopreview entry is seen.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BrowseActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PreviewScanVisitor extends TypeProbe
{
    public final FileEntry7 directory;
    public final GridItemView request;
    public final Thread thread;
    public final boolean skipPreview;
    public final AtomicBoolean noPreviewFlag;
    public final ArrayList previewPaths;
    public final java.lang.String filterName;
    public final ArrayList coverCandidates;
    public final ArrayList otherFiles;
    public boolean previewFound;

    public PreviewScanVisitor(FileEntry7 directory, GridItemView gridItemView, Thread thread,
            boolean skipOnNopreview, AtomicBoolean noPreviewFlag,
            ArrayList previewPaths, java.lang.String filterName,
            ArrayList coverCandidates, ArrayList otherFiles)
    {
        this.directory = directory;
        this.request = gridItemView;
        this.thread = thread;
        this.skipPreview = skipOnNopreview;
        this.noPreviewFlag = noPreviewFlag;
        this.previewPaths = previewPaths;
        this.filterName = filterName;
        this.coverCandidates = coverCandidates;
        this.otherFiles = otherFiles;
    }

    @Override
    public final boolean isVpType(FileEntry7 entry)
    {
        if (!directory.cancelled && directory.loadToken == request.loadToken
                && !thread.isInterrupted())
        {
            // Entries rejected by the pending mime filter return before any flag or list is
            // touched.
            if (!BrowseActivity.matchesFilter(BrowseActivity.pendingMimeFilter, entry))
            {
                return false;
            }
            if (skipPreview || noPreviewFlag.get())
            {
                // skip preview detection
            }
            else
            {
                // Each entry overwrites the flag with its own name test, but once the flag is true
                // the skip branch above is taken, so it stays set.
                noPreviewFlag.set(entry.getName().equalsIgnoreCase(".nopreview"));
                int type = request.displayStyle.type;
                // For the three display types tested here, a .nopreview entry returns true at
                // once.
                if ((type == 0x80 || type == 0x10 || type == 0x20)
                        && noPreviewFlag.get())
                {
                    return true;
                }
                if (!noPreviewFlag.get())
                {
                    // previewFound latches on the first .preview entry even when its size is 6
                    // bytes or less. Such a small file adds no path but still blocks cover
                    // candidates.
                    if (!previewFound && (previewFound = entry.getName().equalsIgnoreCase(".preview")) && entry.size > 6L)
                    {
                        java.lang.String tmp = directory.path + "/" + ".preview";
                        previewPaths.add(tmp);
                    }
                    if (!previewFound && filterName == null)
                    {
                        // Only one cover candidate is taken. Auto folder preview must be on, the
                        // directory must have no cover path yet, and the entry must be over 6
                        // bytes with one of three category values, which is also stored on the
                        // directory.
                        if (AppImpl.storage.isAutoFolderPreview()
                                && directory.coverPath.length() <= 0
                                && coverCandidates.size() < 1
                                && entry.size > 6L)
                        {
                            long typeFlag = entry.category;
                            if (typeFlag == 0x80000L || typeFlag == 0x4000L || typeFlag == 0x10000L)
                            {
                                directory.coverTypeFlag = typeFlag;
                                java.lang.String tmp = directory.path + "/" + entry.getName();
                                coverCandidates.add(tmp);
                            }
                        }
                    }
                }
            }
            int type = request.displayStyle.type;
            // For the same three display types, entries are never collected. For any other type,
            // every entry that passed the filter is added, whether or not it was a preview file.
            if (type == 0x80 || type == 0x10 || type == 0x20)
            {
                // entries are not collected for these view types
            }
            else
            {
                otherFiles.add(entry);
            }
            return false;
        }
        LongReducer.throwInterrupted();
        return false;
    }
}
