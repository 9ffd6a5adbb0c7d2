package libs;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Closes the sort-options dialog: when any option was changed, the grid is sorted again in the
 * same sort mode with the new options (which applySort also stores for the folder).
 */
public final class SortDismissListener implements DialogInterface.OnDismissListener {
    public final BrowseDrawerController controller;
    public final BrowseGridView holder;
    public final QueryRequest filter;
    public final AtomicBoolean foldersFirst;
    public final AtomicBoolean filesFirst;
    public final AtomicBoolean dotFilesFirst;
    public final AtomicBoolean sections;
    public final AtomicBoolean byParents;
    public final AtomicBoolean byAlbums;
    public final AtomicBoolean recursive;
    public final AtomicBoolean alphanumeric;

    public SortDismissListener(BrowseDrawerController controller, BrowseGridView holder, QueryRequest filter,
            AtomicBoolean foldersFirst, AtomicBoolean filesFirst, AtomicBoolean dotFilesFirst, AtomicBoolean sections,
            AtomicBoolean byParents, AtomicBoolean byAlbums, AtomicBoolean recursive, AtomicBoolean alphanumeric) {
        this.controller = controller;
        this.holder = holder;
        this.filter = filter;
        this.foldersFirst = foldersFirst;
        this.filesFirst = filesFirst;
        this.dotFilesFirst = dotFilesFirst;
        this.sections = sections;
        this.byParents = byParents;
        this.byAlbums = byAlbums;
        this.recursive = recursive;
        this.alphanumeric = alphanumeric;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        QueryRequest old = filter;
        if (old.foldersFirst == foldersFirst.get() && old.filesFirst == filesFirst.get()
                && old.dotFilesFirst == dotFilesFirst.get() && old.sections == sections.get()
                && old.groupParents == byParents.get() && old.groupAlbums == byAlbums.get()
                && old.recursive == recursive.get() && old.alphanumeric == alphanumeric.get()) {
            return;
        }
        controller.applySort(holder, new QueryRequest(old.sortMode), foldersFirst.get(), filesFirst.get(),
                dotFilesFirst.get(), sections.get(), byParents.get(), byAlbums.get(), recursive.get(),
                alphanumeric.get());
    }
}
