/*
 * Acts as a TypeProbe whose isVpType check copies each accepted entry into a ZipOutput through
 * ArchiveProvider instead of matching anything. The constructor fixes the skip list, profile, base
 * path, file system, output context and progress listener, and every call reads them unchanged.
 * Directories go to writeDirectory with their path extended by the entry name; other entries go to
 * copyEntry.
 */
package libs;

import com.fenbemex.ProgressListener;

/**
 * Copies each entry it is offered as a side effect. isVpType always returns false.
 */
public final class CopyFilter extends TypeProbe
{
    /**
     * Entries already in this list are skipped; a null list means nothing is skipped.
     */
    public final java.util.List items;
    public final Profile options;
    public final java.lang.String basePath;
    public final AbstractFileSystem resultSink;
    public final ZipOutput context;
    public final ProgressListener progressListener;
    
    public CopyFilter(final java.util.List list, final Profile profile, final java.lang.String path, final AbstractFileSystem fileSystem, final ZipOutput copyContext, final ProgressListener progressListener) {
        this.items = list;
        this.options = profile;
        this.basePath = path;
        this.resultSink = fileSystem;
        this.context = copyContext;
        this.progressListener = progressListener;
    }
    
    @Override
    public final boolean isVpType(final FileEntry7 entry) {
        // Excluded entries are neither copied nor matched.
        if (entry.isExcluded()) {
            return false;
        }
        if (this.items != null && this.items.contains(entry)) {
            return false;
        }
        // Each entry gets its own clone of the options, so setting entryName does not change the
        // shared profile.
        final Profile cloned = (Profile) this.options.clone();
        final java.lang.String basePath = this.basePath;
        final java.lang.String prefix = basePath + "/";
        java.lang.String parentPath;
        if (StringUtils2.isEmpty(prefix)) {
            parentPath = null;
        }
        else {
            parentPath = prefix;
        }
        // The prefix is the base path plus a slash, e.g. base path "docs" gives "docs/".
        cloned.prefix = parentPath;
        if (entry.isDirectory) {
            // For a directory named "img" under "docs" the child path is "docs/img"; the skip
            // list, sink, context and listener are passed on unchanged.
            final java.lang.String childPath = StringBuilders.newBuilder(basePath, "/").append(entry.getName()).toString();
            final ProgressListener progressListener = this.progressListener;
            final java.util.List list = this.items;
            final AbstractFileSystem resultSink = this.resultSink;
            final ZipOutput context = this.context;
            final Profile profile = cloned;
            ArchiveProvider.writeDirectory(entry, list, resultSink, childPath, context, profile, progressListener);
        }
        else {
            final AbstractFileSystem resultSink2 = this.resultSink;
            final ZipOutput context2 = this.context;
            final Profile profile2 = cloned;
            ArchiveProvider.copyEntry(entry, resultSink2, context2, profile2, this.progressListener);
        }
        return false;
    }
}
