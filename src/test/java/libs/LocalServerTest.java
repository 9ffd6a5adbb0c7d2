package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbemex.activities.FileJobs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
	/** The loopback server sends a file behind its shared link (as shareLocalLink makes it): whole (200), one byte range (206, also from the end) and a range past the end refused (416). */
	@Test
	public void servesSharedLinkWithRanges() throws Exception {
		File file = FileJobs.write(new File(Files.createTempDirectory("local-server").toFile(), "clip.txt"), "0123456789");
		// As LocalServer.startServer starts it, on a free port in place of the build's fixed one.
		LocalServer server = new LocalServer(FileJobs.freePort());
		server.start(false, null, LocalServer.codec, 36000);
		try {
			String link = server.toUrl(SdFileSystem.fromFile(file));
			assertTrue(link, link.startsWith(server.baseUrl + "/"));
			assertEquals("200 0123456789", get(link, null));
			assertEquals("206 bytes 2-5/10 2345", get(link, "bytes=2-5"));
			assertEquals("206 bytes 7-9/10 789", get(link, "bytes=-3"));
			assertEquals("206 bytes 8-9/10 89", get(link, "bytes=8-20"));
			assertEquals("416 bytes */10", get(link, "bytes=10-").substring(0, 14));
			assertEquals(404, status(server.baseUrl + "/nothing-here.txt"));
		} finally {
			server.stop();
		}
	}

	/** Status, Content-Range (if any) and body of a GET with the range header. */
	private static String get(String link, String range) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
		connection.setReadTimeout(5000);
		if (range != null) {
			connection.setRequestProperty("Range", range);
		}
		int code = connection.getResponseCode();
		String contentRange = connection.getHeaderField("Content-Range");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			for (int b; in != null && (b = in.read()) >= 0; ) {
				bytes.write(b);
			}
		}
		return code + (contentRange == null ? "" : " " + contentRange) + " " + bytes.toString("UTF-8");
	}

	private static int status(String link) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
		connection.setReadTimeout(5000);
		return connection.getResponseCode();
	}
}
