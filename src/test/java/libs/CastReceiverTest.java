package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cast.chromecast.CastChannel$CastMessage;

import exceptions.NotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A file cast to a Chromecast found on the network: the session for the picked device opens the
 * Cast V2 channel, launches the default media receiver and loads the file's URL there. The
 * receiver here reads and writes its frames with the app's CastMessage classes.
 */
@RunWith(RobolectricTestRunner.class)
public class CastReceiverTest {
	private final List<String> received = new CopyOnWriteArrayList<>();
	private SSLServerSocket server;
	private CastSession session;

	@After
	public void tearDown() throws Exception {
		if (session != null) {
			session.stop();
		}
		server.close();
	}

	/** Opening launches the media receiver app and a load sends the file's URL to its transport; a PING is answered. */
	@Test
	public void launchesReceiverAndLoadsMedia() throws Exception {
		int port = startReceiver("APP_AVAILABLE");
		session = new CastSession("0", "127.0.0.1", port, null, null, null, null, 20000L);
		session.protocol.open("http://127.0.0.1:1/");
		session.protocol.load("Song", "", "http://127.0.0.1:1/share/song.mp3", "audio/mpeg", 0);
		for (int i = 0; i < 100 && !received.contains("tp.heartbeat PONG receiver-0"); i++) {
			Thread.sleep(50);
		}
		assertEquals("tp.connection CONNECT receiver-0", received.get(0));
		assertTrue(received.toString(), received.contains("receiver GET_APP_AVAILABILITY receiver-0"));
		assertTrue(received.toString(), received.contains("receiver LAUNCH receiver-0 CC1AD845"));
		assertTrue(received.toString(), received.contains("tp.connection CONNECT transport-7"));
		assertTrue(received.toString(), received.contains("media LOAD transport-7 http://127.0.0.1:1/share/song.mp3"));
		assertTrue(received.toString(), received.contains("tp.heartbeat PONG receiver-0"));
	}

	/** A receiver without the media app is refused as not supported, and no receiver at the address fails to connect. */
	@Test
	public void refusesReceiverWithoutMediaAppAndMissingReceiver() throws Exception {
		int port = startReceiver("APP_UNAVAILABLE");
		session = new CastSession("0", "127.0.0.1", port, null, null, null, null, 20000L);
		try {
			session.protocol.open("http://127.0.0.1:1/");
			fail("a receiver without the media app was used");
		} catch (NotSupportedException expected) {
		}
		assertTrue(received.toString(), received.stream().noneMatch(line -> line.contains("LAUNCH")));

		int closedPort;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		CastSession nobody = new CastSession("0", "127.0.0.1", closedPort, null, null, null, null, 20000L);
		try {
			nobody.protocol.open("http://127.0.0.1:1/");
			fail("connected to no receiver");
		} catch (Exception expected) {
			assertTrue(expected.toString(), expected.toString().contains("connect"));
		} finally {
			nobody.stop();
		}
	}

	/** A TLS receiver on a free port of this machine with a self-signed certificate, as devices have. */
	private int startReceiver(String availability) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=receiver");
		long now = System.currentTimeMillis();
		Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now - 86400000L), new Date(now + 86400000L), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("receiver", pair.getPrivate(), "pw".toCharArray(), new Certificate[] {certificate});
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "pw".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> serve(availability));
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	/** Answers the sender's requests as a receiver does; each frame is noted as "namespace TYPE destination [detail]". */
	private void serve(String availability) {
		boolean launched = false;
		try (Socket socket = server.accept()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				CastChannel$CastMessage message = new CastChannel$CastMessage(new CastChannelReader(frame));
				String namespace = ((CastMode) message.namespace).toStringUtf8();
				String destination = ((CastMode) message.destinationId).toStringUtf8();
				String sender = ((CastMode) message.sourceId).toStringUtf8();
				JSONObject request = new JSONObject(message.getPayloadUtf8());
				String type = request.optString("type");
				long id = request.optLong("requestId");
				String note = namespace.substring(namespace.lastIndexOf(':') + 1).replace("com.google.cast.", "") + " " + type + " " + destination;
				if ("LAUNCH".equals(type)) {
					note += " " + request.getString("appId");
				} else if ("LOAD".equals(type)) {
					note += " " + request.getJSONObject("media").getString("contentId");
				}
				received.add(note);
				String reply = null;
				if ("CONNECT".equals(type) && "receiver-0".equals(destination)) {
					send(out, namespace.replace("tp.connection", "tp.heartbeat"), sender, "{\"type\":\"PING\"}");
				} else if ("GET_APP_AVAILABILITY".equals(type)) {
					reply = "{\"responseType\":\"GET_APP_AVAILABILITY\",\"availability\":{\"CC1AD845\":\"" + availability + "\"}}";
				} else if ("GET_STATUS".equals(type) || "LAUNCH".equals(type)) {
					launched |= "LAUNCH".equals(type);
					reply = "{\"responseType\":\"RECEIVER_STATUS\",\"status\":{\"applications\":" + (launched
							? "[{\"appId\":\"CC1AD845\",\"sessionId\":\"session-7\",\"transportId\":\"transport-7\"}]" : "[]") + "}}";
				} else if ("LOAD".equals(type)) {
					reply = "{\"responseType\":\"MEDIA_STATUS\",\"status\":[{\"mediaSessionId\":1,\"playerState\":\"BUFFERING\"}]}";
				}
				if (reply != null) {
					send(out, namespace, sender, new JSONObject(reply).put("requestId", id).toString());
				}
			}
		} catch (Exception closed) {
			// the sender hung up
		}
	}

	private static void send(DataOutputStream out, String namespace, String destination, String json) throws Exception {
		CastMessageBuilder builder = new CastMessageBuilder();
		builder.sourceId = "receiver-0";
		builder.destinationId = destination;
		builder.namespace = namespace;
		builder.payloadUtf8 = json;
		builder.bitField0 = 0x3F;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PathWriter writer = PathWriter.forStream(bytes, 4096);
		builder.build().writeTo(writer);
		writer.flushBuffer();
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
		out.flush();
	}
}
