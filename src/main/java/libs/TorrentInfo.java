package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A torrent's name and files, read from its bencoded "info" dictionary, and the files picked in
 * the torrent dialog (Wrapper3.showTorrentDialog): items starts with every file and totalSize is
 * the size of the picked ones.
 */
public final class TorrentInfo {
    /** Files in torrent order; count is their number. */
    public static final class FileList implements Iterable<TorrentFile> {
        public final ArrayList<TorrentFile> list = new ArrayList<>();
        public int count;

        public void add(TorrentFile file) {
            list.add(file);
            count = list.size();
        }

        public boolean remove(TorrentFile file) {
            boolean removed = list.remove(file);
            count = list.size();
            return removed;
        }

        public boolean contains(TorrentFile file) {
            return list.contains(file);
        }

        public void clear() {
            list.clear();
            count = 0;
        }

        @Override
        public Iterator<TorrentFile> iterator() {
            return list.iterator();
        }
    }

    public String name;
    public long totalSize;
    public final FileList files = new FileList();
    public final FileList items = new FileList();

    /** Picks one more file. */
    public void add(TorrentFile file) {
        items.add(file);
    }

    public static TorrentInfo parse(FileEntry7 file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = file.openStream(0L)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        Map info = (Map) ((Map) CertificateTask.decode(out.toByteArray(), new int[1])).get("info");
        TorrentInfo torrent = new TorrentInfo();
        torrent.name = text(info.get("name"));
        if (info.get("files") instanceof List) {
            for (Object entry : (List) info.get("files")) {
                StringBuilder path = new StringBuilder(torrent.name);
                for (Object part : (List) ((Map) entry).get("path")) {
                    path.append('/').append(text(part));
                }
                torrent.files.add(new TorrentFile(path.toString(), (Long) ((Map) entry).get("length")));
            }
        } else {
            torrent.files.add(new TorrentFile(torrent.name, (Long) info.get("length")));
        }
        for (TorrentFile f : torrent.files) {
            torrent.add(f);
            torrent.totalSize += f.length;
        }
        return torrent;
    }

    private static String text(Object bytes) {
        return bytes == null ? "" : new String((byte[]) bytes, StandardCharsets.UTF_8);
    }
}
