package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud storage items and requests. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
	/** An item of kind 4 or 5 read from its JSON gives its size as the size and its date as the modified time. */
	@Test
	public void listedItemKeepsSizeAndDate() throws Exception {
		CloudFileItem item = new CloudFileItem(new JSONObject("{\"id\":\"7\",\"name\":\"a.txt\",\"size\":4096,\"modified\":\"2013-06-12 17:37:41\"}"), false, (byte) 4);
		assertEquals(4096L, item.getSize());
		assertEquals(1371058661000L, item.getModified());
		item = new CloudFileItem(new JSONObject("{\"id\":\"7\",\"name\":\"a.txt\",\"size\":4096,\"modified\":\"2013-06-12T17:37:41.000Z\"}"), false, (byte) 5);
		assertEquals(4096L, item.getSize());
		assertEquals(1371058661000L, item.getModified());
	}

	/** A listed item of kind 2 gives its date, kept in seconds, in milliseconds. */
	@Test
	public void listedKindTwoItemKeepsDate() throws Exception {
		CloudFileItem item = new CloudFileItem(new JSONObject("{\"fs_id\":7,\"server_filename\":\"a.txt\",\"size\":4096,\"local_mtime\":1371058661}"), (byte) 2);
		assertEquals(1371058661000L, item.getModified());
	}

	/** A signature parameter that sorts first is left out of the signed parameters, leaving the signature as without it. */
	@Test
	public void leadingSignatureParameterIsLeftOut() throws Exception {
		OAuthSigner signer = new OAuthSigner();
		signer.consumerSecret = "consumer";
		signer.tokenSecret = "token";
		UrlSource request = new UrlSource((byte) 3, "https://api.example.com/1/files");
		String plain = signer.buildSignature(request, new RequestParams().add("oauth_token", "t1", true));
		assertEquals(plain, signer.buildSignature(request, new RequestParams().add("oauth_signature", "old", true).add("oauth_token", "t1", true)));
	}

	/** A server-side copy to another name, answered with no item (as Mail.ru's copy answers), is kept under the path it was copied to. */
	@Test
	public void serverCopyIsKeptUnderItsNewPath() throws Exception {
		BaseHttp engine = new BaseHttp("", StandardCharsets.UTF_8, false, "", false, false, false, 60L, "", 30) {
			@Override
			public CloudItem2 createFolder(String path, String folder, boolean overwrite, boolean preserve) {
				return null;
			}
		};
		NetFileSystem fs = new NetFileSystem() {
		};
		fs.engine = engine;
		String target = VolumeRegistry.getExternalPath() + "/CopyTarget/b.txt";
		FileEntry7 copy = fs.importFile(FileEntry7.create("/docs/a.txt", "/docs/a.txt", fs, false), target, false, null, null);
		assertEquals(target, copy.path);
		assertSame(copy, engine.findEntry(target));
	}

	/** A Backblaze account whose requests go to a small B2 server on this machine, at base. */
	private static BackblazeStorage backblaze(String base) throws Exception {
		BackblazeStorage storage = new BackblazeStorage("", StandardCharsets.UTF_8, false, "", false, false, false, 60L, "", 30, 0L);
		HttpClient client = new HttpClient(storage.client);
		// The account is authorized at its fixed address; this server answers in its place.
		client.interceptors.add(0, new CallInterceptor() {
			@Override
			public Response intercept(CallInfo call, Request request, int next) throws IOException {
				UsbStorageHelper local = new UsbStorageHelper(request);
				local.setUrl(request.url.url.replace("https://api.backblazeb2.com", base));
				return call.proceed(local.createBuilder(), next);
			}
		});
		storage.client = new HttpClientConfig(client);
		storage.login("", "key", "secret", null);
		return storage;
	}

	/**
	 * A Backblaze bucket lists the files B2 names in it, a deeper one as its folder; a file's link
	 * downloads it by bucket and file name; and a folder made at the top is a new bucket.
	 */
	@Test
	public void backblazeBucketIsListedLinkedAndMade() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String call = exchange.getRequestURI().getPath();
			String json = call.endsWith("b2_authorize_account") ? "{\"accountId\":\"acc\",\"apiUrl\":\"" + base + "\",\"authorizationToken\":\"tok\",\"downloadUrl\":\"" + base + "\"}"
					: call.endsWith("b2_list_buckets") ? "{\"buckets\":[{\"bucketId\":\"4a5b\",\"bucketName\":\"photos\"}]}"
					: call.endsWith("b2_get_download_authorization") ? "{\"authorizationToken\":\"dl\"}"
					: "{\"files\":[{\"fileId\":\"f1\",\"fileName\":\"a.jpg\",\"contentLength\":3},{\"fileId\":\"f2\",\"fileName\":\"trip/b.jpg\",\"contentLength\":4}],\"nextFileName\":null}";
			int code = 200;
			if (call.endsWith("b2_create_bucket")) {
				try {
					JSONObject asked = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					json = "{\"bucketId\":\"9c\",\"bucketName\":\"" + asked.getString("bucketName") + "\"}";
				} catch (Exception e) {
					code = 400;
					json = "{\"status\":400,\"code\":\"bad_json\"}";
				}
			}
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			BackblazeStorage storage = backblaze(base);
			String top = ":" + AppUtils4.compressString("/");
			CloudItem2 bucket = (CloudItem2) storage.listChildren(top).get(0);
			TreeMap<String, CloudItem2> names = new TreeMap<String, CloudItem2>();
			for (Object item : storage.listChildren(bucket.getRemotePath())) {
				names.put(((CloudItem2) item).getName(), (CloudItem2) item);
			}
			assertEquals("[a.jpg, trip]", names.keySet().toString());
			assertEquals(base + "/file/photos/a.jpg?Authorization=dl", storage.addEntry(null, names.get("a.jpg").getRemotePath(), true));
			assertEquals("new-bucket", storage.moveFile(top, "new bucket").getName());
		} finally {
			server.stop(0);
		}
	}
}
