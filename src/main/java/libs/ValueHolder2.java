package libs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An FTP client control connection (RFC 959, FTPS by RFC 4217): commands and their replies under
 * lock, passive or active data connections, listings, downloads and uploads. secure asks for TLS:
 * with explicitTls set by AUTH TLS after the greeting (FTPES), otherwise from the start (FTPS).
 * Its methods declare no checked exceptions: failures (IOException, ResultException for a refused
 * command) are thrown as they are.
 */
public final class ValueHolder2 {
	private static final Pattern PASV = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");
	private static final Pattern PWD = Pattern.compile("\"(.*)\"");

	public final ReentrantLock lock = new ReentrantLock();
	/** Timeouts in seconds: connect smallStep, read mediumStep, data read largeStep; linger tinyStep. */
	public final LayoutSteps timeouts = new LayoutSteps();
	public volatile boolean busy;
	public AtomicBoolean explicitTls;
	public boolean secure;
	public boolean trustAll;
	public boolean reuseSession;
	public boolean useNameList;
	public boolean showHidden;
	public boolean skipSystemType;
	public boolean passive = true;
	public boolean restSupported;
	public boolean connected;
	public boolean authenticated;
	public volatile boolean transferring;
	/** Transfer type: 0 by file name, 1 text (TYPE A), 2 binary (TYPE I, also without a saved setting). */
	public int type = 2;
	public int currentType = -1;
	public String host;
	public int port;
	public String systemType;
	/** The host and port for active data connections; null and -1 take the control connection's. */
	public String dataHost;
	public int dataPort = -1;
	public Socket channel;
	public InputStream dataStream;
	public OutputStream dataOutput;
	public Charset charset = Charsets2.UTF_8;
	private InputStream in;
	private OutputStream out;
	private SSLContext sslContext;
	private int parser = -1;

	public static void checkReply(FtpReply reply) {
		if (!reply.isSuccess()) {
			throw sneaky(new ResultException(reply));
		}
	}

