package libs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.schmizz.keepalive.KeepAliveProvider;
import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.Factory;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.keyprovider.FileKeyProvider;
import net.schmizz.sshj.userauth.keyprovider.KeyFormat;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.ChallengeResponseProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;
import net.schmizz.sshj.userauth.password.Resource;

/**
 * An SSH client connection. The SSH transport (key exchange, encryption, user authentication and
 * channels) is sshj's (com.hierynomus:sshj), run with the algorithms that SshConfig lists; this
 * class is the face the file systems use.
 */
public final class SshClient implements Closeable {
	public final SshConfig config;
	public final SSHClient client;
	public Socket socket;
	/** Connect and read timeout in milliseconds; 0 keeps the defaults. */
	public int timeout;
	/** The local window of new channels in bytes; 0 keeps the default. */
	public int windowSize;
	/** Whether the user is logged in, as refreshAuth last read it. */
	public boolean authenticated;
	/** The charset of the server's file names. */
	public Charset charset = Charsets2.UTF_8;
	public AuthCallback authCallback;

	public SshClient(SshConfig config) {
		this.config = config;
		final DefaultConfig c = new DefaultConfig();
		c.setVersion(config.version);
		c.setKeyExchangeFactories((List) delegates(config.keyExchangeFactories));
		c.setKeyAlgorithms((List) delegates(config.hostKeyAlgorithms));
		c.setCipherFactories((List) delegates(config.cipherFactories));
		c.setCompressionFactories((List) delegates(config.compressionFactories));
		c.setMACFactories((List) delegates(config.macFactories));
		if (config.threadingMode == TypedHelper.LAMBDA) {
			c.setKeepAliveProvider(KeepAliveProvider.HEARTBEAT);
		}
		client = new SSHClient(c);
	}

	private static List<Factory.Named<?>> delegates(List<? extends MediaSource> factories) {
		final List<Factory.Named<?>> list = new ArrayList<>();
		for (final MediaSource factory : factories) {
			list.add(((BuiltinFactory) factory).delegate);
		}
		return list;
	}

	/** Reads the private key of a key source; passphrase opens an encrypted one. */
	public static KeyProvider loadKey(AuthMethod key, String passphrase) throws IOException {
		final String text;
		try (InputStream in = key.stream()) {
			text = new String(ThreadUtils.readAll(in, 8192), Charsets2.UTF_8);
		}
		final KeyFormat format = KeyProviderUtil.detectKeyFileFormat(text, false);
		final FileKeyProvider provider = Factory.Named.Util.create(new DefaultConfig().getFileKeyProviderFactories(),
				format.toString());
		if (provider == null) {
			throw new IOException("No provider available for " + format + " key file");
		}
		provider.init(text, null, passphrase == null ? null : PasswordUtils.createOneOff(passphrase.toCharArray()));
		try {
			provider.getPrivate();
		} catch (IOException e) {
			throw new DecryptionException(e);
		}
		return provider;
	}

	public void setHostKeyVerifier(final HostKeyVerifier verifier) {
		client.addHostKeyVerifier(new net.schmizz.sshj.transport.verification.HostKeyVerifier() {
			@Override
			public boolean verify(String host, int port, PublicKey key) {
				return verifier.verify(host, port, key);
			}

			@Override
			public List<String> findExistingAlgorithms(String host, int port) {
				return Collections.emptyList();
			}
		});
	}

	public void setAuthCallback(AuthCallback callback) {
		authCallback = callback;
	}

	/** Offers zlib compression, which the server may take. */
	public void enableCompression() throws IOException {
		client.useCompression();
	}

	public void connect(int port, String host) throws IOException {
		if (timeout > 0) {
			client.setConnectTimeout(timeout);
			client.setTimeout(timeout);
		}
		client.setRemoteCharset(charset);
		try {
			client.connect(host, port);
		} catch (net.schmizz.sshj.transport.TransportException e) {
			if (e.getDisconnectReason() == DisconnectReason.KEY_EXCHANGE_FAILED) {
				throw new KeyExchangeException(e.getMessage());
			}
			throw e;
		}
		socket = client.getSocket();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	/** Reads the login state again from the connection. */
	public void refreshAuth() {
		authenticated = client.isAuthenticated();
	}

	private void loggedIn() {
		authenticated = client.isAuthenticated();
		if (authCallback != null) {
			authCallback.onBanner(client.getUserAuth().getBanner());
		}
	}

	public void authenticatePublicKey(String user, KeyProvider key) throws IOException {
		try {
			client.authPublickey(user, key);
		} catch (UserAuthException e) {
			throw new LibraryException2(e.getMessage(), e);
		}
		loggedIn();
	}

	public void authenticatePassword(String user, String password) throws IOException {
		try {
			client.authPassword(user, password);
		} catch (UserAuthException e) {
			throw new LibraryException2(e.getMessage(), e);
		}
		loggedIn();
	}

	/** Keyboard-interactive login that gives the answers in order, an empty one for each further prompt. */
	public void authenticateInteractive(String user, final List<String> answers) throws IOException {
		try {
			client.auth(user, new AuthKeyboardInteractive(new ChallengeResponseProvider() {
				private int next;

				@Override
				public List<String> getSubmethods() {
					return Collections.emptyList();
				}

				@Override
				public void init(Resource resource, String name, String instruction) {
				}

				@Override
				public char[] getResponse(String prompt, boolean echo) {
					return next < answers.size() ? answers.get(next++).toCharArray() : new char[0];
				}

				@Override
				public boolean shouldRetry() {
					return false;
				}
			}));
		} catch (UserAuthException e) {
			throw new LibraryException2(e.getMessage(), e);
		}
		loggedIn();
	}

	/** Attaches a channel that this side opens to the connection, so its messages reach it. */
	public void register(DirectChannel channel) {
		client.getConnection().attach(channel);
	}

	/** Runs this client's SSH connection through a direct-tcpip channel of another client. */
	public void connectThrough(DirectTcpipChannel channel) throws IOException {
		if (timeout > 0) {
			client.setTimeout(timeout);
		}
		client.setRemoteCharset(charset);
		client.connectVia(channel, channel.One.remoteHost, channel.One.remotePort);
	}

	/** Opens a new session channel; a failure throws LibraryException with its message. */
	public SessionChannel openChannel() {
		try {
			if (windowSize > 0) {
				client.getConnection().setWindowSize(windowSize);
			}
			return new SessionChannel(client.startSession(), charset);
		} catch (IOException e) {
			throw new LibraryException(String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void close() throws IOException {
		client.close();
	}
}
