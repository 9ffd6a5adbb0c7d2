package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FileJobs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

	/** On a WebDAV server (a folder served with MKCOL, PUT, MOVE and DELETE): a folder is made, a local file copied into it and renamed, a server file moved into it, and the folder deleted with what it holds. */
	@Test
	public void makesCopiesRenamesMovesAndDeletesOnServer() throws Exception {
		File share = new File(VolumeRegistry.getExternalPath(), "DavShare");
		FileJobs.write(new File(share, "docs/a.txt"), "a");
		File local = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "dav-up.txt"), "upload");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			File file = new File(share, path);
			String destination = exchange.getRequestHeaders().getFirst("Destination");
			File target = destination == null ? null : new File(share, URI.create(destination).getPath());
			byte[] body = new byte[0];
			int code = 201;
			if ("PROPFIND".equals(method)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">").append(response(path, prop(file)));
				for (File child : file.isDirectory() && !"0".equals(exchange.getRequestHeaders().getFirst("Depth")) ? file.listFiles() : new File[0]) {
					xml.append(response(path.replaceAll("/?$", "/") + child.getName(), prop(child)));
				}
				body = xml.append("</D:multistatus>").toString().getBytes("UTF-8");
				code = file.exists() ? 207 : 404;
			} else if ("GET".equals(method)) {
				body = Files.readAllBytes(file.toPath());
				code = 200;
			} else if ("PUT".equals(method)) {
				Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else if ("MKCOL".equals(method)) {
				file.mkdir();
			} else if ("MOVE".equals(method)) {
				file.renameTo(target);
			} else if ("DELETE".equals(method)) {
				for (File child : file.listFiles()) {
					child.delete();
				}
				file.delete();
				code = 204;
			} else {
				code = 207; // PROPPATCH of the modified time
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String base = "dav://127.0.0.1:" + server.getAddress().getPort();
			assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "dav files", "client", "pw", "", 0)));
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			Executors.newSingleThreadExecutor().submit(() -> {
				assertTrue(fs.createFolder(base + "/made", null, 755).isDirectory());
				fs.rename(PathUtils.copyFromSource(FileUtils.entryForPath(local.getPath()), base + "/made/up.txt", false), "renamed.txt");
				fs.move(fs.getEntry(base + "/docs/a.txt"), base + "/made/a.txt", null);
				assertEquals("[a.txt, renamed.txt]", new java.util.TreeSet<>(Arrays.asList(new File(share, "made").list())).toString());
				assertEquals("upload", new String(Files.readAllBytes(new File(share, "made/renamed.txt").toPath()), "UTF-8"));
				return fs.delete(fs.getEntry(base + "/made"), 0, null, false);
			}).get(20, TimeUnit.SECONDS);
		} finally {
			server.stop(0);
		}
		assertFalse(new File(share, "made").exists());
		assertEquals(0, new File(share, "docs").list().length);
	}

	/** Answers a PROPFIND with 207 and a multistatus body holding the given responses. */
	private static void multistatus(HttpExchange exchange, String responses) throws java.io.IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" + responses + "</D:multistatus>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(207, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The properties of a served file or folder, as a PROPFIND answer gives them. */
	private static String prop(File file) {
		return file.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>" : "<D:resourcetype/><D:getcontentlength>" + file.length() + "</D:getcontentlength>";
	}

	/** A server that wants Basic credentials: a saved wrong password is refused as unauthorized, the right one lists the folder, also from a URL that carries the user name and password. */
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
			multistatus(exchange, response("/", "<D:resourcetype><D:collection/></D:resourcetype>")
					+ response("/a.txt", "<D:resourcetype/><D:getcontentlength>1</D:getcontentlength>"));
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			assertEquals("refused", list("dav://127.0.0.1:" + port, "wrong"));
			assertEquals("[a.txt]", list("dav://localhost:" + port, "secret"));
			assertEquals("[a.txt]", list("dav://client:secret@127.0.0.1:" + port, "secret"));
		} finally {
			server.stop(0);
		}
	}

	/** An empty folder the account may list, under a root it may not: opening the folder lists it empty instead of refusing the login. */
	@Test
	public void emptyFolderUnderForbiddenRootOpens() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().startsWith("/empty")) {
				exchange.sendResponseHeaders(403, -1);
				exchange.close();
				return;
			}
			multistatus(exchange, response("/empty/", "<D:resourcetype><D:collection/></D:resourcetype>"));
		});
		server.start();
		try {
			assertEquals("[]", list("dav://127.0.0.1:" + server.getAddress().getPort(), "pw", "/empty/"));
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

	/** A davs server saved with a client key store (key_path) under its passphrase opens and makes TLS sockets. */
	@Test
	public void clientKeyStoreOpensWithItsPassphrase() throws Exception {
		java.security.cert.Certificate cert;
		try (java.io.InputStream pem = new java.io.FileInputStream("src/main/assets/keys/debug.x509.pem")) {
			cert = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(pem);
		}
		java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
				new java.security.spec.PKCS8EncodedKeySpec(Files.readAllBytes(new File("src/main/assets/keys/debug.pk8").toPath())));
		java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		keys.setKeyEntry("client", key, "s3cret".toCharArray(), new java.security.cert.Certificate[] {cert});
		File store = new File(FileUtils.getExternalRoot(), "client.p12");
		store.getParentFile().mkdirs();
		try (OutputStream out = new java.io.FileOutputStream(store)) {
			keys.store(out, "s3cret".toCharArray());
		}
		try (ServerSocket plain = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			String base = "davs://127.0.0.1:" + plain.getLocalPort();
			assertTrue(protocols(plain, base, "trust=yes\nkey_path=" + store.getPath() + "\npassphrase=s3cret").contains("TLSv1.2"));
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

	/** Saves the server with the password, opens it and lists its root (or folder) on a worker thread: the names, or "refused" when unauthorized. */
	private static String list(String base, String password) throws Exception {
		return list(base, password, "/");
	}

	private static String list(String base, String password, String folder) throws Exception {
		assertNotNull(AppImpl.zipHelper.addEntry(new FileEntry9(0, 14, base, "dav " + password, "client", password, "", 0)));
		AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
		return Executors.newSingleThreadExecutor().submit(() -> {
			try {
				ArrayList<String> names = new ArrayList<>();
				for (Object entry : fs.list(base + folder)) {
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
