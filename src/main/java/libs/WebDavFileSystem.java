/*
 * Accesses a WebDAV server over plain HTTP requests, first rewriting dav, davs, webdav and webdavs
 * URLs to http or https and removing any user info. Listing and quota queries send PROPFIND and
 * read the multistatus XML into DavResponse entries. They guess the server kind from the oc
 * namespace, then the URL host, then the response headers. Only listChildren stores that guess in
 * serverType, and putFile uses it to pick how file times are sent. login saves credentials and
 * then climbs the URL path until listChildren succeeds. The other operations map to PUT, DELETE,
 * MKCOL, MOVE, COPY, OPTIONS and a custom MODEL method.
 */
package libs;

import android.text.InputType;

import com.fenbemex.ProgressListener;
import com.fenbemex.activities.BaseActivity;

import com.fenbemex.beta.R;
import exceptions.MiSSLException;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public final class WebDavFileSystem extends BaseHttp {


    /**
     * When true, getThumbnail downloads the whole file from offset zero, whatever the path.
     */
    public final boolean localOnly;
    /**
     * Set by login to the http form of the login URL before any listing is tried, so it keeps that
     * URL even when a parent directory is the one that lists. createAccountInfo builds its quota
     * request from it.
     */
    public String currentUrl;
    /**
     * Gates the quota PROPFIND in createAccountInfo; that method clears it whenever it falls back
     * to an empty quota.
     */
    public boolean remoteMode;
    /**
     * Server kind code, 0 meaning unknown. Code 1 makes postItem use the nextcloud namespace, and
     * the codes listed in putFile choose the single-header timestamp path.
     */
    public int serverType = 0;
    /**
     * Passed to setAuthenticator during login.
     */
    public final String realm;

    public WebDavFileSystem(String url, Boolean localOnly, Charset charset, boolean keepPassword, String label, boolean followRedirects, boolean compression, boolean logging, long timeout, String userAgent, int maxRedirects, String realm, boolean remote, AuthMethod ssl) {

        super(url, charset, keepPassword, label, followRedirects, compression, logging, timeout, userAgent, maxRedirects, maxRedirects, maxRedirects, false, ssl);
        // A null Boolean counts as false.
        this.localOnly = localOnly != null && localOnly;
        this.realm = realm;
        this.remoteMode = remote;


    }


    public static String toHttpUrl(String url) {

        if (!StringUtils.isEmpty(IoUtils.parseUri(url, false).getUserInfo())) {

            int authIndex = url.indexOf("@");
            int schemeEnd = url.indexOf("://");
            // When the URL has no "://", everything up to and including the first "@" is dropped.
            if (authIndex >= 0)
                url = url.substring(0, schemeEnd < 0 ? 0 : schemeEnd + 3) + url.substring(authIndex + 1);

        }

        // map the dav schemes to their http counterparts
        return url.replace("webdavs://", "https://").replace("webdav://", "http://").replace("davs://", "https://").replace("dav://", "http://");
    }


    /**
     * Always throws; this file system exposes no stored secret.
     */
    @Override
    public String readSecret() throws Exception {

        throw new Exception();

    }

    /**
     * In remote mode, sends a Depth 0 PROPFIND for the two quota properties and returns a
     * CloudQuotaInfo built from the first response, without storing it in accountQuota. Errors
     * from execute or checkResponse reach the caller. Parsing errors are logged and lead to the
     * empty fallback below.
     */
    @Override
    public PointNameProvider createAccountInfo() {

        if (remoteMode) {
            String baseUrl = toHttpUrl(currentUrl);

            // A trailing slash is added so the request targets the collection URL.
            UsbStorageHelper req = newRequest(encodePath(baseUrl + (baseUrl.endsWith("/") ? "" : "/")));

            ((HttpHeaders) req.cache).set("Depth", "0");
            ((HttpHeaders) req.cache).set("Content-Type", textXmlContentType);


            req.setMethod("PROPFIND", MapHelper.createBodyFromString(textXmlMediaType, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:quota-available-bytes/><D:quota-used-bytes/></D:prop></D:propfind>"));

            UrlBuilder resp = execute(req);

            // Kept outside the try block, so an error status is thrown to the caller and is not
            // turned into an empty quota.
            checkResponse(resp);

            Element document = null;
            try {
                document = resp.toXmlElement();
                if (document != null) {

                    // the detected server type is not stored here
                    int detectedType;
                    try {
                        // Concatenating with "" turns a null attribute into the text "null", so
                        // the switch never gets a null String, which would throw.
                        String ns = "" + PathUtils.getAttributeValue("xmlns:oc", document);
                        switch (ns) {
                            case "http://nextcloud.org/ns":
                                detectedType = 1;
                                break;
                            case "http://owncloud.org/ns":
                                detectedType = 2;
                                break;
                            default:
                                detectedType = 0;
                        }
                    } catch (Throwable e) {
                        detectedType = 0;
                    }

                    // Host-name checks run only when the namespace gave no match; the first
                    // matching branch wins.
                    if (detectedType == 0) {
                        final String url = baseUrl.toLowerCase(Locale.ROOT);

                        if (url.contains("dav.box.com") || url.contains(".box.com")) {
                            detectedType = 3;
                        } else if (url.contains("dropdav.com") || url.contains("webdav.dropbox") || url.contains(".dropboxapi.com")) {
                            detectedType = 4;
                        } else if (url.contains("webdav.yandex")) {
                            detectedType = 6;
                        } else if (url.contains("app.koofr.net") || url.contains("koofr.eu")) {
                            detectedType = 7;
                        } else if (url.contains("infomaniak.com") || url.contains("kdrive")) {
                            detectedType = 11;
                        }
                    }

                    if (detectedType == 0 && resp.hostOrHeaders != null) {
                        String server = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("server"));
                        String xServerPoweredBy = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("x-powered-by"));
                        String xServerDav = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("dav"));
                        String wwwAuthenticate = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("www-authenticate"));
                        LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("x-request-id"));
                        String xBoxRequestId = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("x-box-request-id"));

                        // The box request header is checked before the Server text. For example, a
                        // Server of "nginx" gives 10 only when no box header is present and no
                        // earlier branch matched.
                        if (xBoxRequestId != null || (server != null && server.contains("box")))
                            detectedType = 3;
                        else if (xServerPoweredBy != null && xServerPoweredBy.contains("dropdav"))
                            detectedType = 4;
                        else if (server != null && server.contains("microsoft-iis"))
                            detectedType = 8;
                        else if (server != null && server.contains("nginx"))
                            detectedType = 10;
                        else if (server != null && server.contains("apache"))
                            detectedType = 9;
                        else if (xServerDav != null && xServerDav.contains("sabredav"))
                            detectedType = 5;
                        else if (wwwAuthenticate != null && wwwAuthenticate.contains("yandex"))
                            detectedType = 6;
                    }


                    List<DavResponse> infos = new ArrayList<>();
                    // Null nodes are skipped; each remaining response element is wrapped in order.
                    for (Object node : PathUtils.findChildElements("response", document)) {
                        if (node != null)
                            infos.add(new DavResponse((Element) node));
                    }

                    PathUtils.removeElements("responsedescription", document);


                    // With Depth 0 the first entry describes the requested collection, and it
                    // supplies the quota values.
                    if (infos.size() > 0) {
                        DavResponse e = infos.get(0);
                        return new CloudQuotaInfo(e);
                    }


                }
            } catch (Throwable err) {

                // Logs the raw document when parsing got that far, otherwise only the error.
                if (document != null)
                    Logger3.info("WEBDAV", "14> " + document.toString());
                else
                    Logger3.info("WEBDAV", "15> " + err.toString());
            }

        }

        // Reached when not in remote mode, when the reply has no document or no responses, or when
        // parsing failed.
        remoteMode = false;
        accountQuota = new CloudQuotaInfo((DavResponse) null);

        return accountQuota;

    }

    /**
     * Lists a directory with a Depth 1 allprop PROPFIND, asking for a password on 401 when none is
     * stored. It then detects the server kind, skips the first entry and wraps the rest as
     * WebDavResource. Parse failures are wrapped and rethrown, and a successful listing ends with
     * refreshAccount.
     */
    @Override
    public List listChildren(String dir) {


        String baseUrl = toHttpUrl(dir);

        UsbStorageHelper req = newRequest(encodePath(baseUrl + (baseUrl.endsWith("/") ? "" : "/")));

        ((HttpHeaders) req.cache).set("Depth", "1");
        ((HttpHeaders) req.cache).set("Content-Type", textXmlContentType);


        req.setMethod("PROPFIND", MapHelper.createBodyFromString(textXmlMediaType, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>"));

        // Taken once before the loop, so every further 401 prompts again. The loop ends on any
        // other status, an empty or cancelled entry, a dialog error, or a destroyed or busy
        // activity.
        boolean noPass = StringUtils.isEmpty(userCredentials.secret);
        UrlBuilder resp = null;

        // ask for a password while the server answers 401
        for (; ; ) {
            resp = execute(req);


            if (resp.portOrCode == 401 && noPass && AppContext.mainActivity instanceof BaseActivity && !((BaseActivity) AppContext.mainActivity).isDestroyed() && !((BaseActivity) AppContext.mainActivity).busy) {

                try {


                    final String pass = MessageDialog.promptText(AppContext.mainActivity, ResourceStrings.getString(
                            R.string.login), null, R.string.enter_pass, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                            ResourceStrings.getString(R.string.ok), ResourceStrings.getString(R.string.cancel));
                    if (!StringUtils.isEmpty(pass)) {
                        // Keeps the stored token and replaces only the secret; continue runs the
                        // same request object again.
                        userCredentials = new Credentials(userCredentials.token, pass);
                        continue;
                    }

                } catch (Throwable e) {
                }

                break;

            } else break;

        }

        if (noPass && resp.portOrCode == 401) {

            // When no password was stored and the server still refuses, the secret is reset to
            // empty so a rejected typed password is not kept.
            userCredentials = new Credentials(userCredentials.token, "");
        }

        checkResponse(resp);

        Element document = null;
        int serverTypeMatch = 0;
        List<DavResponse> elements = new ArrayList<>();


        try {
            document = resp.toXmlElement();
            // An empty body yields an empty list and leaves serverType and the account untouched.
            if (document == null) return new ArrayList<>();


            try {
                String ns = "" + PathUtils.getAttributeValue("xmlns:oc", document);
                // There is no default branch, so any other namespace leaves serverTypeMatch at 0.
                switch (ns) {
                    case "http://nextcloud.org/ns":
                        serverTypeMatch = 1;

                        break;
                    case "http://owncloud.org/ns":
                        serverTypeMatch = 2;

                }
            } catch (Throwable e) {
                serverTypeMatch = 0;
            }

            if (serverTypeMatch == 0) {

                final String url = baseUrl.toLowerCase(Locale.ROOT);


                if (url.contains("dav.box.com") || url.contains(".box.com")) {
                    serverTypeMatch = 3;
                } else if (url.contains("dropdav.com") || url.contains("webdav.dropbox") || url.contains(".dropboxapi.com")) {
                    serverTypeMatch = 4;
                } else if (url.contains("webdav.yandex")) {
                    serverTypeMatch = 6;
                } else if (url.contains("app.koofr.net") || url.contains("koofr.eu")) {
                    serverTypeMatch = 7;
                } else if (url.contains("infomaniak.com") || url.contains("kdrive")) {
                    serverTypeMatch = 11;
                }

            }

            if (serverTypeMatch == 0 && resp.hostOrHeaders != null) {
                String server = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("server"));
                String xServerPoweredBy = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("x-powered-by"));
                String xServerDav = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("dav"));
                String wwwAuthenticate = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("www-authenticate"));
                LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("x-request-id"));
                String xBoxRequestId = LibUtils.toLowerInvariant(((HeaderValidator) resp.hostOrHeaders).get("x-box-request-id"));

                if (xBoxRequestId != null || (server != null && server.contains("box")))
                    serverTypeMatch = 3;
                else if (xServerPoweredBy != null && xServerPoweredBy.contains("dropdav"))
                    serverTypeMatch = 4;

                else if (server != null && server.contains("microsoft-iis"))
                    serverTypeMatch = 8;
                else if (server != null && server.contains("nginx"))
                    serverTypeMatch = 10;

                else if (server != null && server.contains("apache"))
                    serverTypeMatch = 9;
                else if (xServerDav != null && xServerDav.contains("sabredav"))
                    serverTypeMatch = 5;
                else if (wwwAuthenticate != null && wwwAuthenticate.contains("yandex"))
                    serverTypeMatch = 6;


            }


            for (Object node : PathUtils.findChildElements("response", document)) {
                if (node != null)
                    elements.add(new DavResponse((Element) node));
            }

            PathUtils.removeElements("responsedescription", document);

            // Assigned only after every response element parsed, so a failure keeps the previous
            // value.
            serverType = serverTypeMatch;
        } catch (Throwable err) {

            if (document != null) Logger3.info("WEBDAV", "11> " + document.toString());
            else Logger3.info("WEBDAV", "12> " + err);

            // Unlike createAccountInfo, parse errors here reach the caller.
            throw ViewUtils.wrapException(err);
        }

        List<WebDavResource> children = new ArrayList<>();

        final int n = elements.size();
        final Thread thread = Thread.currentThread();

        for (int i = 0; i < n; ++i) {


            // On interrupt the entries gathered so far are returned, and refreshAccount still
            // runs.
            if (thread.isInterrupted()) break;

            // skip the first response entry
            if (i == 0) continue;


            try {
                // A single bad entry aborts the whole listing instead of being skipped.
                children.add(new WebDavResource(elements.get(i)));
            } catch (Exception e) {
                Logger3.info("WEBDAV", "13> " + document.toString());

                throw ViewUtils.wrapException(e);
            }

        }

        refreshAccount();

        return children;


    }

    /**
     * Issues a GET that accepts any content type, with a range starting at pos. It returns the
     * open, checked response, so the caller must read and close it.
     */
    @Override
    public UrlBuilder openContext(long pos, String path) {

        UsbStorageHelper req = newRequest(encodePath(toHttpUrl(path)));
        ((HttpHeaders) req.cache).set("Accept", acceptAll);

        applyRange(req, pos, 0);


        UrlBuilder resp = executeLogged(req, false);
        checkResponse(resp);


        return resp;
    }


    public String getProtocolName() {
        return "WebDav";
    }

    /**
     * Sends the custom MODEL method and returns the Model and Address response headers in that
     * order, closing the response.
     */
    @Override
    public String[] dataOf(String path) {

        UsbStorageHelper req = newRequest(encodePath(path));
        req.setMethod("MODEL", emptyBody);


        UrlBuilder resp = execute(req);
        checkResponse(resp);

        String[] result = new String[]{resp.header("Model"), resp.header("Address")};
        resp.close();
        return result;

    }


    /**
     * Sends a PROPPATCH that sets both DAV getlastmodified, as an HTTP date, and oc:mtime in whole
     * seconds. For example, time 5500 gives "5". It returns true whenever checkResponse does not
     * throw.
     */
    @Override
    public boolean postItem(long time, String path) {

        String baseUrl = toHttpUrl(path);


        String seconds = StringConcat.long2Str(new StringBuilder(), time / 1000, "");
        String header = HttpDates.formatDate(new Date(time));


        // Every serverType other than 1, unknown included, uses the owncloud namespace.
        String svr = serverType == 1 ? "http://nextcloud.org/ns" : "http://owncloud.org/ns";
        String s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:propertyupdate xmlns:D=\"DAV:\" xmlns:oc=\"" +
                svr +
                "\">" +
                "<D:set><D:prop>" + "<D:getlastmodified>" + header + "</D:getlastmodified><oc:mtime>" + seconds + "</oc:mtime>" + "</D:prop>" + "</D:set>" + "</D:propertyupdate>";


        UsbStorageHelper req = newRequest(encodePath(baseUrl));
        ((HttpHeaders) req.cache).set("Content-Type", textXmlContentType);


        req.setMethod("PROPPATCH", MapHelper.createBodyFromString(textXmlMediaType, s));

        UrlBuilder resp = execute(req);

        checkResponse(resp);

        resp.close();
        return true;
    }


    /**
     * PUTs the stream to fileName under path, sending Overwrite T or F from keepItem. When
     * lastModified is positive, types 1 to 6 and 11 get only X-OC-MTime. Every other type gets a
     * spread of timestamp headers and then a PROPPATCH. It always returns null.
     */
    @Override
    public CloudItem2 putFile(String path, String fileName, long size, long lastModified, InputStream is, boolean keepItem, ProgressListener listener) {

        path = toHttpUrl(path);

        UsbStorageHelper req = newRequest(encodePath(StringUtils.joinPath(path, fileName)));
        ((HttpHeaders) req.cache).set("Overwrite", keepItem ? "T" : "F");

        boolean modLocally = serverType == 1 || serverType == 2 || serverType == 4 || serverType == 5 || serverType == 6 || serverType == 3 || serverType == 11;

        if (lastModified > 0) {

            if (modLocally) {
                // Whole seconds; for example, lastModified 1234567 gives "1234".
                String seconds = StringConcat.long2Str(new StringBuilder(), lastModified / 1000, "");
                ((HttpHeaders) req.cache).set("X-OC-MTime", seconds);
            } else if (lastModified > 0) {

                String seconds = StringConcat.long2Str(new StringBuilder(), lastModified / 1000, "");
                // Milliseconds unchanged, for example "1234567", for the one header that takes
                // them.
                String ms = lastModified + "";

                ((HttpHeaders) req.cache).set("X-OC-MTime", seconds);
                ((HttpHeaders) req.cache).set("X-File-Mtime", seconds);
                ((HttpHeaders) req.cache).set("X-File-MTIME", seconds);
                ((HttpHeaders) req.cache).set("X-File-Last-Modified", seconds);
                ((HttpHeaders) req.cache).set("X-Modified-Time", seconds);
                ((HttpHeaders) req.cache).set("X-Mtime", seconds);
                ((HttpHeaders) req.cache).set("X-Last-Modified", seconds);
                // Failures here are swallowed so the upload still goes ahead; headers set before
                // the failure stay on the request.
                try {

                    ((HttpHeaders) req.cache).set("X-Amz-Meta-Mtime", seconds);
                    ((HttpHeaders) req.cache).set("X-Goog-Meta-Mtime", seconds);
                    ((HttpHeaders) req.cache).set("X-Bz-Info-src_last_modified_millis", ms);
                    ((HttpHeaders) req.cache).set("X-Object-Meta-Mtime", seconds);

                    Date d = new Date(lastModified);
                    SimpleDateFormat formatter = (SimpleDateFormat) HttpDates.formatter.get();
                    String formatted = formatter.format(d);

                    ((HttpHeaders) req.cache).set("X-Dropbox-Client-Modified", formatted);
                } catch (Throwable e) {
                }


                try {
                    String date = HttpDates.formatDate(new Date(lastModified));
                    ((HttpHeaders) req.cache).set("Last-Modified", date);
                    ((HttpHeaders) req.cache).set("Date", date);
                } catch (Throwable e) {
                }


            }
        }


        // The body streams size bytes from is and reports progress to listener.
        req.put(DeviceInfo.progressBody(null, is, size, listener));


        UrlBuilder resp = execute(req);
        checkResponse(resp);


        // For types outside the single-header set, the time is also set by PROPPATCH after the
        // upload. Its errors are ignored, so a finished upload is never reported as failed.
        if (lastModified > 0 && !modLocally) {

            try {

                postItem(lastModified, StringUtils.joinPath(path, fileName));

            } catch (Throwable err) { // ignored


            }
        }

        resp.close();

        return null;
    }

    /**
     * A trailing slash is added when recursive, so the DELETE targets the collection URL.
     */
    @Override
    public void deleteFile(String path, boolean recursive, boolean d) {

        UsbStorageHelper req = newRequest(encodePath(toHttpUrl(path) + (recursive ? "/" : "")));

        req.delete();
        UrlBuilder resp = execute(req);
        checkResponse(resp);
        resp.close();

    }

    /**
     * Creates a collection named parent inside path by MKCOL on a slash-terminated URL. The body
     * is empty, hence Content-Length 0. It returns null.
     */
    @Override
    public CloudItem2 moveFile(String path, String parent) {

        UsbStorageHelper req = newRequest(encodePath(StringUtils.joinPath(toHttpUrl(path), parent) + "/"));

        ((HttpHeaders) req.cache).set("Content-Length", "0");


        req.setMethod("MKCOL", emptyBody);

        UrlBuilder resp = execute(req);
        checkResponse(resp);


        resp.close();

        return null;
    }

    /**
     * MOVEs src to dst joined with the relative path that getRelativePath derives from the source
     * URL, replacing any existing target (Overwrite T). When dir is set, both URLs end in a slash.
     */
    public CloudItem2 getItem(final String src, String dst, boolean dir) {

        String from = toHttpUrl(src);
        String to = StringUtils.joinPath(toHttpUrl(dst), StringUtils.getRelativePath(from, false, false));


        UsbStorageHelper req = newRequest(encodePath(from + (dir ? "/" : "")));

        ((HttpHeaders) req.cache).set("Content-Length", "0");

        ((HttpHeaders) req.cache).set("Destination", encodePath(to + (dir ? "/" : "")));
        ((HttpHeaders) req.cache).set("Overwrite", "T");


        req.setMethod("MOVE", emptyBody);

        UrlBuilder resp = execute(req);

        checkResponse(resp);
        resp.close();


        return null;
    }

    /**
     * Renames in place: MOVE to name within the source's parent, with Overwrite F so an existing
     * target is not replaced. It returns null.
     */
    @Override
    public CloudItem2 createTask(final String src, String name, boolean dir) {
        String from = toHttpUrl(src);
        String to = StringUtils.joinPath(StringUtils.getParent(from), name);


        UsbStorageHelper req = newRequest(encodePath(from + (dir ? "/" : "")));

        ((HttpHeaders) req.cache).set("Content-Length", "0");

        ((HttpHeaders) req.cache).set("Destination", encodePath(to + (dir ? "/" : "")));
        ((HttpHeaders) req.cache).set("Overwrite", "F");


        req.setMethod("MOVE", emptyBody);

        UrlBuilder resp = execute(req);

        checkResponse(resp);


        resp.close();


        return null;
    }

    /**
     * Like getItem but with COPY, so the source stays; Overwrite T replaces an existing copy.
     */
    @Override
    public CloudItem2 createFolder(final String src, String dst, boolean dir, boolean restoreBackup) {

        String from = toHttpUrl(src);
        String to = toHttpUrl(dst);
        String regenPath = StringUtils.getRelativePath(from, false, false);
        to = StringUtils.joinPath(to, regenPath);


        UsbStorageHelper req = newRequest(encodePath(from + (dir ? "/" : "")));

        ((HttpHeaders) req.cache).set("Content-Length", "0");

        ((HttpHeaders) req.cache).set("Destination", encodePath(to + (dir ? "/" : "")));
        ((HttpHeaders) req.cache).set("Overwrite", "T");


        req.setMethod("COPY", emptyBody);

        UrlBuilder resp = execute(req);

        checkResponse(resp);


        resp.close();


        return null;
    }

    @Override
    public Credentials createCredentials(String username, String password) {

        // The password is kept encrypted with the default key, behind a "locked#" marker.
        return new Credentials(username, "locked#" + PathUtils.encryptWithDefaultKey(password));

    }

    /**
     * Does nothing in remote mode. Otherwise it sets credentials, the authenticator and
     * currentUrl, then tries listChildren on the URL and each parent in turn until one succeeds.
     * An MiSSLException is passed on as it is. Any other failure clears the credentials and raises
     * an unauthorized error.
     */
    @Override
    public void login(String url, String username, String password, String token) {
        if (isRemote()) return;


        Throwable err = null;
        try {
            userCredentials = new Credentials(username, password);


            String baseUrl = toHttpUrl(url);


            setAuthenticator(baseUrl, realm);

            currentUrl = baseUrl;

            // walk up the path until a listing succeeds
            List children = new ArrayList();
            for (; children.size() == 0; ) {

                try {
                    // A successful listing clears the error and ends the climb, even when the list
                    // is empty.
                    children = listChildren(baseUrl);
                    err = null;
                    break;
                } catch (Throwable e) {
                    err = e;
                }

                String parent = StringUtils.getParent(baseUrl);
                // Stops once getParent returns the same string, so the loop cannot run forever at
                // the root.
                if (baseUrl.equals(parent)) break;


                baseUrl = parent;
            }

            // Only the error from the last attempted URL is raised.
            if (err != null) throw err;

        } catch (MiSSLException err2) {
            throw err2;
        } catch (Throwable e) {
            Logger3.errorFormat("BaseHttp", "AUTH", currentUrl);
            userCredentials = null;
            ErrorThrower.throwUnauthorized();
        }


    }

    /**
     * Always throws with the localized "not supported" text.
     */
    @Override
    public List listFolder(String path, String query) throws Exception {

        throw new Exception(ResourceStrings.getString(
                R.string.not_supported));
    }

    /**
     * Always throws.
     */
    @Override
    public String addEntry(FileEntry7 e, String name, boolean directory) throws Exception {

        throw new Exception();
    }

    /**
     * Sends OPTIONS to the given URL and fails through checkResponse on an error status; the
     * response is then closed.
     */
    public void probe(String url) {

        UsbStorageHelper req = newRequest(encodePath(url));
        req.setMethod("OPTIONS", emptyBody);

        UrlBuilder resp = execute(req);

        checkResponse(resp);
        resp.header("Allow");
        resp.close();

    }

    /**
     * Uses no thumbnail API. For local-only mode or local paths it returns the full file body from
     * offset zero. Remote paths and any error give null.
     */
    @Override
    public CountingInputStream2 getThumbnail(String path, int width, int height) {

        try {

            if (localOnly || StorageUtils.isLocalhostUrl(path) || ItemUtils.isLocalStorage(path))
                return openContext(0, path).parseBody();
        } catch (Throwable e) {
        }

        return null;
    }


}
