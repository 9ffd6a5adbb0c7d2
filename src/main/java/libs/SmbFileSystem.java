/*
 * Implements a remote file system over SMB, choosing between two back ends with the legacyMode
 * flag: when it is set, operations go through an SmbFileResolver held in a TaggedWrapper, and
 * otherwise through jcifs SmbFile objects authenticated with an NtlmPasswordAuthentication. Every
 * operation first calls connect, which loads the saved connection entry for serverUrl, pushes its
 * settings into the global jcifs Config and opens a session. Most public operations called on the
 * main thread hand themselves to an ExplorerCall background task and block on its future. Failures
 * go through handleError, which either disconnects and returns so the caller retries recursively,
 * or throws a mapped exception that ends the retry.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.beta.R;

import exceptions.IllegalCharsException;
import exceptions.LoginIncorrectException;
import exceptions.NoConnectionException;
import exceptions.NotExistsException;
import exceptions.NotPossibleException;
import exceptions.NotSupportedException;
import exceptions.PermissionDeniedException;
import exceptions.UnauthorizedException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import lombok.SneakyThrows;

public final class SmbFileSystem extends NetFileSystem {
	/**
	 * Protocol name returned by the resolver's connectSession; handleError checks it for an SMB3
	 * prefix, and a non-empty value makes a server-root listing post an action to the main
	 * handler.
	 */
	public java.lang.String dialect;

	public boolean anonymous;

	/**
	 * When set, the last path segment of upload, createFolder and move targets is passed through
	 * escapeFileName; connect sets it from fix_illegal_chars, treating a missing value as true.
	 */
	public boolean fixIllegalChars;

	public final java.lang.String serverUrl;

	/**
	 * Credentials for the jcifs branch; a non-null value is what makes connect return early, so
	 * setting it to null forces the next connect to rebuild the session.
	 */
	public NtlmPasswordAuthentication target;

	public FileEntry9 config;

	/**
	 * Password typed at the login prompt; when non-empty and the entry is not anonymous, connect
	 * prefers it over the stored one.
	 */
	public java.lang.String password = "";

	/**
	 * Only created when the constructor gets large_l false, so getResolver can only be used on
	 * that path.
	 */
	public TaggedWrapper context;

	public final int options;

	public final boolean largeListing;

	public boolean legacyMode;

	/**
	 * Share names from the share_names setting; when not empty, a listing of the server root
	 * returns these instead of asking the server.
	 */
	public final CopyOnWriteArraySet shareNames = new CopyOnWriteArraySet<>();

	/**
	 * Caps concurrent jcifs requests at 19; acquireRequest takes one permit and releaseRequest
	 * gives it back, and acquireRequest's wait time is also computed from 19.
	 */
	public final Semaphore semaphore = new Semaphore(19);

	/**
	 * Result of the last disk-space query; writes, uploads and deletes set it to null so the next
	 * updateSpace queries again.
	 */
	public SpaceInfo cachedSpace;

	/**
	 * jcifs.Config holds static, process-wide properties, so the encoding set here applies to
	 * every jcifs connection, not just this instance.
	 */
	public SmbFileSystem(Charset smb_charset, java.lang.String url, boolean large_l, int opts) {
		if (smb_charset != null)
			Config.setProperty("jcifs.encoding", smb_charset.name());

		Config.setProperty("jcifs.smb.client.disablePlainTextPasswords", "true");
		// Lets jcifs reuse file attributes it has already read for 20000 ms instead of asking the
		// server again.
		Config.setProperty("jcifs.smb.client.attrExpirationPeriod", "20000");
		largeListing = true;
		options = opts;
		serverUrl = url;

		// large_l picks the starting back end: true starts with the jcifs branch and no resolver,
		// false creates the resolver wrapper and starts in legacyMode.
		if (large_l) {
			legacyMode = false;
		}
		else {
			context = new TaggedWrapper((byte) 26, false);
			legacyMode = true;
		}
	}

	@Override
	public final void disconnect(boolean forPrepare) {
		target = null;
		if (legacyMode) {
			final TaggedWrapper resolver = getResolver();
			try {
				((SmbFileResolver) resolver.target).disconnect();
			} catch (Throwable ignore) {
			}
		}
	}

	@Override
	public final int getBufferSize() {
		if (legacyMode)
			return ServerConfig.DEFAULT_BUFFER_SIZE;
		// 524288 bytes is 512 KiB, used for the jcifs branch's output buffering and upload copy
		// chunks.
		return 524288;
	}

	@Override
	public final boolean supportsResume(boolean check) {
		return false;
	}

	@Override
	public final LinkedHashMap getDefaults() {
		LinkedHashMap<java.lang.String, java.lang.String> defaults = new LinkedHashMap<>();
		defaults.put("dialect", "");
		defaults.put("mac", "");
		defaults.put("wol", "");
		defaults.put("hostname", "");
		defaults.put("dfs", "");
		defaults.put("anonymous", "");
		defaults.put("wins", "");
		defaults.put("fix_illegal_chars", "yes");
		defaults.put("encrypt_data", "no");
		defaults.put("timeout", "60");
		defaults.put("limited", "yes");
		defaults.put("share_names", "");

		return defaults;
	}

	public final java.lang.String encodeName(java.lang.String name) {
		return IoUtils.encode(name);
	}

	@Override
	public final java.lang.String getRemotePath(FileEntry7 entry) {
		return IoUtils.encode(entry.path);
	}

	@Override
	public final boolean supportsSizeCheck(boolean write) {
		return true;
	}

	@Override
	public final SpaceInfo getSpaceInfo(java.lang.String path, boolean force) {
		if (cachedSpace != null)
			return cachedSpace;

		return new SpaceInfo(0L, 0L);
	}

	/**
	 * Fills cachedSpace at most once until something clears it; on the main thread the query runs
	 * as background task code 3 and this thread waits for the result.
	 */
	public final void updateSpace(java.lang.String path) {
		try {
			if (cachedSpace == null) {
				if (IoUtils.isMainThread()) {
					BackgroundTask2 callable = new ExplorerCall(this);
					AppUtils3.dispatchTask(callable, 3, path);
					cachedSpace = (SpaceInfo) callable.future.get();
				}
				else {
					connect();
					// The resolver answers with a two-element array, total then free, or null when
					// it has no figures, in which case cachedSpace stays null.
					if (legacyMode) {
						long[] state = getResolver().queryFileSizes(path);
						if (state != null) {
							SpaceInfo space = new SpaceInfo(state[0], state[1]);
							if (state[0] > 0L) {
								FileEntry9.reportDiskUsage(state[0], space.free, path);
							}
							cachedSpace = space;
						}
						else
							cachedSpace = null;
						return;
					}

					SmbFile smbDirectory = null;
					long[] diskInfo = null;
					try {
						smbDirectory = acquireRequest(path, true);

						// Only shares and paths inside them are asked for disk info: the share's
						// size and the free space. Servers and workgroups leave cachedSpace null.
						if (smbDirectory.getType() == SmbFile.TYPE_SHARE || smbDirectory.getType() == SmbFile.TYPE_FILESYSTEM) {
							try {
								diskInfo = new long[]{new SmbFile(smbDirectory.getURL().getProtocol() + "://" + smbDirectory.getURL().getAuthority() + "/" + smbDirectory.getShare() + "/", target).length(), smbDirectory.getDiskFreeSpace()};
							} catch (SmbException error) {
								// For these two NT status codes the same query is sent a second
								// time; any other status is rethrown to the outer catch.
								if (error.getNtStatus() != -1073741823 && error.getNtStatus() != -1073741821)
									throw error;
								diskInfo = new long[]{new SmbFile(smbDirectory.getURL().getProtocol() + "://" + smbDirectory.getURL().getAuthority() + "/" + smbDirectory.getShare() + "/", target).length(), smbDirectory.getDiskFreeSpace()};
							}
						}
					} finally {
						releaseRequest(smbDirectory);
					}
					if (diskInfo != null) {
						final long total = diskInfo[0];
						SpaceInfo space = new SpaceInfo(total, diskInfo[1]);
						// Usage is only reported when the share reports a positive total; a zero
						// total is still cached.
						if (total > 0L) {
							FileEntry9.reportDiskUsage(total, space.free, path);
						}
						cachedSpace = space;
					}
					else
						cachedSpace = null;
				}
			}
		} catch (Throwable error) {
			AppLogger.errorFormat("SMBExplorer", "SPACE", StringUtils2.errorMessage(error));
			cachedSpace = null;
		}
	}

	@Override
	@SneakyThrows
	public final FileEntry7 listEntries(final java.lang.String path, final TypeProbe picker) {
		if (IoUtils.isMainThread()) {
			BackgroundTask2 callable = new ExplorerCall(this);
			AppUtils3.dispatchTask(callable, 2, path, picker);
			return (FileEntry7) callable.future.get();
		}
		try {
			connect();
			Thread thread = Thread.currentThread();

			final boolean root = serverUrl.length() == path.length();
			if (root && shareNames.size() > 0) {
				for (java.lang.String share : (CopyOnWriteArraySet<java.lang.String>) shareNames) {
					// Builds a share entry by hand in the resolver's state layout: directory,
					// share name, zero modified time and size, not read-only, not hidden, no link
					// target, not a symlink.
					java.lang.Object[] state = {Boolean.TRUE, share, 0L, 0L, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, null, Boolean.TRUE, Boolean.FALSE};
					FileEntry7 child = buildEntry(path, state);

					if (picker.onEntry(child)) {
						return child;
					}
				}
			}
			else if (legacyMode) {
				// The ListCallback feeds each child to picker during enumeration; the returned
				// state, when not null, describes the entry that picker chose.
				final java.lang.Object[] state = getResolver().enumerateShares(path, new ListCallback(this, path, root, picker));

				if (!StringUtils2.isEmpty(dialect) && path.equals(serverUrl)) {
					AppUtils4.mainHandler().post(new ActionRunnable2(this, (byte) 18));
				}

				if (state != null) {
					return buildEntry(path, state);
				}
			}
			else {
				SmbFile smbDirectory = null;
				SmbFile[] children;
				try {
					smbDirectory = acquireRequest(path, true);
					// The permit is released right after listFiles, before the children are
					// converted, so conversion does not hold a request slot.
					children = smbDirectory.listFiles();
				} finally {
					releaseRequest(smbDirectory);
				}

				for (SmbFile child : children) {
					// A cancelled thread stops the listing and returns null without refreshing
					// disk space.
					if (ThreadUtils.isCancelled(thread)) {
						return null;
					}
					if (child == null)
						continue;
					final FileEntry7 file = toFileEntry(child);

					// At the root, names ending in $ are shares and are marked hidden.
					if (root && file.getName().endsWith("$")) {
						file.hidden = true;
					}
					// Children whose parent path does not equal the requested path are logged and
					// never given to picker.
					if (path.equals(file.getParentPath())) {
						if (picker.onEntry(file)) {
							return file;
						}
					}
					else {
						AppLogger.warnFormat("SMBExplorer", "DIFFERENT_PARENT", file.getParentPath());
					}
				}
			}

			updateSpace(path);
			return null;
		} catch (Exception e) {
			final java.lang.String error = StringUtils2.errorMessage(e);

			// initSession throws NotSupportedException with this message after switching
			// legacyMode off and saving dialect cifs, so the retry runs on the jcifs branch.
			if ((e instanceof NotSupportedException) && "chromecast".equalsIgnoreCase(error)) {
				return listEntries(path, picker);
			}
			// A login failure is answered with a password prompt only when the connection is not
			// anonymous and the main activity is an ActivityHost that is still alive; each back
			// end reports the failure with different text.
			if (((legacyMode && error.contains("STATUS_LOGON_FAILURE")) || (!legacyMode && error.contains("unknown user name or bad password"))) && !anonymous && (AppUtils4.mainActivity instanceof ActivityHost) && !((ActivityHost) AppUtils4.mainActivity).isDestroyed() && !((ActivityHost) AppUtils4.mainActivity).isFinishing()) {
				AppLogger.info("SMBExplorer", "Enter password\u2026");
				password = MessageDialog.promptText(AppUtils4.mainActivity, LocaleHelper.getString(R.string.password), null, R.string.enter_pass, 129, LocaleHelper.getString(R.string.ok), LocaleHelper.getString(R.string.cancel));
				// An empty or cancelled prompt ends the retries with LoginIncorrectException
				// instead of asking again.
				if (StringUtils2.isEmpty(password))
					throw new LoginIncorrectException("No password!");
				// The session is dropped so that connect opens a new one with the typed password
				// on the retry.
				if (legacyMode) {
					final TaggedWrapper resolver = getResolver();
					try {
						((SmbFileResolver) resolver.target).disconnect();
					} catch (Throwable ignore) {
					}
				}
				else
					target = null;
				return listEntries(path, picker);
			}
			// handleError throws for any error it cannot recover from, so the retry below only
			// runs after it has disconnected for a network or SMB3 encryption problem.
			handleError(e);
			return listEntries(path, picker);
		}
	}

	@SneakyThrows
	public final void connect() {
		if (target != null)
			return;

		if (legacyMode) {
			final TaggedWrapper resolver = getResolver();
			try {
				SmbFileResolver client = (SmbFileResolver) resolver.target;
				ChannelHandle rootDirectory = client.rootDirectory;
				if (rootDirectory != null && !rootDirectory.closed) {
					Context3 session = client.session;
					if (session != null && session.isConnected())
						return;
				}
			} catch (Throwable ignore) {
			}
		}

		final long time = java.lang.System.currentTimeMillis();

		// Loads the saved connection entry for serverUrl; without one nothing can be configured,
		// so NotExistsException is thrown.
		FileEntry9 tmp = AppImpl.zipHelper.getEntry(14, serverUrl);
		config = tmp;
		if (tmp == null) {
			throw new NotExistsException();
		}

		// DFS is disabled in jcifs unless the entry's dfs setting is true.
		Config.setProperty("jcifs.smb.client.dfs.disabled", java.lang.String.valueOf(!config.getBoolean("dfs")));

		final Boolean fixIllegalChars_ = config.parseBoolean("fix_illegal_chars");
		fixIllegalChars = fixIllegalChars_ == null || fixIllegalChars_;

		Config.setProperty("jcifs.netbios.wins", config.getPropertyOrDefault("wins", "").trim());

		anonymous = config.getBoolean("anonymous");

		final java.lang.String dialectOption = config.getPropertyOrDefault("dialect", "");
		// A dialect of cifs or 1 switches to the jcifs branch for this and later calls; nothing in
		// connect switches legacyMode back on.
		if ("cifs".equalsIgnoreCase(dialectOption) || "1".equalsIgnoreCase(dialectOption)) {
			legacyMode = false;
		}

		final boolean encryptData = config.getBoolean("encrypt_data");

		// The share list is rebuilt only when share_names is set; a missing value leaves any
		// earlier list in place, and a failure while splitting empties it.
		java.lang.String shares = config.getPropertyOrDefault("share_names", null);
		if (!StringUtils2.isEmpty(shares)) {
			try {
				shareNames.clear();
				// Splits on commas, semicolons, ampersands and vertical bars, so "docs,
				// media;backup" gives docs, media and backup after trimming, and empty pieces are
				// dropped.
				java.lang.String[] list = shares.split(",|;|&|\\|");
				for (java.lang.String item : list) {
					java.lang.String cur = item.trim();
					if (cur.length() > 0) {
						shareNames.add(cur);
					}
				}
			} catch (Throwable e) {
				shareNames.clear();
			}
		}

		java.lang.String hostname = config.getPropertyOrDefault("hostname", "").trim();
		if (!StringUtils2.isEmpty(hostname)) {
			Config.setProperty("HOSTNAME", hostname);
		}

		java.lang.String dns_list = config.getPropertyOrDefault("dns_list", "").trim();
		if (!StringUtils2.isEmpty(dns_list)) {
			dns_list = dns_list.replace(",", ";").replace(" ", ";").replace(";;", ";");
			Config.setProperty("DNS", dns_list);
		}

		final ErrorReporter2 uri = new ErrorReporter2(serverUrl);
		int port = uri.getPort();
		if (port <= 0) {
			// A URL without an explicit port, which reports zero or less, uses port 445.
			port = 445;
		}
		java.lang.String host = uri.getHost();
		final boolean isIp = AddressParser.isIpAddress(host);
		final java.lang.String user = !StringUtils2.isEmpty(config.mode) ? config.mode : null;
		// The typed password wins when the connection is not anonymous and one was typed;
		// otherwise the stored value is URL-decoded and used.
		final java.lang.String pass = (!anonymous && !StringUtils2.isEmpty(password)) ? password : UrlCodec.decode(config.shared);

		// For a host given by name, that name becomes the HOSTNAME property unless a hostname is
		// configured, and the host is swapped for its resolved address when resolution returns
		// one.
		if (!isIp) {
			if (StringUtils2.isEmpty(hostname)) {
				Config.setProperty("HOSTNAME", host);
			}
			java.lang.String ip = AddressParser.parseAddress(host);
			if (!StringUtils2.isEmpty(ip))
				host = ip;
		}

		if (anonymous) {
			AppLogger.info("SMBExplorer", "ANONYMOUS");
		}
		else if (StringUtils2.isEmpty(user) || ("guest".equalsIgnoreCase(user) && StringUtils2.isEmpty(pass))) {
			AppLogger.info("SMBExplorer", "GUEST");
		}
		// The resolved address is passed both as host and as host_name, while the configured
		// hostname goes separately for the resolver's use.
		initSession(user, pass, host, port, host, isIp, config, hostname, options, dialectOption, encryptData);

		final long elapsed = java.lang.System.currentTimeMillis() - time;
		AppLogger.infoFormat("SMBExplorer", "AUTH", elapsed + " ms");
	}

	@SneakyThrows
	public final void initSession(java.lang.String user, java.lang.String pass, java.lang.String host/*IP*/, int port, java.lang.String host_name, boolean isIp, final FileEntry9 config, java.lang.String hostname, int opts, java.lang.String dialect, boolean encryptData) {
		java.lang.String domain = null;
		AppLogger.debug("SMBExplorer", "IP: " + host + ":" + port + ", hostname: " + hostname);
		try {
			if (!legacyMode) {
				if (anonymous) {
					target = NtlmPasswordAuthentication.ANONYMOUS;
				}
				else {
					target = new NtlmPasswordAuthentication(host, user, pass);
				}
				AppLogger.debugFormat("SMBExplorer", "SMB", "v1");
			}
			else {
				// The domain starts as host_name, which connect sets to the resolved address, and
				// is replaced only when the user name carries a domain.
				domain = host_name;
				if (user != null) {
					try {
						// "alice@corp" splits into user alice and domain corp, and "CORP\alice"
						// into domain CORP and user alice; a separator at index 0 leaves the name
						// unchanged.
						final int index = user.indexOf('@');
						if (index > 0) {
							domain = user.substring(index + 1);
							user = user.substring(0, index);
						}
						else {
							final int index2 = user.indexOf('\\');
							if (index2 > 0) {
								domain = user.substring(0, index2);
								user = user.substring(index2 + 1);
							}
						}
					} catch (Throwable tr) {
						AppLogger.warn("SMBExplorer", StringUtils2.errorMessage(tr) + " user: " + user + ", domain: " + domain);
					}
				}

				try {
					final TaggedWrapper resolver = getResolver();
					this.dialect = resolver.connectSession(host, port, anonymous, config.getBoolean("dfs"), user, pass, domain, opts, dialect, encryptData, hostname);
					AppLogger.debug("SMBExplorer", "SMB" + this.dialect);
				} catch (Throwable e) {
					// A cancellation is not rethrown here, so initSession then returns without a
					// session and without an exception.
					if (!ThreadUtils.isCancellation(e)) {
						final java.lang.String error = StringUtils2.errorMessage(e);
						AppLogger.errorFormat("SMBExplorer", "AUTH", error);
						// These two messages make the entry persist dialect cifs and switch to the
						// jcifs branch; the special NotSupportedException lets listEntries retry
						// on that branch.
						if (error.contains("SMBv1 is not supported") || error.contains("Underflow")) {
							config.setProperty("dialect", "cifs");
							AppImpl.zipHelper.updateEntry(config);
							legacyMode = false;
							throw new NotSupportedException("chromecast");
						}
						throw (e);
					}
				}
			}
		} catch (Throwable e) {
			final java.lang.String error = StringUtils2.errorMessage(e);
			// Only used when the session was attempted by IP, the error is exactly no route to
			// host and a hostname is configured: the hostname is resolved again to find a new
			// address.
			if (isIp && "no route to host".equalsIgnoreCase(error) && !StringUtils2.isEmpty(hostname)) {
				AppLogger.info("SMBExplorer", error + "\nChecking hostname\u2026");

				final java.lang.String name = AddressParser.parseAddress(hostname);
				if (!StringUtils2.isEmpty(name)) {
					AppLogger.info("SMBExplorer", "Updating IP\u2026");

					try {
						AppImpl.zipHelper.removeUriFromCaches(config.source.toString());
						// Put the hostname back into the saved address in place of the unreachable IP
						final java.net.URI source = java.net.URI.create(config.source.toString());
						final java.lang.String authority = source.getAuthority().replace(host, hostname);
						final java.net.URI updated = new java.net.URI(source.getScheme(), authority, source.getPath(), source.getQuery(), null);
						config.source = new ErrorReporter2(updated.toString());
						AppImpl.zipHelper.updateEntry(config);
						AppImpl.zipHelper.removeUriFromCaches(updated.toString());
					} catch (Throwable ex) {
						AppLogger.warn("SMBExplorer", StringUtils2.errorMessage(ex));
					}

					AppLogger.info("SMBExplorer", "Trying again\u2026");

					// Retries with the freshly resolved address as host and host_name; a failure
					// of this retry goes through the same handler and is wrapped and thrown unless
					// the same hostname fallback applies.
					initSession(user, pass, name, port, name, true, config, hostname, opts, dialect, encryptData);
					return;
				}
			}

			throw Errors.wrap(e);
		}
	}

	@Override
	public final FileEntry7 getEntry(final java.lang.String path) throws InterruptedException, ExecutionException {
		if (IoUtils.isMainThread()) {
			BackgroundTask2 callable = new ExplorerCall(this);
			AppUtils3.dispatchTask(callable, 1, path);
			return (FileEntry7) callable.future.get();
		}
		FileEntry7 ret = null;
		try {
			connect();

			if (!legacyMode) {
				SmbFile smbDirectory = null;
				try {
					smbDirectory = acquireRequest(path, false);

					if (smbDirectory.exists()) {
						ret = toFileEntry(smbDirectory);
					}
				} finally {
					releaseRequest(smbDirectory);
				}
			}
			else {
				java.lang.Object[] state = getResolver().listEntries(path);
				ret = buildEntry(path, state);
			}
		} catch (Exception error) {
			handleError(error);
			ret = getEntry(path);
		}

		return ret;
	}

	@Override
	public final InputStream openStream(final FileEntry7 entry, final long offset) {
		// Reads with a fixed 131072-byte buffer from the given offset.
		return openInput(131072, offset, entry);
	}

	/**
	 * state uses a fixed layout: 0 directory flag, 1 child name or null for the path itself, 2
	 * modified time, 3 size, 4 read-only flag, 5 hidden flag, 7 link target and 9 symlink flag;
	 * indices 6 and 8 are not read here.
	 */
	public final FileEntry7 buildEntry(final java.lang.String path, java.lang.Object[] state) {
		if (state == null)
			return null;

		final boolean isDir = ((Boolean) state[0]);
		final FileEntry7 entry = FileEntry7.create(((state[1] != null) ? StringUtils2.joinPath(path, (java.lang.String) state[1]) : path), "", this, isDir);
		entry.setModified(((Long) state[2]));
		if (!entry.isDirectory()) {
			// Sizes are only set for files, so directories keep whatever size FileEntry7.create
			// gave them.
			entry.size = ((Long) state[3]);
		}
		final boolean canWrite = !((Boolean) state[4]); // state[4] is the read-only flag
		entry.canRead = true;
		entry.canWrite = canWrite;
		entry.hidden = ((Boolean) state[5]);
		entry.linkTarget = (java.lang.String) state[7];
		// The entry stays readable only if it already was and isSpecialPath accepts its path.
		entry.readable = entry.readable && isSpecialPath(entry.path);

		final boolean isSymLink = ((Boolean) state[9]);
		// For a symlink whose name ends in .lnk the displayed name drops the extension, so
		// report.lnk shows as report.
		if (entry.isLink() && isSymLink) {
			entry.symlink = true;
			if ("lnk".equalsIgnoreCase(entry.extension)) {
				entry.setDisplayName(StringUtils2.stripExtension(entry.name));
			}
		}

		getBufferSize();
		return attach(entry);
	}

	@Override
	@SneakyThrows
	public final FileEntry7 upload(final ContentSource origin, long offset, java.lang.String path, ProgressListener progressListener, Properties props, boolean append) {
		if (IoUtils.isMainThread()) {
			BackgroundTask2 callable = new ExplorerCall(this);
			// On the main thread the whole upload runs as background task code 10 with all six
			// arguments.
			AppUtils3.dispatchTask(callable, 10, origin, offset, path, progressListener, props, append);
			return (FileEntry7) callable.future.get();
		}

		if (fixIllegalChars)
			path = StringUtils2.joinPath(StringUtils2.getParentPath(path), StringUtils2.escapeFileName(IoUtils.getName(path)));
		BoundedStream source = null;
		try {
			source = origin.open(offset);
			// The opened source's offset field is taken as the expected total length, both for the
			// progress start and for the check after copying.
			final long originLength = source.offset;

			if (progressListener != null)
				progressListener.onProgressOffset(offset, originLength);

			// append passes -1, which openWrite treats as append mode; otherwise writing starts at
			// offset.
			final OutputStream safeOutputStream = openWrite(append ? -1L : offset, path);

			final long length = StreamUtils.copy(source.input, safeOutputStream, offset, source.offset, getBufferSize(), progressListener, true);

			final boolean hasTheSameLength = length == originLength;
			if (!hasTheSameLength) {
				AppLogger.warn("SMBExplorer", ("dst length != src length: " + length + " - " + originLength));
			}

			final boolean encrypted = props != null && props.getProperty("encrypt") != null;

			if (hasTheSameLength || encrypted) {
				FileEntry7 r;

				if (legacyMode) {
					r = buildEntry(path, getResolver().listEntries(path));
				}
				else {
					SmbFile smb = null;
					try {
						smb = acquireRequest(path, false);
						r = toFileEntry(smb);
					} finally {
						releaseRequest(smb);
					}
				}

				// The remote modified time is only changed when props carry a modified value.
				applyModified(r, props);
				cachedSpace = null;

				return r;
			}

			cachedSpace = null;
		} catch (IllegalStateException error) {
			// An IllegalStateException carrying the known message at index 30 of KnownErrors
			// becomes IllegalCharsException; any other one is rethrown unchanged.
			if (error.toString().contains(KnownErrors.messages[30])) {
				throw new IllegalCharsException(error);
			}
			throw (error);
		} catch (Exception error) {
			handleError(error);
			// After handleError has disconnected, the upload is handed to uploadFile with the same
			// arguments.
			return uploadFile(origin, offset, path, progressListener, props, append);
		} finally {
			// The source stream is closed on every path, including the retry.
			IoUtils.closeQuietly(source);
		}
		return null;
	}

	public final void applyModified(final FileEntry7 entry, Properties props) {
		if (props != null) {
			final java.lang.String modified = props.getProperty("modified");
			if (modified != null) {
				// The value must be a decimal long, otherwise Long.parseLong throws
				// NumberFormatException; force is false, so the time is only applied when the
				// keep-last-modified setting is on.
				setModifiedTime(entry, Long.parseLong(modified.toString()), false, false);
			}
		}
	}

	@Override
	@SneakyThrows
	public final FileEntry7 createFolder(java.lang.String path, final ProgressListener progressListener, final int nails) {
		// On the main thread the folder is created by background task code 9.
		if (IoUtils.isMainThread()) {
			BackgroundTask2 callable = new ExplorerCall(this);
			AppUtils3.dispatchTask(callable, 9, path, progressListener, nails);
			return (FileEntry7) callable.future.get();
		}
		connect();
		if (fixIllegalChars) {
			path = StringUtils2.joinPath(StringUtils2.getParentPath(path), StringUtils2.escapeFileName(IoUtils.getName(path)));
		}
		FileEntry7 entry = null;
		try {
			if (!legacyMode) {
				SmbFile smbDirectory = null;
				try {
					smbDirectory = acquireRequest(path, false);
					// mkdir creates the folder first; the entry is then read back from the server,
					// so its flags come from the created folder.
					smbDirectory.mkdir();
					entry = toFileEntry(smbDirectory);
				} finally {
					releaseRequest(smbDirectory);
				}
			}
			else {
				// In legacyMode the resolver call creates the folder and returns its state, which
				// buildEntry turns into the entry.
				java.lang.Object[] state = getResolver().listDirectory(path);
				entry = buildEntry(path, state);
			}
			// Progress is only reported when an entry was produced, first as its path and then as
			// the entry itself.
			if (entry != null && progressListener != null) {
				progressListener.onProgressPath(entry.path, true);
				progressListener.onProgressFi(entry);
			}
		} catch (IllegalStateException error) {
			if (error.toString().contains(KnownErrors.messages[30])) {
				throw new IllegalCharsException(error);
			}
			throw (error);
		} catch (Exception error) {
			handleError(error);
			return createFolder(path, progressListener, nails);
		}
		return entry;
	}

	@Override
	@SneakyThrows
	public final FileEntry7 rename(final FileEntry7 source, final java.lang.String name) {
		connect();
		// The new name stays in the source's parent folder; unlike move, it is not escaped even
		// when fixIllegalChars is set.
		final java.lang.String newPath = StringUtils2.joinPath(StringUtils2.getParentPath(source.path), name);
		try {
			if (!legacyMode) {
				SmbFile smbSrc = null;
				SmbFile smbDst = null;
				try {
					smbSrc = acquireRequest(source.path, false);
					smbDst = acquireRequest(newPath, false);
					smbSrc.renameTo(smbDst);

					return toFileEntry(smbDst);
				} finally {
					releaseRequest(smbSrc);
					releaseRequest(smbDst);
				}
			}
			else {
				// The resolver needs to know whether the source is a directory to rename it.
				java.lang.Object[] state = getResolver().renameAcrossShares(source.path, newPath, source.isDirectory());
				return buildEntry(newPath, state);
			}
		} catch (Exception error) {
			handleError(error);
			return rename(source, name);
		}
	}

	@Override
	@SneakyThrows
	public final FileEntry7 move(final FileEntry7 source, java.lang.String newPath, final ProgressListener progressListener) {
		connect();
		if (fixIllegalChars) {
			newPath = StringUtils2.joinPath(StringUtils2.getParentPath(newPath), StringUtils2.escapeFileName(IoUtils.getName(newPath)));
		}
		try {
			if (!legacyMode) {
				SmbFile smbSrc = null;
				SmbFile smbDst = null;
				try {
					smbSrc = acquireRequest(source.path, false);
					smbDst = acquireRequest(newPath, false);
					smbSrc.renameTo(smbDst);

					return toFileEntry(smbDst);
				} finally {
					releaseRequest(smbSrc);
					releaseRequest(smbDst);
				}
			}
			else {
				java.lang.Object[] state = getResolver().moveEntry(source.path, newPath, source.isDirectory());
				return buildEntry(newPath, state);
			}
		} catch (IllegalStateException error) {
			if (error.toString().contains(KnownErrors.messages[30])) {
				throw new IllegalCharsException(error);
			}
			throw (error);
		} catch (Exception error) {
			final java.lang.String smbError = StringUtils2.errorMessage(error);
			// This name collision together with the failed SetInfo is reported as
			// NotSupportedException instead of being retried.
			if (smbError.contains("STATUS_OBJECT_NAME_COLLISION") && smbError.contains("SetInfo failed for SMB2FileId")) {
				throw new NotSupportedException();
			}
			handleError(error);
			// After handleError has disconnected, the move is retried through moveEntry.
			return moveEntry(source, newPath, progressListener);
		}
	}

	@Override
	public final boolean delete(final FileEntry7 entry, int fast_delete_count, final ProgressListener progress, boolean fast_delete) throws Exception {
		connect();
		// With fast_delete set nothing is removed and false is returned, though connect has
		// already run.
		if (fast_delete)
			return false;

		try {
			if (legacyMode) {
				getResolver().deleteItem(entry.path, entry.isDirectory(), entry.isLink());
			}
			else {
				SmbFile smbDirectory = null;
				try {
					smbDirectory = acquireRequest(entry.path, entry.isDirectory());
					smbDirectory.delete();
				} finally {
					releaseRequest(smbDirectory);
				}
			}
			cachedSpace = null;

			return true;
		} catch (Exception e) {
			Throwable error = e;
			try {
				handleError(e);
			} catch (Throwable t) {
				error = t;
				// A NotExistsException from handleError means the entry is already gone, which
				// counts as a successful delete.
				if (error instanceof NotExistsException) {
					return true;
				}
				if (error instanceof Exception) {
					throw (Exception) error;
				}
				throw new Exception(error.toString());
			}

			// Only reached when handleError returned normally after disconnecting, so the delete
			// is simply repeated.
			return delete(entry, fast_delete_count, progress, fast_delete);
		}
	}

	@Override
	public final boolean setModifiedTime(final FileEntry7 entry, final long time, boolean force, boolean background) {
		try {
			if (IoUtils.isMainThread()) {
				BackgroundTask2 callable = new ExplorerCall(this);
				AppUtils3.dispatchTask(callable, 8, entry, time, force, background);
				return (Boolean) callable.future.get();
			}
			connect();

			// Nothing is changed for zero or negative times, or when force is false and the
			// keep-last-modified setting is off.
			if (time > 0 && (force || AppImpl.storage.isKeepLastModified())) {
				if (legacyMode) {
					if (getResolver().setFileTime(time, entry.path)) {
						entry.setModified(time);
						return true;
					}
				}
				else {
					long last = 0;
					SmbFile smbDirectory = null;
					try {
						smbDirectory = acquireRequest(entry.path, entry.isDirectory());
						// Only entries of the filesystem type can get a time; servers, workgroups
						// and shares are refused with access denied.
						if (smbDirectory.getType() != SmbFile.TYPE_FILESYSTEM) {
							throw new SmbException(jcifs.smb.NtStatus.NT_STATUS_ACCESS_DENIED, false);
						}
						smbDirectory.setLastModified(time);
						last = smbDirectory.getLastModified();
					} finally {
						releaseRequest(smbDirectory);
					}
					// The time is read back, and the entry is only updated when the server stored
					// exactly the requested value.
					if (last == time) {
						entry.setModified(time);
						return true;
					}
				}
			}
		} catch (Exception error) {
			try {
				handleError(error);
				return setModifiedTime(entry, time, force, background);
			} catch (Throwable ignore) {
			}
		} catch (Throwable error) {
			AppLogger.warn("SMBExplorer", StringUtils2.stackTraceOf(error));
		}

		return false;
	}

	@Override
	public final InputStream openInputStream(final int buffSize, long offset, final FileEntry7 entry) {
		try {
			if (IoUtils.isMainThread()) {
				BackgroundTask2 callable = new ExplorerCall(this);
				AppUtils3.dispatchTask(callable, 0, entry, offset, buffSize);
				return (InputStream) callable.future.get();
			}
			connect();

			java.lang.String path = entry.path;
			// Links are read from their target path, not from the link itself.
			if (entry.isLink()) {
				path = entry.linkTarget;
			}

			if (legacyMode) {
				// The resolver's stream starts at offset itself, so the sized stream gets no
				// release callback and the same offset.
				return new SizedInputStream(new BufferedInput(getResolver().openPrefetchStream(offset, path, buffSize), buffSize), entry.size, null, offset);
			}

			final SmbFile smb = acquireRequest(path, false);
			final SizedInputStream out;
			try {
				// The permit taken for smb is released by the stream's close callback; if building
				// the stream fails, it is released immediately below so it is not lost.
				out = new SizedInputStream(new BufferedInput(new SmbFileInputStream(smb), buffSize), entry.size, () -> releaseRequest(smb), 0L);
			} catch (Exception e) {
				releaseRequest(smb);
				throw e;
			}
			// The jcifs stream always starts at byte 0, so a positive offset is reached by
			// skipping, which reads through the skipped bytes.
			if (offset > 0)
				StreamUtils.skip(out, offset);

			return out;
		} catch (Exception error) {
			try {
				handleError(error);
				// A failed retry is logged and null is returned instead of an exception.
				return openInput(131072, offset, entry);
			} catch (Exception t) {
				AppLogger.errorFormat("SMBExplorer", "INPUT", StringUtils2.errorMessage(t));
				return null;
			}
		}
	}

	@Override
	public final OutputStream openOutput(long offset, long targetSize, java.lang.String path) {
		// targetSize is passed as openWrite's offset, so a negative targetSize opens for append
		// and the offset argument is not read.
		return openWrite(targetSize, path);
	}

	@Override
	public final OutputStream openWrite(long offset, java.lang.String path) {
		try {
			connect();

			// A negative offset selects append mode; any other offset is the start position for
			// progress counting.
			return createStream(path, offset < 0, offset);
		} catch (Exception error) {
			try {
				handleError(error);
				return openWrite(offset, path);
			} catch (Throwable throwable) {
				AppLogger.errorFormat("SMBExplorer", "OUTPUT", StringUtils2.errorMessage(throwable));
			}
			return null;
		}
	}

	/**
	 * Returns null when no permit is obtained in time; a non-null result holds one permit that
	 * must be handed back with releaseRequest.
	 */
	public final SmbFile acquireRequest(java.lang.String location, final boolean isDir) throws Exception {
		final Semaphore semaphore_ = this.semaphore;
		try {
			// Wait longer the more requests are already in use
			final int holes = (19 - semaphore_.availablePermits());
			// Four requests in use gives 4 * 1000 + 5000 = 9000 ms, and the wait stops growing at
			// 15 in use, capping it at 20000 ms.
			if (semaphore_.tryAcquire(1, Math.min(15, holes) * 1000L + 5000L, TimeUnit.MILLISECONDS)) {
				return new SmbFile(location + (isDir ? "/" : ""), target);
			}
		} catch (InterruptedException ignore) {
			// The interrupt flag is restored before rethrowing, so callers further up can still
			// see the interruption.
			Thread.currentThread().interrupt();
			throw ignore;
		} catch (Throwable error) {
			AppLogger.errorFormat("SMBExplorer", "SF", StringUtils2.errorMessage(error));
			throw Errors.wrap(error);
		}
		Diagnostics.report(semaphore_.availablePermits(), "AvailablePermits: ");

		return null;
	}

	/**
	 * Wraps the remote stream in progress counting that starts at start and in buffering of
	 * getBufferSize bytes; start is zero in append mode and max(0, offset) otherwise, so -1 gives
	 * 0.
	 */
	public final BufferingOutputStream createStream(java.lang.String location, boolean append, long offset) throws Exception {
		long start = 0;
		if (!append) {
			start = Math.max(0, offset);
		}
		OutputStream smbout = null;
		if (legacyMode) {
			final SmbFileResolver resolver = (SmbFileResolver) getResolver().target;
			// The location is split into share and path inside the share; when either part is
			// missing no file is opened and smbout stays null.
			final java.lang.String[] pathSplit = resolver.splitSharePath(location);
			SmbOpenFile file = null;
			try {
				if (pathSplit != null) {
					final java.lang.String path = pathSplit[1];
					if (path != null) {
						// The open disposition depends on append; the file is registered as open
						// and the cleanup task gets it, so closing the stream can undo that
						// registration.
						file = resolver.getShare(pathSplit[0]).openFile(path, EnumSet.of(AccessMask.GENERIC_WRITE), EnumSet.of(FileAttribute.FILE_ATTRIBUTE_NORMAL), FileShareFlag.allValues, append ? 6 : 4, EnumSet.of(CreateOption.FILE_NON_DIRECTORY_FILE));
						OpenFileRegistry.registerOpen(pathSplit[0], path, file);
						final CleanupTask callback = new CleanupTask(file, pathSplit, path, (byte) 1);
						final ConnectionBase tree = (ConnectionBase) file.connection;
						smbout = new AsyncOutputStream(file, new AsyncWriter(tree, file.fileId, path), tree.maxWriteSize, start, callback);
					}
				}
			} catch (Throwable e) {
				// A file that was opened before the failure is unregistered and closed so it does
				// not stay open on the server.
				if (file != null) {
					OpenFileRegistry.unregisterOpen(pathSplit[0], pathSplit[1], file);
					IoUtils.closeQuietly(file);
				}
				throw Errors.wrap(e);
			}
		}
		else {
			final SmbFile smb = acquireRequest(location, false);
			// In append mode a missing file is created first, but only for the filesystem type;
			// errors here are ignored and the output stream open below reports any real problem.
			if (append) {
				try {
					if (!smb.exists()) {
						if (smb.getType() != SmbFile.TYPE_FILESYSTEM) {
							throw new SmbException(jcifs.smb.NtStatus.NT_STATUS_ACCESS_DENIED, false);
						}
						smb.createNewFile();
					}
				} catch (Throwable ignore) {
				}
			}
			try {
				// The request closer gets smb together with its stream; if the stream cannot be
				// opened, the permit is released at once.
				smbout = new RequestCloser(this, smb, new SmbFileOutputStream(smb, append));
			} catch (Exception e) {
				releaseRequest(smb);
				throw e;
			}
		}
		return new BufferingOutputStream(new ProgressOutputStream(smbout, null, start), getBufferSize());
	}

	@SneakyThrows
	public final void handleError(Exception error) {
		// A reflective call failure is replaced by a plain Exception carrying the underlying
		// cause's message, so the checks below see the real message.
		if (error instanceof InvocationTargetException) {
			InvocationTargetException invocationTargetException = (InvocationTargetException) error;
			if (invocationTargetException.getTargetException() != null) {
				Throwable target = invocationTargetException.getTargetException();
				error = new Exception(StringUtils2.errorMessage(target));
			}
		}

		// Matching is done on the lowercase message, so for example STATUS_ACCESS_DENIED is found
		// as status_access_denied.
		java.lang.String smbError = StringUtils2.errorMessage(error).toLowerCase(Locale.ROOT);
		if (smbError.contains(".foldericon")) {
			throw Errors.wrap(error);
		}

		if (smbError.contains("status_not_a_directory"))
			throw new NotPossibleException("STATUS_NOT_A_DIRECTORY");

		// An SMB3 connection reset or abort during a wait turns on encrypt_data in the saved entry
		// before reconnecting, so the next session is opened with encryption.
		if (dialect != null && dialect.startsWith("SMB3") && smbError.contains("woke to: ") && (smbError.contains("connection reset") || smbError.contains("connection abort"))) {
			AppLogger.warn("SMBExplorer", "Set encrypt_data=yes");

			config.setProperty("encrypt_data", "yes");
			AppImpl.zipHelper.updateEntry(config);
			try {
				Thread.sleep(200L);
			} catch (Throwable ignore) {
			}
			disconnect(false);
		}
		else if (smbError.contains("unable to connect") ||
				smbError.contains("unable to reconnect") ||
				smbError.contains("timeout expired") ||
				smbError.contains("no route to host") ||
				smbError.contains("host unreachable") ||
				smbError.contains("connection refused") ||
				smbError.contains("recvfrom failed") ||
				smbError.contains("broken pipe") ||
				smbError.contains("connection reset") ||
				smbError.contains("connection abort") ||
				smbError.contains("software caused") ||
				smbError.contains("status_request_not_accepted") ||
				smbError.contains("no more connections") ||
				smbError.contains("bufferedoutputstream is closed") ||
				smbError.contains("sendto failed")) {
			try {
				Thread.sleep(200L);
			} catch (Throwable ignore) {
			}

			disconnect(false);
		}
		else {
			// The legacyMode checks run first and map the resolver's status texts; messages they
			// do not match fall through to the general mapping below.
			if (legacyMode) {
				if (smbError.endsWith("status_request_not_accepted")) {
					try {
						Thread.sleep(200L);
					} catch (Throwable ignore) {
					}
				}
				else if (smbError.endsWith("access_denied") || (smbError.contains("status_other") && smbError.contains("create failed for"))) {
					throw new PermissionDeniedException();
				}
				else if (smbError.endsWith("underflow")) {
					throw new NotPossibleException(smbError);
				}
				else if (smbError.contains("status_access_denied")) {
					throw new PermissionDeniedException(smbError);
				}
				else if (smbError.contains("authentication failed")) {
					throw new LoginIncorrectException(smbError);
				}
				else if (smbError.contains("status_bad_network_name") || smbError.contains("status_bad_network_path") || smbError.contains("status_object_name_not_found") || smbError.contains("status_stopped_on_symlink") || smbError.contains("status_volume_dismounted")) {
					throw new NotExistsException(smbError);
				}
			}

			if (smbError.startsWith("no more connections")) {
				try {
					Thread.sleep(200L);
				} catch (Throwable ignore) {
				}
			}
			else if (error instanceof IllegalStateException && error.toString().contains(KnownErrors.messages[30])) {
				throw new IllegalCharsException((IllegalStateException) error);
			}
			else if (error instanceof SmbAuthException || smbError.contains("logon fail")) {
				throw new UnauthorizedException(smbError);
			}
			else if (smbError.contains("the system cannot find")) {
				throw new NotExistsException(smbError);
			}
			else if (smbError.contains("denied") || smbError.contains("invalid operation")) {
				throw new PermissionDeniedException(smbError);
			}
			else if (smbError.contains("failed to connect") || smbError.contains("timedout")) {
				throw new NoConnectionException(smbError);
			}
			else if (smbError.contains("not_supported")) {
				throw new NotSupportedException(smbError);
			}
			else if (smbError.startsWith("smb://")) {
				throw new UnknownHostException(target != null ? target.getDomain() : "xxx");
			}
			// Any error not mapped above is rethrown as it is.
			throw (error);
		}
	}

	public final FileEntry7 toFileEntry(final SmbFile smb) throws SmbException {
		final java.lang.String name = smb.getPath().endsWith("/") ? smb.getPath().substring(0, smb.getPath().length() - 1) : smb.getPath();

		// Anything that is not of the filesystem type, such as a server or share, is a folder;
		// files on a share are folders when they exist and the directory attribute 0x10 is set.
		final boolean folder = smb.getType() != SmbFile.TYPE_FILESYSTEM || smb.exists() && (smb.getAttributes() & 0x10) == 16;
		final FileEntry7 entry = FileEntry7.create(name, "", this, folder);

		entry.setModified((smb.lastModified()));
		// A failure reading the size leaves the size unset instead of failing the whole
		// conversion.
		try {
			if (!entry.isDirectory()) {
				entry.size = (smb.length());
			}
		} catch (Throwable ignore) {
		}
		try {
			// Servers count as readable and writable; other entries are readable when they exist
			// and writable when they exist and the read-only attribute bit 1 is clear.
			final boolean canRead = smb.getType() == SmbFile.TYPE_SERVER || smb.exists();
			final boolean canWrite = smb.getType() == SmbFile.TYPE_SERVER || smb.exists() && (smb.getAttributes() & 1) == 0;
			entry.canRead = canRead;
			entry.canWrite = canWrite;
		} catch (Exception ignore) {
		}

		boolean hidden;
		// Shares and servers are hidden when the share name ends in $; files on a share use the
		// hidden attribute bit 2; entries with no share are never hidden.
		if (smb.getShare() != null) {
			if (smb.getType() != SmbFile.TYPE_FILESYSTEM) {
				hidden = smb.getShare().endsWith("$");
			}
			else {
				smb.exists();
				hidden = (smb.getAttributes() & 2) == 2;
			}
		}
		else {
			hidden = false;
		}
		entry.hidden = hidden;
		entry.readable = entry.readable && isSpecialPath(entry.path);

		getBufferSize();

		return attach(entry);
	}

	public final void releaseRequest(final SmbFile request) {
		// A null request never took a permit, since acquireRequest returns null only when
		// tryAcquire failed, so releasing only for non-null keeps the permit count balanced.
		if (request != null) {
			semaphore.release(1);
		}
	}

	public final TaggedWrapper getResolver() {
		// The resolver is created on first use and then reused; if creating it fails, target stays
		// null and the next call tries again.
		final TaggedWrapper resolver = this.context;
		if (resolver.target == null) {
			try {
				resolver.target = new SmbFileResolver(serverUrl, largeListing);
			} catch (Throwable ignore) {
			}
		}
		return resolver;
	}
}
