/*
 * Implements a remote file system over SSH. connect builds or reuses one authenticated SshClient
 * in session, optionally tunnelled through jumpSession. Each operation then borrows a short-lived
 * SftpClient from openSession, or an exec channel from acquireChannel, and both draw on the shared
 * sessionPermits semaphore. Operations called on the main thread are handed to a NetTaskRunner and
 * block on its future, so the network work runs elsewhere. Failures mostly pass through
 * handleException, which resets both clients on a closed connection so the operation can retry
 * itself, and otherwise throws a converted exception. Entries come from SFTP attributes via
 * buildEntry, and transfers use SFTP streams or, with scpMode, SCP with SFTP as the fallback.
 */
package libs;

import android.net.Uri;
import android.text.InputType;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import exceptions.LoginIncorrectException;
import exceptions.NoConnectionException;
import exceptions.NotExistsException;
import exceptions.RemotePathException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jcifs.netbios.NbtAddress;

import lombok.SneakyThrows;

/**
 * SFTP file system with optional SCP transfers and connections through a jump server.
 *
 * <p>Concurrent SFTP clients and SCP channels are limited by {@link #sessionPermits}; a client or
 * channel taken with a permit gives it back through {@link #releaseSession(SftpClient)} or when its
 * stream is closed.
 */
public final class SftpFileSystem extends NetFileSystem {
	public final boolean reuseConnection;
	public final String baseUri;
	/**
	 * Host-key verifier for both clients. connect builds it with createKnownHosts only while it is
	 * null, so it is created once per instance and kept across reconnects.
	 */
	public OpenSSHKnownHosts knownHosts;
	/**
	 * Besides holding a key passphrase, this is the password fallback in connect. authenticate
	 * overwrites it with any answer the user types into a prompt.
	 */
	public String passphrase;
	/**
	 * The authenticated client on which every SFTP client and exec channel is opened. When it is
	 * null, disconnected or unauthenticated, the next connect rebuilds it.
	 */
	public SshClient session;
	/**
	 * Known-hosts source. Once set, later createKnownHosts calls keep it unless a known_hosts_path
	 * property replaces it.
	 */
	public FileEntry7 knownHostsFile;
	/**
	 * True only when createKnownHosts fell back to the generated per-host file in the app files
	 * directory.
	 */
	public boolean knownHostsGenerated;
	/**
	 * When true, downloads and whole-file uploads try SCP first. connect overwrites it from the
	 * scp parameter whenever stored parameters exist.
	 */
	public boolean scpMode;
	/**
	 * Read and write buffer size. After each new login, connect recomputes it from packetSize and
	 * the server's maximum packet.
	 */
	public int bufferSize = 32_768;
	/**
	 * Connect timeout in milliseconds, copied onto each client that connect creates.
	 */
	public int timeout = 30_000;
	/**
	 * Charset name applied to the session after login. A name that yields no charset falls back to
	 * UTF-8.
	 */
	public String encoding = Charsets2.UTF_8.name();
	/**
	 * These defaults for queue depth, packet size and window size are replaced by configureBuffers
	 * before each new connection.
	 */
	public int readQueue = 64;
	public int writeQueue = 64;
	public int packetSize = 256 * 1024;
	public int windowSize = 2048 * 1024;

	/**
	 * Holds the first hop only when a jump_server is configured. For a direct connection, connect
	 * moves that client into session and clears this field.
	 */
	public SshClient jumpSession;

	/**
	 * Caps the SFTP clients and SCP channels in use at once at 19. Each successful openSession or
	 * acquireChannel takes one permit, and the caller must return it.
	 */
	public final Semaphore sessionPermits = new Semaphore(19);

	/**
	 * The path is kept as baseUri. Each connect parses host and port from it and uses it as the
	 * key for the stored connection parameters.
	 */
	public SftpFileSystem(final String path, final boolean scpMode, final boolean reuseConnection) {
		this.scpMode = scpMode;
		this.reuseConnection = reuseConnection;
		baseUri = path;
	}

	/**
	 * Probe a host on the given port by attempting a quick connect. Returns {name, uri} if
	 * reachable, or null.
	 */
	public static String[] probeHost(final int port, final String host) {
		final ValueHolder2 release = new ValueHolder2();
		try {
			Thread.sleep(10L);
		} catch (final Throwable ignore) {
		}
		SshClient s = null;
		try {
			final SshConfig config = new SshConfig();

			s = new SshClient(config);
			// Every host key is accepted here because the probe only tests reachability and never
			// logs in.
			s.setHostKeyVerifier(new AcceptAllVerifier());
			// The short five-second timeout bounds how long each probe can wait for the host.
			s.timeout = 5000;
			s.connect(port, host);

			String algo = "";
			// Only port 22 tries a NetBIOS name lookup. "PC" stays when the lookup yields no names or
			// fails.
			if (port == 22) {
				algo = "PC";
				try {
					final NbtAddress[] keys = NbtAddress.getAllByAddress(NbtAddress.getByName(host, 0, null));
					if (keys.length > 0) {
						algo = keys[0].getHostName();
					}
				} catch (final Throwable ignored) {
				}
			}
			return new String[] { algo, "sftp://" + host + ":" + port };
		} catch (final Throwable ignored) {
			// Any failure, including a connect timeout, is reported as not reachable.
			return null;
		} finally {
			// s is still null when SshClient construction throws. The resulting exception is
			// swallowed here.
			try {
				s.close();
			} catch (final Throwable ignored) {
			}
			try {
				release.disconnect(true);
			} catch (final Throwable ignored) {
			}
		}
	}

	// Reads an SCP acknowledgement; anything but 0 is an error.
	public static void checkScpAck(final InputStream in) throws IOException {
		// The status byte is read first. Any nonzero value other than -1 is followed by a message,
		// which is collected up to a newline or end of stream and thrown as the IOException text.
		final int b = in.read();
		if (b == 0) {
			return;
		}
		if (b == -1) {
			ErrorThrower.throwIoMessage("SCP Protocol error: unexpected EOF");
			return;
		}
		final StringBuilder sb = new StringBuilder();
		int c;
		do {
			c = in.read();
			if (c == -1 || c == '\n') {
				break;
			}
			sb.append((char) c);
		} while (true);
		ErrorThrower.throwIoMessage("SCP error: " + sb);
	}

	public static String promptPassword(final SshClient session) throws LoginIncorrectException {
		if (session == null || session.authenticated) {
			return null;
		}
		// Prompting needs a live ActivityHost. While it is missing, destroyed or finishing, null
		// is returned, and callers then skip their retry.
		if (!(AppUtils4.mainActivity instanceof final ActivityHost ah) || ah.isDestroyed() || ah.isFinishing()) {
			return null;
		}
		AppLogger.debugTagged("SFTPExplorer", "Enter password…");
		final String password = MessageDialog.promptText(AppUtils4.mainActivity,
				LocaleHelper.getString(R.string.password), null, R.string.enter_pass,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				LocaleHelper.getString(R.string.ok), LocaleHelper.getString(R.string.cancel));
		// A cancelled or empty answer ends in LoginIncorrectException rather than null, so the
		// failed login is not attempted again.
		if (StringUtils2.isEmpty(password)) {
			throw new LoginIncorrectException("No password!");
		}
		return password;
	}

	public static boolean applyModified(final SftpClient client, final FileEntry7 fi, final long modified,
			final boolean override) {
		final String path = IoUtils.getPath(fi.path);
		// Nothing is sent when the time is not positive, or when override is false and the storage
		// setting to keep modification times is off. False tells the caller that nothing changed.
		if (modified <= 0 || (!override && !AppImpl.storage.isKeepLastModified())) {
			return false;
		}
		// The time is cut from milliseconds to whole seconds: 1234567 becomes 1234, and the
		// sub-second part is lost.
		final FileAttrs attrs = new FileAttrs(8, 0L, 0, 0, new FileModeInfo((byte) 1, 0), 0L,
				modified / 1000, new HashMap<>());
		client.setStat(path, attrs);
		// The local entry keeps the full millisecond value, even though the server stored whole
		// seconds.
		fi.setModified(modified);
		return true;
	}

	/**
	 * Log server-negotiated algorithms for debugging.
	 */
	public static void logNegotiated(final ArtHelper algorithms) {
		final String tag = "SFTPExplorer";

		AppLogger.debugTagged(tag, "Negotiated algorithms: ".concat(algorithms.toString()));
	}

