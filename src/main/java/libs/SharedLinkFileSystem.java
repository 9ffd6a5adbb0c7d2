package libs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A single public web link opened without an account (EncryptionChecker makes one for a plain
 * http(s) address with no saved server, and for shared Dropbox, Google Drive and Mega links): the
 * link is one file, read with plain GET requests. Dropbox and Google Drive share pages are
 * rewritten to their direct download addresses; a link that names no file keeps an empty
 * extension, and AppUtils2 then opens it as a page. Without tls13 the connection stays on TLS 1.2.
 */
public final class SharedLinkFileSystem extends NetFileSystem {
	public final String link;
	public final boolean tls13;

	public SharedLinkFileSystem(String link, boolean tls13) {
		this.link = link;
		this.tls13 = tls13;
	}

	/**
	 * The download address for a share link: Dropbox's dl=0 page becomes dl=1, and a Google Drive
	 * /file/d/ID/... or open?id=ID page becomes uc?export=download&id=ID. Others stay as given.
	 */
	public static String directUrl(String url) {
		int drive = url.indexOf("drive.google.com/file/d/");
		if (drive >= 0) {
			String id = url.substring(drive + "drive.google.com/file/d/".length());
			int end = id.indexOf('/');
			if (end < 0) {
				end = id.indexOf('?');
			}
			return "https://drive.google.com/uc?export=download&id=" + (end < 0 ? id : id.substring(0, end));
		}
		if (url.startsWith("https://drive.google.com/open?")) {
			return "https://drive.google.com/uc?export=download&" + url.substring("https://drive.google.com/open?".length());
		}
		if (url.contains("dropbox.com/s/")) {
			if (url.contains("dl=0")) {
				return url.replace("dl=0", "dl=1");
			}
			if (!url.contains("dl=1")) {
				return url + (url.indexOf('?') < 0 ? "?" : "&") + "dl=1";
			}
		}
		return url;
	}

	@Override
	public HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = super.openConnection(directUrl(url));
		if (!tls13 && conn instanceof HttpsURLConnection) {
			try {
				SSLContext context = SSLContext.getInstance("TLSv1.2");
				context.init(null, null, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return conn;
	}

	/**
	 * The link as a file: name from the server's Content-Disposition or else from the address,
	 * size, date and type from a HEAD request. A failed request still gives the entry, without
	 * them.
	 */
	@Override
	public FileEntry7 getEntry(String path) throws Exception {
		if (IoUtils.isMainThread()) {
			return super.getEntry(path);
		}
		FileEntry7 entry = FileEntry7.create(path, "", this, false);
		HttpURLConnection conn = null;
		try {
			conn = openConnection(path);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() < 400) {
				String disposition = conn.getHeaderField("Content-Disposition");
				int at = disposition != null ? disposition.indexOf("filename=") : -1;
				if (at >= 0) {
					String name = disposition.substring(at + "filename=".length()).split(";")[0].trim().replace("\"", "");
					if (!StringUtils2.isEmpty(name)) {
						entry.setName(name);
					}
				}
				long size = conn.getContentLengthLong();
				if (size > 0L) {
					entry.size = size;
				}
				long modified = conn.getLastModified();
				if (modified > 0L) {
					entry.setModified(modified);
				}
				String type = conn.getContentType();
				if (!StringUtils2.isEmpty(type)) {
					entry.mimeType = type.split(";")[0].trim();
				}
			}
		} catch (Throwable e) {
			AppLogger.errorFormat("SharedLink", "HEAD", StringUtils2.describe(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return entry;
	}

	/** A link lists as itself. */
	@Override
	public ArrayList list(String path) {
		ArrayList items = new ArrayList();
		try {
			items.add(getEntry(path));
		} catch (Exception e) {
			AppLogger.errorFormat("SharedLink", "LIST", StringUtils2.describe(e));
		}
		return items;
	}

	@Override
	public boolean isConnected() {
		return true;
	}
}
