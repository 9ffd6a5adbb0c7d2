/*
 * Connects the app to the Google Drive v3 REST API on top of BaseHttp, with OAuth2 sign-in and
 * token refresh. Paths are colon-separated strings that parseItem splits into fields; the holder
 * field carries either a Drive id or a virtual folder name such as main, root, shared, starred,
 * computers, team or trash, and most operations reject the virtual names they cannot serve before
 * building a request. Each network operation calls checkAccount first, then builds a request with
 * newRequest, sends it with executeAuthorized using authType, and passes the reply to
 * throwIfError, which turns HTTP failures into exceptions. itemCache maps Drive ids to folder
 * entries; syncList and moveFile fill it, and resolvePath walks it to turn search hits into
 * readable paths.
 */
package libs;

import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import exceptions.UnauthorizedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OAuthClientConfig extends BaseHttp
{
    /**
     * OAuth redirect target. readSecret and createCredentials send it to the token service, and
     * hasFile uses it as a prefix to recognise the callback URL.
     */
    public final String          redirectUri;
    /**
     * Chooses the OAuth scope in readSecret: true asks for the whole drive, false only for files
     * this app creates or opens.
     */
    public final boolean         fullAccess;
    /**
     * Drive id to entry map. moveFile and syncList write it inside synchronized (itemCache);
     * resolvePath reads it without locking and follows parent ids through it.
     */
    public final HashMap<String, CloudItem2> itemCache = new HashMap<>();
    /**
     * Time of the last folder-cache rebuild in syncList. It starts at construction time, but an
     * empty cache still forces the first rebuild because syncList also requires a non-empty cache
     * before reusing it.
     */
    public long     lastSync = System.currentTimeMillis();
    /**
     * Real Drive id of the "root" virtual folder. It stays null until listChildren sees a root
     * child with exactly one parent; syncList and resolvePath use it as the stop point when
     * building paths.
     */
    public String   rootId   = null;

    public OAuthClientConfig(int index, long timestamp, String path, String clientId, String clientSecret, String redirectUri, String user, String extra, Charset charset, boolean secure, boolean compress, boolean hidden, boolean readOnly, boolean fullAccess)
    {
        // Hands the connection settings to BaseHttp in the order its constructor takes them.
        super(path, charset, secure, user, compress, hidden, readOnly, timestamp, extra, index);
        new HashSet<>();
        // Goes through super, so the entry lands in BaseHttp's own itemCache, not in the map
        // declared in this class.
        super.itemCache.put("/", new DriveFile());
        // The app's client id and secret are kept in credentials.token and credentials.secret; the
        // user's tokens live separately in userCredentials.
        credentials = new Credentials(clientId, clientSecret);
        this.redirectUri = redirectUri;
        this.fullAccess = fullAccess;
    }

    /**
     * Maps the token type stored in userCredentials.extra to the number that every
     * executeAuthorized call receives. The match ignores case, so "Bearer" from the token reply
     * gives 3, "Basic" gives 1, and any other value, including null, gives 0.
     */
    public int authType()
    {
        if ("bearer".equalsIgnoreCase(userCredentials.extra))
            return 3;

        if ("basic".equalsIgnoreCase(userCredentials.extra))
            return 1;

        return 0;
    }

    /**
     * Splits a path into at most five colon-separated fields. For example,
     * "team:0AB:application/pdf:drv1:xyz" gives socket "team", holder "0AB", cache
     * "application/pdf", resource "drv1" and listeners "xyz". With a limit of 5, any further
     * colons stay inside the fifth field. A null or empty path skips the split, so both socket and
     * holder end up as "main".
     */
    public static UsbStorageHelper parseItem(String path)
    {
        final UsbStorageHelper col = new UsbStorageHelper((byte)2);
        if (!StringUtils2.isEmpty(path))
        {
            final String[] tmp = path.split(":", 5);
            try
            {
                // The fields are assigned in order. For a short path such as "abc", reading tmp[1]
                // throws and is caught, so socket keeps "abc" and every later field keeps its
                // default.
                col.socket = tmp[0];
                col.holder = tmp[1];
                col.cache = tmp[2];
                col.resource = tmp[3];
                if (tmp.length >= 5)
                    col.listeners = tmp[4];
            }
            catch (Throwable e)
            {
                // missing parts keep their defaults
            }
        }

        // An empty socket or holder falls back to "main", the virtual top level that listChildren
        // answers without any network call.
        if (StringUtils2.isEmpty((String) col.socket))
            col.socket = "main";

        if (StringUtils2.isEmpty((String) col.holder))
            col.holder = "main";

        return col;
    }

    /**
     * Returns quietly when checkFailed reports success. On failure it logs the code and tries to
     * read error.message from the JSON body. If the body has no error object, the message stays
     * "Error!"; if the object has no message, optString gives "". A 401 becomes
     * UnauthorizedException. A 403 becomes a plain Exception only when holder is "team"; otherwise
     * it asks for a new login. Every other code becomes a plain Exception.
     */
    public static void throwIfError(UrlBuilder response, String holder) 
    {
        try
        {
            if (response.checkFailed())
            {
                final int code = response.portOrCode;
                AppLogger.errorTagged("BaseHttp", code + ": " + response.schemeOrError);
                String msg = "Error!";

                try
                {
                    // Any failure while parsing the error body is ignored, so the HTTP status
                    // alone still decides which exception is thrown.
                    JSONObject err = response.toJsonObject().getJSONObject("error");
                    msg = err.optString("message");
                }
                catch (Throwable e)
                {
                }

                switch (code)
                {
                    case 401:
                        throw new UnauthorizedException(code + ": " + msg);
                    case 403:
                        if ("team".equals(holder))
                            throw new Exception(code + ": " + msg);

                        else
                            throw new UnauthorizedException(StringBuilders.withCode(code, ": Forbidden. Please log in again."));

                    default:
                        throw new Exception(code + ": " + msg);
                }
            }
        }
        catch (Throwable e)
        {
            // rethrow passes each exception on unchanged, so callers can still tell
            // UnauthorizedException apart while this method declares no checked exceptions.
            throw rethrow(e);
        }
    }

    /**
     * With link set, grants read access to anyone holding the link and returns a sharing URL built
     * from the id, using the folder form for folders. Without link, lists the item's permissions
     * and deletes every one whose role is not owner, then returns null. Virtual folders are
     * rejected first, because their holder is not a real Drive id.
     */
    @Override
    public String addEntry(FileEntry7 item, String path, boolean link)
    {
        try
        {
            checkAccount();
            UsbStorageHelper col = parseItem(path);
            switch ((String) col.holder)
            {
                case "root":
                case "shared":
                case "computers":
                case "team":
                case "trash":
                    throw notSupported();
            }

            String item_path = null;
            String type = jsonContentType;
            if (link)
            {
                // allowFileDiscovery false keeps the item out of search results; only people with
                // the link can reach it.
                String postData = "{\"role\":\"reader\",\"type\":\"anyone\",\"value\":\"\",\"allowFileDiscovery\":false}";
                byte[] data = postData.getBytes(charsetName);

                UsbStorageHelper req = newRequest("https://www.googleapis.com/drive/v3/files/" + col.holder + "/permissions?supportsAllDrives=true");
                ((HttpHeaders) req.cache).set("Content-Type", type);
                ((HttpHeaders) req.cache).set("Accept", type);
                req.post(MapHelper.createBodyFromBytes(jsonMediaType, data));

                UrlBuilder response = executeAuthorized(req, authType());
                throwIfError(response, "");

                // The reply body is read, but its content is not used; the returned URL depends
                // only on the id.
                response.bodyString();
                item_path = String.format(item.folder ? "https://drive.google.com/folderview?id=%s&usp=sharing" : "https://drive.google.com/file/d/%s/view?usp=sharing", col.holder);
            }
            else
            {
                UsbStorageHelper req = newRequest("https://www.googleapis.com/drive/v3/files/" + col.holder + "/permissions?supportsAllDrives=true");
                ((HttpHeaders) req.cache).set("Accept", type);

                UrlBuilder response = executeAuthorized(req, authType());
                throwIfError(response, "");

                JSONObject json = response.toJsonObject();

                JSONArray permissions = json.optJSONArray("permissions");
                // A missing or empty permissions array means there is nothing to revoke, and the
                // method returns null.
                if (permissions != null && permissions.length() != 0)
                {
                    for (int i = 0; i < permissions.length(); ++i)
                    {
                        JSONObject item2 = permissions.getJSONObject(i);
                        String role = item2.optString("role");
                        // The owner permission is always left in place; only grants to others are
                        // removed.
                        if (!"owner".equals(role))
                        {
                            req = newRequest("https://www.googleapis.com/drive/v3/files/" + col.holder + "/permissions/" + item2.getString("id") + "?supportsAllDrives=true");
                            ((HttpHeaders) req.cache).set("Accept", type);
                            req.delete();

                            response = executeAuthorized(req, authType());
                            // A failed delete of one permission is only logged, so the loop still
                            // tries the rest.
                            try
                            {
                                throwIfError(response, "");
                            }
                            catch (Throwable e)
                            {
                                AppLogger.errorTagged("BaseHttp", StringUtils2.describe(e));
                            }
                            response.close();
                        }
                    }
                }
            }

            return item_path;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Builds a slash-joined path by climbing parent ids through itemCache until a parent's id
     * equals rootPath. Example: "a.txt" has parent D ("docs"), and D has parent R, the cached root
     * named "files". The inner call returns "files/docs", so the result is "files/docs/a.txt".
     * Parents that are empty or not cached are skipped. When no parent resolves, the bare name
     * comes back, and a null rootPath never matches.
     */
    public String resolvePath(DriveFile track, String rootPath)
    {
        String itemName = track.name;
        for (String par : track.parents)
        {
            if (StringUtils2.isEmpty(par))
                continue;

            DriveFile item = (DriveFile) itemCache.get(par);
            if (item == null)
                continue;

            if (item.id.equals(rootPath))
            {
                return new StringBuilder().append(item.name).append("/").append(itemName).toString();
            }

            // Only the first parent chain that resolves is used; the break below stops further
            // parents from adding a second prefix.
            String sub = resolvePath(item, rootPath);
            if (sub == null)
            {
                continue;
            }

            itemName = StringUtils.concat(sub, "/", itemName);
            break;
        }

        return itemName;
    }

    @Override
    public List listChildren(String path) throws JSONException
    {
        // The token is checked before "main" is handled, even though that branch needs no network.
        checkAccount();
        String url;
        UsbStorageHelper col = parseItem(path);
        // "main" is the virtual top level; it returns the fixed entries from rootItems without
        // asking the server.
        if ("main".equals(col.holder))
        {
            final List children = rootItems();
            return children;
        }
        else
        {
            if ("trash".equals(col.holder))
            {
                url = "https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&q=trashed=" + Boolean.TRUE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives";
            }
            else if ("starred".equals(col.holder))
            {
                url = "https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&q=starred=true&trashed=" + Boolean.FALSE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives&starred=true";
            }
            else if ("team".equals(col.holder))
            {
                // Shared drives have their own endpoint, and the reply lists them under "drives",
                // not "files".
                url = "https://www.googleapis.com/drive/v3/drives?fields=drives(kind,id,name),nextPageToken&q=&pageSize=100&corpora=user,teamDrive,allTeamDrives";
            }
            else
            {
                url = "https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&";
                // The query depends on the holder: "computers" selects synced items, "shared"
                // selects items shared with the user, and any other holder is used as a parent id.
                // For example, holder "abc" gives q='abc' in parents and trashed=false.
                url += "q=".concat("computers".equals(col.holder) ? "sync and " : "shared".equals(col.holder) ? "sharedWithMe and " : StringBuilders.appendPair(new StringBuilder("'"), (String) col.holder, "' in parents and "));
                url += "trashed=" + Boolean.FALSE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives";
            }

            List items = new ArrayList();
            while (true)
            {
                // Each page rebuilds the URL with a new token, so it is made safe again on every
                // pass.
                final String safeUrl = toSafeUrl(url);
                UsbStorageHelper req = newRequest(safeUrl);
                ((HttpHeaders) req.cache).set("Accept", jsonContentType);

                UrlBuilder response = executeAuthorized(req, authType());
                throwIfError(response, (String) col.holder);

                JSONObject json = response.toJsonObject();
                // The array key follows the endpoint: "drives" for team, "computers" for
                // computers, and "files" for everything else.
                JSONArray data = json.optJSONArray("team".equals(col.holder) ? "drives" : ("computers".equals(col.holder) ? "computers" : "files"));
                int count = data.length();
                Thread thread = Thread.currentThread();
                // An interrupt stops reading the current page only; the page loop itself still
                // follows any next page token.
                for (int i = 0; i < count && !thread.isInterrupted(); i++)
                {
                    DriveFile track = new DriveFile((String) col.holder, data.getJSONObject(i));
                    // The first child listed under "root" that has exactly one parent shows the
                    // real root id. It is stored once and kept for later syncList and resolvePath
                    // calls.
                    if (track.parents.size() == 1 && rootId == null && "root".equals(col.holder))
                        rootId = (String) track.parents.get(0);

                    items.add(track);
                }

                String nextPage = json.optString("nextPageToken");
                if (StringUtils2.isEmpty(nextPage))
                    break;

                // The previous page token is cut off before the new one is appended, so tokens
                // never pile up. For example, "...&pageToken=A" with next token B becomes
                // "...&pageToken=B".
                int index = url.indexOf("&pageToken=");
                if (index >= 0)
                    url = url.substring(0, index);

                url = StringUtils.concat(url, "&pageToken=", nextPage);
                AppLogger.debugTagged("BaseHttp", "Next page > " + url);
            }

            // refreshAccount runs only after every page has been read without error.
            refreshAccount();
            return items;
        }
    }

    @Override
    public UrlBuilder openContext(long offset, String path) throws Exception
    {
        checkAccount();
        UsbStorageHelper col = parseItem(path);
        if (!StringUtils2.isEmpty((String) col.listeners))
            col.holder = col.listeners;
        String formatName = null;
        String mimeType = (String) col.cache;
        if (mimeType != null)
        {
            switch (mimeType)
            {
                case "application/vnd.google-apps.document":
                    formatName = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    break;

                case "application/vnd.google-apps.spreadsheet":
                    formatName = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    break;

                case "application/vnd.google-apps.drawing":
                    formatName = "image/jpeg";
                    break;

                case "application/vnd.google-apps.presentation":
                    formatName = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                    break;

                case "application/vnd.google-apps.map":
                case "application/vnd.google-apps.script":
                case "application/vnd.google-apps.form":
                case "application/vnd.google-apps.site":
                    formatName = "text/html";
                    break;
            }
        }

        // Any mime type not handled above, such as "application/pdf", leaves formatName null and
        // takes the direct alt=media path.
        boolean binary = StringUtils2.isEmpty(formatName);
        String downloadUrl = binary ? "https://www.googleapis.com/drive/v3/files/" + col.holder + "?alt=media&supportsAllDrives=true" : "https://www.googleapis.com/drive/v3/files/" + col.holder + "/export?mimeType=" + formatName + "&supportsAllDrives=true";
        UsbStorageHelper req = newRequest(downloadUrl);
        ((HttpHeaders) req.cache).set("Accept", acceptAll);
        applyRange(req, offset, 0L);

        // Unlike the other calls, this uses executeRequest with cookieHandler and checks the
        // failure itself, so it can inspect the error text before throwing.
        UrlBuilder response = executeRequest(req, authType(), cookieHandler, false);
        if (response.checkFailed())
        {
            final String query = response.schemeOrError;
            // Only a direct download refused with cannotDownloadAbusiveFile is retried. An export
            // failure or any other error is thrown at once through toException.
            if (!binary || query == null || !query.contains("cannotDownloadAbusiveFile"))
            {
                throw response.toException();
            }
            else
            {
                final String downloadUrl2 = "https://www.googleapis.com/drive/v3/files/" + col.holder + "?alt=media&supportsAllDrives=true";
                // The retry repeats the same direct download with acknowledgeAbuse=true and the
                // same range, so the offset still applies.
                req = newRequest(downloadUrl2.concat("&acknowledgeAbuse=true"));
                ((HttpHeaders) req.cache).set("Accept", acceptAll);
                applyRange(req, offset, 0L);
                response = executeRequest(req, authType(), cookieHandler, false);
                throwIfError(response, "");
            }
        }

        return response;
    }

    @Override
    public CloudItem2 getItem(String sourcePath, String targetPath, boolean resume)
    {
        checkAccount();

        final CloudItem2 newFolder = createFolder(sourcePath, targetPath, resume, false);
        try
        {
            UsbStorageHelper col = parseItem(sourcePath);

            UsbStorageHelper req = newRequest("https://www.googleapis.com/drive/v3/files/" + ((String) col.holder) + "?supportsAllDrives=true");
            ((HttpHeaders) req.cache).set("Content-Type", jsonContentType);
            req.delete();

            UrlBuilder response = executeAuthorized(req, authType());
            throwIfError(response, "");
            response.close();
        }
        catch (Throwable e)
        {
            AppLogger.errorFormat("BaseHttp", "MOVE", StringUtils2.describe(e));
        }

        return newFolder;
    }

    @Override
    public CloudItem2 createTask(String path, String newName, boolean resume)
    {
        try
        {
            checkAccount();
            UsbStorageHelper col = parseItem(path);
            switch ((String) col.holder)
            {
                case "root":
                case "shared":
                case "computers":
                case "team":
                case "trash":
                    throw notSupported();
            }

            String postData = StringUtils.concat("{\"name\":\"", newName, "\"}");
            byte[] data = postData.getBytes(charsetName);

            UsbStorageHelper req = newRequest("https://www.googleapis.com/drive/v3/files/" + col.holder + "?fields=" + (resume ? "id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink" : "id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink") + "&supportsAllDrives=true");
            String type = jsonContentType;
            ((HttpHeaders) req.cache).set("Content-Type", type);
            ((HttpHeaders) req.cache).set("Accept", type);
            // The PATCH method is set explicitly, because setMethod takes any method name along
            // with the body.
            req.setMethod("PATCH", MapHelper.createBodyFromBytes(jsonMediaType, data));

            UrlBuilder response = executeAuthorized(req, authType());
            throwIfError(response, "");

            CloudItem2 item = new DriveFile((String) col.socket, response.toJsonObject());
            return item;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    @Override
    public boolean hasFile(String url)
    {
        return !StringUtils2.isEmpty(url) && url.startsWith(redirectUri) && url.contains("code=");
    }

    public String getDisplayName()
    {
        return "Google Drive";
    }

    @Override
    public String getCallbackUrl()
    {
        return redirectUri;
    }

    @Override
    public void checkResponse(UrlBuilder response) 
    {
        throwIfError(response, "");
    }

    @Override
    public void checkAccount()
    {
        try
        {
            super.checkAccount();
            if (isLoggedIn())
                return;

            String post = "grant_type=refresh_token" +
                          "&client_id=" + credentials.token +
                          (StringUtils2.isEmpty(credentials.secret) ? "" : "&client_secret=" + credentials.secret) +
                          "&refresh_token=" + userCredentials.secret;
            byte[] data = post.getBytes();

            UsbStorageHelper req = newRequest("https://accounts.google.com/o/oauth2/token");
            ((HttpHeaders) req.cache).set("Content-Type", formContentType);
            ((HttpHeaders) req.cache).set("Accept", jsonContentType);
            req.post(MapHelper.createBodyFromBytes(formMediaType, data));

            // execute is used here instead of executeAuthorized, because this call is what obtains
            // the access token in the first place.
            UrlBuilder response = execute(req);
            if (response.checkFailed())
                throw new UnauthorizedException(response.toException());

            JSONObject json = response.toJsonObject();
            userCredentials = new Credentials(json.getString("access_token"), userCredentials.secret, json.getString("token_type"), json.getLong("expires_in"));
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    @Override
    public void login(String key, String accessToken, String refreshToken, String tokenType)
    {
        if (!StringUtils2.isEmpty(accessToken) && !StringUtils2.isEmpty(refreshToken))
        {
            if (!isLoggedIn())
            {
                userCredentials = new Credentials(accessToken, refreshToken, tokenType, -1L);
                if (!isLoggedIn())
                {
                    checkAccount();
                    applyCredentials(key, userCredentials);
                }
            }
            return;
        }

        ErrorThrower.throwUnauthorized();
    }

    @Override
    public String readSecret()
    {
        final String safeUrl = fullAccess ? "https://www.googleapis.com/auth/drive" : "https://www.googleapis.com/auth/drive.file";
        String scopes = toSafeUrl(safeUrl);
        return "https://accounts.google.com/o/oauth2/auth?redirect_uri=" + redirectUri + "&response_type=code&scope=" + scopes + "&client_id=" + credentials.token + "&state=" + AppUtils4.compressString(consumerKey);
    }

    @Override
    public Credentials createCredentials(String url, String extra) throws JSONException
    {
        String clientId = credentials.token;
        String code = IoUtils.getQueryParam(url, "code");
        String post = "grant_type=authorization_code" +
                      "&redirect_uri=" + redirectUri +
                      "&client_id=" + clientId +
                      "&code=" + code +
                      (StringUtils2.isEmpty(credentials.secret) ? "" : "&client_secret=" + credentials.secret);
        byte[] data = post.getBytes();

        UsbStorageHelper req = newRequest("https://accounts.google.com/o/oauth2/token");
        ((HttpHeaders) req.cache).set("Content-Type", formContentType);
        ((HttpHeaders) req.cache).set("Accept", jsonContentType);
        req.post(MapHelper.createBodyFromBytes(formMediaType, data));

        UrlBuilder response = execute(req);
        throwIfError(response, "");

        JSONObject json = response.toJsonObject();
        userCredentials = new Credentials(json.getString("access_token"), json.getString("refresh_token"), json.getString("token_type"), json.getLong("expires_in"));
        return userCredentials;
    }

    @Override
    public CloudQuotaInfo createAccountInfo()
    {
        checkAccount();

        UsbStorageHelper req = newRequest("https://www.googleapis.com/drive/v3/about?fields=storageQuota(limit,usage)");
        ((HttpHeaders) req.cache).set("Accept", jsonContentType);

        UrlBuilder response = executeAuthorized(req, authType());
        throwIfError(response, "");

        final CloudQuotaInfo accountInfo = new CloudQuotaInfo(response.toJsonObject(), (byte)10);
        return accountInfo;
    }

    @Override
    public void uploadAll(ArrayList list2, boolean trash)
    {
        checkAccount();
        final String url = "https://www.googleapis.com/batch/drive/v3";
        UsbStorageHelper req = newRequest(url);
        String type = jsonContentType;

        ((HttpHeaders) req.cache).set("Content-Type", type);
        ArrayList parts = new ArrayList();
        // counter counts items across the whole list; pos counts parts in the current batch and is
        // reset after each post.
        int size = list2.size(), counter = 0, pos = 0;
        for (Object obj : list2)
        {
            ++counter;
            ++pos;
            NameHolder holder = (NameHolder) obj;
            UsbStorageHelper col = parseItem(holder.name);
            // items already in the trash are deleted for good
            boolean rename = trash && !"trash".equals(col.socket);

            HttpHeaders headers = new HttpHeaders();
            HeaderValidator.validateName("Content-Type");
            headers.add("Content-Type", "application/http");
            // Content-ID is the item's position within its batch. For 250 items, the IDs run 1 to
            // 100, 1 to 100, then 1 to 50.
            String contentId = String.valueOf(pos);
            HeaderValidator.validateName("Content-ID");
            HeaderValidator.validateValue(contentId, "Content-ID");
            headers.add("Content-ID", contentId);
            HeaderValidator.validateName("CONTENT-TRANSFER-ENCODING");
            headers.add("CONTENT-TRANSFER-ENCODING", "binary");

            String method = rename ? "PATCH" : "DELETE";
            String url2 = StringUtils.concat("https://www.googleapis.com/drive/v3/files/", (String) col.holder, rename ? "?fields=&supportsAllDrives=true" : "?supportsAllDrives=true");
            String data = rename ? "{\"trashed\":\"true\"}" : "";

            // Each part holds a complete inner request: the request line, its own Content-Type
            // header, blank lines, then the JSON body, which stays empty for DELETE.
            String postData = StringUtils.concatBuilder(method, " ", url2, "\nContent-Type: ", type).append("\n\n\n").append(data).append("\n").toString();
            PlainRequestBody body = MapHelper.createBodyFromString(null, postData);

            parts.add(new BodyPart(new HeaderValidator(headers), body));

            // a batch request holds at most 100 parts
            if (pos == 100 || counter == size)
            {
                // The batch endpoint expects multipart/mixed, with END_OF_PART as the boundary
                // between parts.
                MultipartBody multi = new MultipartBody("END_OF_PART");
                multi.setSubtype(HeaderUtils.MIXED);
                for (Object part : parts)
                    multi.addPart((BodyPart) part);

                req.post(multi.build());

                UrlBuilder response = executeAuthorized(req, authType());
                // Any failed batch reply throws at once, so later batches are not sent.
                throwIfError(response, "");

                response.close();
                parts.clear();
                pos = 0;
            }

            // Stops after the last item has been included in a posted batch.
            if (counter == size)
                break;
        }
    }

    @Override
    public CloudItem2 createFolder(String sourcePath, String targetPath, boolean resume, boolean async)
    {
        checkAccount();
        UsbStorageHelper col = parseItem(sourcePath);
        switch ((String) col.holder)
        {
            case "root":
            case "shared":
            case "computers":
            case "team":
            case "trash":
                throw rethrow(notSupported());
        }

        UsbStorageHelper or = parseItem(targetPath);
        switch ((String) or.holder)
        {
            case "main":
            case "shared":
            case "starred":
            case "computers":
            case "team":
            case "trash":
                throw rethrow(notSupported());
        }

        // The copy keeps its original name; only the parents list is sent.
        String postData = "{\"parents\":[\"" + or.holder + "\"]}";
        byte[] data = postData.getBytes();

        String url = "https://www.googleapis.com/drive/v3/files/" + col.holder + "/copy?fields=id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink&supportsAllDrives=true";
        UsbStorageHelper req = newRequest(url);
        String type = jsonContentType;
        ((HttpHeaders) req.cache).set("Content-Type", type);
        ((HttpHeaders) req.cache).set("Accept", type);
        req.post(MapHelper.createBodyFromBytes(jsonMediaType, data));

        UrlBuilder response = executeAuthorized(req, authType());
        throwIfError(response, "");

        DriveFile folder = new DriveFile((String) or.holder, response.toJsonObject());
        return folder;
    }

    @Override
    public CloudItem2 moveFile(String parentPath, String name)
    {
        try
        {
            checkAccount();
            final String postData, url;
            UsbStorageHelper col = parseItem(parentPath);
            switch ((String) col.holder)
            {
                case "main":
                case "shared":
                case "trash":
                    throw notSupported();
            }

            "starred".equals(col.holder);
            "computers".equals(col.holder);
            boolean team = "team".equals(col.holder);

            // in the team list a new shared drive is created instead of a folder
            url = team ? StringUtils.concat("https://www.googleapis.com/drive/v3/drives?fields=id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink&requestId=", UUID.randomUUID().toString(), "&supportsAllDrives=true") : "https://www.googleapis.com/drive/v3/files?fields=id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink&supportsAllDrives=true";
            // Under team, only the name is sent, because a shared drive has no parent. A folder
            // also needs the folder mime type and the parent id.
            postData = team ? (StringUtils.concat("{\"name\":\"", name, "\"}")) : "{\"name\":\"" + name + "\",\"mimeType\":\"application/vnd.google-apps.folder\",\"parents\":[\"" + col.holder + "\"]}";

            byte[] data = postData.getBytes(charsetName);
            UsbStorageHelper req = newRequest(url);

            String type = jsonContentType;
            ((HttpHeaders) req.cache).set("Content-Type", type);
            type = jsonContentType;
            ((HttpHeaders) req.cache).set("Accept", type);
            req.post(MapHelper.createBodyFromBytes(jsonMediaType, data));

            UrlBuilder response = executeAuthorized(req, authType());
            throwIfError(response, "");
            DriveFile entry = new DriveFile((String) col.holder, response.toJsonObject());

            synchronized (itemCache)
            {
                itemCache.put(entry.id, entry);
                return entry;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    @Override
    public boolean postItem(long modified, String path) throws UnsupportedEncodingException
    {
        checkAccount();
        final UsbStorageHelper col = parseItem(path);
        switch ((String) col.holder)
        {
            case "root":
            case "shared":
            case "computers":
            case "team":
            case "trash":
                throw rethrow(notSupported());
        }

        String date = DateFormats.iso.format(modified);
        String postData = "{\"id\":\"" + col.holder + "\",\"modifiedTime\":\"" + date + "\"}";
        byte[] data = postData.getBytes(charsetName);

        String url = "https://www.googleapis.com/upload/drive/v3/files?fields=id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink&uploadType=media&supportsAllDrives=true";
        UsbStorageHelper req = newRequest(url);
        String type = jsonContentType;
        ((HttpHeaders) req.cache).set("Content-Type", type);
        ((HttpHeaders) req.cache).set("Accept", type);
        req.post(MapHelper.createBodyFromBytes(jsonMediaType, data));

        UrlBuilder response = executeAuthorized(req, authType());
        throwIfError(response, "");
        new DriveFile((String) col.holder, response.toJsonObject());
        return true;
    }

    @Override
    public CloudItem2 putFile(String parentPath, String name, long size, long modified, InputStream stream, boolean overwrite, ProgressListener progress) throws UnsupportedEncodingException
    {
        checkAccount();
        UsbStorageHelper col = parseItem(parentPath);
        switch ((String) col.holder)
        {
            case "main":
            case "shared":
            case "starred":
            case "computers":
            case "team":
            case "trash":
                throw rethrow(notSupported());
        }

        String date = DateFormats.iso.format(modified);
        String postData = StringUtils.concatBuilder("{\"name\":\"", name, "\",\"modifiedTime\":\"", date, "\",\"parents\":[\"").append(col.holder).append("\"]}").toString();
        byte[] data = postData.getBytes(charsetName);

        String url = "https://www.googleapis.com/upload/drive/v3/files?fields=id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink&uploadType=multipart&supportsAllDrives=true";
        UsbStorageHelper req = newRequest(url);
        ((HttpHeaders) req.cache).set("Content-Type", octetContentType);
        ((HttpHeaders) req.cache).set("Accept", jsonContentType);

        // metadata part first, then the file content
        MultipartBody multi = new MultipartBody();
        multi.setSubtype(HeaderUtils.RELATED);

        // The metadata part must come before the content part, which is what the multipart upload
        // expects.
        ProgressRequestBody body = DeviceInfo.progressBody(jsonMediaType, new ByteStream(data), (long) data.length, null);
        multi.addPart(new BodyPart(null, body));

        // The content part streams size bytes from stream in 8192-byte reads. It reports to
        // progress and is tied to the current thread.
        ProgressRequestBody content = new ProgressRequestBody(octetMediaType, size, false, null, 8192, stream, progress, Thread.currentThread());
        multi.addPart(new BodyPart(null, content));

        req.post(multi.build());
        UrlBuilder response = executeAuthorized(req, authType());
        throwIfError(response, "");

        DriveFile file = new DriveFile((String) col.holder, response.toJsonObject());
        return file;
    }

    @Override
    public CloudItem2 uploadFile(String path, String parentPath, String name, ContentSource source, boolean overwrite, ProgressListener progress)
    {
        try
        {
            checkAccount();
            UsbStorageHelper col = parseItem(parentPath);
            switch ((String) col.holder)
            {
                case "main":
                case "shared":
                case "starred":
                case "computers":
                case "team":
                case "trash":
                    throw notSupported();
            }

            // The source is opened once at offset 0. total comes from part.offset and the modified
            // time from part.length, and this first stream is used by the first PUT.
            BoundedStream part = source.open(0L);

            final long total = part.offset;
            // files up to 5 MB go up in a single multipart request
            if (total <= 5242880L)
                return putFile(parentPath, name, total, part.length, part.input, overwrite, progress);

            String time = DateFormats.iso.format(part.length);
            String postData = StringUtils.concatBuilder("{\"name\":\"", name, "\",\"modifiedTime\":\"", time, "\",\"parents\":[\"").append(col.holder).append("\"]}").toString();
            byte[] data = postData.getBytes(charsetName);

            String url = "https://www.googleapis.com/upload/drive/v3/files?fields=id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink&uploadType=resumable&supportsAllDrives=true";
            UsbStorageHelper req = newRequest(url);
            String type = jsonContentType;
            ((HttpHeaders) req.cache).set("Content-Type", type);
            ((HttpHeaders) req.cache).set("Accept", type);
            req.post(MapHelper.createBodyFromBytes(jsonMediaType, data));

            UrlBuilder response = executeAuthorized(req, authType());
            throwIfError(response, "");
            response.close();

            String uri = response.header("Location");
            long chunk = 0;
            while (true)
            {
                int attempt = 0;
                // Every later round reopens the source at chunk, trying at most twice before
                // giving up.
                while (part == null && attempt < 2)
                {
                    part = source.open(chunk);
                    ++attempt;
                }

                if (part == null)
                    break;

                req = newRequest(uri);
                ((HttpHeaders) req.cache).set("X-Upload-Content-Type", octetContentType);
                if (total > 0L)
                {
                    // For example, total 10000000 and chunk 0 give "bytes 0-9999999/10000000";
                    // after a resume at 4194304 the header reads "bytes 4194304-9999999/10000000".
                    final String range = StringUtils.rangeBuilder(chunk, "bytes ", "-").append(total - 1L).append("/").append(total).toString();
                    ((HttpHeaders) req.cache).set("Content-Range", range);
                }

                InputStream stream = part.input;
                // part is cleared once its stream is taken, so the next round has to reopen the
                // source at the new offset.
                part = null;
                req.put(DeviceInfo.progressBody(null, stream, total, progress));

                response = executeAuthorized(req, authType());
                // Any successful reply ends the upload; its body describes the created file.
                if (!response.checkFailed())
                {
                    DriveFile file = new DriveFile((String) col.holder, response.toJsonObject());
                    return file;
                }

                // on a server error ask how much was received and resume from there
                if (response.portOrCode / 100 == 5)
                {
                    req = newRequest(uri);
                    final String contentRange = total > 0L ? StringBuilders.withPrefix(total, "bytes */") : "*/*";
                    ((HttpHeaders) req.cache).set("Content-Range", contentRange);
                    req.put(MapHelper.createBodyFromString(null, ""));
                    response = executeAuthorized(req, authType());
                    throwIfError(response, "");

                    int lastByte;
                    try
                    {
                        // A Range header such as "bytes=0-4194303" splits at the dash to give
                        // 4194303, so the upload resumes at 4194304.
                        lastByte = Integer.parseInt(response.header("Range").split("-")[1]);
                    }
                    catch (Exception e)
                    {
                        AppLogger.errorFormat("BaseHttp", "UPLOAD_RANGE", StringUtils2.describe(e));
                        throw e;
                    }

                    chunk = lastByte + 1;
                    // The upload resumes only while the new offset is below total - 1; otherwise,
                    // and for every non-5xx failure, the failed response is thrown.
                    if (chunk < total - 1L)
                    {
                        continue;
                    }
                }

                throw response.toException();
            }

            AppLogger.errorTagged("BaseHttp", "Input stream null!");
            throw new IOException();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    @Override
    public List syncList(String path, String text, boolean fullText) throws JSONException
    {
        checkAccount();
        checkAccount();

        long now = System.currentTimeMillis();
        // the folder cache is refreshed at most once a minute
        if (lastSync + 60000L >= now && itemCache.size() > 0)
        {
            synchronized (itemCache)
            {
                new ArrayList<>(itemCache.values());
            }
        }
        else
        {
            lastSync = now;
            final String url;
            final UsbStorageHelper col = parseItem(path);
            boolean TRASH = "trash".equals(col.holder);
            // In the trash view, the cache is filled with trashed folders, so hits inside the
            // trash can resolve their parents.
            url = TRASH ? "https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&q=(mimeType='application/vnd.google-apps.folder') and trashed=" + Boolean.TRUE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives" : "https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&q=(mimeType='application/vnd.google-apps.folder') and trashed=" + Boolean.FALSE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives";

            final UsbStorageHelper req = newRequest(toSafeUrl(url));
            String type = jsonContentType;
            ((HttpHeaders) req.cache).set("Accept", type);

            UrlBuilder response = executeAuthorized(req, authType());
            throwIfError(response, "");

            JSONObject json2 = response.toJsonObject();
            JSONArray files = json2.optJSONArray("files");
            int count = files.length();

            for (Object obj : rootItems())
            {
                CloudItem2 item = (CloudItem2) obj;
                String id = ((DriveFile) item).id;
                // The virtual root entry is stored under the real root id, so resolvePath stops at
                // it and uses its name as the first path segment.
                if ("root".equals(id) && rootId != null)
                    id = rootId;
                else if ("root".equals(id))
                {
                    if (listChildren("").size() > 0)
                        id = rootId;
                }

                synchronized (itemCache)
                {
                    itemCache.put(id, item);
                }
            }

            Thread thread = Thread.currentThread();
            // i advances inside the lock, and an interrupt stops filling the cache partway
            // through.
            for (int i = 0; i < count && !thread.isInterrupted(); )
            {
                final DriveFile track = new DriveFile(null, files.getJSONObject(i));
                synchronized (itemCache)
                {
                    itemCache.put(track.id, track);
                    i++;
                }
            }

            new ArrayList<>(itemCache.values());
        }

        UsbStorageHelper col = parseItem(path);
        List entries = new ArrayList();
        // rootId is read once here, so every hit is resolved against the same root.
        String root = rootId;
        // single quotes and backslashes would break the query literal
        String escaped = text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'");
        // For example, text "it's" is escaped to "it\'s", giving q=(name contains 'it\'s') and
        // before the remaining conditions.
        StringBuilder sb = StringUtils.startBuilder("q=(name contains '", escaped, "'").append(fullText ? StringUtils.concat(" or fullText contains '", escaped, "') ") : ") ");

        // The search is limited to one shared drive when the resource field names it, or when the
        // socket is "team" and the holder is the drive id; otherwise no drive filter is added.
        sb.append("and ").append(!StringUtils2.isEmpty((String) col.resource) ? StringBuilders.appendPair(new StringBuilder("teamDriveId='"), (String) col.resource, "' and ") : "team".equals(col.socket) ? StringBuilders.appendPair(new StringBuilder("teamDriveId='"), (String) col.holder, "' and ") : "");

        final String query = sb.toString();
        String url = "https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&";
        // The trash branch searches trashed items, and the default branch adds sync or
        // sharedWithMe for the computers and shared views. The starred branch uses the fixed
        // starred query.
        url = "trash".equals(col.holder) ? ("https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&" + query + "trashed=" + Boolean.TRUE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives") : "starred".equals(col.holder) ? ("https://www.googleapis.com/drive/v3/files?fields=files(id,name,modifiedTime,mimeType,size,md5Checksum,sha1Checksum,sha256Checksum,parents,imageMediaMetadata,videoMediaMetadata,version,shared,starred,teamDriveId,shortcutDetails,kind,iconLink,thumbnailLink),nextPageToken&q=starred=true&trashed=" + Boolean.FALSE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives&starred=true") : url + query + ("computers".equals(col.holder) ? "sync and " : "shared".equals(col.holder) ? "sharedWithMe and " : "") + "trashed=" + Boolean.FALSE + "&pageSize=1000&includeTeamDriveItems=true&supportsAllDrives=true&corpora=user,allTeamDrives";
        final UsbStorageHelper req = newRequest(toSafeUrl(url));

        String type = jsonContentType;
        ((HttpHeaders) req.cache).set("Accept", type);
        UrlBuilder response = executeAuthorized(req, authType());
        throwIfError(response, "");

        JSONObject json2 = response.toJsonObject();
        JSONArray allow = json2.optJSONArray("files");

        int count = allow.length();
        Thread thread = Thread.currentThread();
        // Only this first page of results is read; nextPageToken is not followed here.
        for (int i = 0; i < count && !thread.isInterrupted(); i++)
        {
            final DriveFile track = new DriveFile(null, allow.getJSONObject(i));
            String trackPath = resolvePath(track, root);
            track.path = trackPath;
            if (!StringUtils2.isEmpty(trackPath))
            {
                entries.add(track);
            }
        }

        return entries;
    }

    public static ArrayList rootItems() throws JSONException
    {
        ArrayList items = new ArrayList();
        String data = StringUtils.concat("{\"id\":\"root\",\"name\":\"files\",\"custom_name\":\"", LocaleHelper.getString(R.string.files), "\",\"mimeType\":\"application/vnd.google-apps.folder\"}");
        JSONObject json = new JSONObject(data);
        items.add(new DriveFile("main", json));

        data = StringUtils.concat("{\"id\":\"shared\",\"name\":\"shared\",\"custom_name\":\"", LocaleHelper.getString(R.string.shared), "\",\"mimeType\":\"application/vnd.google-apps.folder\"}");
        json = new JSONObject(data);
        items.add(new DriveFile("main", json));

        data = StringUtils.concat("{\"id\":\"starred\",\"name\":\"starred\",\"custom_name\":\"", LocaleHelper.getString(R.string.starred), "\",\"mimeType\":\"application/vnd.google-apps.folder\"}");
        json = new JSONObject(data);
        items.add(new DriveFile("main", json));

        data = StringUtils.concat("{\"id\":\"team\",\"name\":\"teams\",\"custom_name\":\"", LocaleHelper.getString(R.string.team_drives), "\",\"mimeType\":\"application/vnd.google-apps.folder\"}");
        json = new JSONObject(data);
        items.add(new DriveFile("main", json));

        data = StringUtils.concat("{\"id\":\"trash\",\"name\":\"trash\",\"custom_name\":\"", LocaleHelper.getString(R.string.trash), "\",\"mimeType\":\"application/vnd.google-apps.folder\"}");
        json = new JSONObject(data);
        items.add(new DriveFile("main", json));

        return items;
    }

    @Override
    public void deleteFile(String path, boolean resume, boolean trash) 
    {
        try
        {
            checkAccount();
            UsbStorageHelper col = parseItem(path);
            switch ((String) col.holder)
            {
                case "main":
                case "starred":
                case "computers":
                case "team":
                case "trash":
                    throw notSupported();
            }

            UsbStorageHelper req;
            String type = jsonContentType;

            // An item listed under the trash view cannot be trashed again, so it takes the DELETE
            // branch.
            if (trash && !"trash".equals(col.socket))
            {
                String postData = "{\"trashed\":\"true\"}";
                byte[] data = postData.getBytes(charsetName);

                req = newRequest("https://www.googleapis.com/drive/v3/files/" + col.holder + "?fields=&supportsAllDrives=true");
                ((HttpHeaders) req.cache).set("Content-Type", type);
                ((HttpHeaders) req.cache).set("Accept", type);
                req.setMethod("PATCH", MapHelper.createBodyFromBytes(jsonMediaType, data));
            }
            else
            {
                req = newRequest("https://www.googleapis.com/drive/v3/files/" + (col.holder) + "?supportsAllDrives=true");
                ((HttpHeaders) req.cache).set("Content-Type", type);
                req.delete();
            }

            UrlBuilder response = executeAuthorized(req, authType());
            throwIfError(response, "");
            response.close();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    @Override
    public CountingInputStream2 getThumbnail(String url, int width, int height)
    {
        try
        {
            // a trailing "=s<size>" selects the thumbnail size
            int q = url.lastIndexOf("=s");
            // The "=s" must fall within the last six characters. For "...=s220", q is length-5, so
            // the suffix is replaced; for a 320x240 request it becomes "=s320". When "=s" is
            // absent, q is -1 and the URL is left unchanged.
            if (q >= url.length() - 6)
                url = url.substring(0, q + 2) + Math.max(width, height);

            UrlBuilder response = executeAuthorized(newRequest(toSafeUrl(url)), authType());
            throwIfError(response, "");

            final CountingInputStream2 stream = response.parseBody();
            return stream;
        }
        catch (Throwable e)
        {
        }

        return null;
    }

    /**
     * The unchecked cast to T is erased at compile time, so any Throwable, checked or not, is
     * thrown unchanged without being declared. The method never returns normally; its
     * RuntimeException return type only lets callers write throw rethrow(e), so the compiler
     * treats that point as the end of the path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
    {
        throw (T) e;
    }
}