	public static AuthMethod readAuthMethod(final FileEntry9 pf) {
		try {
			// Path keys are tried in this order: pem_private_key_path, then private_key_path, then
			// key_path. The first non-empty one wins.
			String keyPath = pf.getProperty("pem_private_key_path");
			if (StringUtils2.isEmpty(keyPath)) {
				keyPath = pf.getProperty("private_key_path");
			}
			if (StringUtils2.isEmpty(keyPath)) {
				keyPath = pf.getProperty("key_path");
			}
			if (!StringUtils2.isEmpty(keyPath)) {
				keyPath = keyPath.trim();
			}
			// A value that is only whitespace becomes empty after trim and falls through to the
			// base64 keys.
			if (!StringUtils2.isEmpty(keyPath)) {
				// A key path takes precedence over any base64 key. The two returns differ only in
				// the byte tag: 1 for a path and 2 for base64 text.
				return new UrlSource((byte) 1, keyPath);
			}
			
			String keyB64 = pf.getProperty("pem_private_key_base64");
			if (StringUtils2.isEmpty(keyB64)) {
				keyB64 = pf.getProperty("private_key_base64");
			}
			if (StringUtils2.isEmpty(keyB64)) {
				keyB64 = pf.getProperty("key_base64");
			}
			if (!StringUtils2.isEmpty(keyB64)) {
				keyB64 = keyB64.trim();
			}
			if (!StringUtils2.isEmpty(keyB64)) {
				return new UrlSource((byte) 2, keyB64);
			}
			// Null means no key is configured, so authenticate uses a password or
			// keyboard-interactive login.
			return null;
		} catch (final Throwable e) {
			// Any failure while reading the properties is logged and treated as no key.
			AppLogger.errorFormat("SFTPExplorer", "PK", StringUtils2.getStackTraceString(e));
			return null;
		}
	}

	public static boolean deleteRecursive(final SftpClient client, final String remotePath, final boolean isDir,
			final boolean assumeWritable) {
		final SftpSession session = client.session;
		final Thread currThread = Thread.currentThread();
		// Directories are emptied depth-first: each child is deleted by a recursive call before
		// RMDIR is sent for the directory itself.
		if (isDir) {
			for (final DirEntry entry : (LinkedList<DirEntry>) client.readDir(remotePath)) {
				// Cancellation is checked before each child. A cancelled delete stops midway and
				// returns false, with part of the tree already removed.
				if (ThreadUtils.isCancelled(currThread)) {
					return false;
				}
				final String sftpRemoteFilename = entry.name;
				if (".".equals(entry.name) || "..".equals(sftpRemoteFilename)) {
					continue; // Ignore current and parent dir
				}
				// Attribute type 6 marks a subdirectory, which recurses. Everything else,
				// including a symlink, is removed as a file, so a link is never followed. The
				// results of the recursive calls are not checked.
				deleteRecursive(client, StringUtils2.joinPath(remotePath, sftpRemoteFilename),
						(entry.attrs.mode.type == 6), assumeWritable);
			}
			// Contents are gone: remove the dir itself
			if (assumeWritable) {
				// With assumeWritable set, no RMDIR or REMOVE is sent at any level and false is
				// returned.
				return false;
			}
			final RequestWrapper request = session.createRequest(SftpCommand.RMDIR);
			final byte[] pathBytes = remotePath.getBytes(session.settings.charset);
			request.putBytes(0, pathBytes.length, pathBytes);
			final StatusResponse response = session.sendRequest(request);
			final int status = response.readStatusCode();
			if (status != 2) {
				response.raiseError(status);
				throw null;
			}
			return true;
		} else {
			if (!assumeWritable) {
				// A file is removed with a single REMOVE. ensureStatusOk turns a failed status
				// into an exception for the caller.
				final RequestWrapper r = session.createRequest(SftpCommand.REMOVE);
				r.putString(remotePath, session.settings.charset);
				session.sendRequest(r).ensureStatusOk();
				return true;
			}
			return false;
		}
	}

	/**
	 * Quotes a path for a remote shell command line. Backslashes are escaped first so that the
	 * later escapes are not doubled, then dollar signs, double quotes and backticks. Example: my
	 * $dir/x`y becomes "my \$dir/x\`y".
	 */
	public static String shellQuote(final String path) {
		// Prefer double quotes and escape minimal special chars
		String safe = path.replace("\\", "\\\\");
		safe = safe.replace("$", "\\$");
		safe = safe.replace("\"", "\\\"");
		safe = safe.replace("`", "\\`");
		return "\"" + safe + "\"";
	}

	@Override
	public FileEntry7 rename(final FileEntry7 fi, final String newName) {
		// The new name stays in the same parent directory: /a/b.txt with newName c.txt is renamed
		// to /a/c.txt on the server.
		final String path = IoUtils.getPath(fi.path);
		final String ppath = StringUtils2.getParentPath(path);
		final String dest = StringUtils2.joinPath(ppath, newName);
		SftpClient client = null;
		try {
			client = openSession(false);
			client.rename(path, dest);
			// A clone is returned, so the caller's entry keeps its old path. The permit is
			// released before returning.
			final FileEntry7 fi2 = fi.clone();
			fi2.setPath(StringUtils2.joinPath(fi.getParentPath(), newName), this);
			releaseSession(client);
			return fi2;
		} catch (final Exception ex) {
			releaseSession(client);
			// A false result rethrows the original error. True means handleException dropped a
			// closed connection, so the whole rename is retried on a fresh connection.
			if (!handleException(ex)) {
				throw ex;
			}
			return rename(fi, newName);
		}
	}

	public CountingInputStream openScpInput(final String remotePath, final long length, final long offset,
			final int bufSize) throws IOException, InterruptedException {
		// The channel comes with a permit. On success the permit travels with the returned stream.
		// Any failure below closes the channel and releases the permit in the catch.
		final SessionChannel channel = acquireChannel();
		try {
			// scp -f runs the remote scp as a source that sends the named file. The quoting keeps
			// spaces and shell characters in the path literal.
			final String cmd = "scp -f " + shellQuote(remotePath);
			channel.exec(cmd);

			final OutputStream out = channel.getOutputStream();
			final InputStream input = channel.reader;

			// Send ACK to start
			out.write(0);
			out.flush();

			final int c = input.read();
			// A C line is the file header carrying mode, size and name. Its content is skipped,
			// and the caller's length is used instead.
			if (c == 'C') {
				// Skip the rest of the file header line
				int b;
				do {
					b = input.read();
				} while (b != '\n' && b != -1);

				// Send ACK
				out.write(0);
				out.flush();

				// SCP always streams from the start of the file, so a resume offset is reached by
				// reading and discarding bytes. An offset of 1048576 downloads and drops the first
				// MiB.
				if (offset > 0) {
					IoUtils3.skipFully(input, offset);
				}

				// ScpCloseListener holds out and the channel, so the channel stays open for as
				// long as the returned stream is in use.
				return new CountingInputStream(new BufferedInput(input, bufSize), length,
						new ScpCloseListener(this, out, channel, (byte) 1), offset);
			} else if (c != -1) {
				// Error
				final StringBuilder err = new StringBuilder();
				// Error message follows, read until newline
				int b;
				do {
					b = input.read();
					if (b == '\n' || b == -1) {
						break;
					}
					err.append((char) b);
				} while (true);
				// Closed on error in the catch below
				ErrorThrower.throwIoMessage("SCP error: " + err);
				return null;
			} else {
				ErrorThrower.throwIoMessage("SCP Protocol error: unexpected EOF");
				return null;
			}
		} catch (final Throwable th) {
			IoUtils.closeQuietly(channel);
			sessionPermits.release(1);
			throw th;
		}
	}

	@SneakyThrows
	public void handleConnectionError(final Exception e) {
		AppLogger.errorFormat("SFTPExplorer", "ERROR", StringUtils2.getStackTraceString(e));
		if (session != null) {
			try {
				final Socket socket = session.socket;
				if (socket != null) {
					// Linger enabled with a zero timeout makes close reset the TCP connection at
					// once instead of waiting to drain to a peer that may be gone.
					socket.setSoLinger(true, 0);
				}
			} catch (final Throwable ignore) {
			}
			IoUtils.closeQuietly(session);
			session = null;
		}
		if (jumpSession != null) {
			try {
				final Socket socket = jumpSession.socket;
				if (socket != null) {
					socket.setSoLinger(true, 0);
				}
			} catch (final Throwable ignore) {
			}
			IoUtils.closeQuietly(jumpSession);
			jumpSession = null;
		}
		final String message = StringUtils2.describeMessage(e);
		// handleException may itself throw a converted exception first. The message checks below
		// run only when it returns.
		handleException(e);
		// Host-key and known-hosts failures become a generic failed message. Unreachable hosts
		// become NoConnectionException. Everything else is thrown again with its message text, so
		// this method always ends in an exception.
		if (message.contains("key failed") || message.contains("hosts failed")) {
			throw new Exception(LocaleHelper.getString(R.string.failed));
		} else if (message.contains("failed to connect") || message.contains("connection is closed")
				|| message.contains("UnknownHostException")) {
			throw new NoConnectionException();
		} else {
			throw new Exception(message);
		}
	}

	@Override
	public String getRemotePath(final FileEntry7 fi) {
		return IoUtils.getPath(fi.path);
	}

	@Override
	public OutputStream openOutput(final long len, final long off, final String path) {
		final OutputStream out = openWrite(off, path);
		return out;
	}

