package libs;

import com.fenbemex.activities.ConfigServerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The HTTP server of HTTPServerService: it serves the logged-in account's folder (its working
 * dir, HttpRequest.homeDir). GET and HEAD send a file (with ranges) or a folder's index page or
 * listing; POST stores multipart uploads in the folder and PUT writes one file, both refused for
 * read-only accounts.
 */
public final class HttpFileServer extends AbstractHttpServer {
    /** The index page name from the settings ("index"); empty lists folders. */
    public final String indexPage;

    public HttpFileServer(String bindAddress, int port, boolean tls13Only, List users, String authScheme) {
        super(bindAddress, "Web Authentication", port, tls13Only, users, authScheme);
        this.indexPage = ConfigServerActivity.loadPref(1, "index").trim();
    }

    @Override
    public HttpResponse serveStream(HttpRequest request, String method, String uri, Map headers, HashMap params) {
        // A cast device fetches, without an account, what a cast session shared with its address
        // (CastSession.buildShareUrls).
        if (uri.startsWith("/share/") && ("GET".equals(method) || "HEAD".equals(method))) {
            synchronized (ShareRegistry.shared) {
                HashSet files = ShareRegistry.shared.get(request.host);
                for (Object file : files == null ? new HashSet() : files) {
                    if (((FileEntry7) file).getPath().equals(uri.substring("/share".length()))) {
                        return RangeResponder.serveRange("HTTPd", (FileEntry7) file, (String) headers.get("range"), (String) headers.get("if-none-match"), false, null);
                    }
                }
            }
        }
        HttpResponse denied = authenticate(request);
        if (denied != null) {
            return denied;
        }
        String relative = StringUtils2.normalizePath(uri, false);
        if (("/" + relative + "/").contains("/../")) {
            return HttpResponse.createResponse("text/plain", 403, SiteSelection.statusText(403));
        }
        String root = StringUtils2.isEmpty(request.homeDir) ? VolumeRegistry.getExternalPath() : request.homeDir;
        String path = "/".equals(relative) ? root : StringUtils2.joinPath(root, relative.substring(1));
        try {
            if ("POST".equals(method) || "PUT".equals(method)) {
                if (request.readOnly) {
                    return HttpResponse.createResponse("text/plain", 403, SiteSelection.statusText(403));
                }
                HashMap files = new HashMap();
                request.readBody(files, headers, path);
                // The spooled request body is not kept next to the uploads.
                for (Object spool : request.openFiles) {
                    new java.io.File(((FileEntry7) spool).path).delete();
                }
                if ("PUT".equals(method)) {
                    return HttpResponse.createResponse("text/plain", 201, SiteSelection.statusText(201));
                }
                HttpResponse response = HttpResponse.createResponse("text/plain", 303, SiteSelection.statusText(303));
                response.addHeader("Location", relative.endsWith("/") ? relative : relative + "/");
                return response;
            }
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                return HttpResponse.createResponse("text/plain", 405, SiteSelection.statusText(405));
            }
            FileEntry7 entry = PathUtils.findEntryOrNull(path);
            if (entry == null || (entry.isHidden() && !request.isTemporary)) {
                return HttpResponse.createResponse("text/plain", 404, SiteSelection.statusText(404));
            }
            if (entry.isDirectory) {
                FileEntry7 index = StringUtils2.isEmpty(indexPage) ? null : PathUtils.findEntryOrNull(StringUtils2.joinPath(path, indexPage));
                if (index == null || index.isDirectory) {
                    return listFolder(request, relative, path);
                }
                entry = index;
            }
            return RangeResponder.serveRange("HTTPd", entry, (String) headers.get("range"), (String) headers.get("if-none-match"), params.containsKey("download"), null);
        } catch (Throwable t) {
            AppLogger.errorTagged("HTTPd", StringUtils2.stackTraceOf(t));
            return HttpResponse.createResponse("text/plain", 500, StringUtils2.stackTraceOf(t));
        }
    }

    /** An HTML page that links the folder's children, folders first, with an upload form. */
    public final HttpResponse listFolder(HttpRequest request, String relative, String path) {
        ArrayList children = new ArrayList(AppUtils3.listFiles(path));
        Collections.sort(children, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                FileEntry7 x = (FileEntry7) a, y = (FileEntry7) b;
                if (x.isDirectory != y.isDirectory) {
                    return x.isDirectory ? -1 : 1;
                }
                return x.getName().compareToIgnoreCase(y.getName());
            }
        });
        String base = relative.endsWith("/") ? relative : relative + "/";
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>");
        html.append(StringUtils2.escapeHtml(base)).append("</title></head><body><h3>").append(StringUtils2.escapeHtml(base)).append("</h3><ul>");
        if (!"/".equals(relative)) {
            html.append("<li><a href=\"../\">..</a></li>");
        }
        for (Object o : children) {
            FileEntry7 child = (FileEntry7) o;
            if (child.isHidden() && !request.isTemporary) {
                continue;
            }
            String name = child.getName() + (child.isDirectory ? "/" : "");
            html.append("<li><a href=\"").append(android.net.Uri.encode(child.getName())).append(child.isDirectory ? "/" : "").append("\">")
                    .append(StringUtils2.escapeHtml(name)).append("</a>");
            if (!child.isDirectory) {
                html.append(" (").append(child.size()).append(")");
            }
            html.append("</li>");
        }
        html.append("</ul>");
        if (!request.readOnly) {
            html.append("<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\" multiple>")
                    .append("<input type=\"submit\" value=\"Upload\"></form>");
        }
        html.append("</body></html>");
        return HttpResponse.createResponse("text/html", 200, html.toString());
    }
}
