package libs;

import android.content.Intent;

import com.fenbemex.services.SMBServerService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Background start of a server service's server, by kind: 4 FTP, 7 SMB. The service has already
 * loaded its settings and shown itself as running; a failed start stops the service again.
 * Kinds 5 (HTTP) and 6 (SFTP) have no server class to start yet.
 */
public final class ArtExportTask implements Runnable {
	public final Object first;
	public final Object second;
	public final TaskControl control;
	public final byte kind;

	/** Kind 4: (the FTP service's ServerWidgetHelper, start intent, its ServiceInit). */
	public ArtExportTask(ServerWidgetHelper holder, Intent intent, ServiceInit control, byte kind) {
		this.first = holder;
		this.second = intent;
		this.control = control;
		this.kind = kind;
	}

	/** Kind 7: (start intent, the SMB service, its TaggedHolder). */
	public ArtExportTask(Intent intent, ManagedService service, TaskControl control, byte kind) {
		this.first = intent;
		this.second = service;
		this.control = control;
		this.kind = kind;
	}

	@Override
	public void run() {
		switch (kind) {
			case 4: {
				ServerManager state = ServerWidgetHelper.ftpState;
				try {
					state.preparePrivilegedPort((Intent) second, ServerWidgetHelper.ftpName, state.allowedIps);
					SSLContext sslContext = state.tls ? serverSslContext(state.customKey) : null;
					ArrayList ports = new ArrayList();
					if (state.pasvPort > 0) {
						ports.add(state.pasvPort);
					}
					FtpServer server = new FtpServer(state.ip, ServerWidgetHelper.ftpName, state.port,
							state.customKey == null ? null : state.customKey[0], 50, state.allowTls13, ports);
					ServerWidgetHelper.ftpServer = server;
					// FTPES (explicit TLS) listens in plain text and upgrades on AUTH TLS.
					server.start(true, !state.tls || state.sslMode, sslContext, control, state.timeout);
				} catch (Throwable e) {
					AppLogger.errorWithTrace("FTPd", "Failed to start FTP server", StringUtils2.stackTrace(e));
					((ServiceInit) control).service.stopSelfSafely();
				}
				return;
			}
			case 7: {
				SMBServerService service = (SMBServerService) second;
				ServerManager state = ServerWidgetHelper.smbState;
				try {
					state.preparePrivilegedPort((Intent) first, ServerWidgetHelper.smbName, state.allowedIps);
					// Each account opens its own share at the folder that preparePrivilegedPort settled.
					ArrayList users = new ArrayList();
					for (Object o : state.allowedIps) {
						FileEntry3 account = (FileEntry3) o;
						users.add(new UserCredentials(account.name, account.path, account.displayName));
					}
					SmbServiceAdvertiser server = new SmbServiceAdvertiser(service, new ServerConfig(), state.port, users, state.ip);
					ServerWidgetHelper.smbServer = server;
					server.start3();
				} catch (Throwable e) {
					AppLogger.errorWithTrace("SMB", "Failed to start SMB server", StringUtils2.stackTrace(e));
					service.stopSelfSafely();
				}
				return;
			}
			default:
				return;
		}
	}

	/**
	 * The server's TLS context from the saved custom key store: {path, key password, store
	 * password}. A .p12/.pfx file is read as PKCS12, anything else as the platform's default type.
	 */
	public static SSLContext serverSslContext(String[] customKey) throws Exception {
		if (customKey == null || StringUtils2.isEmpty(customKey[0])) {
			throw new IOException("No server key store set");
		}
		String path = customKey[0];
		String lower = path.toLowerCase();
		KeyStore keyStore = KeyStore.getInstance(lower.endsWith(".p12") || lower.endsWith(".pfx") ? "PKCS12" : KeyStore.getDefaultType());
		char[] storePassword = customKey.length > 2 && customKey[2] != null ? customKey[2].toCharArray() : new char[0];
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, storePassword);
		}
		char[] keyPassword = customKey.length > 1 && !StringUtils2.isEmpty(customKey[1]) ? customKey[1].toCharArray() : storePassword;
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore, keyPassword);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