	/**
	 * Acquire an SessionChannel with session semaphore permit. Caller MUST release the permit when
	 * closing the channel.
	 */
	public SessionChannel acquireChannel() throws InterruptedException {
		final Semaphore semaphore = sessionPermits;

		// connect runs first so that session is ready. It returns at once for a live authenticated
		// session and rebuilds only otherwise.
		connect(false, 3);

		boolean acquired = false;
		try {
			// With all 19 permits free, the wait is 5000 ms. With 12 taken it is 5000 + 12000 =
			// 17000 ms. From 15 taken upward it stays at 20000 ms.
			final long timeout = 5000 + 1000L * Math.min(15, 19 - semaphore.availablePermits());
			// Wait longer the more permits are taken
			acquired = semaphore.tryAcquire(1, timeout, TimeUnit.MILLISECONDS);
			if (acquired) {
				try {
					return session.openChannel();
				} catch (final Throwable th) {
					// A failed openChannel gives its permit back, so the permit count stays
					// balanced.
					semaphore.release(1);
					throw th;
				}
			}
		} catch (final InterruptedException ignored) {
		}
		// A timed-out wait and an interrupted wait both end here with the same exception. Its
		// message shows how many permits are still free.
		throw new InterruptedException("AvailablePermits: " + semaphore.availablePermits());
	}

	@Override
	public SpaceInfo getSpaceInfo(final String dir, final boolean showAll) {
		// No space query is sent, so both values are always reported as zero.
		return new SpaceInfo(0L, 0L);
	}

	@Override
	public boolean supportsSizeCheck(final boolean strict) {
		return true;
	}

	@Override
	@SneakyThrows
	public FileEntry7 createSymlink(final String actualDst, final String aliasPath,
			final boolean nonBlockingUI) throws InterruptedException, ExecutionException {
		SftpClient client = null;
		try {
			// On the main thread the work is dispatched as task code 7, and this call blocks on
			// the future. Only a background thread reaches the network code below.
			if (IoUtils.isMainThread()) {
				final BackgroundTask2 task = new NetTaskRunner(this);
				AppUtils3.dispatchTask(task, 7, actualDst, aliasPath, nonBlockingUI);
				return (FileEntry7) task.future.get();
			}
			final String ln = IoUtils.getPath(aliasPath);
			final String ac = IoUtils.getPath(actualDst);
			client = openSession(false);
			final SftpSession session = client.session;
			final SessionChannel settings = session.settings;
			// SYMLINK sends the target path first and the link path second. Protocol versions
			// below 3 get a library exception instead.
			if (session.protocolVersion >= 3) {
				final RequestWrapper request = session.createRequest(SftpCommand.SYMLINK);
				request.putString(ac, settings.charset);
				request.putString(ln, settings.charset);
				session.sendRequest(request).ensureStatusOk();
			} else {
				ErrorThrower.throwLibraryException(session.protocolVersion, "SYMLINK is not supported in SFTPv");
			}
			releaseSession(client);
		} catch (final Exception ex) {
			releaseSession(client);
			if (!handleException(ex)) {
				throw ex;
			}
			return createSymlink(actualDst, aliasPath, nonBlockingUI);
		}
		try {
			// The returned entry describes actualDst. If that lookup fails, the symlink has still
			// been made and null is returned.
			return getEntry(actualDst);
		} catch (final Throwable th) {
			return null;
		}
	}

	@Override
	@SneakyThrows
	public FileEntry7 upload(final ContentSource source, final long off, final String path,
			final ProgressListener progress, final Properties props, final boolean noNetCheck) {
		if (IoUtils.isMainThread()) {
			final BackgroundTask2 task = new NetTaskRunner(this);
			AppUtils3.dispatchTask(task, 10, source, off, path, progress, props, noNetCheck);
			return (FileEntry7) task.future.get();
		}
		// SCP is tried only for uploads starting at offset 0. A failure is logged, and the same
		// upload continues over SFTP from the start.
		if (scpMode && off == 0) {
			try {
				return scpUpload(source, path, progress, props);
			} catch (final Throwable e) {
				AppLogger.errorFormat("SFTPExplorer", "SCP_UP",
						StringUtils2.getStackTraceString(e));
			}
		}
		final String ppath = StringUtils2.getParentPath(path);
		final String name = StringUtils2.getFileName(path, false, false);
		final String target = IoUtils.getPath(path);
		SftpClient client = null;
		BoundedStream input = null;
		try {
			// The opened source carries its total length in offset. That length is reported to
			// progress and bounds the copy.
			input = source.open(off);
			if (progress != null) {
				progress.onProgressOffset(off, input.offset);
			}
			client = openSession(false);
			// The remote file is truncated when writing from offset 0 or when noNetCheck is set. A
			// nonzero offset without noNetCheck writes into the existing file at that position.
			IoUtils3.copyStream(input.input,
					openWriteStream(client, target, off, false, noNetCheck || off == 0), off, input.offset,
					bufferSize, progress, true);
			final SftpSession session = client.session;
			// A STAT after the copy supplies the size and times the server actually stored for the
			// new entry.
			final RequestWrapper request = session.createRequest(SftpCommand.STAT);
			request.putString(target, session.settings.charset);
			final StatusResponse response = session.sendRequest(request);
			response.ensurePacketIs(SftpCommand.ATTRS);
			final FileAttrs attr = response.readAttributes();
			final FileEntry7 fi = buildEntry(ppath, client, name, attr);
			// A modified property in epoch milliseconds is applied only when the keep-modified
			// setting is on, because override is passed as false.
			if (props != null) {
				final Object mod = props.getProperty("modified");
				if (mod != null) {
					applyModified(client, fi, Long.parseLong(mod.toString()), false);
				}
			}
			releaseSession(client);
			return fi;
		} catch (final Exception ex) {
			releaseSession(client);
			if (!handleException(ex)) {
				throw ex;
			}
			// The retry goes through uploadFile after handleException has reset a closed
			// connection.
			return uploadFile(source, off, path, progress, props, noNetCheck);
		} finally {
			// The source stream is closed on every path, including after a retry returns.
			IoUtils.closeQuietly(input);
		}
	}

	/**
	 * Uploads a file over SCP, then reads its attributes over SFTP.
	 */
	@SneakyThrows
	public FileEntry7 scpUpload(final ContentSource source, final String path,
			final ProgressListener progress, final Properties props) throws IOException, InterruptedException {
		final Semaphore semaphore = sessionPermits;
		final String ppath = StringUtils2.getParentPath(path);
		final String name = StringUtils2.getFileName(path, false, false);
		final String target = IoUtils.getPath(path);
		BoundedStream b = null;
		SessionChannel channel = null;

		try {
			b = source.open(0);
			final long length = b.offset;
			if (progress != null) {
				progress.onProgressOffset(0, length);
			}
			// This channel permit is held for the whole transfer and released in the outer
			// finally. openSession below takes a second permit while the first is still held.
			channel = acquireChannel();

			// scp -t runs the remote scp as a sink that writes into target.
			final String cmd = "scp -t " + shellQuote(target);
			channel.exec(cmd);

			final OutputStream out = channel.getOutputStream();
			final InputStream input = channel.reader;

			// Read initial ack
			checkScpAck(input);
			
			// Every SCP upload is created with mode 0644. For a 1200-byte report.txt the header is
			// C0644 1200 report.txt followed by a newline, and the sink acknowledges it before any
			// data.
			final String mode = "0644";
			final String header = "C" + mode + " " + length + " " + name + "\n";
			out.write(header.getBytes());
			out.flush();
			// Read ack
			checkScpAck(input);

			// Exactly length bytes must be copied, matching the size announced in the header,
			// before the closing zero byte.
			IoUtils3.copyStream(b.input, out, 0, length, bufferSize, progress, false);
			// Signal end of data transmission
			out.write(0);
			out.flush();
			// Now wait for ack
			checkScpAck(input);

			// Finished writing the whole file. Get metadata.
			final SftpClient client = openSession(false);
			try {
				final SftpSession session = client.session;
				final RequestWrapper request = session.createRequest(SftpCommand.STAT);
				request.putString(target, session.settings.charset);
				final StatusResponse response = session.sendRequest(request);
				response.ensurePacketIs(SftpCommand.ATTRS);
				final FileAttrs attr = response.readAttributes();
				final FileEntry7 fi = buildEntry(ppath, client, name, attr);
				if (props != null) {
					final Object mod = props.getProperty("modified");
					if (mod != null) {
						applyModified(client, fi, Long.parseLong(mod.toString()), false);
					}
				}
				return fi;
			} finally {
				releaseSession(client);
			}
		} finally {
			IoUtils.closeQuietly(b);
			if (channel != null) {
				IoUtils.closeQuietly(channel);
				semaphore.release(1);
			}
		}
	}

