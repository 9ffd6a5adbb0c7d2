/*
 * Runs one of several actions on a TaskExecutor using an ArchiveJob, a path, a file system and
 * properties, chosen by the mode byte. Modes 0 and 2 pass the job id straight to the executor's
 * process or handle method, and any other mode also calls handle. Mode 1 summarises the job's
 * selected items, picking a title and checking for directories, then hands that summary to the
 * owning BrowseActivity's UI thread as a SelectionInfoTask.
 */
package libs;

import com.fenbemex.activities.BrowseActivity;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public final class BrowseTask4 implements Runnable {
    public final byte mode;
    public final TaskExecutor owner;
    public final ArchiveJob selection;
    public final java.lang.String path;
    public final AbstractFileSystem provider;
    public final Properties properties;

    /**
     * The parameters map in order to owner, selection, path, provider and properties.
     */
    public BrowseTask4(TaskExecutor converterPair, ArchiveJob cancelToken, java.lang.String str, AbstractFileSystem fileSystem, Properties properties, byte b) {
        this.mode = b;
        this.owner = converterPair;
        this.selection = cancelToken;
        this.path = str;
        this.provider = fileSystem;
        this.properties = properties;
    }

    @Override
    public final void run() {
        byte b = this.mode;
        Properties properties = this.properties;
        AbstractFileSystem fileSystem = this.provider;
        java.lang.String str = this.path;
        TaskExecutor converterPair = this.owner;
        ArchiveJob cancelToken = this.selection;
        switch (b) {
            case 0:
                int id = cancelToken.id;
                converterPair.process(id, str, fileSystem, null, properties);
                return;
            case 1:
                Set selected = cancelToken.items;
                // Takes the first item in iteration order as the representative; the set must be
                // non-empty, since next() on an empty iterator throws.
                FileEntry7 entry = (FileEntry7) selected.iterator().next();
                boolean multiple = selected.size() > 1;
                // Stays true only if no selected item is a directory; the scan stops at the first
                // directory.
                boolean noDirectories = true;
                Iterator it = selected.iterator();
                while (it.hasNext()) {
                    if (((FileEntry7) it.next()).isDirectory) {
                        noDirectories = false;
                        break;
                    }
                }
                // With several items selected the title is derived from the path; with one it is
                // that entry's name.
                java.lang.String title = multiple ? ThreadUtils.getTitle(str) : entry.getName();
                ((BrowseActivity) this.owner.activity).runOnUiThread(new SelectionInfoTask(this.owner, title, entry, noDirectories, str, multiple, cancelToken, this.provider, properties));
                return;
            case 2:
                converterPair.handle(cancelToken.id, str, fileSystem, properties);
                return;
            // Any mode other than 0, 1 and 2 behaves like mode 2.
            default:
                converterPair.handle(cancelToken.id, str, fileSystem, properties);
                return;
        }
    }
}
