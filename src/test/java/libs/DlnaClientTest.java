package libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.activities.ShadowMixBox;
import com.fenbemex.beta.R;
import com.fenbemex.services.DLNAServerService;
import com.fenbemex.services.HTTPServerService;
import com.sun.net.httpserver.HttpServer;

import exceptions.NotExistsException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The DLNA client: a dlna:// path opens as DlnaFileSystem, which finds its media server by an SSDP
 * search (multicast, looped back on this machine) and browses its ContentDirectory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class)
public class DlnaClientTest {
	/** Held while the class runs: SSDP's port is one for the machine, and another test run's "Test TV" would answer this one's searches. */
	private static FileChannel ssdp;

	/** Waits, up to a minute, until no other test run on this machine searches or answers SSDP as this class does. */
	@BeforeClass
	public static void lockSsdp() throws Exception {
		ssdp = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "fenbemex-ssdp.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		for (int i = 0; i < 600 && ssdp.tryLock() == null; i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void unlockSsdp() throws Exception {
		ssdp.close();
	}

	/** The DLNA browser finds the app's own media server, lists its root containers and its shared folder, and reads a file. */
	@Test
	public void browsesOwnMediaServer() throws Exception {
		File share = new File(VolumeRegistry.getExternalPath(), "DlnaClient" + System.nanoTime());
		byte[] song = new byte[300];
		Arrays.fill(song, (byte) 7);
		FileJobs.write(new File(share, "anthem.mp3"), song);
		ConfigServerActivity.savePref("port", 4, String.valueOf(FileJobs.freePort()));
		Intent intent = new Intent().putExtra("appWidgetId", 132467).putExtra("path", share.getPath());
		// An earlier test's server, stopped, may still be the one named.
		Object before = ServerWidgetHelper.dlnaServer;
		ServiceController<DLNAServerService> controller = Robolectric.buildService(DLNAServerService.class, intent).create().startCommand(0, 1);
		try {
			FileJobs.until(100, () -> ServerWidgetHelper.dlnaServer != before && ServerWidgetHelper.dlnaServer.device != null
					&& ServerWidgetHelper.dlnaServer.device.announcer != null);
			String base = "dlna://" + AppUtils3.getLocalIpAddress();
			AbstractFileSystem fs = EncryptionChecker.open(base + "/", null, false, true);
			assertTrue(String.valueOf(fs), fs instanceof DlnaFileSystem);
			List<String> names = new ArrayList<>();
			FileEntry7 file = Executors.newSingleThreadExecutor().submit(() -> {
				for (Object o : fs.list(base + "/")) {
					names.add(((FileEntry7) o).getName());
				}
				ArrayList files = fs.list(base + "/Browse Folders");
				assertEquals(1, files.size());
				return (FileEntry7) files.get(0);
			}).get(20, TimeUnit.SECONDS);
			assertEquals(Arrays.asList("Music", "Video", "Pictures", "Browse Folders"), names);
			assertEquals("anthem.mp3", file.getDisplayName());
			assertEquals(300L, file.size);
			byte[] read = Executors.newSingleThreadExecutor().submit(() -> {
				try (InputStream in = fs.openInputStream(file, 0L)) {
					return IoUtils.readAllBytes(in);
				}
			}).get(20, TimeUnit.SECONDS);
			assertArrayEquals(song, read);
		} finally {
			controller.destroy();
		}
	}

	/** No server answers for the host, or the one that answers has a description that isn't XML: the listing fails as not found. */
	@Test
	public void missingOrBrokenServerIsNotFound() throws Exception {
		assertNotFound("dlna://127.0.0.9/");

		List<String> asked = new CopyOnWriteArrayList<>();
		HttpServer http = httpServer(asked, "/desc.xml", "<root><device>broken");
		MulticastSocket ssdp = answerSearches("urn:schemas-upnp-org:device:MediaServer:1", "http://127.0.0.1:" + http.getAddress().getPort() + "/desc.xml");
		try {
			assertNotFound("dlna://127.0.0.1/");
			assertTrue(String.valueOf(asked), asked.get(0).startsWith("GET /desc.xml"));
		} finally {
			ssdp.close();
			http.stop(0);
		}
	}

