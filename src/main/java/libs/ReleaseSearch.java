package libs;

import android.net.Uri;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second tag search of CoverArtTask, beside MusicBrainzSearch: MusicBrainz recordings named
 * title by artist (with their first release: album, year, track number, genre tag and cover), or
 * with group set, the releases of that name. Gives at most limit RawEntry items, an empty list
 * on failure.
 */
public final class ReleaseSearch implements Callable {
    public final String title;
    public final String artist;
    public final BaseHttp baseHttp;
    public final boolean group;
    public final int limit;
    public final Thread thread;

    public ReleaseSearch(String title, String artist, BaseHttp baseHttp, boolean group, int limit, InterruptibleThread thread) {
        this.title = title;
        this.artist = artist;
        this.baseHttp = baseHttp;
        this.group = group;
        this.limit = limit;
        this.thread = thread;
    }

    @Override
    public Object call() {
        try {
            return search();
        } catch (Throwable th) {
            AppLogger.debugTagged("MUSICBRAINZ", StringUtils2.stackTraceOf(th));
            return new ArrayList();
        }
    }

    public ArrayList<RawEntry> search() throws JSONException {
        String kind = group ? "release" : "recording";
        String url = "http://www.musicbrainz.org/ws/2/" + kind + "?fmt=json&limit=" + limit + "&query="
                + Uri.encode(kind + ":\"" + title + "\" AND artist:\"" + artist + "\"", " ");
        JSONObject json = baseHttp.fetchWithAccept(url, baseHttp.jsonContentType).toJsonObject();
        ArrayList<RawEntry> list = new ArrayList<>();
        if (thread.isInterrupted()) {
            LongReducer.throwInterrupted();
            return list;
        }
        JSONArray items = json.optJSONArray(group ? "releases" : "recordings");
        for (int i = 0; items != null && i < items.length() && list.size() < limit; i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject release = group ? item : firstObject(item.optJSONArray("releases"));
            String albumArtist = firstName(item.optJSONArray("artist-credit"));
            String date = release != null ? release.optString("date", null) : null;
            if (!StringUtils2.isEmpty(date) && date.contains("-")) {
                date = date.split("-")[0];
            }
            String track = null;
            JSONObject medium = release != null ? firstObject(release.optJSONArray("media")) : null;
            JSONObject trackItem = medium != null ? firstObject(medium.optJSONArray("track")) : null;
            if (trackItem != null) {
                track = trackItem.optString("number", null);
            }
            String genre = firstName(item.optJSONArray("tags"));
            String cover = release != null ? "http://coverartarchive.org/release/" + release.optString("id") + "/front" : null;
            list.add(new RawEntry(item.optString("title", null), albumArtist,
                    release != null ? release.optString("title", null) : null, date, genre, track,
                    item.optString("disambiguation", null), cover));
        }
        return list;
    }

    private static JSONObject firstObject(JSONArray array) {
        return array != null && array.length() > 0 ? array.optJSONObject(0) : null;
    }

    private static String firstName(JSONArray array) {
        JSONObject first = firstObject(array);
        return first != null ? first.optString("name", null) : null;
    }
}
