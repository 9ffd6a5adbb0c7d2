package com.fenbemex.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import libs.AbstractHttpServer;
import libs.AppUtils3;
import libs.HttpServerWidget;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The HTTP server's access rules: basic logins, read-only accounts and the account's folder as the top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class HTTPServerRulesTest {
	/** With basic auth, no credentials, a wrong password and an unknown account get 401 and a Basic challenge; the right password gets the file. */
	@Test
	public void basicAuthRefusesWrongPasswordAndUnknownAccount() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "HttpAuthShare");
		FileJobs.write(new File(dir, "secret.txt"), "for web only");
		// The settings screen stores the password as its digest (SaveDialogListener).
		int port = start("web\n" + AbstractHttpServer.encodeCredentials("web", "pw") + "\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath());
		try {
			String anonymous = exchange(port, "GET /secret.txt", null);
			assertTrue(anonymous, anonymous.startsWith("HTTP/1.1 401") && anonymous.contains("WWW-Authenticate: Basic"));
			assertFalse(anonymous.contains("for web only"));
			assertTrue(exchange(port, "GET /secret.txt", "web:wrong").startsWith("HTTP/1.1 401"));
			assertTrue(exchange(port, "GET /secret.txt", "nobody:pw").startsWith("HTTP/1.1 401"));
			String allowed = exchange(port, "GET /secret.txt", "web:pw");
			assertTrue(allowed, allowed.startsWith("HTTP/1.1 200") && allowed.endsWith("for web only"));
		} finally {
			stop();
		}
	}

	/** A read-only account's upload is refused with 403 and writes nothing; a path above the account's folder, plain or encoded, is not served. */
	@Test
	public void readOnlyUploadAndParentPathRefused() throws Exception {
		File top = new File(VolumeRegistry.getExternalPath(), "HttpRoTop");
		File dir = new File(top, "share");
		FileJobs.write(new File(dir, "inside.txt"), "inside");
		FileJobs.write(new File(top, "outside.txt"), "outside secret");
		// Fields: name, password (none), forceDir, readOnly (on), showHidden, working dir.
		int port = start("ro\n\nfalse\ntrue\nfalse\n" + dir.getAbsolutePath());
		try {
			String put = exchange(port, "PUT /new.txt", null, "Content-Length: 5\r\n\r\nhello");
			assertTrue(put, put.startsWith("HTTP/1.1 403"));
			assertFalse(new File(dir, "new.txt").exists());
			for (String path : new String[] { "/../outside.txt", "/%2e%2e/outside.txt", "/share/../../outside.txt" }) {
				String reply = exchange(port, "GET " + path, null);
				assertFalse(path + ": " + reply, reply.startsWith("HTTP/1.1 200") || reply.contains("outside secret"));
			}
			assertTrue(exchange(port, "GET /inside.txt", null).endsWith("inside"));
		} finally {
			stop();
		}
	}

	/** With digest auth, a login without credentials gets a Digest challenge; a wrong password and an unknown nonce get 401; the right response gets the file. */
	@Test
	public void digestAuthChecksResponseAndNonce() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "HttpDigestShare");
		FileJobs.write(new File(dir, "digest.txt"), "digest only");
		String ha1 = AbstractHttpServer.encodeCredentials("dig", "pw");
		int port = start("2", "dig\n" + ha1 + "\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath());
		try {
			String challenge = exchange(port, "GET /digest.txt", null);
			assertTrue(challenge, challenge.startsWith("HTTP/1.1 401") && challenge.contains("WWW-Authenticate: Digest realm=\"Web Authentication\""));
			assertFalse(challenge.contains("digest only"));
			String nonce = challenge.replaceAll("(?s).*nonce=\"([^\"]*)\".*", "$1");
			assertTrue(exchange(port, "GET /digest.txt", null, digest(AbstractHttpServer.encodeCredentials("dig", "wrong"), nonce)).startsWith("HTTP/1.1 401"));
			assertTrue(exchange(port, "GET /digest.txt", null, digest(ha1, nonce + "1")).startsWith("HTTP/1.1 401"));
			String allowed = exchange(port, "GET /digest.txt", null, digest(ha1, nonce));
			assertTrue(allowed, allowed.startsWith("HTTP/1.1 200") && allowed.endsWith("digest only"));
		} finally {
			stop();
		}
	}

	/** The Authorization header (RFC 2617, qop auth) that a client with the HA1 sends for GET /digest.txt, and the blank line. */
	private static String digest(String ha1, String nonce) throws Exception {
		String ha2 = md5("GET:/digest.txt");
		String response = md5(ha1 + ":" + nonce + ":00000001:c0ffee:auth:" + ha2);
		return "Authorization: Digest username=\"dig\", realm=\"Web Authentication\", nonce=\"" + nonce + "\", uri=\"/digest.txt\", algorithm=MD5, qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"" + response + "\"\r\n\r\n";
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}

	/** Saves the one account and a free port for the HTTP server, starts its service and returns the port once it answers. */
	private static int start(String account) throws Exception {
		return start("1", account);
	}

	private static int start(String auth, String account) throws Exception {
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.freePort();
		ConfigServerActivity.savePref("port", 1, String.valueOf(port));
		ConfigServerActivity.savePref("auth", 1, auth);
		ConfigServerActivity.savePref("accounts", 1, AppUtils3.encryptWithDefault(account) + "|");
		controller = FileJobs.startServer(HTTPServerService.class, 132466, () -> {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return port;
	}

	private static ServiceController<HTTPServerService> controller;

	private static void stop() {
		controller.destroy();
		assertFalse(HttpServerWidget.isRunning());
	}

	private static String exchange(int port, String requestLine, String login) throws Exception {
		return exchange(port, requestLine, login, "\r\n");
	}

	/** Sends one request (line, optional basic login, rest) and returns the whole reply. */
	private static String exchange(int port, String requestLine, String login, String rest) throws Exception {
		StringBuilder request = new StringBuilder(requestLine).append(" HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n");
		if (login != null) {
			request.append("Authorization: Basic ").append(Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8))).append("\r\n");
		}
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(request.append(rest).toString().getBytes(StandardCharsets.UTF_8));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}
