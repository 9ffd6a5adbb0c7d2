package libs;

/** One file of a torrent: its path inside the torrent (folders joined by "/") and its size. */
public final class TorrentFile {
    public final String path;
    public final long length;

    public TorrentFile(String path, long length) {
        this.path = path;
        this.length = length;
    }
}
