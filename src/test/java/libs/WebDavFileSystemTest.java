package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A saved WebDAV server opens as the app's WebDAV file system, which lists a folder with PROPFIND
 * and reads a file with GET from a small WebDAV server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavFileSystemTest {
	private static String response(String href, String prop) {
		return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop>" + prop
				+ "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
	}

	@Test
	public void listsFolderAndReadsFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String folder = "<D:resourcetype><D:collection/></D:resourcetype>";
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			if ("PROPFIND".equals(exchange.getRequestMethod())) {
				body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" + (path.startsWith("/docs")
						? response("/docs/", folder) + response("/docs/note.txt", "<D:resourcetype/><D:getcontentlength>9</D:getcontentlength>")
						: response("/", folder) + response("/docs/", folder)) + "</D:multistatus>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
				exchange.sendResponseHeaders(207, body.length);
			} else {
				body = "dav bytes".getBytes("UTF-8");
				exchange.sendResponseHeaders("/docs/note.txt".equals(path) ? 200 : 404, body.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String base = "dav://127.0.0.1:" + server.getAddress().getPort();
			assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "dav server", "client", "pw", "", 0)));
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			assertTrue(String.valueOf(fs), fs instanceof ProxyProbe);
			String text = Executors.newSingleThreadExecutor().submit(() -> {
				ArrayList entries = fs.list(base + "/");
				assertEquals(1, entries.size());
				FileEntry7 docs = (FileEntry7) entries.get(0);
				assertTrue(docs.getName(), docs.isDirectory);
				return FileJobs.readNote(fs, docs.path);
			}).get(20, TimeUnit.SECONDS);
			assertEquals("dav bytes", text);
		} finally {
			server.stop(0);
		}
	}
}
