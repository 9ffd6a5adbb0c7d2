package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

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

	/** A server that wants Basic credentials: a saved wrong password is refused as unauthorized, the right one lists the folder. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String granted = "Basic " + java.util.Base64.getEncoder().encodeToString("client:secret".getBytes("UTF-8"));
		server.createContext("/", exchange -> {
			if (!granted.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"dav\"");
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">"
					+ response("/", "<D:resourcetype><D:collection/></D:resourcetype>")
					+ response("/a.txt", "<D:resourcetype/><D:getcontentlength>1</D:getcontentlength>") + "</D:multistatus>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
			exchange.sendResponseHeaders(207, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			assertEquals("refused", list("dav://127.0.0.1:" + port, "wrong"));
			assertEquals("[a.txt]", list("dav://localhost:" + port, "secret"));
		} finally {
			server.stop(0);
		}
	}

	/** The allow_tls13 option that the storage dialog offers reaches the TLS sockets of a saved davs server. */
	@Test
	public void allowTls13OptionReachesSockets() throws Exception {
		try (ServerSocket plain = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			String base = "davs://127.0.0.1:" + plain.getLocalPort();
			assertEquals("[TLSv1.3]", protocols(plain, base, "trust=yes\nallow_tls13=yes"));
			assertTrue(EncryptionChecker.open(base + "/", null, false, true).optionsText("").contains("allow_tls13="));
			assertTrue(protocols(plain, "davs://localhost:" + plain.getLocalPort(), "trust=yes").contains("TLSv1.2"));
		}
	}

	/** Saves a davs server with the options text, opens it and lays one of its TLS sockets over a plain connection: the enabled protocols. */
	private static String protocols(ServerSocket plain, String base, String options) throws Exception {
		assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "davs " + options, "client", "pw", options, 0)));
		AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
		SSLSocketFactory factory = ((ProxyProbe) fs).getEngine().client.sslSocketFactory;
		try (Socket raw = new Socket("127.0.0.1", plain.getLocalPort());
				Socket accepted = plain.accept();
				Socket tls = factory.createSocket(raw, "127.0.0.1", plain.getLocalPort(), false)) {
			return Arrays.toString(((SSLSocket) tls).getEnabledProtocols());
		}
	}

	/** Saves the server with the password, opens it and lists its root on a worker thread: the names, or "refused" when unauthorized. */
	private static String list(String base, String password) throws Exception {
		assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "dav " + password, "client", password, "", 0)));
		AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
		return Executors.newSingleThreadExecutor().submit(() -> {
			try {
				ArrayList<String> names = new ArrayList<>();
				for (Object entry : fs.list(base + "/")) {
					names.add(((FileEntry7) entry).getName());
				}
				return names.toString();
			} catch (Exception e) {
				// thrown undeclared by the file system
				assertTrue(String.valueOf(e), e instanceof exceptions.UnauthorizedException);
				return "refused";
			}
		}).get(20, TimeUnit.SECONDS);
	}
}
