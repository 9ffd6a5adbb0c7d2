/*
 * Backs a remote file store with the B2 cloud storage HTTP API, showing buckets as top-level
 * folders and slash-separated file names as nested folders. checkAccount authorizes with the key
 * id and app key and stores the API URL, download URL, token and part sizes that later requests
 * read, so most operations call it first. resolveNode turns an "id:encodedName" path into a
 * BucketNode taken from the shared nodes map, which listChildren fills on first use. Each bucket
 * node caches its file listing in its entries set, which loadFileList fills page by page and which
 * uploads, folder creation and deletes update. Content under 100 MiB is sent by putFile in one
 * request, while larger content uses the multi-part start, part and finish calls.
 */
package libs;

import com.fenbemex.ProgressListener;

import exceptions.NotExistsException;
import exceptions.UnauthorizedException;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackblazeStorage extends BaseHttp {
    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Maps bucket name to its BucketNode, and every access locks on this map. It stays empty until
     * listChildren first fills it, and resolveNode looks buckets up here.
     */
    public final HashMap nodes = new HashMap();
    public String accountId;
    public String apiUrl;
    public String authorizationToken;
    public String downloadUrl;
    public String appKey;
    public BucketNode rootBucket;
    /**
     * Part sizes come from the latest authorization response, and uploadFile splits large content
     * by recommendedPartSize.
     */
    public long absoluteMinimumPartSize;
    public long minimumPartSize;
    public long recommendedPartSize;
    /**
     * Lifetime in seconds of the download authorizations that addEntry requests.
     */
    public final long validDuration;
    public String keyId;

    public BackblazeStorage(String acc, Charset charset, boolean followRedirects, String userAgent, boolean secure, boolean redirects, boolean sslVerify, long timeout, String proxyPort, int connTimeout, long auth) {
        super(acc, charset, followRedirects, userAgent, secure, redirects, sslVerify, timeout, proxyPort, connTimeout);
        // Seeds the item cache with a root entry under "/" and starts with empty credentials.
        this.itemCache.put("/", new RemoteFileEntry("", new JSONObject()));
        this.credentials = new Credentials("", "");
        // Values of 10 or less fall back to one day, so auth 5 gives 86400 seconds while auth 3600
        // stays 3600.
        this.validDuration =  auth <= 10L ? 24 * 60 * 60 : auth;
    }

    /**
     * Drops every cached entry of the node that VolumeRegistry.isUnderPath places under the node's
     * path. It holds the entries lock, so readers that take the same lock never see a half-pruned
     * set.
     */
    public static void removeEntries(BucketNode node) {
        synchronized (node.entries) {
            String prefix = node.path;
            Iterator iterator = node.entries.iterator();
            while (iterator.hasNext()) {
                if (VolumeRegistry.isUnderPath(((RemoteFileEntry) iterator.next()).path, prefix)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Entries hang under "/bucketName", the base that listings filter on.
     */
    public static RemoteFileEntry createEntry(BucketNode node, JSONObject value) {
        RemoteFileEntry re = new RemoteFileEntry("/" + node.name, value);
        addEntry(node, re);
        return re;
    }

    /**
     * Every change to a node's entries locks on the set itself, which is the same lock that
     * loadFileList, removeEntries and listChildren take.
     */
    public static void addEntry(BucketNode node, RemoteFileEntry entry) {
        synchronized (node.entries) {
            node.entries.add(entry);
        }
    }

    @Override
    public final String addEntry(FileEntry7 entry, String b2, boolean haFullAuthority) throws NotExistsException, UnauthorizedException, JSONException {
        BucketNode node;
        String entryUniqueId;

        // Without full authority the call fails with the not-supported error before any account
        // check or request is made.
        if (!haFullAuthority) {
            throw sneakyThrow(notSupported());
        }
        checkAccount();
        node = resolveNode(b2);

        // Asks for a download authorization limited to names starting with the node's relativePath
        // and valid for validDuration seconds; for a bucket node that prefix is the bucket name
        // itself.
        byte[] bytes = StringUtils.buildJsonBody("{\"bucketId\":\"", node.bucketId, "\",\"fileNamePrefix\":\"", node.relativePath, "\",\"validDurationInSeconds\":")
                .append(this.validDuration).append("}").toString().getBytes();
        UsbStorageHelper b2dl = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_get_download_authorization"));
        ((HttpHeaders) b2dl.cache).add("Content-Length", Integer.toString(bytes.length));
        ((HttpHeaders) b2dl.cache).add("Content-Type", this.formContentType);
        ((HttpHeaders) b2dl.cache).add("Authorization", this.authorizationToken);
        ((HttpHeaders) b2dl.cache).add("Accept-Charset", "UTF-8");
        ((HttpHeaders) b2dl.cache).add("charset", "UTF-8");
        b2dl.post(MapHelper.createBodyFromBytes(this.jsonMediaType, bytes));

        UrlBuilder response = this.execute(b2dl);
        checkResponse(response);

        // If the response has no token, optString yields an empty string and the link ends with an
        // empty Authorization value.
        entryUniqueId = response.toJsonObject().optString("authorizationToken");
        // Link shape is downloadUrl/file/bucketName/relativePath?Authorization=token.
        return StringUtil.joinUrl(new StringBuilder().append(this.downloadUrl).append("/file/").append(node.name).append("/"), node.relativePath, "?Authorization=", entryUniqueId);
    }

    /**
     * Refetches the bucket listing only when the node is marked stale, and otherwise keeps the
     * cached entries. It clears the set first, then pages through b2_list_file_names with up to
     * 10000 names per call.
     */
    public final void loadFileList(BucketNode node) throws UnauthorizedException, JSONException {
        int statusCode;
        String nextFileName;
        JSONObject body;

        if (node.stale) {
            synchronized (node.entries) {
                node.entries.clear();
            }

        } else {
            return;
        }
        Thread thread = Thread.currentThread();
        // A null start name asks for the first page, and each later page starts at the
        // nextFileName of the previous response.
        nextFileName=null;
        do {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bucketId", node.bucketId);
            if (nextFileName != null) {
                jsonObject.put("startFileName", nextFileName);
            }
            jsonObject.put("maxFileCount", 10000);
            UsbStorageHelper b2sl = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_list_file_names"));
            ((HttpHeaders) b2sl.cache).add("Content-Type", this.jsonContentType);
            ((HttpHeaders) b2sl.cache).add("Accept", this.jsonContentType);
            ((HttpHeaders) b2sl.cache).add("Authorization", this.authorizationToken);
            b2sl.post(MapHelper.createBodyFromString(this.jsonMediaType, jsonObject.toString()));
            UrlBuilder response = this.execute(b2sl);
            statusCode = response.portOrCode;
            // A 401 becomes UnauthorizedException here, ahead of checkResponse's general handling.
            if (statusCode == 401) {
                throw new UnauthorizedException(response.toException());
            }
            checkResponse(response);
            body = response.toJsonObject();
            JSONArray value = body.optJSONArray("files");
            // A response without a files array ends the load with stale still set, so the next
            // call tries again.
            if (value == null) {
                AppLogger.debugTagged("BaseHttp", "files: null!");
                return;
            }
            int length = value.length();
            int counter = 0;
            // An interrupt stops adding entries from this page, but paging goes on until
            // nextFileName runs out.
            while (counter < length && !thread.isInterrupted()) {
                RemoteFileEntry re = new RemoteFileEntry("/" + node.name, value.optJSONObject(counter));
                addEntry(node, re);
                ++counter;
            }
            nextFileName = body.optString("nextFileName");
        } while (!StringUtils2.isEmpty(nextFileName) && !"null".equalsIgnoreCase(nextFileName));
        // Only a run that was not interrupted marks the cache fresh, so an interrupted, partial
        // listing is fetched again next time.
        if (!thread.isInterrupted()) {
            node.stale = false;
        }
    }

    @Override
    public final java.util.List listChildren(String path) throws NotExistsException, UnauthorizedException, JSONException {
        checkAccount();
        // The bucket map is filled only once. A key limited to one bucket registers just that
        // bucket from checkAccount's rootBucket; otherwise all of the account's buckets are listed
        // and registered.
        if (nodes.size() == 0) {
            JSONObject jsonObject;
            UrlBuilder response;
            if (rootBucket != null) {
                jsonObject = new JSONObject();
                jsonObject.put("bucketId", rootBucket.bucketId);
                jsonObject.put("bucketName", rootBucket.name);
                registerBucket(jsonObject);
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("accountId", accountId);
                UsbStorageHelper b2bl = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_list_buckets"));
                ((HttpHeaders) b2bl.cache).add("Content-Type", formContentType);
                ((HttpHeaders) b2bl.cache).add("Accept", jsonContentType);
                ((HttpHeaders) b2bl.cache).add("Authorization", this.userCredentials.token);
                b2bl.post(MapHelper.createBodyFromString(this.jsonMediaType, jsonObject.toString()));
                response = this.execute(b2bl);
                checkResponse(response);
                JSONObject body = response.toJsonObject();
                JSONArray buckets = body.optJSONArray("buckets");
                int n = buckets.length();
                int i = 0;
                while (i < n)
                {
                    registerBucket(buckets.optJSONObject(i));
                    i++;
                }
            }
        }
        BucketNode node = resolveNode(path);
        // The root lists one folder entry per registered bucket, read from the map under its lock.
        if (node.root) {
            ArrayList arrayList = new ArrayList();
            synchronized (this.nodes)
            {
                Iterator iterator = this.nodes.values().iterator();
                while (iterator.hasNext()) {
                    arrayList.add(((BucketNode) iterator.next()).entry);
                }
            }
            return arrayList;
        }
        this.loadFileList(node);
        // An empty node path falls back to "/bucketName", the same base that createEntry and
        // loadFileList give entries.
        String prefix = StringUtil.appendPath(new StringBuilder(), "".equals(node.path) ? "/" + node.name : node.path, "/");
        ArrayList<RemoteFileEntry> entryList = new ArrayList<RemoteFileEntry>();
        HashSet<String> hashSet = new HashSet<String>();
        synchronized (node.entries)
        {
            for (Object item : node.entries) {
                RemoteFileEntry re = (RemoteFileEntry) item;
                if (!re.path.startsWith(prefix)) continue;
                // deeper entries are shown as their first sub folder below the prefix
                if (re.path.lastIndexOf(47) > prefix.length()) {
                    RemoteFileEntry re2 = new RemoteFileEntry();
                    // Synthetic folders carry fileId "-1" because they match no stored object.
                    re2.fileId = "-1";
                    re2.directory = true;
                    re2.path = re.path.substring(0, re.path.indexOf(47, prefix.length() + 1));
                    re2.key = re2.path.substring(prefix.length());
                    // Later files deeper in the same folder are skipped here, so each folder is
                    // listed once.
                    if (hashSet.contains(re2.key)) continue;
                    hashSet.add(re2.key);
                    entryList.add(re2);
                    continue;
                }
                // Direct entries are recorded too, so a folder whose key equals an earlier file's
                // key is not added.
                hashSet.add(re.key);
                entryList.add(re);
            }
        }
        this.refreshAccount();
        return entryList;
    }

    @Override
    public final UrlBuilder openContext(long offset, String path) throws NotExistsException, UnauthorizedException, JSONException {
        this.checkAccount();
        BucketNode node = resolveNode(path);
        // The download is addressed by the fileId that resolveNode took from the path's first
        // colon field, and it goes to the download URL rather than apiUrl.
        UsbStorageHelper b2sun = newRequest(this.downloadUrl + "/b2api/v2/b2_download_file_by_id?fileId=" + node.fileId);
        ((HttpHeaders) b2sun.cache).add("Authorization", this.authorizationToken);
        ((HttpHeaders) b2sun.cache).add("Accept", acceptAll);
        applyRange(b2sun, offset, 0L);

        UrlBuilder response = this.executeLogged(b2sun, false);
        this.checkResponse(response);
        return response;
    }

    /**
     * Not supported, and fails with the notSupported error rethrown unchecked.
     */
    @Override
    public final CloudItem2 createTask(String path, String newName, boolean overwrite) {
        throw sneakyThrow(notSupported());
    }

    /**
     * Builds a folder entry at "/" whose fileId is the bucket id and whose name is the bucket
     * name. It stores a new BucketNode for it keyed by that name, replacing any earlier node with
     * the same name.
     */
    public final RemoteFileEntry registerBucket(JSONObject jsonObject1) throws JSONException {
        String name = jsonObject1.optString("bucketName");
        JSONObject jo2 = new JSONObject();
        jo2.put("fileId", jsonObject1.optString("bucketId"));
        jo2.put("fileName", name);
        jo2.put("dir", true);
        RemoteFileEntry re = new RemoteFileEntry("/", jo2);
        synchronized (this.nodes) {
            this.nodes.put(name, new BucketNode(re));
            return re;
        }
    }

    /**
     * The id has the form "fileId:encodedName", and the name is decoded by
     * AppUtils4.decompressString. An empty or "/" name yields a fresh root node, a single segment
     * yields a bucket, and anything deeper yields a file in the bucket named by the first segment.
     * For buckets and files the result is the very node stored in nodes, so each call overwrites
     * its path, fileId and relativePath.
     */
    public final BucketNode resolveNode(String id) {
        BucketNode cn;
        String[] idAndName = StringUtils2.splitCached(id, 0, ":");
        String id2 = idAndName[0];
        String name = AppUtils4.decompressString(idAndName[1]);
        if (!StringUtils2.isEmpty(name) && !"/".equals(name)) {
            // For example, "/photos" has no '/' after index 0, so level is -1 and it is a bucket.
            // "/photos/2020/a.jpg" gives level 7, bucket "photos" and relativePath "2020/a.jpg".
            int level = name.indexOf("/", 1);
            if (level == -1) {
                // bucket
                String bucketName = name.substring(1);
                synchronized (nodes) {
                    cn = (BucketNode) this.nodes.get(bucketName);
                }
                cn.bucket = true;
                cn.path = name;
                cn.name = bucketName;
                cn.relativePath = bucketName;
                cn.fileId = id2;

            } else {
                // file
                String bucketName = name.substring(1, level);
                synchronized (nodes) {
                    cn = (BucketNode) this.nodes.get(bucketName);
                }
                cn.bucket = false;
                cn.path = name;
                cn.relativePath = name.substring(level + 1);
                cn.name = name.substring(1, level);
                cn.fileId = id2;
            }
            String bucketId;
            synchronized (nodes) {
                bucketId = ((BucketNode) this.nodes.get(cn.name)).entry.getRemotePath();
            }
            // The bucket id is the first colon field of the remote path of the entry that
            // registerBucket stored, and that entry's fileId was set to the bucket id.
            cn.bucketId = StringUtils2.splitCached(bucketId, 0, ":")[0];
        } else {
            cn = new BucketNode();
            cn.root = true;
            cn.name = "";
            cn.relativePath = "";
            cn.bucket = true;
            cn.path = "/";
            // The root keeps the caller's id but has no bucket id.
            cn.fileId = id2;
            cn.bucketId = "";
        }
        return cn;
    }

    @Override
    public final CloudItem2 getItem(String dir, String path, boolean overwrite) {
        throw sneakyThrow(notSupported());
    }

    @Override
    public final CloudItem2 uploadFile(String dir, String path, String mime, ContentSource source, boolean allowUpdate, ProgressListener listener) throws NotExistsException, UnauthorizedException, JSONException {
        checkAccount();
        BucketNode node = this.resolveNode(path);
        if (node.root) {
            throw sneakyThrow(notSupported());
        }
        // This first stream is read to the end to compute the SHA-1 of the whole content, and its
        // offset field is taken as the total length.
        BoundedStream read = source.open(0L);
        long length = read.offset;
        String hash = DigestHelper.computeHash(read.input, 8192, "SHA-1");
        // <100Mb
        if (length < 100 * 1024 * 1024) {
            BoundedStream readAll = source.open(0L);
            String hash2 = StringUtil.joinWithColon(path, ":", hash);
            return putFile(hash2, mime, length, readAll.length, readAll.input, allowUpdate, listener);
        }

        UsbStorageHelper sb;
        UrlBuilder b2gup_response;
        // Larger content uses the multi-part upload: start the large file, get one part upload URL
        // and token, send the parts in order, then finish with the list of part hashes.
        JSONObject b2startlrg_j = new JSONObject();
        b2startlrg_j.put("bucketId", node.bucketId);
        b2startlrg_j.put("fileName", node.encodeName(mime, false));
        b2startlrg_j.put("contentType", "b2/x-auto");
        JSONObject b2startlrg_ji = new JSONObject();
        b2startlrg_ji.put("src_last_modified_millis", StringUtils.appendLong(new StringBuilder(),  read.length, ""));
        b2startlrg_j.put("fileInfo", b2startlrg_ji);
        sb = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_start_large_file"));
        String b2sl_b = b2startlrg_j.toString();
        ((HttpHeaders) sb.cache).add("Content-Type", jsonContentType);
        ((HttpHeaders) sb.cache).add("Accept", jsonContentType);
        ((HttpHeaders) sb.cache).add("Authorization", authorizationToken);
        sb.post(MapHelper.createBodyFromString(jsonMediaType, b2sl_b));

        UrlBuilder b2sl_r = execute(sb);
        checkResponse(b2sl_r);

        JSONObject b2sl_j = b2sl_r.toJsonObject();
        String fileId = b2sl_j.getString("fileId");

        JSONObject b2gup_j = new JSONObject();
        b2gup_j.put("fileId", fileId);
        sb = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_get_upload_part_url"));
        String b2gup_b = b2gup_j.toString();
        ((HttpHeaders) sb.cache).add("Accept", jsonContentType);
        ((HttpHeaders) sb.cache).add("Authorization", authorizationToken);
        sb.post(MapHelper.createBodyFromString(jsonMediaType, b2gup_b));
        b2gup_response = execute(sb);
        checkResponse(b2gup_response);
        JSONObject b2gup_rj = b2gup_response.toJsonObject();
        String uploadUrl = b2gup_rj.getString("uploadUrl");
        String b2p_AuthorizationToken = b2gup_rj.getString("authorizationToken");

        // Parts are numbered from 1 and are recommendedPartSize long except the last. For length
        // 250 and part size 100, parts start at 0, 100 and 200. The third shrinks to 50 because
        // currentPos reaches 300 > 250, which also ends the loop.
        int partN = 1;
        long currentPos = 0;
        long partSize = recommendedPartSize;
        JSONArray partSha1Array = new JSONArray();
        do {
            final long uploaded = currentPos;
            currentPos += partSize;
            if(currentPos > length) partSize = length-uploaded;

            // Each part is opened twice at the same offset: once to hash it, because its SHA-1
            // must go in the X-Bz-Content-Sha1 header before the body, and once to send it.
            read = source.open(uploaded);
            String hash1= DigestHelper.computeHash(new LimitedInputStream(read.input, partSize), 8192, "SHA-1");
            partSha1Array.put(hash1);

            read = source.open(uploaded);
            UsbStorageHelper b2p = newRequest(uploadUrl);
            String contentLength = "" + partSize;

            String partNStr = "" + partN;
            ((HttpHeaders) b2p.cache).add("Accept", jsonContentType);
            ((HttpHeaders) b2p.cache).add("Authorization", b2p_AuthorizationToken);
            ((HttpHeaders) b2p.cache).add("Content-Length", contentLength);
            ((HttpHeaders) b2p.cache).add("X-Bz-Part-Number", partNStr);
            ((HttpHeaders) b2p.cache).add("X-Bz-Content-Sha1", hash1);
            LimitedInputStream b2pi = new LimitedInputStream(read.input, partSize);
            b2p.post(DeviceInfo.progressBody(octetMediaType, b2pi, partSize, listener));
            UrlBuilder b2p_response = execute(b2p);
            checkResponse(b2p_response);

            partN++;
        } while (currentPos < length);

        // The finish call sends every part's SHA-1 in part order, and its response becomes the new
        // cached entry.
        JSONObject b2fl_j = new JSONObject();
        b2fl_j.put("fileId", fileId);
        b2fl_j.put("partSha1Array", partSha1Array);
        sb = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_finish_large_file"));
        String b2fl_b = b2fl_j.toString();
        ((HttpHeaders) sb.cache).add("Accept", jsonContentType);
        ((HttpHeaders) sb.cache).add("Authorization", authorizationToken);
        sb.post(MapHelper.createBodyFromString(jsonMediaType, b2fl_b));

        UrlBuilder b2fl_response = execute(sb);
        checkResponse(b2fl_response);
        JSONObject b2sl_rj = b2fl_response.toJsonObject();
        return createEntry(node, b2sl_rj);
    }

    /**
     * Uploads in a single request. It first fetches an upload URL and its own token for the
     * bucket, then sends the body with the encoded file name and the SHA-1 taken from the third
     * colon field of path. resolveNode reads only the first two fields, so the hash field does not
     * affect it.
     */
    @Override
    public final CloudItem2 putFile(String path, String name, long length1, long offset, InputStream in, boolean rename, final ProgressListener totalListener) throws NotExistsException, UnauthorizedException, JSONException {
        checkAccount();
        final BucketNode node = this.resolveNode(path);
        final String sha1 = StringUtils2.splitCached(path, 0, ":")[2];

        JSONObject json2 = new JSONObject();
        json2.put("bucketId", node.bucketId);
        UsbStorageHelper b2ul = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_get_upload_url"));
        ((HttpHeaders) b2ul.cache).add("Content-Type", jsonContentType);
        ((HttpHeaders) b2ul.cache).add("Accept", jsonContentType);
        ((HttpHeaders) b2ul.cache).add("Authorization", authorizationToken);
        String upUrl_body = json2.toString();
        b2ul.post(MapHelper.createBodyFromString(jsonMediaType, upUrl_body));

        UrlBuilder response_up = execute(b2ul);
        checkResponse(response_up);
        JSONObject uj = response_up.toJsonObject();
        String uploadUrl = uj.getString("uploadUrl");
        String uploadToken = uj.getString("authorizationToken");
        // The body goes to the returned upload URL with that URL's token, not to apiUrl with the
        // account token.
        UsbStorageHelper b2up = newRequest(uploadUrl);
        ((HttpHeaders) b2up.cache).add("Accept", jsonContentType);
        ((HttpHeaders) b2up.cache).add("Authorization", uploadToken);
        String toSafeUrl = toSafeUrl(node.encodeName(name, false));
        ((HttpHeaders) b2up.cache).add("X-Bz-File-Name", toSafeUrl);
        ((HttpHeaders) b2up.cache).add("X-Bz-Content-Sha1", sha1);
        HttpClient2 okHttpClient = null;
        try{
            okHttpClient = HttpClient2.parse("b2/x-auto");
        }catch (IllegalArgumentException e){
            // an unparsable type leaves the body without a media type
        }
        b2up.post(DeviceInfo.progressBody(okHttpClient, in, length1, totalListener));
        UrlBuilder response_upload = execute(b2up);
        checkResponse(response_upload);
        JSONObject uploadJson = response_upload.toJsonObject();

        // The upload response becomes a cached entry of the node, and listChildren shows it while
        // the node is not stale.
        return createEntry(node, uploadJson);
    }

    @Override
    public final java.util.List listFolder(String from, String to) throws Exception {
        // Not available, and always throws a plain Exception.
        throw new Exception();
    }

    public final String getProviderName() {
        return "Backblaze";
    }

    @Override
    public final void login(String acc, String keyId, String auth, String ps) throws UnauthorizedException {
        // Needs a non-empty key id and key, and otherwise fails through ErrorThrower. If accountId
        // is already set, the account counts as authorized and the method returns at once.
        if (!StringUtils2.isEmpty(keyId)) {
            if (!StringUtils2.isEmpty(auth)) {
                if (this.accountId != null) {
                    return;
                }
                try {
                    this.keyId = keyId;
                    this.appKey = auth;
                    this.userCredentials = new Credentials(keyId, auth, null, -1L);
                    checkAccount();
                } catch (Throwable e) {
                    this.accountId = null;
                    throw new UnauthorizedException(StringUtils2.describe(e));
                }
                return;
            }
        }
        ErrorThrower.throwUnauthorized();
    }

    @Override
    public final void checkAccount() throws NotExistsException, UnauthorizedException, JSONException {
        super.checkAccount();
        // When isRemote() returns true, the stored fields are kept and no request is sent.
        if (isRemote())
            return;
        // The authorize request goes through executeAuthorized with the key id and app key as its
        // credentials.
        this.userCredentials = new Credentials(this.keyId, this.appKey, null, -1L);
        UsbStorageHelper b2aa = newRequest("https://api.backblazeb2.com/b2api/v2/b2_authorize_account");
        ((HttpHeaders) b2aa.cache).add("Accept", jsonContentType);
        UrlBuilder aa_response = executeAuthorized(b2aa, 1);
        if (aa_response.checkFailed()) {
            throw new UnauthorizedException(aa_response.toException());
        }
        JSONObject aaj = aa_response.toJsonObject();

        accountId = aaj.optString("accountId");
        apiUrl = aaj.optString("apiUrl");
        authorizationToken = aaj.optString("authorizationToken");
        downloadUrl = aaj.optString("downloadUrl");
        minimumPartSize = aaj.optLong("minimumPartSize");
        recommendedPartSize = aaj.optLong("recommendedPartSize");
        absoluteMinimumPartSize = aaj.optLong("absoluteMinimumPartSize");
        // An allowed section naming a bucket, with neither its id nor its name empty or the text
        // "null", marks the key as limited to that bucket. rootBucket then decides how
        // listChildren first fills the map.
        JSONObject jsonObject1 = aaj.optJSONObject("allowed");
        if (jsonObject1 != null) {
            String allowedBucketId = jsonObject1.optString("bucketId");
            String allowedBucketName = jsonObject1.optString("bucketName");
            if (!StringUtils2.isEmpty(allowedBucketId) && !StringUtils2.isEmpty(allowedBucketName) && !"null".equalsIgnoreCase(allowedBucketId) && !"null".equalsIgnoreCase(allowedBucketName)) {
                rootBucket = new BucketNode();
                rootBucket.bucket = true;
                rootBucket.bucketId = allowedBucketId;
                rootBucket.name = allowedBucketName;
            } else {
                rootBucket = null;
            }
        } else {
            rootBucket = null;
        }
        // Afterwards userCredentials holds the session token plus the account fields joined by
        // '|', in this order: accountId, apiUrl, downloadUrl, minimumPartSize, recommendedPartSize
        // and absoluteMinimumPartSize.
        this.userCredentials = new Credentials(this.authorizationToken, this.accountId + "|" + this.apiUrl + "|" + this.downloadUrl + "|" + this.minimumPartSize + "|" + this.recommendedPartSize + "|" + this.absoluteMinimumPartSize);

    }

    @Override
    public final CloudItem2 moveFile(String path, String name) {
        try {
            checkAccount();
            BucketNode from = resolveNode(path);
            UrlBuilder response;
            JSONObject jben;
            JSONObject responseJson;
            UsbStorageHelper sb;
            // At the root the call creates a private bucket, with spaces in the name turned into
            // hyphens, so "My Files" becomes "My-Files". Anywhere else it uploads an empty object
            // whose name comes from encodeName(name, true).
            if (from.root) {
                sb = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_create_bucket"));
                ((HttpHeaders) sb.cache).add("Content-Type", jsonContentType);
                ((HttpHeaders) sb.cache).add("Accept", jsonContentType);
                ((HttpHeaders) sb.cache).add("Authorization", authorizationToken);
                String createBucketBody = StringUtil.formatBucketJson(
                        "{\"accountId\":\"",
                        accountId, "\",\"bucketName\":\"",
                        name.replace(" ", "-"),
                        "\",\"bucketType\":\"allPrivate\"}"
                        );
                sb.post(MapHelper.createBodyFromString(jsonMediaType, createBucketBody));
            } else {
                jben = new JSONObject();
                jben.put("bucketId", from.bucketId);
                sb = newRequest(StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_get_upload_url"));
                String requestBody = jben.toString();
                ((HttpHeaders) sb.cache).add("Content-Type", jsonContentType);
                ((HttpHeaders) sb.cache).add("Accept", jsonContentType);
                ((HttpHeaders) sb.cache).add("Authorization", authorizationToken);
                sb.post(MapHelper.createBodyFromString(jsonMediaType, requestBody));
                response = execute(sb);
                checkResponse(response);
                responseJson = response.toJsonObject();
                String uploadUrl = responseJson.getString("uploadUrl");
                String authToken = responseJson.getString("authorizationToken");
                sb = newRequest(uploadUrl);
                ((HttpHeaders) sb.cache).add("Accept", jsonContentType);
                ((HttpHeaders) sb.cache).add("Authorization", authToken);
                String modifiedUrl = toSafeUrl(from.encodeName(name, true));
                ((HttpHeaders) sb.cache).add("X-Bz-File-Name", modifiedUrl);
                // SHA-1 of the empty body
                ((HttpHeaders) sb.cache).add("X-Bz-Content-Sha1", "da39a3ee5e6b4b0d3255bfef95601890afd80709");
                sb.post(MapHelper.createBodyFromString(textMediaType, ""));
            }
            // Both branches send their last request here. A new bucket is then registered in
            // nodes, while an object becomes a cached entry.
            response = execute(sb);
            checkResponse(response);
            responseJson = response.toJsonObject();
            if (from.root) {
                return this.registerBucket(responseJson);
            }
            return createEntry(from, responseJson);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final void deleteFile(String f, boolean badge, boolean isDir) {
        try {
            checkAccount();
            BucketNode kn = resolveNode(f);
            JSONObject jb = new JSONObject();
            String s;
            // A bucket node deletes the whole bucket, while any other node deletes one file
            // version by name and fileId.
            if (kn.bucket) {
                jb.put("accountId", accountId);
                jb.put("bucketId", kn.bucketId);
                s = StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_delete_bucket");
            } else {
                // Stripping "/" plus the bucket name plus "/" leaves the name within the bucket,
                // so "/photos/2020/a.jpg" with name "photos" gives "2020/a.jpg". With badge set,
                // "/.bzEmpty" is appended to it.
                String fileName = kn.path.substring(kn.name.length() + 2);
                if (badge) {
                    fileName += "/.bzEmpty";
                }
                jb.put("fileName", fileName);
                jb.put("fileId", kn.fileId);
                s = StringUtil.appendPath(new StringBuilder(), apiUrl, "/b2api/v2/b2_delete_file_version");
            }
            UsbStorageHelper b2dfv = newRequest(s);
            ((HttpHeaders) b2dfv.cache).add("Content-Type", jsonContentType);
            ((HttpHeaders) b2dfv.cache).add("Accept", jsonContentType);
            ((HttpHeaders) b2dfv.cache).add("Authorization", authorizationToken);
            b2dfv.post(MapHelper.createBodyFromString(jsonMediaType, jb.toString()));
            UrlBuilder b2dfv_response = execute(b2dfv);
            checkResponse(b2dfv_response);
            // On success a deleted bucket is dropped from nodes by relativePath, which resolveNode
            // sets to the bucket name. A deleted file instead removes the node's cached entries
            // under its path.
            if (kn.bucket) {
                synchronized (nodes) {
                    nodes.remove(kn.relativePath);
                }
            } else {
                removeEntries(kn);
            }
            b2dfv_response.close();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final PointNameProvider createAccountInfo() {
        // Each call replaces accountQuota with a new, empty quota object.
        accountQuota = new CloudQuotaInfo();
        return accountQuota;
    }

    @Override
    public final Credentials createCredentials(String key, String secret) throws NotExistsException, UnauthorizedException, JSONException {

        // Clears the account id and stores the new key pair, then authorizes once. The returned
        // credentials hold the key pair, not the session token.
        this.accountId = null;
        this.keyId = key;
        this.appKey = secret;
        this.userCredentials = new Credentials(key, secret,null, -1L);

        this.checkAccount();
        return new Credentials(this.keyId, this.appKey, null, 43200L);
    }

    @Override
    public final String readSecret() throws Exception {
        throw new Exception();
    }
}