	public static void expectReply(FtpReply reply, int... codes) {
		for (final int code : codes) {
			if (reply.replyCode == code) {
				return;
			}
		}
		throw sneaky(new ResultException(reply));
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCharset(String name) {
		charset = Charsets.forName(name, Charsets2.UTF_8);
	}

	private SSLContext sslContext(boolean allowTls13, AuthMethod key) throws Exception {
		KeyManager[] keys = null;
		if (key != null) {
			final String pass = key.getContentType();
			final char[] password = pass == null ? new char[0] : pass.toCharArray();
			final KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream stream = key.stream()) {
				store.load(stream, password);
			}
			final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(store, password);
			keys = factory.getKeyManagers();
		}
		TrustManager[] trust = null;
		if (trustAll) {
			trust = new TrustManager[] {new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}};
		}
		final SSLContext context = SSLContext.getInstance(allowTls13 ? "TLS" : "TLSv1.2");
		context.init(keys, trust, null);
		return context;
	}

	/** Puts TLS over a connected socket of host:port and shakes hands. */
	public Socket wrapSocket(Socket socket, String host, int port) {
		try {
			final SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, true);
			ssl.setUseClientMode(true);
			ssl.startHandshake();
			// The control connection's certificate must name the host (the data host may be a bare address).
			if (!trustAll && host.equals(this.host) && !CertHostnameVerifier.INSTANCE.verify(host, ssl.getSession())) {
				throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
			}
			return ssl;
		} catch (IOException e) {
			throw sneaky(e);
		}
	}

	private Socket open(String host, int port, int readSeconds) throws IOException {
		final Socket socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(readSeconds * 1000);
		socket.setSoLinger(true, timeouts.tinyStep);
		socket.connect(new InetSocketAddress(host, port), timeouts.smallStep * 1000);
		return socket;
	}

	private void attach(Socket socket) throws IOException {
		channel = socket;
		in = new BufferedInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/** Connects to host:port (-1: 21, or 990 for implicit TLS) and returns the greeting's lines. */
	public String[] connect(String host, int port, boolean allowTls13, AuthMethod key) {
		try {
			final boolean explicit = explicitTls != null && explicitTls.get();
			if (secure) {
				sslContext = sslContext(allowTls13, key);
			}
			this.host = host;
			this.port = port < 0 ? (secure && !explicit ? 990 : 21) : port;
			Socket socket = open(host, this.port, timeouts.mediumStep);
			if (secure && !explicit) {
				try {
					socket = wrapSocket(socket, host, this.port);
				} catch (Exception e) {
					IoUtils.closeQuietly(socket);
					throw e;
				}
			}
			attach(socket);
			final FtpReply welcome = readReply();
			checkReply(welcome);
			if (secure && explicit) {
				writeCommand("AUTH TLS");
				final FtpReply auth = readReply();
				if (auth.replyCode != 234) {
					writeCommand("AUTH SSL");
					expectReply(readReply(), 234, 334);
				}
				attach(wrapSocket(socket, host, this.port));
			}
			connected = true;
			authenticated = false;
			currentType = -1;
			return welcome.messages;
		} catch (Exception e) {
			IoUtils.closeQuietly(channel);
			channel = null;
			throw sneaky(e);
		}
	}

	/** Fails unless connected and no data transfer is running. */
	public void ensureReady() {
		if (!connected) {
			throw new IllegalStateException("Client not connected");
		}
		if (transferring) {
			throw new IllegalStateException("Client already transferring");
		}
	}

	public void writeCommand(String command) {
		try {
			out.write((command + "\r\n").getBytes(charset));
			out.flush();
		} catch (IOException e) {
			connected = false;
			throw sneaky(e);
		}
	}

	private String readLine() throws IOException {
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				connected = false;
				throw new IOException("FTPConnection closed");
			}
			line.write(b);
		}
		final String text = line.toString(charset.name());
		return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
	}

	/** Reads one reply; a multi-line reply ("123-" ... "123 ") gives all its lines. */
	public FtpReply readReply() {
		try {
			final ArrayList<String> lines = new ArrayList<>();
			String line = readLine();
			while (line.length() < 3 || !Character.isDigit(line.charAt(0))) {
				line = readLine();
			}
			final String code = line.substring(0, 3);
			lines.add(line.length() > 4 ? line.substring(4) : "");
			if (line.length() > 3 && line.charAt(3) == '-') {
				while (true) {
					line = readLine();
					if (line.startsWith(code + " ")) {
						lines.add(line.substring(4));
						break;
					}
					if (line.equals(code)) {
						break;
					}
					lines.add(line.startsWith(code + "-") ? line.substring(4) : line);
				}
			}
			return new FtpReply(Integer.parseInt(code), lines.toArray(new String[0]));
		} catch (IOException e) {
			throw sneaky(e);
		}
	}

	public FtpReply sendCustomCommand(String command) {
		lock.lock();
		try {
			if (!connected) {
				throw new IllegalStateException("Client not connected");
			}
			writeCommand(command);
			return readReply();
		} finally {
			lock.unlock();
		}
	}

	/** USER, then PASS and ACCT as the server asks; then TLS for data and the server's features. */
	public void login(String user, String password, String account) {
		lock.lock();
		try {
			ensureReady();
			authenticated = false;
			writeCommand("USER " + user);
			FtpReply reply = readReply();
			if (reply.replyCode == 331) {
				writeCommand("PASS " + password);
				reply = readReply();
			}
			if (reply.replyCode == 332) {
				if (account == null) {
					throw sneaky(new ResultException(reply));
				}
				writeCommand("ACCT " + account);
				reply = readReply();
			}
			checkReply(reply);
			authenticated = true;
			if (secure) {
				writeCommand("PBSZ 0");
				readReply();
				writeCommand("PROT P");
				checkReply(readReply());
			}
			writeCommand("FEAT");
			final FtpReply features = readReply();
			restSupported = false;
			if (features.isSuccess()) {
				for (final String feature : features.messages) {
					final String f = feature.trim().toUpperCase(Locale.ROOT);
					if (f.startsWith("REST STREAM")) {
						restSupported = true;
					} else if (f.equals("UTF8")) {
						charset = Charsets2.UTF_8;
						writeCommand("OPTS UTF8 ON");
						readReply();
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public String fetchSystemType() {
		final FtpReply reply = sendCustomCommand("SYST");
		checkReply(reply);
		systemType = reply.getText();
		return systemType;
	}

	private FtpReply command(String command) {
		lock.lock();
		try {
			ensureReady();
			writeCommand(command);
			final FtpReply reply = readReply();
			checkReply(reply);
			return reply;
		} finally {
			lock.unlock();
		}
	}

	public String currentDirectory() {
		final FtpReply reply = command("PWD");
		final Matcher m = PWD.matcher(reply.getText());
		if (!m.find()) {
			throw sneaky(new ResultException(reply));
		}
		return m.group(1).replace("\"\"", "\"");
	}

	public void changeDirectory(String path) {
		command("CWD " + path);
	}

	public void createDirectory(String path) {
		command("MKD " + path);
	}

	public void rename(String from, String to) {
		lock.lock();
		try {
			ensureReady();
			writeCommand("RNFR " + from);
			expectReply(readReply(), 350);
			writeCommand("RNTO " + to);
			checkReply(readReply());
		} finally {
			lock.unlock();
		}
	}

	/** MFMT: sets the modification time (yyyyMMddHHmmss, UTC); false when the server refuses. */
	public boolean setModifiedTime(String path, String time) {
		return sendCustomCommand("MFMT " + time + " " + path).isSuccess();
	}

	private void selectType(int mode) {
		if (mode != currentType) {
			writeCommand(mode == 1 ? "TYPE A" : "TYPE I");
			checkReply(readReply());
			currentType = mode;
		}
	}

	/**
	 * Prepares a data connection: PASV (EPSV as fallback) in passive mode, else a listening
	 * socket announced with PORT. Call under lock before the transfer command.
	 */
	public DataConnector openDataTransfer() {
		try {
			if (passive) {
				writeCommand("PASV");
				final FtpReply reply = readReply();
				String dataHost;
				int dataPort;
				final Matcher m = PASV.matcher(reply.getText());
				if (reply.replyCode == 227 && m.find()) {
					dataHost = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
					dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
					// A private or unroutable address in the reply means the server's own one.
					final InetAddress address = InetAddress.getByName(dataHost);
					if (address.isAnyLocalAddress() || (address.isSiteLocalAddress()
							&& !channel.getInetAddress().isSiteLocalAddress())) {
						dataHost = host;
					}
				} else {
					writeCommand("EPSV");
					final FtpReply epsv = readReply();
					checkReply(epsv);
					final String text = epsv.getText();
					final int start = text.indexOf("|||");
					dataHost = host;
					dataPort = Integer.parseInt(text.substring(start + 3, text.indexOf('|', start + 3)));
				}
				return new DataConnector(this, null, dataHost, dataPort);
			}
			final InetAddress local = dataHost != null ? InetAddress.getByName(dataHost) : channel.getLocalAddress();
			final ServerSocket server = new ServerSocket(Math.max(0, dataPort), 1, local);
			server.setSoTimeout(timeouts.largeStep * 1000);
			final byte[] ip = local.getAddress();
			final int p = server.getLocalPort();
			writeCommand("PORT " + (ip[0] & 255) + "," + (ip[1] & 255) + "," + (ip[2] & 255) + "," + (ip[3] & 255)
					+ "," + (p >>> 8) + "," + (p & 255));
			final FtpReply reply = readReply();
			if (!reply.isSuccess()) {
				server.close();
				throw new ResultException(reply);
			}
			return new DataConnector(this, server, null, 0);
		} catch (Exception e) {
			throw sneaky(e);
		}
	}

	/** Opens a data connection socket (TLS when the connection has it). */
	public Socket openData(String dataHost, int dataPort) throws IOException {
		final Socket socket = open(dataHost, dataPort, timeouts.largeStep);
		return secure ? wrapSocket(socket, dataHost, dataPort) : socket;
	}

	/** Reads the lines of a listing; directories, files and links as the listing styles give them. */
	public FileMetadata2[] list(String path) {
		final ArrayList<String> lines = new ArrayList<>();
		lock.lock();
		try {
			ensureReady();
			selectType(1);
			final DataConnector connector = openDataTransfer();
			final Socket socket;
			try {
				writeCommand((useNameList ? "NLST " : showHidden ? "LIST -a " : "LIST ") + path);
				socket = connector.openSocket();
			} finally {
				connector.dispose();
			}
			try {
				expectReply(readReply(), 150, 125);
				final InputStream data = socket.getInputStream();
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final byte[] buffer = new byte[8192];
				int n;
				while ((n = data.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				for (final String line : bytes.toString(charset.name()).split("\r?\n")) {
					if (!line.isEmpty()) {
						lines.add(line);
					}
				}
			} finally {
				IoUtils.closeQuietly(socket);
			}
			checkReply(readReply());
		} catch (IOException e) {
			throw sneaky(e);
		} finally {
			lock.unlock();
		}
		final ArrayList<FileMetadata2> files = new ArrayList<>();
		for (final String line : lines) {
			final FileMetadata2 file = useNameList ? nameOnly(line) : parse(line);
			if (file != null) {
				files.add(file);
			}
		}
		return files.toArray(new FileMetadata2[0]);
	}

	private static FileMetadata2 nameOnly(String line) {
		final FileMetadata2 file = new FileMetadata2();
		final int slash = line.lastIndexOf('/');
		file.path = slash >= 0 ? line.substring(slash + 1) : line;
		file.version = 0;
		return file;
	}

	/** Parses with the listing style that read the first line (UNIX, EPLF, NetWare, OS/2, OS/400). */
	private FileMetadata2 parse(String line) {
		final byte[] modes = {1, 0, 2, 3, 4};
		if (parser >= 0) {
			return parseWith((byte) parser, line);
		}
		for (final byte mode : modes) {
			final FileMetadata2 file = parseWith(mode, line);
			if (file != null) {
				parser = mode;
				return file;
			}
		}
		return null;
	}

	private static FileMetadata2 parseWith(byte mode, String line) {
		try {
			return new FtpListParser(mode).parseLine(line);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Starts a download of path from offset (REST) and returns its data stream; closing it ends
	 * the transfer. size is the file's length, counted from 0.
	 */
	public InputStream download(long size, long offset, String path) {
		lock.lock();
		try {
			ensureReady();
			selectType(type == 0 ? (MimeTypes.isViewable(StringUtils2.getExtension(path)) ? 1 : 2) : type);
			final DataConnector connector = openDataTransfer();
			final Socket socket;
			try {
				if (offset > 0 || restSupported) {
					writeCommand("REST " + offset);
					final FtpReply reply = readReply();
					if (reply.replyCode != 350 && offset > 0) {
						throw new ResultException(reply);
					}
				}
				writeCommand("RETR " + path);
				socket = connector.openSocket();
			} finally {
				connector.dispose();
			}
			try {
				expectReply(readReply(), 150, 125);
			} catch (Exception e) {
				IoUtils.closeQuietly(socket);
				throw e;
			}
			transferring = true;
			dataStream = new FtpInputStream(socket, socket.getInputStream(), size - offset, this);
			return dataStream;
		} catch (Exception e) {
			throw sneaky(e);
		} finally {
			lock.unlock();
		}
	}

	/** Reads the reply that ends a data transfer. */
	public void completeTransfer() throws IOException, DecodeException {
		lock.lock();
		try {
			final FtpReply reply = readReply();
			if (!reply.isSuccess()) {
				throw new IOException(reply.getSummary());
			}
		} finally {
			lock.unlock();
		}
	}

	/** Drops the connection at once, data transfer included. */
	public void abort() {
		IoUtils.closeQuietly(dataStream);
		IoUtils.closeQuietly(dataOutput);
		IoUtils.closeQuietly(channel);
		connected = false;
		authenticated = false;
	}

	/** Closes the connection, saying QUIT first when sendQuit. */
	public void disconnect(boolean sendQuit) {
		try {
			if (sendQuit && connected) {
				writeCommand("QUIT");
				readReply();
			}
		} finally {
			IoUtils.closeQuietly(channel);
			connected = false;
			authenticated = false;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
		throw (T) t;
	}
}