	/**
	 * Builds an entry from SFTP attributes: mtime in seconds becomes milliseconds, and type 6
	 * makes a directory. A .lnk file between 100 bytes and bufferSize is read; when it parses, the
	 * entry becomes a link under baseUri and skips attach. Any parse failure leaves it a
	 * plain file.
	 */
	public FileEntry7 buildEntry(final String remoteDir, final SftpClient client, final String filename,
			final FileAttrs a) {
		final String remotePath = StringHelper.concat(remoteDir, "/", filename);
		final FileModeInfo attr = a.mode;
		final FileEntry7 fi = FileEntry7.create(remotePath, "", this, attr.type == 6);
		// The server's mtime is in seconds and the entry stores milliseconds: 1600 becomes
		// 1600000.
		fi.setModified(a.mtime * 1000L);
		fi.size = a.size;

		Permissions permissions = null;
		try {
			// Only the low 12 permission bits are kept. They are printed in octal and read back as
			// decimal digits for formatMode: 0755, which is 493, becomes the int 755.
			final int mask = (attr.permissions & 0xFFF);
			final String mode = RootAccess.formatMode(Integer.parseInt(Integer.toString(mask, 8)));
			final int type = attr.type;
			// Prefix the mode with the ls-style file type letter
			final String typedMode = type == 7 ? "l" + mode
					: type == 6 ? "d" + mode
					: type == 1 ? "b" + mode
					: type == 2 ? "c" + mode
					: type == 3 ? "p" + mode
					: type == 4 ? "S" + mode
					: "-" + mode;
			// uid and gid are stored as numbers, not names. If mode formatting throws, permissions
			// stays null.
			permissions = new Permissions(typedMode, "" + a.uid, "" + a.gid);
		} catch (final Throwable ignore) {
		}
		fi.permissions = permissions;

		fi.readable = fi.readable && isSpecialPath(fi.path);
		boolean doRead = true;
		
		final String bp = baseUri;
		final int bufferSize = this.bufferSize;

		// Only .lnk files from 100 bytes up to bufferSize are read, so the whole shortcut fits
		// within one read of at most bufferSize bytes.
		if ("lnk".equalsIgnoreCase(fi.extension)) {
			if (fi.size >= 100 && fi.size <= bufferSize) {
				CountingInputStream fin = null;
				try {
					// If opening fails, fin stays null. The read below then throws, the error is
					// swallowed, and the entry stays a plain file that goes through attach.
					fin = openReadStream(client, IoUtils.getPath(fi.path), fi.size, 0, null, this.bufferSize);
				} catch (final Throwable th) {
					try {
						AppLogger.errorFormat("SFTPExplorer", "FST",
								StringUtils2.getStackTraceString(th));
					} catch (final Throwable ignore) {
					}
				}
				try {
					final byte[] bs = ThreadUtils.readAll(fin, bufferSize);
					boolean isDir;
					String uri;
					try {
						if (bs.length < 100) {
							throw new ParseException("Small size!", 0);
						}
						// The first four bytes are read as a little-endian 32-bit header size and
						// must equal 0x4C. The earlier size check already rejects anything under
						// 100 bytes.
						final int headerSize = bs.length < 32 ? -1
								: (DeviceInfo.readUnsignedShort(2, bs) << 16)
										| DeviceInfo.readUnsignedShort(0, bs);
						if (headerSize != 0x4C) {
							throw new ParseException("Invalid shortcut; magic is missing", 0);
						}
						// The link flags byte is at 0x14 and the file attributes byte is at 0x18.
						// Attribute bit 0x10 marks the target as a directory.
						final int flags = bs[0x14];
						final int attributes = bs[0x18];
						int pos = 0;
						isDir = ((attributes & 0x10) > 0);
						if ((flags & 0x1) > 0) { // contains shell item id list
							// the next two bytes are the size of the shell item id list
							// let's skip it so we don't have to cope with it
							pos += 2 + DeviceInfo.readUnsignedShort(0x4C, bs);
						}
						// now at the beginning of file information structure which is used by
						// location to describe the target
						final int offsetFileInformation = 0x4C + pos;
						// Bit 2 of the location flags is clear for a local volume path and set for
						// a network share path.
						final boolean onLocal = (bs[offsetFileInformation + 8] & 2) == 0;
						// the basename
						final int offsetBasenamePosition = bs[offsetFileInformation + 24];
						final String basename = DeviceInfo
								.readString(offsetFileInformation + offsetBasenamePosition, bs);
						if (onLocal) {
							// now find the prefix of the local path
							final int offsetLocalPathPosition = bs[offsetFileInformation + 16];
							uri = DeviceInfo.readString(
									offsetFileInformation + offsetLocalPathPosition, bs).concat(basename);
						} else {
							// network share: the share name comes first
							final int offsetNetworkInfo = offsetFileInformation + bs[offsetFileInformation + 20];
							uri = DeviceInfo.readString(
									offsetNetworkInfo + bs[offsetNetworkInfo + 8], bs) + "\\" + basename;
						}
					} catch (final ArrayIndexOutOfBoundsException ex) {
						throw new ParseException(
								"Could not be parsed, probably not a valid WindowsShortcut", 0);
					}
					// Example: C:\Users\x\a.txt becomes C:/Users/x/a.txt, and then the first
					// colon-slash becomes a dollar-slash, giving C$/Users/x/a.txt.
					uri = uri.replace("\\", "/").replaceFirst("\\:\\/", "\\$/");
					if (!StringUtils2.isEmpty(uri)) {
						// For a UNC form the server part is dropped: //srv/docs/f.txt keeps
						// /docs/f.txt, which is then joined under baseUri.
						if (uri.startsWith("//")) {
							final int idx = uri.indexOf('/', 2);
							if (uri.length() > idx + 1) {
								uri = uri.substring(idx);
							}
						}
						// The link name loses its .lnk extension. A directory target turns the
						// entry into a directory, and doRead false returns it without attach.
						fi.linkTarget = StringUtils2.joinPath(bp, uri);
						fi.setName(StorageUtils.getNameWithoutExtension(fi));
						if (isDir) {
							fi.setDirectory(true);
						}
						doRead = false;
					}
				} catch (final Throwable ignore) {
				} finally {
					IoUtils.closeQuietly(fin);
				}
			}
		}
		return doRead ? attach(fi) : fi;
	}

