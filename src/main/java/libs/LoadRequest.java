package libs;

/**
 * One job of the DataLoader: the entry whose data (thumbnail, sizes) is loaded, the grid item it
 * is shown in, and how: forced loads skip the shortcuts for unchanged entries, fromCache and
 * fromServer say where the decoder may look. datagram holds the preview caches of the entry's
 * folder, srcTag the entry's thumbnail tag when the job was made.
 */
public final class LoadRequest {
    public final FileEntry7 entry;
    public final GridItemView item;
    public final boolean forced;
    public final boolean fromCache;
    public final boolean fromServer;
    public final ViewCache datagram;
    public final long srcTag;

    public LoadRequest(FileEntry7 entry, GridItemView item, boolean forced, boolean fromCache, boolean fromServer, ViewCache datagram, long srcTag) {
        this.entry = entry;
        this.item = item;
        this.forced = forced;
        this.fromCache = fromCache;
        this.fromServer = fromServer;
        this.datagram = datagram;
        this.srcTag = srcTag;
    }

    public static FileEntry7 entry(LoadRequest job) {
        return job.entry;
    }

    public static GridItemView item(LoadRequest job) {
        return job.item;
    }

    public static boolean forced(LoadRequest job) {
        return job.forced;
    }

    public static boolean fromCache(LoadRequest job) {
        return job.fromCache;
    }

    public static boolean fromServer(LoadRequest job) {
        return job.fromServer;
    }

    public static ViewCache datagram(LoadRequest job) {
        return job.datagram;
    }
}