	/**
	 * The cast dialog lists the DLNA renderer that its SSDP scan finds; picked, the renderer gets
	 * the file's share URL of the app's HTTP server, which it can fetch, and the Play command.
	 */
	@Test
	public void castsFileToRendererFromDialog() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "CastShare" + System.nanoTime());
		File song = FileJobs.write(new File(dir, "tune.mp3"), new byte[500]);
		withRenderer(true, (asked, base) -> {
			BrowseActivity browse = FileJobs.openFolder(dir);
			// The user lets the app search the local network.
			shadowOf(browse).grantPermissions("android.permission.NEARBY_WIFI_DEVICES", "android.permission.ACCESS_LOCAL_NETWORK");
			CastSession.showDialog(browse, PathUtils.getEntryForPath(song.getPath()), 0L, null);
			ScannerDialog dialog = (ScannerDialog) ShadowDialog.getLatestDialog();
			FileJobs.until(200, () -> dialog.adapter.getCount() > 0);
			ListEntry tv = (ListEntry) dialog.adapter.getItem(0);
			assertEquals("Test TV", String.valueOf(tv.title));
			ListView list = dialog.findViewById(R.id.list_alert);
			list.performItemClick(null, 0, 0L);
			FileJobs.until(200, () -> asked.stream().anyMatch(r -> r.contains("#Play")));
			String shared = "/share" + song.getPath();
			List<String> actions = new ArrayList<>();
			for (String request : asked) {
				if (request.startsWith("POST /avt/control")) {
					actions.add(request.substring(request.indexOf('#') + 1, request.indexOf('"', request.indexOf('#'))));
				}
			}
			assertEquals(Arrays.asList("SetAVTransportURI", "Play"), actions);
			assertTrue(asked.toString(), asked.toString().contains("<CurrentURI>" + HttpServerWidget.httpName + shared + "</CurrentURI>"));
			// The renderer, at the session's address, fetches the file from the app's HTTP server.
			URL url = new URL("http://127.0.0.1:" + new URL(HttpServerWidget.httpName).getPort() + shared);
			try (InputStream in = url.openStream()) {
				assertEquals(500, IoUtils.readAllBytes(in).length);
			}
		});
	}

	/** While a file plays on a renderer, a song tapped on the browse screen goes to the renderer too, in place of a player on the device. */
	@Test
	public void tappedSongGoesToRunningCast() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "CastTap" + System.nanoTime());
		File first = FileJobs.write(new File(dir, "one.mp3"), new byte[50]);
		File second = FileJobs.write(new File(dir, "two.mp3"), new byte[60]);
		withRenderer(true, (asked, base) -> {
			BrowseActivity browse = FileJobs.openFolder(dir);
			new CastDeviceCallback(PathUtils.getEntryForPath(first.getPath()), 0L, null)
					.onAction(null, new ListEntry(7, null, "Test TV", "127.0.0.1", new Object[]{"", "1", base, "127.0.0.1"}));
			FileJobs.until(200, () -> asked.stream().anyMatch(r -> r.contains("#Play")));
			BrowseGridView grid = browse.getCurrentGrid();
			FileJobs.until(100, () -> grid.getChildCount() == 2);
			// A tap beside the row's icon, which would select it.
			grid.touchX = grid.getWidth() - 1;
			for (int i = 0; i < grid.getChildCount(); i++) {
				GridItemView row = (GridItemView) grid.getChildAt(i);
				if ("two.mp3".equals(grid.getIAdapter().getItem(row.position).getName())) {
					row.performClick();
				}
			}
			String shared = "<CurrentURI>" + HttpServerWidget.httpName + "/share" + second.getPath() + "</CurrentURI>";
			FileJobs.until(200, () -> asked.toString().contains(shared));
			assertTrue(asked.toString(), asked.toString().contains(shared));
		});
	}

	/** A renderer that refuses the file's URL gets no Play, and the session shows the failure. */
	@Test
	public void rendererRefusingUriGetsNoPlay() throws Exception {
		File song = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CastRefused" + System.nanoTime() + "/tune.mp3"), new byte[50]);
		withRenderer(false, (asked, base) -> {
			ShadowToast.reset();
			new CastDeviceCallback(PathUtils.getEntryForPath(song.getPath()), 0L, null)
					.onAction(null, new ListEntry(7, null, "Test TV", "127.0.0.1", new Object[]{"", "1", base, "127.0.0.1"}));
			FileJobs.until(200, () -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("SetAVTransportURI failed"));
			assertTrue(asked.toString(), asked.get(asked.size() - 1).contains("#SetAVTransportURI"));
		});
	}

	/** While a file plays on a renderer, a drag of the player's position bar seeks the renderer there too. */
	@Test
	public void playerBarDragSeeksRenderer() throws Exception {
		File song = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "CastSeek" + System.nanoTime() + "/tune.mp3"), new byte[50]);
		withRenderer(true, (asked, base) -> {
			new CastDeviceCallback(PathUtils.getEntryForPath(song.getPath()), 0L, null)
					.onAction(null, new ListEntry(7, null, "Test TV", "127.0.0.1", new Object[]{"", "1", base, "127.0.0.1"}));
			FileJobs.until(200, () -> asked.stream().anyMatch(r -> r.contains("#Play")));
			PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
			shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 42, true);
			FileJobs.until(200, () -> asked.stream().anyMatch(r -> r.contains("#Seek")));
			String seek = asked.get(asked.size() - 1);
			assertTrue(asked.toString(), seek.startsWith("POST /avt/control") && seek.contains("<Target>00:00:42</Target>"));
		});
	}

	/** A search sent through sendTo reaches the device with its headers, its search target among them. */
	@Test
	public void searchSentThroughSendToCarriesItsTarget() throws Exception {
		try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			device.setSoTimeout(5000);
			SsdpSocket socket = new SsdpSocket();
			socket.sendTo("127.0.0.1", device.getLocalPort(), new SsdpSearchRequest("urn:schemas-upnp-org:device:MediaServer:1"));
			socket.close();
			SsdpMessage search = new SsdpMessage(new byte[2048]);
			device.receive(search.getPacket());
			assertEquals("urn:schemas-upnp-org:device:MediaServer:1", search.getHeader("ST"));
		}
	}

	/** Runs the job with the app's HTTP server started and a renderer (answering its control or not) that SSDP searches find; then stops them. */
	private static void withRenderer(boolean answers, RendererJob job) throws Exception {
		ConfigServerActivity.savePref("port", 1, String.valueOf(FileJobs.freePort()));
		ServiceController<HTTPServerService> web = FileJobs.startServer(HTTPServerService.class, 132466, HttpServerWidget::isRunning);
		List<String> asked = new CopyOnWriteArrayList<>();
		HttpServer renderer = renderer(asked, answers);
		String base = "http://127.0.0.1:" + renderer.getAddress().getPort();
		MulticastSocket ssdp = answerSearches("urn:schemas-upnp-org:device:MediaRenderer:1", base + "/desc.xml");
		try {
			job.run(asked, base);
		} finally {
			ssdp.close();
			renderer.stop(0);
			web.destroy();
			// No later test's tap goes to this test's renderer.
			CastSession.currentId = null;
		}
	}

	/** What a test does with the renderer: its requests as they come, and its base URL. */
	private interface RendererJob {
		void run(List<String> asked, String base) throws Exception;
	}

	/** A DLNA renderer's web server: its description, its AVTransport's actions (URI, Play, Seek) and events, and (if it answers) their control. */
	private static HttpServer renderer(List<String> asked, boolean answers) throws Exception {
		String avt = "urn:schemas-upnp-org:service:AVTransport:1";
		return httpServer(asked, "/desc.xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Test TV</friendlyName><UDN>uuid:tv</UDN><serviceList><service>"
				+ "<serviceType>" + avt + "</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/avt.xml</SCPDURL>"
				+ "<controlURL>/avt/control</controlURL><eventSubURL>/avt/event</eventSubURL></service></serviceList></device></root>",
				"/avt.xml", "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList>"
				+ "<action><name>SetAVTransportURI</name><argumentList>" + arg("InstanceID") + arg("CurrentURI") + arg("CurrentURIMetaData") + "</argumentList></action>"
				+ "<action><name>Play</name><argumentList>" + arg("InstanceID") + arg("Speed") + "</argumentList></action>"
				+ "<action><name>Seek</name><argumentList>" + arg("InstanceID") + arg("Unit") + arg("Target") + "</argumentList></action></actionList></scpd>",
				answers ? "/avt/control" : "/none", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:Response xmlns:u=\"" + avt + "\"/></s:Body></s:Envelope>");
	}

	private static String arg(String name) {
		return "<argument><name>" + name + "</name><direction>in</direction></argument>";
	}

	private static void assertNotFound(String path) throws Exception {
		AbstractFileSystem fs = EncryptionChecker.open(path, null, false, true);
		try {
			Executors.newSingleThreadExecutor().submit(() -> fs.list(path)).get(20, TimeUnit.SECONDS);
			fail("listed " + path);
		} catch (ExecutionException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof NotExistsException);
		}
	}

	/**
	 * A device's web server on this machine: answers each path of pathsAndBodies (path, body, ...),
	 * an event subscription included, and notes "METHOD path SOAPACTION body" of each request.
	 */
	static HttpServer httpServer(List<String> asked, String... pathsAndBodies) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			asked.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("SOAPACTION") + " "
					+ new String(IoUtils.readAllBytes(exchange.getRequestBody()), StandardCharsets.UTF_8));
			int at = Arrays.asList(pathsAndBodies).indexOf(path);
			byte[] bytes = (at < 0 ? "" : pathsAndBodies[at + 1]).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("SID", "uuid:test-sid");
			exchange.getResponseHeaders().set("TIMEOUT", "Second-1800");
			exchange.sendResponseHeaders(at < 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	/** Answers each SSDP search for the target with the description location, from 127.0.0.1, as a device of this machine. */
	static MulticastSocket answerSearches(String target, String location) throws Exception {
		MulticastSocket group = new MulticastSocket(UpnpDevice.SSDP_PORT);
		group.joinGroup(InetAddress.getByName(UpnpDevice.SSDP_ADDRESS));
		Thread thread = new Thread(() -> {
			try (DatagramSocket out = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
				while (!group.isClosed()) {
					SsdpMessage search = new SsdpMessage(new byte[2048]);
					group.receive(search.getPacket());
					if (search.getData().startsWith("M-SEARCH") && target.equals(search.getHeader("ST"))) {
						byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=60\r\nEXT: \r\nLOCATION: " + location
								+ "\r\nST: " + target + "\r\nUSN: uuid:test::" + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
						out.send(new DatagramPacket(reply, reply.length, search.getPacket().getSocketAddress()));
					}
				}
			} catch (Exception closed) {
				// The test closed the group socket.
			}
		}, "test-ssdp");
		thread.setDaemon(true);
		thread.start();
		return group;
	}
}
