/*
 * Callable that searches the MusicBrainz JSON web service for releases, or release groups, that
 * match an album and an artist. It turns at most 10 hits into RecordItem objects with artist
 * credits, the first non-empty label and the year. The owning thread is checked for interruption
 * after the fetch and again after parsing. call turns any exception into a logged empty list.
 */
package libs;

import android.net.Uri;

import java.lang.Object;
import java.lang.String;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MusicBrainzSearch implements Callable {
    public final String album;
    public final String artist;
    public final BaseHttp baseHttp;
    public final boolean searchGroup;
    /**
     * This thread is checked between the network fetch and the JSON parse, and again before the
     * results are built.
     */
    public final Thread threadUtils;

    /**
     * str is the album, str2 is the artist, and z switches to the release-group search and its
     * result key.
     */
    public MusicBrainzSearch(String str, String str2, BaseHttp baseHttp2, boolean z, InterruptibleThread threadUtils) {
        this.album = str;
        this.artist = str2;
        this.baseHttp = baseHttp2;
        this.searchGroup = z;
        this.threadUtils = threadUtils;
    }

    @Override
    public Object call() {
        try {
            // Any Throwable, including a JSON error, becomes an empty list. If throwInterrupted
            // returns normally, the result is null instead.
            return searchReleases(this.album, this.artist);
        } catch (Throwable th) {
            AppLogger.debugTagged("MUSICBRAINZ", StringUtils2.stackTraceOf(th));
            return new ArrayList();
        }
    }

    public ArrayList<RecordItem> searchReleases(String str, String str2) throws JSONException {

        String suffix = searchGroup ? "-group" : "";
        // The query takes the form release:"<album>" AND artist:"<artist>". Passing " " as the
        // allowed set to Uri.encode leaves the spaces as they are while the quotes and other
        // reserved characters are percent-encoded. For example, album "X" and artist "Y" give
        // release:"X" AND artist:"Y" with only the quotes encoded.
        String syntax = "http://www.musicbrainz.org/ws/2/release" + suffix + "?fmt=json&limit=10&query=" + Uri.encode("release:\"" + str + "\"" + " AND artist:\"" + str2 + "\"", " ");
        // The request asks for the client's JSON content type, so the reply can be parsed as a
        // JSONObject.
        UrlBuilder urlBuilder = baseHttp.fetchWithAccept(syntax, baseHttp.jsonContentType);
        if (threadUtils.isInterrupted()) {
            LongReducer.throwInterrupted();
            return null;
        }
        JSONObject jSONObject = urlBuilder.toJsonObject();
        if (threadUtils.isInterrupted()) {
            LongReducer.throwInterrupted();
            return null;
        }
        ArrayList<RecordItem> arrayList = new ArrayList<>();
        // A missing or zero "count" gives optInt 0 and an empty list. The array key depends on
        // searchGroup: "release-groups" for groups, "releases" otherwise.
        if (jSONObject.optInt("count") > 0) {
            int i;
            JSONArray jSONArray = jSONObject.getJSONArray(searchGroup ? "release-groups" : "releases");
            for (i = 0; i < jSONArray.length(); i++) {

                // Parse JSON
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);

                // Each credit is built from its own "name" plus a list read from the release-level
                // "artist-credit" array. As a result, every credit carries all of the credit names
                // of that release.
                ArrayList<ArtistCredit> arrayList3 = new ArrayList<>();
                JSONArray jSONArray2 = jSONObject2.optJSONArray("artist-credit");
                if (jSONArray2 != null) {
                    for (int j = 0; j < jSONArray2.length(); j++) {
                        JSONObject jSONObject3 = jSONArray2.getJSONObject(j);
                        ArrayList arrayList5 = new ArrayList();
                        JSONArray jSONArray3 = jSONObject2.optJSONArray("artist-credit");
                        if (jSONArray3 != null) {
                            for (int k = 0; k < jSONArray3.length(); k++) {
                                arrayList5.add(jSONArray3.getJSONObject(k).optString("name"));
                            }
                        }
                        arrayList3.add(new ArtistCredit(jSONObject3.optString("name"), arrayList5));
                    }
                }

                // First non-empty label name
                String str3 = "";
                // Keeps the first label that has a non-empty name. If none has one, the last value
                // seen, which is the empty string, remains.
                JSONArray labelInfo = jSONObject2.optJSONArray("label-info");
                if (labelInfo != null) {
                    for (int j = 0; j < labelInfo.length(); j++) {
                        JSONObject label = labelInfo.getJSONObject(j).optJSONObject("label");
                        str3 = label != null ? label.optString("name") : "";
                        if (!StringUtils2.isEmpty(str3)) {
                            break;
                        }
                    }
                }

                // Year of the date
                String str7;
                // A date in the form "Y-M-D" keeps only the part before the first dash, so it
                // becomes "Y". A date without dashes is kept whole, and an empty or unreadable
                // date becomes null.
                try {
                    str7 = jSONObject2.optString("date");
                    if (!StringUtils2.isEmpty(str7)) {
                        if (str7.contains("-")) {
                            str7 = str7.split("-")[0];
                        }
                    } else {
                        str7 = null;
                    }
                } catch (Throwable th2) {
                    str7 = null;
                }
                // A missing or non-numeric score becomes -1 through parseIntOr.
                RecordItem recordItem = new RecordItem(jSONObject2.optString("id"), AppUtils4.parseIntOr(-1, jSONObject2.optString("score")), jSONObject2.optString("title"), str7, str3, arrayList3);

                arrayList.add(recordItem);
                // The stop at 10 items matches the limit=10 in the query, in case the service
                // returns more.
                if (arrayList.size() >= 10) {
                    break;
                }
            }
        }
        // A single result whose path is null is dropped, so the caller receives an empty list in
        // that case.
        if (arrayList.size() == 1) {
            if (arrayList.get(0).path == null) {
                arrayList.remove(0);
            }
        }
        return arrayList;
    }

}
