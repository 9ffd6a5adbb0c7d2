package libs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads a PLS playlist: FileN, TitleN and LengthN keys of its [playlist] section, one entry per
 * N in number order. The entry's "metadata" is "length,title", as M3U's #EXTINF gives it.
 */
public final class PlsParser extends BinaryMath {
    public static final Set MIME_TYPES = Collections.singleton(MimeTypes2.get("x-scpls"));

    @Override
    public void parse(InputStream input, ParsedPlaylist playlist, Charset charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset));
        TreeMap<Integer, String[]> tracks = new TreeMap<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\ufeff", "").trim();
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim().toLowerCase(java.util.Locale.ROOT);
            String value = line.substring(eq + 1).trim();
            int field = key.startsWith("file") ? 0 : key.startsWith("title") ? 1 : key.startsWith("length") ? 2 : -1;
            if (field < 0) {
                continue;
            }
            int number;
            try {
                number = Integer.parseInt(key.substring(field == 0 ? 4 : field == 1 ? 5 : 6));
            } catch (NumberFormatException e) {
                continue;
            }
            String[] track = tracks.get(number);
            if (track == null) {
                tracks.put(number, track = new String[3]);
            }
            track[field] = value;
        }
        for (String[] track : tracks.values()) {
            if (StringUtils2.isEmpty(track[0])) {
                continue;
            }
            AttributeMap attributes = new AttributeMap();
            attributes.put("uri", track[0]);
            attributes.put("metadata", (track[2] != null ? track[2] : "-1") + "," + (track[1] != null ? track[1] : ""));
            playlist.entries.add(attributes);
        }
    }
}