	/**
	 * Connect (or reuse existing) session, authenticate, negotiate transport properties and
	 * optionally check remote path. This method may set up jump session, sets buffer sizes,
	 * configures charset and logs the protocol version.
	 */
	public void connect(final boolean checkPath, final int repeat) {
		// A live authenticated session is reused and nothing else happens. Only a missing, dropped
		// or unauthenticated session leads to a full rebuild.
		if (session == null || !session.isConnected() || !session.authenticated) {
			FileEntry9 params = null;
			try {
				final Uri uri = IoUtils.parseUri(baseUri, false);
				String host = uri.getHost();
				int port = uri.getPort();
				final SshConfig config = new SshConfig();
				final LoggerFactoryAdapter loggerFactory = new LoggerFactoryAdapter(this, (byte) 24);
				config.loggerFactory = loggerFactory;
				config.logger = loggerFactory.getLogger(SshConfig.class);

				String username = null;
				// Without stored parameters, host and port come from baseUri alone, and the
				// passphrase field is the only credential.
				String password = this.passphrase;

				AuthMethod authMethod = null;
				String passphrase = null;

				int jumpPort = 0;
				String jumpHost = "";

				boolean compress = false;
				// Stored parameters for this baseUri supply the user, credentials and options. An
				// empty user is a login error raised before any network connect.
				params = AppImpl.zipHelper.getEntry(14, baseUri);
				if (params != null) {
					if (StringUtils2.isEmpty(params.mode)) {
						throw new LoginIncorrectException();
					}

					username = params.mode;

					this.encoding = params.getEncoding();

					// Any still-connected clients are closed first. This path is taken when the
					// session is connected but failed the authenticated check.
					if (session != null && session.isConnected()) {
						IoUtils.closeQuietly(session);
						IoUtils.closeQuietly(jumpSession);
					}

					// A missing port in the stored source means 22, and a port property overrides
					// it. A property that is not a number also gives 22.
					port = params.source.getPort() < 0 ? 22 : params.source.getPort();
					final String portParam = params.getProperty("port");
					if (!StringUtils2.isEmpty(portParam)) {
						port = AppUtils4.parseIntOr(22, portParam);
					}
					
					host = params.source.getHost();
					// Host names containing .local are resolved through AddressParser before
					// connecting, and the result is logged.
					if (host.contains(".local")) {
						host = AddressParser.parseAddress(host);
						AppLogger.infoFormat("SFTPExplorer", "IP > ", host);
					}
					
					// A stored password, URL-decoded, wins. If it is empty, the passphrase field
					// is used instead.
					password = UrlCodec.decode(params.shared);
					if (StringUtils2.isEmpty(password) && !StringUtils2.isEmpty(this.passphrase)) {
						password = this.passphrase;
					}

					passphrase = params.getProperty("passphrase");
					
					authMethod = readAuthMethod(params);
					
					final String jumpServer = params.getProperty("jump_server");
					if (!StringUtils2.isEmpty(jumpServer)) {
						try {
							// "host:port"
							final int sepPos = jumpServer.indexOf(':');
							final String hostPart = jumpServer.substring(0, sepPos);
							jumpPort = Integer.parseInt(jumpServer.substring(sepPos + 1));
							jumpHost = hostPart;
						} catch (final Throwable ignored) {
							jumpPort = 0;
						}
					}
					scpMode = params.getBoolean("scp");
					String comp = params.getProperty("compression");
					if (StringUtils2.isEmpty(comp)) {
						comp = "0";
					}
					// Compression is enabled only on a multi-core device and only for the values
					// true or 1, ignoring surrounding spaces.
					compress = DeviceInfo.isMultiCore() && (comp.trim().equalsIgnoreCase("true")
							|| comp.trim().equals("1"));
					
					final String ct = params.getProperty("connect_timeout");
					if (!StringUtils2.isEmpty(ct)) {
						// A value under 1000 is taken as seconds: 30 becomes 30000 ms, while 45000
						// stays 45000 ms. A value that does not parse keeps the current timeout.
						int time = AppUtils4.parseIntOr(this.timeout, ct.trim());

						timeout = time;
						if (this.timeout < 1000) {
							this.timeout = time * 1000;
						}
					}
					// Built only while knownHosts is null, so a changed known-hosts parameter
					// takes effect only on a new instance.
					if (knownHosts == null) {
						knownHosts = createKnownHosts(params);
					}
				}

				// Queue, packet and window sizes are chosen before the clients are created,
				// because windowSize is copied onto each client below.
				configureBuffers();
				// The first client goes to jumpHost:jumpPort when a jump_server is set, else to
				// host:port. With a jump_server, a direct-tcpip channel through that client
				// reaches host:port, and a second client runs over the channel with the same
				// credentials. Otherwise the first client becomes the session and jumpSession is
				// cleared.
				jumpSession = new SshClient(config);
				if (compress) {
					jumpSession.enableCompression();
				}
				jumpSession.setHostKeyVerifier(knownHosts);
				jumpSession.setAuthCallback(new AuthCallback());
				jumpSession.timeout = timeout;
				jumpSession.connect(StringUtils2.isEmpty(jumpHost) ? port : jumpPort,
						StringUtils2.isEmpty(jumpHost) ? host : jumpHost);
				try {
					final Socket socket = jumpSession.socket;
					if (socket != null) {
						// TCP_NODELAY sends small SSH packets immediately instead of holding them
						// back to combine them.
						socket.setTcpNoDelay(true);
					}
					jumpSession.windowSize = windowSize;
				} catch (final Throwable ignore) {
				}
				// The first hop authenticates with the same user and credentials as the target.
				// With no jump server, this is the only login.
				authenticate(jumpSession, authMethod, username, password, passphrase);
				if (!StringUtils2.isEmpty(jumpHost)) {
					AppLogger.debugTagged("SFTPExplorer", "Connecting via jump server…");
					final DirectTcpipChannel channel = new DirectTcpipChannel(jumpSession, host,
							port);
					// The direct-tcpip open request goes out on the jump client. The channel
					// window is set to that client's window before the second client connects
					// through the channel.
					channel.writer.write(channel.buildOpenPayload());
					channel.window.setWindow(channel.session.windowSize);
					session = new SshClient(config);
					if (compress) {
						session.enableCompression();
					}
					session.setHostKeyVerifier(knownHosts);
					session.timeout = timeout;
					session.connectThrough(channel);
					try {
						final Socket socket = session.socket;
						if (socket != null) {
							socket.setTcpNoDelay(true);
						}
						session.windowSize = windowSize;
					} catch (final Throwable ignore) {
					}
					authenticate(session, authMethod, username, password, passphrase);
				} else {
					session = jumpSession;
					jumpSession = null;
				}
			} catch (final KeyExchangeException ex) {
				AppLogger.errorFormat("SFTPExplorer", "KEX", StringUtils2.getStackTraceString(ex));
				// Key-exchange failures retry with repeat counting down. Starting from 3, that
				// allows five attempts in all before handleConnectionError is called.
				if (repeat >= 0) {
					connect(checkPath, repeat - 1);
					return;
				}
				// handleConnectionError always throws, so this return is reached only if it does
				// not.
				handleConnectionError(ex);
				return;
			} catch (final Exception ex) {
				handleConnectionError(ex);
				return;
			}
			// Post-auth tuning: determine buffer size from negotiated packet sizes.
			SftpClient client = null;
			try {
				try {
					final SshClient session = this.session;
					session.refreshAuth();
					if (!session.authenticated) {
						throw new IllegalStateException("Not authenticated");
					}
					// This SftpClient exists only to read the negotiated settings. It takes no
					// permit and is closed in the finally.
					client = new SftpClient(session);
					// Example: a server maximum of 34000 bytes gives a limit of 32976. The buffer
					// size is then bounded by clampInt using 16384, packetSize and that limit.
					final long limit = client.session.settings.maxPacket - 1024;
					bufferSize = AppUtils4.clampInt(16_384, packetSize, limit);

					try {
						Charset charset = Charsets.forName(encoding);
						if (charset == null) {
							charset = Charsets2.UTF_8;
						}
						session.charset = charset;
					} catch (final Throwable ignore) {
						AppLogger.warnFormat("SFTPExplorer", "4",
								StringUtils2.getStackTraceString(ignore));
					}

					// Log protocol version.
					AppLogger.debugTagged("SFTPExplorer", "VERSION: v" + client.session.protocolVersion);

					// Report a remote start directory other than root unless one is configured.
					if (checkPath) {
						// With checkPath set, REALPATH of "." returns the login directory. If that
						// is not / and no remote property is set, RemotePathException carries
						// baseUri joined with that directory.
						final SftpSession sss = client.session;
						final RequestWrapper request = sss.createRequest(SftpCommand.REALPATH);
						final SessionChannel settings = sss.settings;
						final byte[] pathBytes = ".".getBytes(settings.charset);
						request.putBytes(0, pathBytes.length, pathBytes);
						final StatusResponse response = sss.sendRequest(request);
						final String remotePath = StringUtils2.ensureLeadingSlash(
								SftpSession.readResponseString(response, settings.charset));
						AppLogger.debugTagged("SFTPExplorer", "Remote path > " + remotePath);
						if (params != null && params.getProperty("remote") == null) {
							if (!"/".equals(remotePath)) {
								throw new RemotePathException(StringUtils2.joinPath(baseUri, remotePath));
							}
						}
					}
				} finally {
					IoUtils.closeQuietly(client);
				}
			} catch (final KeyExchangeException ex) {
				// The same retry rule as in the first phase also covers failures after login, such
				// as a key exchange that fails again.
				AppLogger.errorFormat("SFTPExplorer", "KEX", StringUtils2.getStackTraceString(ex));
				if (repeat >= 0) {
					connect(checkPath, repeat - 1);
					return;
				}
				handleConnectionError(ex);
				return;
			} catch (final Exception ex) {
				handleConnectionError(ex);
				return;
			}
		}
	}

	@Override
	public FileEntry7 getEntry(final String path) throws InterruptedException, ExecutionException {
		// As in the other operations, a main-thread call blocks on a background task, here with
		// code 1.
		if (IoUtils.isMainThread()) {
			final BackgroundTask2 task = new NetTaskRunner(this);
			AppUtils3.dispatchTask(task, 1, path);
			return (FileEntry7) task.future.get();
		}
		SftpClient client = null;
		try {
			final String ppath = StringUtils2.getParentPath(path);
			final String name = StringUtils2.getFileName(path, false, false);
			final String target = IoUtils.getPath(path);
			client = openSession(false);
			final SftpSession session = client.session;
			// STAT follows symlinks, so a link path yields the attributes of its target.
			final RequestWrapper request = session.createRequest(SftpCommand.STAT);
			request.putString(target, session.settings.charset);
			final StatusResponse response = session.sendRequest(request);
			response.ensurePacketIs(SftpCommand.ATTRS);
			final FileAttrs attr = response.readAttributes();
			final FileEntry7 fi = buildEntry(ppath, client, name, attr);
			releaseSession(client);
			return fi;
		} catch (final Exception ex) {
			releaseSession(client);
			if (!handleException(ex)) {
				throw ex;
			}
			// Retried only after handleException has dropped a closed connection. All other errors
			// are rethrown or converted.
			return getEntry(path);
		}
	}

	public BufferingOutputStream openWriteStream(final SftpClient client, final String target,
			final long offset, final boolean listener, final boolean noNetCheck) {
		// With noNetCheck set, writing starts at 0 and TRUNC is added. Otherwise an offset of -5
		// is clamped to 0, and an offset of 4096 starts writing at 4096 without truncating.
		final long offset2 = noNetCheck ? 0 : Math.max(0, offset);
		final EnumSet<OpenFlag> modes = EnumSet.of(OpenFlag.WRITE, OpenFlag.CREAT);
		if (noNetCheck) {
			modes.add(OpenFlag.TRUNC);
		}
		// CREAT creates a missing file. The client goes into SftpWriteListener with the stream, so
		// it is not released here and must stay open until the stream is done.
		final RemoteHandle handle = client.openFile(target, modes);
		final ProgressOutputStream ss = new ProgressOutputStream(
				new RemoteWriteStream(writeQueue, offset2, handle),
				new SftpWriteListener(this, listener, client), offset2);
		// Writes are gathered in bufferSize chunks before they reach the remote writer, which
		// keeps up to writeQueue requests in flight.
		return new BufferingOutputStream(ss, bufferSize);
	}

	@Override
	public boolean supportsResume(final boolean download) {
		return false;
	}

	@Override
	public void setPassphrase(final String passphrase) {
		// Empty input is stored as null, so connect and authenticate treat it as absent.
		this.passphrase = StringUtils2.isEmpty(passphrase) ? null : passphrase;
	}

