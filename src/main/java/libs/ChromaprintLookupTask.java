/*
 * Fingerprints a local audio file and looks it up on the AcoustID web service, turning the best
 * match into a CacheKey. The file is fingerprinted first, through a method called by name via
 * ActionCallback2, with the caller's progress callback and thread passed along. The fingerprint
 * and its duration then form the lookup query. The highest-scoring result's first recording gives
 * a title and an artist, which feed a ReleaseSearch. If that search finds nothing, a HEAD request
 * on the Cover Art Archive decides whether a cover URL is kept.
 */
package libs;

import android.util.Pair;
import android.webkit.ValueCallback;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import exceptions.NotSupportedException;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChromaprintLookupTask implements Callable<CacheKey> {
    public final java.lang.String filePath;
    public final BaseHttp httpClient;
    public final InterruptibleThread thread;
    /**
     * Also passed to the fingerprinting call; besides that, this method itself sends it one value,
     * the pair -1, -1.
     */
    public final ValueCallback<Long[]> callback;

    public ChromaprintLookupTask(java.lang.String filePath, BaseHttp httpClient, ValueCallback<Long[]> callback, InterruptibleThread thread) {
        this.filePath = filePath;
        this.httpClient = httpClient;
        this.thread = thread;
        this.callback = callback;
    }

    /**
     * Returns null instead of throwing: on any exception, on interruption, on a non-"ok" status,
     * or when no usable result is found.
     */
    @Override
    public final CacheKey call() {
        FileInputStream inputStream = null;
        java.lang.String apiKey = null;
        final java.lang.String url = filePath;
        BaseHttp baseHttp = httpClient;
        final java.lang.String accept = baseHttp.jsonContentType;
        CacheKey result = null;
        final Long negOne = -1L;
        ValueCallback<Long[]> callback = this.callback;
        InterruptibleThread workerThread = thread;
        try {
            apiKey = AppImpl.storage.getString("CHROMA", null);
            // An empty stored key, or one equal to "xxxxx" in any letter case, falls back to the
            // built-in value from AppUtils4.decompressString.
            if (StringUtils2.isEmpty(apiKey) || apiKey.equalsIgnoreCase("xxxxx")) {
                apiKey = AppUtils4.decompressString("-3-e9s2XwLM_");
            }
            inputStream = new FileInputStream(url);

            final java.lang.String apiBase = "https://api.acoustid.org/v2/lookup?client=";

            ActionCallback2 runner = new ActionCallback2();
            FileDescriptor fd = inputStream.getFD();

            Class<?>[] argumentTypes = new Class[]{
                    FileDescriptor.class, int.class, Callable.class, ValueCallback.class
            };

            java.lang.Object[] arguments = new java.lang.Object[]{
                    fd, 120, new InterruptCheck(workerThread), callback
            };
            // The reflective call gets the file descriptor, the value 120, an InterruptCheck bound
            // to the worker thread, and the callback. Its pair carries the fingerprint text first
            // and the duration second; null ends the task with null.
            Pair<java.lang.String, Integer> chromaprint = (Pair<java.lang.String, Integer>) runner.invokeMethod("getChromaprint", argumentTypes, arguments);
            if (chromaprint == null) return null;
            IoUtils.closeQuietly(inputStream);

            // With the reference cleared, the finally block has nothing left to close for this
            // stream.
            inputStream = null;
            final java.lang.String metaSuffix = "&meta=recordings&fingerprint=";
            final java.lang.String fingerprint = (java.lang.String) chromaprint.first;
            final Integer duration = (Integer) chromaprint.second;
            java.lang.String lookupUrl = apiBase + apiKey + "&duration=" + duration.intValue() + metaSuffix + fingerprint;
            // The callback receives -1, -1 after fingerprinting is done and before the network
            // request is sent.
            callback.onReceiveValue(new Long[]{
                    negOne, negOne
            });
            UrlBuilder httpResponse2 = baseHttp.fetchWithAccept(lookupUrl, accept);
            // Checked after the blocking request, so an interrupt raised during the fetch discards
            // the response.
            if (workerThread.isInterrupted()) {
                return null;
            }

            JSONObject json = httpResponse2.toJsonObject();
            if (!json.optString("status").equals("ok")) {
                return null;
            }

            JSONArray array = json.optJSONArray("results");
            if (array == null) {
                return null;
            }

            int numResults = array.length();
            if (numResults <= 0) {
                return null;
            }

            // The best score starts at 0 and only a strictly higher score replaces it. So results
            // with missing, unparseable or zero scores are never picked, and ties keep the earlier
            // result. For example, scores "0.5", "0.9", "0.9" select the second entry.
            float score = 0f;
            JSONArray recordings = null;
            for (int i = 0; i < numResults; i++) {
                final JSONObject jSONObject = array.optJSONObject(i);
                java.lang.String scoreText = jSONObject.optString("score");
                float releaseScore;
                try {
                    int apiLevel = AppUtils4.apiLevel;
                    releaseScore = StringUtils2.isEmpty(scoreText) ? 0.0F : Float.parseFloat(scoreText);
                } catch (NumberFormatException nfe) {
                    releaseScore = 0f;
                }
                jSONObject.optString("id");
                JSONArray mbReleaseRecords = jSONObject.optJSONArray("recordings");
                if (releaseScore > score) {
                    score = releaseScore;
                    recordings = mbReleaseRecords;
                }
            }

            int count;

            if (recordings == null) return null;

            count = recordings.length();
            if (count <= 0) {
                return null;
            }
            // Only the first recording of the best result is used. Its title becomes keyOne, and
            // the name of its first artist becomes keyTwo, even though every artist is collected.
            JSONObject recordingObject = recordings.optJSONObject(0);
            CacheKey returnValue = new CacheKey();
            final java.lang.String id = recordingObject.optString("id");

            returnValue.keyOne = recordingObject.optString("title");
            ArrayList<ArtistCredit> mbReleaseArtistList = new ArrayList<>();

            final java.lang.String artistName = "name";
            JSONArray arts = recordingObject.optJSONArray("artists");
            if (arts != null && arts.length() > 0) {
                int artSize = arts.length();
                for (int i = 0; i < artSize; i++) {
                    JSONObject art = arts.getJSONObject(i);
                    java.lang.String artist = art.optString(artistName);
                    ArtistCredit entry = new ArtistCredit(artist, new ArrayList());
                    mbReleaseArtistList.add(entry);
                }
                returnValue.keyTwo = mbReleaseArtistList.get(0).name;
            }

            if (workerThread.isInterrupted()) return null;

            // If the release search returns anything, its first entry is merged with this key and
            // returned directly. That skips the cover probe and the fingerprint field below.
            if (returnValue.keyTwo != null || returnValue.keyOne != null) {
                ArrayList releases = (ArrayList) new ReleaseSearch(returnValue.keyOne, returnValue.keyTwo, baseHttp, false, 1, workerThread).call();
                if (releases != null && releases.size() > 0) {
                    return CoverArtTask.mergeResult(releases, 0, returnValue, false);
                }
            }
            // The cover URL is built from the recording id. It is stored in keyEight only if the
            // HEAD request does not fail, while keyNine receives the fingerprint either way on
            // this path.
            final java.lang.String coverUrl = "http://coverartarchive.org/release/" + id + "/front";

            UsbStorageHelper usbStorageHelper = BaseHttp.newRequest(BaseHttp.toSafeUrl(coverUrl));
            if (accept != null) {
                ((HttpHeaders) usbStorageHelper.cache).set("Accept", accept);
            }
            usbStorageHelper.setMethod("HEAD", null);
            httpResponse2 = baseHttp.execute(usbStorageHelper);
            baseHttp.checkResponse(httpResponse2);
            if (!httpResponse2.checkFailed()) {
                httpResponse2.bodyString();
                returnValue.keyEight = coverUrl;
            }

            returnValue.keyNine = fingerprint;

            return returnValue;
        } catch (Throwable exc) {
            AppLogger.errorTagged("CHROMAPRINT", url + " > " + StringUtils2.describe(exc));
            // Every failure is logged with the file path. A NotSupportedException additionally
            // shows a toast with the file name, and the method then falls through to return null.
            if (exc instanceof NotSupportedException) {
                java.lang.String info = url;
                ToastUtils.show(LocaleHelper.getString(R.string.not_supported) + "\n" + StringUtils2.getFileName(info, false, false) + " > " + StringUtils2.describe(exc));
            }
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        return result;
    }
}
