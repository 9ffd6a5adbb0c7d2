package libs;

import android.text.InputType;

import com.fenbemex.ProgressListener;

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


    public final boolean localOnly;
    public String currentUrl;
    public boolean remoteMode;
    public int serverType = 0;
    public final String realm;

    public WebDavFileSystem(String url, Boolean localOnly, Charset charset, boolean keepPassword, String label, boolean followRedirects, boolean compression, boolean logging, long timeout, String userAgent, int maxRedirects, String realm, boolean remote, SslSettings ssl) {

        super(url, charset, keepPassword, label, followRedirects, compression, logging, timeout, userAgent, maxRedirects, maxRedirects, maxRedirects, false, ssl);
        this.localOnly = localOnly != null && localOnly;
        this.realm = realm;
        this.remoteMode = remote;


    }


    public static String toHttpUrl(String url) {

        if (!StringUtils.isEmpty(IoUtils.parseUri(url, false).getUserInfo())) {

            int authIndex = url.indexOf("@");
            if (authIndex >= 0)
                url = url.substring(0, authIndex - 1) + url.substring(authIndex + 1);

        }

        // map the dav schemes to their http counterparts
        return url.replace("webdavs://", "https://").replace("webdav://", "http://").replace("davs://", "https://").replace("dav://", "http://");
    }


    @Override
    public String readSecret() throws Exception {

        throw new Exception();

    }

    @Override
    public QuotaInfo createAccountInfo() {

        if (remoteMode) {
            String baseUrl = toHttpUrl(currentUrl);

            FlagSet req = newRequest(encodePath(baseUrl + (baseUrl.endsWith("/") ? "" : "/")));

            req.headers.setHeader("Depth", "0");
            req.headers.setHeader("Content-Type", textXmlContentType);


            req.setMethod("PROPFIND", MapHelper.createBodyFromString(textXmlMediaType, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:quota-available-bytes/><D:quota-used-bytes/></D:prop></D:propfind>"));

            HttpResponse2 resp = execute(req);

            checkResponse(resp);

            Element document = null;
            try {
                document = resp.toXmlElement();
                if (document != null) {

                    // the detected server type is not stored here
                    int detectedType;
                    try {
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

                    if (detectedType == 0 && resp.parts != null) {
                        String server = LibUtils.toLowerInvariant(resp.parts.getHeader("server"));
                        String xServerPoweredBy = LibUtils.toLowerInvariant(resp.parts.getHeader("x-powered-by"));
                        String xServerDav = LibUtils.toLowerInvariant(resp.parts.getHeader("dav"));
                        String wwwAuthenticate = LibUtils.toLowerInvariant(resp.parts.getHeader("www-authenticate"));
                        LibUtils.toLowerInvariant(resp.parts.getHeader("x-request-id"));
                        String xBoxRequestId = LibUtils.toLowerInvariant(resp.parts.getHeader("x-box-request-id"));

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
                    for (Object node : PathUtils.findChildElements("response", document)) {
                        if (node != null)
                            infos.add(new DavResponse((Element) node));
                    }

                    PathUtils.removeElements("responsedescription", document);


                    if (infos.size() > 0) {
                        DavResponse e = infos.get(0);
                        return new CloudQuotaInfo(e);
                    }


                }
            } catch (Throwable err) {

                if (document != null)
                    Logger3.info("WEBDAV", "14> " + document.toString());
                else
                    Logger3.info("WEBDAV", "15> " + err.toString());
            }

        }

        remoteMode = false;
        accountQuota = new CloudQuotaInfo((DavResponse) null);

        return accountQuota;

    }

    @Override
    public List loadChildren(String dir) {


        String baseUrl = toHttpUrl(dir);

        FlagSet req = newRequest(encodePath(baseUrl + (baseUrl.endsWith("/") ? "" : "/")));

        req.headers.setHeader("Depth", "1");
        req.headers.setHeader("Content-Type", textXmlContentType);


        req.setMethod("PROPFIND", MapHelper.createBodyFromString(textXmlMediaType, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>"));

        boolean noPass = StringUtils.isEmpty(credentials.secret);
        HttpResponse2 resp = null;

        // ask for a password while the server answers 401
        for (; ; ) {
            resp = execute(req);


            if (resp.statusCode == 401 && noPass && AppContext.mainActivity instanceof DialogHost && !((DialogHost) AppContext.mainActivity).isDestroyed() && !((DialogHost) AppContext.mainActivity).busy) {

                try {


                    final String pass = MessageDialog.promptText(AppContext.mainActivity, ResourceStrings.getString(
                            R.string.login), null, R.string.enter_pass, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                            ResourceStrings.getString(R.string.ok), ResourceStrings.getString(R.string.cancel));
                    if (!StringUtils.isEmpty(pass)) {
                        credentials = new Credentials(credentials.token, pass);
                        continue;
                    }

                } catch (Throwable e) {
                }

                break;

            } else break;

        }

        if (noPass && resp.statusCode == 401) {

            credentials = new Credentials(credentials.username, "");
        }

        checkResponse(resp);

        Element document = null;
        int serverTypeMatch = 0;
        List<DavResponse> elements = new ArrayList<>();


        try {
            document = resp.toXmlElement();
            if (document == null) return new ArrayList<>();


            try {
                String ns = "" + PathUtils.getAttributeValue("xmlns:oc", document);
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

            if (serverTypeMatch == 0 && resp.parts != null) {
                String server = LibUtils.toLowerInvariant(resp.parts.getHeader("server"));
                String xServerPoweredBy = LibUtils.toLowerInvariant(resp.parts.getHeader("x-powered-by"));
                String xServerDav = LibUtils.toLowerInvariant(resp.parts.getHeader("dav"));
                String wwwAuthenticate = LibUtils.toLowerInvariant(resp.parts.getHeader("www-authenticate"));
                LibUtils.toLowerInvariant(resp.parts.getHeader("x-request-id"));
                String xBoxRequestId = LibUtils.toLowerInvariant(resp.parts.getHeader("x-box-request-id"));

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

            serverType = serverTypeMatch;
        } catch (Throwable err) {

            if (document != null) Logger3.info("WEBDAV", "11> " + document.toString());
            else Logger3.info("WEBDAV", "12> " + err);

            throw ViewUtils2.wrapException(err);
        }

        List<WebDavResource> children = new ArrayList<>();

        final int n = elements.size();
        final Thread thread = Thread.currentThread();

        for (int i = 0; i < n; ++i) {


            if (thread.isInterrupted()) break;

            // skip the first response entry
            if (i == 0) continue;


            try {
                children.add(new WebDavResource(elements.get(i)));
            } catch (Exception e) {
                Logger3.info("WEBDAV", "13> " + document.toString());

                throw e;
            }

        }

        awaitCompletion();

        return children;


    }

    @Override
    public HttpResponse2 openRange(long pos, String path) {

        FlagSet req = newRequest(encodePath(toHttpUrl(path)));
        req.headers.setHeader("Accept", acceptAll);

        applyRange(req, pos, 0);


        HttpResponse2 resp = executeLogged(req, false);
        checkResponse(resp);


        return resp;
    }


    @Override
    public String getProtocolName() {
        return "WebDav";
    }

    @Override
    public String[] getDeviceInfo(String path) {

        FlagSet req = newRequest(encodePath(path));
        req.setMethod("MODEL", emptyBody);


        HttpResponse2 resp = execute(req);
        checkResponse(resp);

        return new String[]{resp.header("Model"), resp.header("Address")};

    }


    @Override
    public boolean setModifiedTime(long time, String path) {

        String baseUrl = toHttpUrl(path);


        String seconds = StringConcat.long2Str(new StringBuilder(), time / 1000, "");
        String header = HttpDates.formatDate(new Date(time));


        String svr = serverType == 1 ? "http://nextcloud.org/ns" : "http://owncloud.org/ns";
        String s = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:propertyupdate xmlns:D=\"DAV:\" xmlns:oc=\"" +
                svr +
                "\">" +
                "<D:set><D:prop>" + "<D:getlastmodified>" + header + "</D:getlastmodified><oc:mtime>" + seconds + "</oc:mtime>" + "</D:prop>" + "</D:set>" + "</D:propertyupdate>";


        FlagSet req = newRequest(encodePath(baseUrl));
        req.headers.setHeader("Content-Type", textXmlContentType);


        req.setMethod("PROPPATCH", MapHelper.createBodyFromString(textXmlMediaType, s));

        HttpResponse2 resp = execute(req);

        checkResponse(resp);

        resp.close();
        return true;
    }


    @Override
    public RemoteResource upload(String path, String fileName, long size, long lastModified, InputStream is, boolean keepItem, ProgressListener listener) {

        path = toHttpUrl(path);

        FlagSet req = newRequest(encodePath(StringUtils.joinPath(path, fileName)));
        req.headers.setHeader("Overwrite", keepItem ? "T" : "F");

        boolean modLocally = serverType == 1 || serverType == 2 || serverType == 4 || serverType == 5 || serverType == 6 || serverType == 3 || serverType == 11;

        if (lastModified > 0) {

            if (modLocally) {
                String seconds = StringConcat.long2Str(new StringBuilder(), lastModified / 1000, "");
                req.headers.setHeader("X-OC-MTime", seconds);
            } else if (lastModified > 0) {

                String seconds = StringConcat.long2Str(new StringBuilder(), lastModified / 1000, "");
                String ms = lastModified + "";

                req.headers.setHeader("X-OC-MTime", seconds);
                req.headers.setHeader("X-File-Mtime", seconds);
                req.headers.setHeader("X-File-MTIME", seconds);
                req.headers.setHeader("X-File-Last-Modified", seconds);
                req.headers.setHeader("X-Modified-Time", seconds);
                req.headers.setHeader("X-Mtime", seconds);
                req.headers.setHeader("X-Last-Modified", seconds);
                try {

                    req.headers.setHeader("X-Amz-Meta-Mtime", seconds);
                    req.headers.setHeader("X-Goog-Meta-Mtime", seconds);
                    req.headers.setHeader("X-Bz-Info-src_last_modified_millis", ms);
                    req.headers.setHeader("X-Object-Meta-Mtime", seconds);

                    Date d = new Date(lastModified);
                    SimpleDateFormat formatter = (SimpleDateFormat) HttpDates.formatter.get();
                    String formatted = formatter.format(d);

                    req.headers.setHeader("X-Dropbox-Client-Modified", formatted);
                } catch (Throwable e) {
                }


                try {
                    String date = HttpDates.formatDate(new Date(lastModified));
                    req.headers.setHeader("Last-Modified", date);
                    req.headers.setHeader("Date", date);
                } catch (Throwable e) {
                }


            }
        }


        req.put(FeatureFlags2.createBody(null, is, size, listener));


        HttpResponse2 resp = execute(req);
        checkResponse(resp);


        if (lastModified > 0 && !modLocally) {

            try {

                setModifiedTime(lastModified, StringUtils.joinPath(path, fileName));

            } catch (Throwable err) { // ignored


            }
        }

        resp.close();

        return null;
    }

    @Override
    public void deleteFile(String path, boolean recursive, boolean d) {

        FlagSet req = newRequest(encodePath(toHttpUrl(path) + (recursive ? "/" : "")));

        req.delete();
        HttpResponse2 resp = execute(req);
        checkResponse(resp);
        resp.close();

    }

    @Override
    public RemoteResource moveFile(String path, String parent) {

        FlagSet req = newRequest(encodePath(StringUtils.joinPath(toHttpUrl(path), parent) + "/"));

        req.headers.setHeader("Content-Length", "0");


        req.setMethod("MKCOL", emptyBody);

        HttpResponse2 resp = execute(req);
        checkResponse(resp);


        resp.close();

        return null;
    }

    @Override
    public RemoteResource moveTo(final String src, String dst, boolean dir) {

        String from = toHttpUrl(src);
        String to = StringUtils.joinPath(toHttpUrl(dst), StringUtils.getRelativePath(from, false, false));


        FlagSet req = newRequest(encodePath(from + (dir ? "/" : "")));

        req.headers.setHeader("Content-Length", "0");

        req.headers.setHeader("Destination", encodePath(to + (dir ? "/" : "")));
        req.headers.setHeader("Overwrite", "T");


        req.setMethod("MOVE", emptyBody);

        HttpResponse2 resp = execute(req);

        checkResponse(resp);
        resp.close();


        return null;
    }

    @Override
    public RemoteResource moveNoOverwrite(final String src, String name, boolean dir) {
        String from = toHttpUrl(src);
        String to = StringUtils.joinPath(StringUtils.getParent(from), name);


        FlagSet req = newRequest(encodePath(from + (dir ? "/" : "")));

        req.headers.setHeader("Content-Length", "0");

        req.headers.setHeader("Destination", encodePath(to + (dir ? "/" : "")));
        req.headers.setHeader("Overwrite", "F");


        req.setMethod("MOVE", emptyBody);

        HttpResponse2 resp = execute(req);

        checkResponse(resp);


        resp.close();


        return null;
    }

    @Override
    public RemoteResource createFolder(final String src, String dst, boolean dir, boolean restoreBackup) {

        String from = toHttpUrl(src);
        String to = toHttpUrl(dst);
        String regenPath = StringUtils.getRelativePath(from, false, false);
        to = StringUtils.joinPath(to, regenPath);


        FlagSet req = newRequest(encodePath(from + (dir ? "/" : "")));

        req.headers.setHeader("Content-Length", "0");

        req.headers.setHeader("Destination", encodePath(to + (dir ? "/" : "")));
        req.headers.setHeader("Overwrite", "T");


        req.setMethod("COPY", emptyBody);

        HttpResponse2 resp = execute(req);

        checkResponse(resp);


        resp.close();


        return null;
    }

    @Override
    public Credentials createCredentials(String username, String password) {

        return new Credentials(username, "locked#" + PathUtils.encryptWithDefaultKey(password));

    }

    @Override
    public void login(String url, String username, String password, String token) {
        if (isRemote()) return;


        Throwable err = null;
        try {
            credentials = new Credentials(username, password);


            String baseUrl = toHttpUrl(url);


            setAuthenticator(baseUrl, realm);

            currentUrl = baseUrl;

            // walk up the path until a listing succeeds
            List children = new ArrayList();
            for (; children.size() == 0; ) {

                try {
                    children = loadChildren(baseUrl);
                    err = null;
                } catch (Throwable e) {
                    err = e;
                }

                String parent = StringUtils.getParent(baseUrl);
                if (baseUrl.equals(parent)) break;


                baseUrl = parent;
            }

            if (err != null) throw err;

        } catch (MiSSLException err2) {
            throw err2;
        } catch (Throwable e) {
            Logger3.errorFormat("BaseHttp", "AUTH", currentUrl);
            credentials = null;
            AuthErrors.throwUnauthorized();
        }


    }

    @Override
    public List search(String path, String query) throws Exception {

        throw new Exception(ResourceStrings.getString(
                R.string.not_supported));
    }

    @Override
    public String addFile(FileEntry e, String name, boolean directory) throws Exception {

        throw new Exception();
    }

    @Override
    public void probe(String url) {

        FlagSet req = newRequest(encodePath(url));
        req.setMethod("OPTIONS", emptyBody);

        HttpResponse2 resp = execute(req);

        checkResponse(resp);
        resp.header("Allow");

    }

    @Override
    public Thumbnail getThumbnail(String path, int width, int height) {

        try {

            if (localOnly || StorageUtils.isLocalhostUrl(path) || ItemUtils.isLocalStorage(path))
                return openRange(0, path).toThumbnail();
        } catch (Throwable e) {
        }

        return null;
    }


}