	@Override
	public FileEntry7 move(final FileEntry7 entry, final String newName,
			final ProgressListener progress) {
		final String path = IoUtils.getPath(entry.path);
		// Unlike rename, newName here is a full destination path, not a name in the same
		// directory.
		final String name = IoUtils.getPath(newName);
		SftpClient client = null;
		try {
			client = openSession(false);
			client.rename(path, name);
			final FileEntry7 fi2 = entry.clone();
			fi2.setPath(newName, this);
			releaseSession(client);
			return fi2;
		} catch (final Exception ex) {
			releaseSession(client);
			if (!handleException(ex)) {
				throw ex;
			}
			// After a connection reset, the retry goes through moveEntry.
			return moveEntry(entry, newName, progress);
		}
	}

	public CountingInputStream openReadStream(final SftpClient client, final String path,
			final long length, final long offset, final SftpCloseListener listener, final int bufferSize) {
		// Reads are queued readQueue deep from offset. listener may be null, as in buildEntry,
		// where the caller closes the stream itself.
		final RemoteHandle handle = client.openFile(path, EnumSet.of(OpenFlag.READ));
		return new CountingInputStream(new BufferedInput(new RangeInputStream(readQueue, offset, handle),
				bufferSize), length, listener, offset);
	}

	@SneakyThrows
	public void authenticate(final SshClient session, final AuthMethod authMethod,
			final String username, final String password, final String passphrase) {
		if (authMethod != null) {
			AppLogger.debugTagged("SFTPExplorer", "Authenticate with key…");
			try {
				// Key login comes first. When a passphrase was supplied, any failure is final, and
				// no prompt or password is tried.
				session.authenticatePublicKey(username, SshClient.loadKey(authMethod, passphrase));
			} catch (final Throwable th) {
				if (!StringUtils2.isEmpty(passphrase)) {
					throw Errors.wrap(th);
				}
				final String msg = StringUtils2.getStackTraceString(th);
				AppLogger.errorFormat("SFTPExplorer", "ERR", msg);
				// Decryption errors, or messages that mention decrypt or passphrase, are taken to
				// mean the key needs a passphrase. The user is prompted, the key is loaded again,
				// and the answer is kept in the passphrase field for later reconnects.
				if (th instanceof DecryptionException || msg.contains("decrypt")
						|| msg.contains("passphrase")) {
					final String passString = promptPassword(session);
					if (passString != null) {
						session.authenticatePublicKey(username, SshClient.loadKey(authMethod, passString));
						this.passphrase = passString;
						return;
					}
				}

				AppLogger.debugTagged("SFTPExplorer", "Key auth failed, try password auth…");
				// Otherwise password login is tried with the configured password. If it also
				// fails, that failure is ignored and the original key error is thrown.
				if (password != null) {
					try {
						session.authenticatePassword(username, password);
						return;
					} catch (final Throwable ignore) {
					}
				}
				throw Errors.wrap(th);
			}
		} else if (!StringUtils2.isEmpty(password)) {
			AppLogger.debugTagged("SFTPExplorer", "Authenticate with password…");
			session.authenticatePassword(username, password);
		} else {
			AppLogger.debugTagged("SFTPExplorer", "Authenticate with no password…");
			try {
				// Keyboard-interactive login is attempted with an empty list of answers. If it
				// throws, the user is prompted and a password login follows.
				final String[] prompt = new String[] {};
				session.refreshAuth();
				session.authenticateInteractive(username, Arrays.asList(prompt));
			} catch (final Throwable th) {
				AppLogger.errorFormat("SFTPExplorer", "ERR", StringUtils2.getStackTraceString(th));
				final String passString = promptPassword(session);
				// A null prompt result, as happens with no activity available, leaves the session
				// unauthenticated without an exception here. connect then fails with Not
				// authenticated.
				if (passString != null) {
					session.authenticatePassword(username, passString);
					this.passphrase = passString;
				}
			}
		}
	}

	public void releaseSession(final SftpClient client) {
		// Null-safe, so catch blocks can call it even when openSession never returned. Passing a
		// client that did not come from openSession would add a permit beyond the 19.
		if (client != null) {
			IoUtils.closeQuietly(client);
			sessionPermits.release(1);
		}
	}

	@Override
	@SneakyThrows
	public FileEntry7 listEntries(final String dir, final TypeProbe probe) {
		if (IoUtils.isMainThread()) {
			final BackgroundTask2 task = new NetTaskRunner(this);
			AppUtils3.dispatchTask(task, 2, dir, probe);
			return (FileEntry7) task.future.get();
		}
		final ErrorReporter2 parent = new ErrorReporter2(dir);
		final String dirString = IoUtils.pathOf(parent);
		final String parDir = IoUtils.getFileName(parent);
		SftpClient client = null;
		try {
			// A path check runs only when the probe asks for it and the directory is /.
			final boolean probeRoot = probe.checksRoot() && "/".equals(dirString);
			client = openSession(probeRoot);
			final java.util.List<DirEntry> files = client.readDir(dirString);
			final Thread currThread = Thread.currentThread();
			// The probe sees entries one at a time. The first one it accepts ends the listing and
			// is returned. If it accepts none, null is returned after the whole directory.
			for (final DirEntry f : files) {
				// An interrupt stops the listing and returns null after the permit is released.
				if (currThread.isInterrupted()) {
					releaseSession(client);
					return null;
				}
				if (".".equals(f.name) || "..".equals(f.name)) {
					continue;
				}
				final FileEntry7 fi = buildEntry(dir, client, f.name, f.attrs);
				final boolean isSymLink = f.attrs.mode.type == 7;
				if (isSymLink) {
					// For a symlink, READLINK gives the target, which is stored joined with
					// parDir. An LSTAT of that target, resolved against this directory when
					// relative, sets whether the entry shows as a directory.
					final String path = StringUtils2.joinPath(dirString, fi.getName());
					String target = null;
					try {
						final SftpSession session = client.session;
						final SessionChannel settings = session.settings;
						if (session.protocolVersion >= 3) {
							final RequestWrapper request = session
									.createRequest(SftpCommand.READLINK);
							request.putString(path, settings.charset);
							target = SftpSession
									.readResponseString(session.sendRequest(request), settings.charset);
						} else {
							ErrorThrower.throwLibraryException(session.protocolVersion,
									"READLINK is not supported in SFTPv");
						}
						if (!StringUtils2.isEmpty(target)) {
							fi.linkTarget = StringUtils2.joinPath(parDir, target);
							final SftpSession sss = client.session;
							final RequestWrapper request = sss.createRequest(SftpCommand.LSTAT);
							request.putString(target.startsWith("/") ? target
									: StringUtils2.joinPath(dirString, target), sss.settings.charset);
							final StatusResponse response = sss.sendRequest(request);
							response.ensurePacketIs(SftpCommand.ATTRS);
							final FileAttrs fi2 = response.readAttributes();
							AppLogger.debugTagged("SFTPExplorer",
									"ATTR: " + (fi2.mode.type == 6));
							fi.setDirectory(fi2.mode.type == 6);
						}
					} catch (final Throwable th) {
						AppLogger.errorFormat("SFTPExplorer", "SYM",
								path + " > " + StringUtils2.getStackTraceString(th));
					}
					// When the link cannot be read, or reads as empty, the entry is shown as a
					// directory pointing at parDir/unknown. An LSTAT failure after a good READLINK
					// leaves the type from the listing.
					if (StringUtils2.isEmpty(target)) {
						fi.setDirectory(true);
						fi.linkTarget = StringUtils2.joinPath(parDir, "unknown");
					}
				}
				if (probe.onEntry(fi)) {
					releaseSession(client);
					return fi;
				}
			}
			releaseSession(client);
			return null;
		} catch (final Exception ex) {
			releaseSession(client);
			if (!handleException(ex)) {
				throw ex;
			}
			return listDir(dir, probe);
		}
	}

	@Override
	public void disconnect(final boolean network) {
		// Both clients are reset with a zero linger and their fields cleared, so the next connect
		// builds a fresh session whatever network says.
		if (session != null) {
			try {
				final Socket socket = session.socket;
				if (socket != null) {
					socket.setSoLinger(true, 0);
				}
			} catch (final Throwable ignore) {
			}
			IoUtils.closeQuietly(session);
			session = null;
		}
		if (jumpSession != null) {
			try {
				final Socket socket = jumpSession.socket;
				if (socket != null) {
					socket.setSoLinger(true, 0);
				}
			} catch (final Throwable ignore) {
			}
			IoUtils.closeQuietly(jumpSession);
			jumpSession = null;
		}
	}

	@Override
	public String normalizePath(final String path) {
		return IoUtils.getPath(path);
	}

	@SneakyThrows
	public boolean handleException(final Exception ex) {
		final String msg = StringUtils2.describeMessage(ex);
		String lower = msg.toLowerCase(Locale.ROOT);

		final String cleanString = lower.toLowerCase(Locale.ROOT);
		// Messages mentioning .foldericon get false, which makes the caller rethrow the original
		// exception without reconnecting.
		if (cleanString.contains(".foldericon")) {
			return false;
		}
		// A closed connection is the only case that returns true. Both clients are dropped, so the
		// caller's retry reconnects.
		if (cleanString.contains("connection is closed")) {
			IoUtils.closeQuietly(session);
			session = null;
			IoUtils.closeQuietly(jumpSession);
			jumpSession = null;
			return true;
		}
		if (ex instanceof final LibraryException lie) {
			// A code of 0 is read as 1. Code 4 becomes NotExistsException, and codes 8 and 9 drop
			// both clients and become NoConnectionException.
			final int code = lie.code == 0 ? 1 : lie.code;

			if (code == 4) {
				throw new NotExistsException(lower);
			}
			if (code == 8 || code == 9) {
				IoUtils.closeQuietly(session);
				session = null;
				IoUtils.closeQuietly(jumpSession);
				jumpSession = null;
				throw new NoConnectionException(lower);
			}
		}
		// Auth failures and LibraryException2 become LoginIncorrectException. Refused, unreachable
		// or failed connects drop both clients and become NoConnectionException. Anything else is
		// rethrown unchanged.
		if (cleanString.contains("auth fail") || ex instanceof LibraryException2) {
			AppLogger.errorTagged("SFTPExplorer", StringUtils2.getStackTraceString(ex));
			throw new LoginIncorrectException(lower);
		} else if (cleanString.contains("connection refused")
				|| cleanString.contains("connection is closed")
				|| cleanString.contains("failed to connect to")
				|| cleanString.contains("no route to host")) {
			IoUtils.closeQuietly(session);
			session = null;
			IoUtils.closeQuietly(jumpSession);
			jumpSession = null;
			throw new NoConnectionException(lower);
		} else {
			throw ex;
		}
	}

	/**
	 * Acquire an SftpClient with session semaphore permit. Caller must return the permit with
	 * releaseSession(SftpClient).
	 */
	@SneakyThrows
	public SftpClient openSession(final boolean netTest) {
		final Semaphore sessionSemaphore = sessionPermits;
		// Connect or reconnect as needed
		connect(netTest, 3);
		
		try {
			// Same wait as in acquireChannel: 5 s plus 1 s per permit taken, capped at 20 s.
			final long timeout = 5000 + 1000L * Math.min(15, 19 - sessionSemaphore.availablePermits());
			// Wait longer the more permits are taken
			if (sessionSemaphore.tryAcquire(1, timeout, TimeUnit.MILLISECONDS)) {
				try {
					final SshClient s = session;
					// The auth state is refreshed and checked for every borrowed client. If that
					// fails, the permit is returned before rethrowing.
					s.refreshAuth();
					if (!s.authenticated) {
						throw new IllegalStateException("Not authenticated");
					}
					return new SftpClient(s);
				} catch (final Throwable th) {
					sessionSemaphore.release(1);
					throw th;
				}
			}
		} catch (final InterruptedException ignored) {
		}
		throw new InterruptedException("AvailablePermits: " + sessionSemaphore.availablePermits());
	}

	public OpenSSHKnownHosts createKnownHosts(final FileEntry9 params) {
		final String KEY_FILE = "known_hosts_path";
		final String path = params.getProperty(KEY_FILE);
		OpenSSHKnownHosts hosts = null;
		// knownHostsFile is not cleared here, so a file found on an earlier call is reused when no
		// path property is given.
		knownHostsGenerated = false;
		if (!StringUtils2.isEmpty(path)) {
			knownHostsFile = AppUtils3.fromPath(path);
		}
		if (knownHostsFile == null) {
			// The default store is one file per host and port under sftp/ in the app files
			// directory, such as nas.22.keys for host nas with no port. It is created empty if
			// missing.
			final java.io.File file = StorageUtils.getFilesFile(
					"sftp/" + StringUtils2.escapeFileName(
							params.source.getHost() + "." + (params.source.getPort() > 0 ? params.source.getPort() : 22)
									+ ".keys"));
			try {
				if (!file.exists()) {
					SdFileSystem.ensureDirectory(file.getParentFile());
					SdFileSystem.createFileIfAbsent(file);
					SdFileSystem.setPermissions(file, true);
				}
				if (file.exists()) {
					knownHostsFile = SdFileSystem.loadFileEntry(file);
					knownHostsGenerated = true;
				}
			} catch (final Throwable th) {
				AppLogger.errorFormat("SFTPExplorer", "HostsPath", file.getPath());
			}
		}
		if (knownHostsFile != null) {
			InputStream fin = null;
			try {
				fin = knownHostsFile.openStream(0L);
				String khS = ThreadUtils.readAllText(fin, knownHostsFile.getCharset());
				// Known hosts are parsed from the whole file text. A read failure is logged and
				// leaves hosts null.
				hosts = new OpenSSHKnownHosts(this, khS);
			} catch (final Throwable th) {
				AppLogger.errorFormat("SFTPExplorer", "KnownHostPath",
						knownHostsFile.path + " --> " + StringUtils2.getStackTraceString(th));
			} finally {
				IoUtils.closeQuietly(fin);
			}
		} else {
			AppLogger.warnTagged("SFTPExplorer", "Couldn't read known hosts");
		}
		final String KEY_FILE_B64 = "known_hosts_base64";
		final String khA64 = params.getProperty(KEY_FILE_B64);
		// A base64 known_hosts value replaces whatever the file supplied.
		if (!StringUtils2.isEmpty(khA64)) {
			try {
				String khS = StringUtils2.decodeSafe(ThreadUtils.decode(3, khA64), AppUtils4.defaultCharset);
				hosts = new OpenSSHKnownHosts(this, khS);
			} catch (final Throwable th) {
				AppLogger.errorFormat("SFTPExplorer", "KnownHost",
						StringUtils2.getStackTraceString(th));
			}
		}
		// With nothing readable, an empty known-hosts list is used, so a verifier is always
		// returned.
		return hosts == null ? new OpenSSHKnownHosts(this, "") : hosts;
	}

	@Override
	public boolean setModifiedTime(final FileEntry7 fi, final long modified, final boolean override,
			final boolean noNetCheck) {
		SftpClient client = null;
		try {
			if (IoUtils.isMainThread()) {
				final BackgroundTask2 task = new NetTaskRunner(this);
				AppUtils3.dispatchTask(task, 8, fi, modified, override, noNetCheck);
				return (Boolean) task.future.get();
			}
			// The same guard as in applyModified is checked before a permit is taken, so a skipped
			// change never opens a client.
			if (modified <= 0 || (!override && !AppImpl.storage.isKeepLastModified())) {
				return false;
			}
			client = openSession(false);
			return applyModified(client, fi, modified, override);
		} catch (final Exception ex) {
			// Unlike most operations, errors here are only logged and false is returned. There is
			// no reconnect and retry.
			AppLogger.errorTagged("SFTPExplorer", StringUtils2.getStackTraceString(ex));
			return false;
		} finally {
			// releaseSession ignores null, which covers the main-thread and early-return paths.
			releaseSession(client);
		}
	}

	@Override
	@SneakyThrows
	public String[] exec(final String dir, final String cmdLine) throws LibraryException, TransferException {
		SessionChannel channel = null;
		PushbackLineReader inputReader = null;
		try {
			// The channel is opened straight on session without taking a permit.
			channel = session.openChannel();
			inputReader = new PushbackLineReader(new InputStreamReader(channel.reader));
			channel.exec(cmdLine);
			// Closing the channel's output sends end of input, so a command that reads stdin gets
			// end of file instead of waiting.
			channel.getOutputStream().close();
			final StringBuilder output = new StringBuilder();
			String line;
			// Each output line from the reader is added with a newline, and the returned array
			// always holds exactly that one string.
			while ((line = inputReader.readLine()) != null) {
				output.append(line);
				output.append("\n");
			}
			AppLogger.infoTagged("MiX", "Done!");
			return new String[] { output.toString() };
		} catch (final LibraryException e) {
			final String msg = StringUtils2.describeMessage(e);
			if (msg.contains("session is down")
					|| msg.contains("channel is not opened")) {
				// Dropping the fields makes the next connect build a new session.
				IoUtils.closeQuietly(session);
				session = null;
				IoUtils.closeQuietly(jumpSession);
				jumpSession = null;
			}
			throw e;
		} catch (final Exception ex) {
			AppLogger.errorTagged("SFTPExplorer",
					"Couldn't execute command. " + StringUtils2.getStackTraceString(ex));
			// handleException usually throws a converted exception. If it returns, the original
			// exception is rethrown.
			handleException(ex);
			throw ex;
		} finally {
			IoUtils.closeQuietly(channel);
			IoUtils.closeQuietly(inputReader);
		}
	}

	@Override
	public InputStream openInputStream(final int bufferSize, final long offset, final FileEntry7 fi) {
		SftpClient client = null;
		try {
			if (IoUtils.isMainThread()) {
				final BackgroundTask2 task = new NetTaskRunner(this);
				AppUtils3.dispatchTask(task, 0, fi, offset, bufferSize);
				return (InputStream) task.future.get();
			}
			final String path = IoUtils.getPath(fi.path);
			// An entry with a link target is read from that target instead of its own path.
			final String target = fi.hasLinkTarget() ? IoUtils.getPath(fi.linkTarget) : path;
			// Try SCP mode first for download if enabled
			if (scpMode) {
				try {
					// An SCP failure is logged, and the read falls back to SFTP for the same
					// target.
					return openScpInput(target, fi.size, offset, bufferSize);
				} catch (final Throwable th) {
					AppLogger.errorFormat("SFTPExplorer", "SCP_IN",
							StringUtils2.getStackTraceString(th));
				}
			}
			client = openSession(false);
			// On success the client and its permit go to SftpCloseListener with the stream rather
			// than being released here.
			return openReadStream(client, target, fi.size, offset,
					new SftpCloseListener(this, client, (byte) 3), bufferSize);
		} catch (final Exception ex) {
			// Failures release the client and retry through openInput when handleException reports
			// a reset. Otherwise null is returned, because its converted exceptions are swallowed
			// here.
			releaseSession(client);
			try {
				if (handleException(ex)) {
					// retry
					return openInput(this.bufferSize, offset, fi);
				}
			} catch (final Throwable ignore) {
			}
			return null;
		}
	}

	@Override
	public OutputStream openWrite(final long offset, final String path) {
		SftpClient client = null;
		try {
			client = openSession(false);
			// A negative offset turns noNetCheck on, so writing starts at 0 with truncation.
			return openWriteStream(client, IoUtils.getPath(path), offset, true, offset < 0);
		} catch (final Exception ex) {
			releaseSession(client);
			AppLogger.errorFormat("SFTPExplorer", "OS", StringUtils2.getStackTraceString(ex));
			try {
				// Only a reset of a closed connection retries. Converted exceptions are swallowed
				// and give null.
				if (handleException(ex)) {
					// retry
					return openWrite(offset, path);
				}
			} catch (final Throwable ignore) {
			}
			return null;
		}
	}

	/**
	 * Configure queue sizes, window size and packet size based on device properties.
	 */
	public void configureBuffers() {
		// A small-screen phone with density 3 gets 64-deep queues, 256 KiB packets and a 2 MiB
		// window. A tablet, or density 4 or 5, doubles all four values. A large screen, or density
		// 6 and up, gets 256-deep queues, 1 MiB packets and a 16 MiB window.
		if (!DeviceInfo.isLargeScreen() && DeviceInfo.getDensity() < 6) {
			if (DeviceInfo.isTablet() || DeviceInfo.getDensity() >= 4) {
				readQueue = 128;
				writeQueue = 128;
				packetSize = 512 * 1024;
				windowSize = 4096 * 1024;
			} else {
				readQueue = 64;
				writeQueue = 64;
				packetSize = 256 * 1024;
				windowSize = 2048 * 1024;
			}
			return;
		}
		readQueue = 256;
		writeQueue = 256;
		packetSize = 1024 * 1024;
		windowSize = 16384 * 1024;
	}

	@Override
	public InputStream openStream(final FileEntry7 fi, final long offset) {
		return openInput(bufferSize, offset, fi);
	}

	@Override
	public LinkedHashMap getDefaults() {
		// Every option starts empty except limited, which defaults to yes. connect reads several
		// of these by the same names.
		final LinkedHashMap res = new LinkedHashMap();
		res.put("key_base64", "");
		res.put("key_path", "");
		res.put("passphrase", "");
		res.put("jump_server", "");
		res.put("known_hosts_path", "");
		res.put("known_hosts_base64", "");
		res.put("port", "");
		res.put("encoding", "");
		res.put("compression", "");
		res.put("connect_timeout", "");
		res.put("limited", "yes");
		res.put("log", "");
		res.put("scp", "");
		return res;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public boolean setGroup(final String dir, final int groupId, final boolean isBackground) {
		SftpClient client = null;
		try {
			if (IoUtils.isMainThread()) {
				final BackgroundTask2 task = new NetTaskRunner(this);
				AppUtils3.dispatchTask(task, 5, dir, groupId, isBackground);
				return (Boolean) task.future.get();
			}
			final String path = IoUtils.getPath(dir);
			client = openSession(false);
			// The current uid is read by STAT first, so the owner is kept and only the group
			// changes.
			final FileAttrs attr = new FileAttrs(2, 0L, statPath(client, path).uid, groupId, new FileModeInfo((byte) 1, 0), 0L, 0L,
					new HashMap<>());
			client.setStat(path, attr);
			return true;
		} catch (final Exception ex) {
			AppLogger.errorFormat("SFTPExplorer", "CHGRP", StringUtils2.getStackTraceString(ex));
		} finally {
			releaseSession(client);
		}
		// Errors are logged and give false, with no reconnect or retry.
		return false;
	}

	@Override
	public boolean setMode(final String dir, final int mod, final boolean isBackground) {
		SftpClient client = null;
		try {
			if (IoUtils.isMainThread()) {
				final BackgroundTask2 task = new NetTaskRunner(this);
				AppUtils3.dispatchTask(task, 6, dir, mod, isBackground);
				return (Boolean) task.future.get();
			}
			final String path = IoUtils.getPath(dir);
			client = openSession(false);
			// mod holds octal digits written as a decimal number: 755 is read as octal 0755, which
			// is 493. A digit 8 or 9 throws, and the method returns false.
			client.chmod(Integer.parseInt("" + mod, 8), path);
			return true;
		} catch (final Throwable th) {
			AppLogger.errorFormat("SFTPExplorer", "CHMOD", StringUtils2.getStackTraceString(th));
		} finally {
			releaseSession(client);
		}
		return false;
	}

	@Override
	public boolean setOwner(final String dir, final int uid, final boolean isBackground) {
		SftpClient client = null;
		try {
			if (IoUtils.isMainThread()) {
				final BackgroundTask2 task = new NetTaskRunner(this);
				AppUtils3.dispatchTask(task, 4, dir, uid, isBackground);
				return (Boolean) task.future.get();
			}
			final String path = IoUtils.getPath(dir);
			client = openSession(false);
			// Mirrors setGroup: the current gid is kept, and only the uid changes.
			final FileAttrs attr = new FileAttrs(2, 0L, uid, statPath(client, path).gid, new FileModeInfo((byte) 1, 0), 0L, 0L,
					new HashMap<>());
			client.setStat(path, attr);
			return true;
		} catch (final Exception ex) {
			AppLogger.errorFormat("SFTPExplorer", "CHOWN", StringUtils2.getStackTraceString(ex));
		} finally {
			releaseSession(client);
		}
		return false;
	}

	@SneakyThrows
	private FileAttrs statPath(final SftpClient client, final String path) {
		final SftpSession session = client.session;
		final RequestWrapper request = session.createRequest(SftpCommand.STAT);
		request.putString(path, session.settings.charset);
		final StatusResponse response = session.sendRequest(request);
		// A reply other than ATTRS throws. setGroup and setOwner catch and log that error.
		response.ensurePacketIs(SftpCommand.ATTRS);
		return response.readAttributes();
	}

	@Override
	@SneakyThrows
	public FileEntry7 createFolder(final String dir, final ProgressListener progress, final int mode) {
		if (IoUtils.isMainThread()) {
			final BackgroundTask2 task = new NetTaskRunner(this);
			AppUtils3.dispatchTask(task, 9, dir, progress, mode);
			return (FileEntry7) task.future.get();
		}
		final String parDir = StringUtils2.getParentPath(dir);
		final String name = StringUtils2.getFileName(dir, false, false);
		final String target = IoUtils.getPath(dir);
		SftpClient client = null;
		try {
			client = openSession(false);
			final SftpSession session = client.session;
			final FileAttrs attr = FileAttrs.EMPTY;
			// MKDIR is sent with empty attributes. The requested mode is then set explicitly by
			// chmod.
			final RequestWrapper request = session.createRequest(SftpCommand.MKDIR);
			request.putString(target, session.settings.charset);
			request.write(attr);
			session.sendRequest(request).ensureStatusOk();
			
			// mode uses the same octal-digit form as setMode: 755 becomes 0755.
			client.chmod(Integer.parseInt("" + mode, 8), target);

			final SftpSession sss = client.session;
			final RequestWrapper request2 = sss.createRequest(SftpCommand.STAT);
			request2.putString(target, sss.settings.charset);
			final StatusResponse response2 = sss.sendRequest(request2);
			response2.ensurePacketIs(SftpCommand.ATTRS);
			final FileAttrs attr2 = response2.readAttributes();
			final FileEntry7 ne = buildEntry(parDir, client, name, attr2);
			// Progress first gets the new folder's path and then the finished entry.
			if (progress != null) {
				progress.onProgressPath(ne.path, true);
				progress.onProgressFi(ne);
			}
			releaseSession(client);
			return ne;
		} catch (final Exception ex) {
			releaseSession(client);
			if (!handleException(ex)) {
				throw ex;
			}
			return createFolder(dir, progress, mode);
		}
	}

	@Override
	@SneakyThrows
	public boolean delete(final FileEntry7 fi, final int arg, final ProgressListener progress,
			final boolean noNetCheck) {
		final String path = IoUtils.getPath(fi.path);
		SftpClient client = null;
		try {
			client = openSession(false);
			// noNetCheck is passed as assumeWritable, so with it set deleteRecursive sends no
			// remove requests and returns false.
			final boolean result = deleteRecursive(client, path, fi.isDirectory(), noNetCheck);
			releaseSession(client);
			return result;
		} catch (final Exception ex) {
			releaseSession(client);
			if (!handleException(ex)) {
				throw ex;
			}
			return delete(fi, arg, progress, noNetCheck);
		}
	}
}
