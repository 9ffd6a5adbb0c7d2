package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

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

import lombok.SneakyThrows;

public final class SmbFileSystem extends BaseFileSystem {
	public java.lang.String dialect;

	public boolean anonymous;

	public boolean fixIllegalChars;

	public final java.lang.String serverUrl;

	public g22 target;

	public ServerConfig config;

	public java.lang.String password = "";

	public SmbResolver context;

	public final int options;

	public final boolean largeListing;

	public boolean legacyMode;

	public final CopyOnWriteArraySet shareNames = new CopyOnWriteArraySet<>();

	public final Semaphore semaphore = new Semaphore(19);

	public SpaceInfo cachedSpace;

	public SmbFileSystem(Charset smb_charset, java.lang.String url, boolean large_l, int opts) {
		// These jcifs properties are set before any connection, so the charset, the ban on
		// plain-text passwords and the 20000 ms attribute cache apply to every session.
		if (smb_charset != null)
			yw.e("jcifs.encoding", smb_charset.name());

		yw.e("jcifs.smb.client.disablePlainTextPasswords", "true");
		yw.e("jcifs.smb.client.attrExpirationPeriod", "20000");
		largeListing = true;
		options = opts;
		serverUrl = url;

		// Passing false for large_l selects legacy mode and builds the resolver that the legacy
		// calls rely on.
		if (large_l) {
			legacyMode = false;
		}
		else {
			context = new SmbResolver((byte) 26, false);
			legacyMode = true;
		}
	}

	@Override
	public final void resetConnection(boolean forPrepare) {
		target = null;
		if (legacyMode) {
			final SmbResolver resolver = getResolver();
			try {
				((SmbClient) resolver.target).disconnect();
			} catch (Throwable ignore) {
			}
		}
	}

	@Override
	public final int getBufferSize() {
		if (legacyMode)
			return Smb2Settings.bufferSize;
		// The non-legacy client uses a fixed 512 KiB buffer.
		return 524288;
	}

	@Override
	public final boolean isRemote(boolean check) {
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

	@Override
	public final java.lang.String encodeName(java.lang.String name) {
		return AppUtils.encodePath(name);
	}

	@Override
	public final java.lang.String getBaseName(FileEntry entry) {
		return AppUtils.encodePath(entry.path);
	}

	@Override
	public final boolean supportsAttributes(boolean write) {
		return true;
	}

	@Override
	public final SpaceInfo getSpace(java.lang.String path, boolean force) {
		// Never queries the server. Until updateSpace has succeeded it reports zero total and zero
		// free.
		if (cachedSpace != null)
			return cachedSpace;

		return new SpaceInfo(0L, 0L);
	}

	public final void updateSpace(java.lang.String path) {
		try {
			if (cachedSpace == null) {
				if (AppUtils.isUiThread()) {
					AsyncCall callable = new ExplorerCall(this);
					// On the UI thread the query runs on the executor, and this thread blocks
					// until it is done.
					CallExecutor.submit(callable, 3, path);
					cachedSpace = (SpaceInfo) callable.future.get();
				}
				else {
					connect();
					if (legacyMode) {
						long[] state = getResolver().querySpace(path);
						if (state != null) {
							SpaceInfo space = new SpaceInfo(state[0], state[1]);
							if (state[0] > 0L) {
								ServerConfig.cacheSpace(state[0], space.free, path);
							}
							cachedSpace = space;
						}
						else
							cachedSpace = null;
						return;
					}

					mc3 smbDirectory = null;
					un3 diskInfo = null;
					try {
						smbDirectory = acquireRequest(path, true);

						// Only requests for which s() is 8 or Psi is 1 are asked for disk info.
						// Other paths leave cachedSpace null.
						if (smbDirectory.s() == 8 || smbDirectory.Psi == 1) {
							try {
								diskInfo = smbDirectory.String(1007);
							} catch (lc3 error) {
								// Only these two status codes fall back to level 1. Any other
								// error reaches the outer catch, which clears the cached space.
								if (error.X != -1073741823 && error.X != -1073741821)
									throw error;
								diskInfo = smbDirectory.String(1);
							}
						}
					} finally {
						releaseRequest(smbDirectory);
					}
					if (diskInfo != null) {
						final long total = diskInfo.a();
						// Free space is the product of the three fields b, c and d.
						SpaceInfo space = new SpaceInfo(total, diskInfo.b * diskInfo.c * diskInfo.d);
						// Totals of zero are kept in cachedSpace but are not cached in
						// ServerConfig.
						if (total > 0L) {
							ServerConfig.cacheSpace(total, space.free, path);
						}
						cachedSpace = space;
					}
					else
						cachedSpace = null;
				}
			}
		} catch (Throwable error) {
			AppLog.errorTagged("SMBExplorer", "SPACE", TextUtil.errorMessage(error));
			cachedSpace = null;
		}
	}

	@Override
	@SneakyThrows
	public final FileEntry search(final java.lang.String path, final EntryVisitor picker) {
		// Network work never runs on the UI thread. The call is moved to the executor and its
		// result awaited.
		if (AppUtils.isUiThread()) {
			AsyncCall callable = new ExplorerCall(this);
			CallExecutor.submit(callable, 2, path, picker);
			return (FileEntry) callable.future.get();
		}
		try {
			connect();
			Thread thread = Thread.currentThread();

			// The root is detected by length alone: a path as long as serverUrl is the server
			// itself.
			final boolean root = serverUrl.length() == path.length();
			// When share names are configured they replace the server's own share list at the
			// root. Each one is offered as a writable, visible directory.
			if (root && shareNames.size() > 0) {
				for (java.lang.String share : (CopyOnWriteArraySet<java.lang.String>) shareNames) {
					java.lang.Object[] state = {Boolean.TRUE, share, 0L, 0L, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, null, Boolean.TRUE, Boolean.FALSE};
					FileEntry child = buildEntry(path, state);

					if (picker.accept(child)) {
						return child;
					}
				}
			}
			else if (legacyMode) {
				final java.lang.Object[] state = getResolver().listDirectory(path, new ListCallback(this, path, root, picker));

				if (!TextUtil.isEmpty(dialect) && path.equals(serverUrl)) {
					AppState.handler.post(new ExplorerTask(this, (byte) 18));
				}

				if (state != null) {
					return buildEntry(path, state);
				}
			}
			else {
				mc3 smbDirectory = null;
				mc3[] children;
				try {
					smbDirectory = acquireRequest(path, true);
					children = smbDirectory.x(largeListing ? 22 : 18);
				} finally {
					releaseRequest(smbDirectory);
				}

				for (mc3 child : children) {
					if (Cancellation.isInterrupted(thread)) {
						return null;
					}
					if (child == null)
						continue;
					final FileEntry file = toFileEntry(child);

					// Share names ending in "$" are marked hidden, but only at the root.
					if (root && file.getName().endsWith("$")) {
						file.hidden = true;
					}
					if (path.equals(file.getParent())) {
						if (picker.accept(file)) {
							return file;
						}
					}
					else {
						// Entries whose parent does not match the listed path are skipped, not
						// offered to the picker.
						AppLog.warnTagged("SMBExplorer", "DIFFERENT_PARENT", file.getParent());
					}
				}
			}

			// A listing with no match also refreshes the cached space for this path.
			updateSpace(path);
			return null;
		} catch (Exception e) {
			final java.lang.String error = TextUtil.errorMessage(e);

			// initSession throws this after saving dialect "cifs" and clearing legacyMode, so this
			// retry goes through the other client path.
			if ((e instanceof NotSupportedException) && "chromecast".equalsIgnoreCase(error)) {
				return search(path, picker);
			}
			// Only a logon failure on a live, non-closing ExplorerActivity prompts for a password.
			// An empty answer or a cancel ends the retries with LoginIncorrectException.
			if (((legacyMode && error.contains("STATUS_LOGON_FAILURE")) || (!legacyMode && error.contains("unknown user name or bad password"))) && !anonymous && (AppState.activity instanceof ExplorerActivity) && !((ExplorerActivity) AppState.activity).isDestroyed() && !((ExplorerActivity) AppState.activity).closing) {
				AppLog.info("SMBExplorer", "Enter password\u2026");
				password = MessageDialog.promptText(AppState.activity, ResText.get(StringRes.password), null, StringRes.enter_pass, 129, ResText.get(StringRes.ok), ResText.get(StringRes.cancel));
				if (TextUtil.isEmpty(password))
					throw new LoginIncorrectException("No password!");
				// Dropping the session makes connect() log in again, and it prefers the typed
				// password over the stored one.
				if (legacyMode) {
					final SmbResolver resolver = getResolver();
					try {
						((SmbClient) resolver.target).disconnect();
					} catch (Throwable ignore) {
					}
				}
				else
					target = null;
				return search(path, picker);
			}
			handleError(e);
			// handleError returned, so the error counts as transient and the whole search runs
			// again.
			return search(path, picker);
		}
	}

	@SneakyThrows
	public final void connect() {
		// A set target means the session is already up. In legacy mode a live root directory and
		// session also skip the login.
		if (target != null)
			return;

		if (legacyMode) {
			final SmbResolver resolver = getResolver();
			try {
				SmbClient client = (SmbClient) resolver.target;
				i63 rootDirectory = client.rootDirectory;
				if (rootDirectory != null && !rootDirectory.X) {
					rx session = client.session;
					if (session != null && session.Phi.e())
						return;
				}
			} catch (Throwable ignore) {
			}
		}

		final long time = java.lang.System.currentTimeMillis();

		ServerConfig tmp = AppImpl.zipHelper.getConfig(14, serverUrl);
		config = tmp;
		if (tmp == null) {
			throw new NotExistsException();
		}

		p90.h = config.getBoolean("dfs");

		final Boolean fixIllegalChars_ = config.getBooleanOrNull("fix_illegal_chars");
		// An absent setting counts as on, so names are fixed unless the option is set to something
		// false.
		fixIllegalChars = fixIllegalChars_ == null || fixIllegalChars_;

		kz1.l(config.getString("wins", "").trim());

		anonymous = config.getBoolean("anonymous");

		final java.lang.String dialectOption = config.getString("dialect", "");
		// "cifs" or "1" selects the non-legacy client no matter how this instance was built.
		if ("cifs".equalsIgnoreCase(dialectOption) || "1".equalsIgnoreCase(dialectOption)) {
			legacyMode = false;
		}

		final boolean encryptData = config.getBoolean("encrypt_data");

		java.lang.String shares = config.getString("share_names", null);
		if (!TextUtil.isEmpty(shares)) {
			try {
				shareNames.clear();
				// Share names may be split by ',', ';', '&' or '|'. Blanks are dropped, so " data
				// ;media|" gives data and media.
				java.lang.String[] list = shares.split(",|;|&|\\|");
				for (java.lang.String item : list) {
					java.lang.String cur = item.trim();
					if (cur.length() > 0) {
						shareNames.add(cur);
					}
				}
			} catch (Throwable e) {
				// Share names that fail to parse leave no overrides rather than a partial list.
				shareNames.clear();
			}
		}

		java.lang.String hostname = config.getString("hostname", "").trim();
		if (!TextUtil.isEmpty(hostname)) {
			yw.e("HOSTNAME", hostname);
		}

		java.lang.String dns_list = config.getString("dns_list", "").trim();
		if (!TextUtil.isEmpty(dns_list)) {
			// Commas and spaces become ';', and one pass merges ";;", so "a, b" becomes "a;;b" and
			// then "a;b".
			dns_list = dns_list.replace(",", ";").replace(" ", ";").replace(";;", ";");
			yw.e("DNS", dns_list);
		}

		final ParsedUrl uri = (ParsedUrl) new UriHolder(serverUrl).uri;
		int port = uri.getPort();
		if (port <= 0) {
			port = 445;
		}
		java.lang.String host = uri.getHost();
		final boolean isIp = NetUtils.isIpAddress(host);
		final java.lang.String user = !TextUtil.isEmpty(config.mode) ? config.mode : null;
		// A password typed after a logon failure wins over the stored, encrypted one. Anonymous
		// sessions always use the stored value.
		final java.lang.String pass = (!anonymous && !TextUtil.isEmpty(password)) ? password : PasswordCipher.decrypt(config.shared);

		// Names are sent as HOSTNAME unless one is configured, and are resolved to an IP when
		// possible. If resolution fails the name itself is used.
		if (!isIp) {
			if (TextUtil.isEmpty(hostname)) {
				yw.e("HOSTNAME", host);
			}
			java.lang.String ip = NetUtils.resolveHost(host);
			if (!TextUtil.isEmpty(ip))
				host = ip;
		}

		if (anonymous) {
			AppLog.info("SMBExplorer", "ANONYMOUS");
		}
		else if (TextUtil.isEmpty(user) || ("guest".equalsIgnoreCase(user) && TextUtil.isEmpty(pass))) {
			AppLog.info("SMBExplorer", "GUEST");
		}
		initSession(user, pass, host, port, host, isIp, config, hostname, options, dialectOption, encryptData);

		final long elapsed = java.lang.System.currentTimeMillis() - time;
		AppLog.infoTagged("SMBExplorer", "AUTH", elapsed + " ms");
	}

	@SneakyThrows
	public final void initSession(java.lang.String user, java.lang.String pass, java.lang.String host/*IP*/, int port, java.lang.String host_name, boolean isIp, final ServerConfig config, java.lang.String hostname, int opts, java.lang.String dialect, boolean encryptData) {
		java.lang.String domain = null;
		AppLog.debug("SMBExplorer", "IP: " + host + ":" + port + ", hostname: " + hostname);
		try {
			if (!legacyMode) {
				if (anonymous) {
					target = g22.Tau;
				}
				else {
					target = new g22(host, user, pass);
				}
				AppLog.debugTagged("SMBExplorer", "SMB", "v1");
			}
			else {
				// The domain defaults to the host passed in, which connect() gives as the address
				// actually used.
				domain = host_name;
				if (user != null) {
					try {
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
						AppLog.warn("SMBExplorer", TextUtil.errorMessage(tr) + " user: " + user + ", domain: " + domain);
					}
				}

				try {
					final SmbResolver resolver = getResolver();
					this.dialect = resolver.login(host, port, anonymous, p90.h, user, pass, domain, opts, dialect, encryptData, hostname);
					AppLog.debug("SMBExplorer", "SMB" + this.dialect);
				} catch (Throwable e) {
					// A cancellation is swallowed here: dialect stays unset and initSession
					// returns without throwing.
					if (!Cancellation.isCancel(e)) {
						final java.lang.String error = TextUtil.errorMessage(e);
						AppLog.errorTagged("SMBExplorer", "AUTH", error);
						// These two errors switch this server to the other client for good,
						// through the saved dialect, and ask search to retry.
						if (error.contains("SMBv1 is not supported") || error.contains("Underflow")) {
							config.put("dialect", "cifs");
							AppImpl.zipHelper.save(config);
							legacyMode = false;
							throw new NotSupportedException("chromecast");
						}
						throw (e);
					}
				}
			}
		} catch (Throwable e) {
			final java.lang.String error = TextUtil.errorMessage(e);
			// Only an IP with a configured hostname gets a second try. The hostname is resolved
			// again, the saved address is rewritten and the login is repeated with the new IP.
			if (isIp && "no route to host".equalsIgnoreCase(error) && !TextUtil.isEmpty(hostname)) {
				AppLog.info("SMBExplorer", error + "\nChecking hostname\u2026");

				final java.lang.String name = NetUtils.resolveHost(hostname);
				if (!TextUtil.isEmpty(name)) {
					AppLog.info("SMBExplorer", "Updating IP\u2026");

					try {
						AppImpl.zipHelper.invalidate(config.source.toString());
						// Put the hostname back into the saved address in place of the unreachable IP
						final java.lang.String authority = config.source.getAuthority().replace(host, hostname);
						final UriHolder updated = new UriHolder(config.source.getScheme(), authority, config.source.getUserInfo(), config.source.getPath(), config.source.getQuery());
						config.source = updated;
						AppImpl.zipHelper.save(config);
						AppImpl.zipHelper.invalidate((java.lang.String) updated.value);
					} catch (Throwable ex) {
						AppLog.warn("SMBExplorer", TextUtil.errorMessage(ex));
					}

					AppLog.info("SMBExplorer", "Trying again\u2026");

					initSession(user, pass, name, port, name, true, config, hostname, opts, dialect, encryptData);
					return;
				}
			}

			throw Errors.wrap(e);
		}
	}

	@Override
	public final FileEntry getEntry(final java.lang.String path) throws InterruptedException, ExecutionException {
		if (AppUtils.isUiThread()) {
			AsyncCall callable = new ExplorerCall(this);
			CallExecutor.submit(callable, 1, path);
			return (FileEntry) callable.future.get();
		}
		FileEntry ret = null;
		try {
			connect();

			if (!legacyMode) {
				mc3 smbDirectory = null;
				try {
					smbDirectory = acquireRequest(path, false);

					if (smbDirectory.l()) {
						ret = toFileEntry(smbDirectory);
					}
				} finally {
					releaseRequest(smbDirectory);
				}
			}
			else {
				java.lang.Object[] state = getResolver().statPath(path);
				ret = buildEntry(path, state);
			}
		} catch (Exception error) {
			handleError(error);
			ret = getEntry(path);
		}

		return ret;
	}

	@Override
	public final InputStream readStream(final FileEntry entry, final long offset) {
		return openInput(131072, offset, entry);
	}

	public final FileEntry buildEntry(final java.lang.String path, java.lang.Object[] state) {
		if (state == null)
			return null;

		final boolean isDir = ((Boolean) state[0]);
		final FileEntry entry = FileEntry.create(((state[1] != null) ? TextUtil.joinPath(path, (java.lang.String) state[1]) : path), "", this, isDir);
		entry.setModified(((Long) state[2]));
		if (!entry.isDirectory()) {
			entry.size = ((Long) state[3]);
		}
		// The state layout: 0 directory flag, 1 child name or null for the path itself, 2 modified
		// time, 3 size, 4 read-only, 5 hidden, 7 link target, 9 symlink flag.
		final boolean canWrite = !((Boolean) state[4]); // state[4] is the read-only flag
		entry.canRead = true;
		entry.canWrite = canWrite;
		entry.hidden = ((Boolean) state[5]);
		entry.linkTarget = (java.lang.String) state[7];
		entry.enabled = entry.enabled && isAllowed(entry.path);

		final boolean isSymLink = ((Boolean) state[9]);
		// A link counts as a symlink only when the server also flags it as one. ".lnk" links then
		// show their name without the extension.
		if (entry.isLink() && isSymLink) {
			entry.symlink = true;
			if ("lnk".equalsIgnoreCase(entry.extension)) {
				entry.setDisplayName(TextUtil.stripExtension(entry.name));
			}
		}

		getBufferSize();
		return finishEntry(entry);
	}

	@Override
	@SneakyThrows
	public final FileEntry uploadStream(final StreamSource origin, long offset, java.lang.String path, ProgressListener progressListener, Properties props, boolean append) {
		if (AppUtils.isUiThread()) {
			AsyncCall callable = new ExplorerCall(this);
			CallExecutor.submit(callable, 10, origin, offset, path, progressListener, props, append);
			return (FileEntry) callable.future.get();
		}

		if (fixIllegalChars)
			path = TextUtil.replaceIllegalChars(path);
		SizedStream source = null;
		try {
			source = origin.open(offset);
			final long originLength = source.length;

			if (progressListener != null)
				progressListener.onProgressOffset(offset, originLength);

			// Append is passed as offset -1, which createOutput treats as append.
			final OutputStream safeOutputStream = createOutput(append ? -1L : offset, path);

			final long length = StreamUtils.copy(source.stream, safeOutputStream, offset, source.length, getBufferSize(), progressListener, true);

			final boolean hasTheSameLength = length == originLength;
			if (!hasTheSameLength) {
				AppLog.notice("SMBExplorer", ("dst length != src length: " + length + " - " + originLength));
			}

			final boolean encrypted = props != null && props.getProperty("encrypt") != null;

			// An entry is returned only when the full length arrived or the upload was encrypted.
			// Otherwise the result is null.
			if (hasTheSameLength || encrypted) {
				FileEntry r;

				if (legacyMode) {
					r = buildEntry(path, getResolver().statPath(path));
				}
				else {
					mc3 smb = null;
					try {
						smb = acquireRequest(path, false);
						r = toFileEntry(smb);
					} finally {
						releaseRequest(smb);
					}
				}

				applyModified(r, props);
				// Writes change free space, so the cache is dropped and the next updateSpace
				// queries again.
				cachedSpace = null;

				return r;
			}

			cachedSpace = null;
		} catch (IllegalStateException error) {
			// This one message becomes IllegalCharsException, and nothing is retried. Every other
			// IllegalStateException is rethrown as is.
			if (error.toString().contains(KnownErrors.messages[30])) {
				throw new IllegalCharsException(error);
			}
			throw (error);
		} catch (Exception error) {
			handleError(error);
			return uploadStream(origin, offset, path, progressListener, props, append);
		} finally {
			AppUtils.closeQuietly(source);
		}
		return null;
	}

	public final void applyModified(final FileEntry entry, Properties props) {
		if (props != null) {
			final java.lang.String modified = props.getProperty("modified");
			if (modified != null) {
				setLastModified(entry, Long.parseLong(modified.toString()), false, false);
			}
		}
	}

	@Override
	@SneakyThrows
	public final FileEntry createFolder(java.lang.String path, final ProgressListener progressListener, final int nails) {
		if (AppUtils.isUiThread()) {
			AsyncCall callable = new ExplorerCall(this);
			CallExecutor.submit(callable, 9, path, progressListener, nails);
			return (FileEntry) callable.future.get();
		}
		connect();
		if (fixIllegalChars) {
			path = TextUtil.replaceIllegalChars(path);
		}
		FileEntry entry = null;
		try {
			if (!legacyMode) {
				mc3 smbDirectory = null;
				try {
					smbDirectory = acquireRequest(path, false);
					smbDirectory.y();
					entry = toFileEntry(smbDirectory);
				} finally {
					releaseRequest(smbDirectory);
				}
			}
			else {
				java.lang.Object[] state = getResolver().makeDirectory(path);
				entry = buildEntry(path, state);
			}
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
	public final FileEntry renameTo(final FileEntry source, final java.lang.String name) {
		connect();
		// The new name is placed in the same parent as the source.
		final java.lang.String newPath = TextUtil.joinPath(TextUtil.parentOf(source.path), name);
		try {
			if (!legacyMode) {
				mc3 smbSrc = null;
				mc3 smbDst = null;
				try {
					smbSrc = acquireRequest(source.path, false);
					smbDst = acquireRequest(newPath, false);
					smbSrc.Set(smbDst);

					return toFileEntry(smbDst);
				} finally {
					releaseRequest(smbSrc);
					releaseRequest(smbDst);
				}
			}
			else {
				java.lang.Object[] state = getResolver().renamePath(source.path, newPath, source.isDirectory());
				return buildEntry(newPath, state);
			}
		} catch (Exception error) {
			handleError(error);
			return renameTo(source, name);
		}
	}

	@Override
	@SneakyThrows
	public final FileEntry rename(final FileEntry source, java.lang.String newPath, final ProgressListener progressListener) {
		connect();
		if (fixIllegalChars) {
			newPath = TextUtil.replaceIllegalChars(newPath);
		}
		try {
			if (!legacyMode) {
				mc3 smbSrc = null;
				mc3 smbDst = null;
				try {
					smbSrc = acquireRequest(source.path, false);
					smbDst = acquireRequest(newPath, false);
					smbSrc.Set(smbDst);

					return toFileEntry(smbDst);
				} finally {
					releaseRequest(smbSrc);
					releaseRequest(smbDst);
				}
			}
			else {
				java.lang.Object[] state = getResolver().movePath(source.path, newPath, source.isDirectory());
				return buildEntry(newPath, state);
			}
		} catch (IllegalStateException error) {
			if (error.toString().contains(KnownErrors.messages[30])) {
				throw new IllegalCharsException(error);
			}
			throw (error);
		} catch (Exception error) {
			final java.lang.String smbError = TextUtil.errorMessage(error);
			// A name collision reported by SetInfo is final and is not retried.
			if (smbError.contains("STATUS_OBJECT_NAME_COLLISION") && smbError.contains("SetInfo failed for SMB2FileId")) {
				throw new NotSupportedException();
			}
			handleError(error);
			return rename(source, newPath, progressListener);
		}
	}

	@Override
	public final boolean delete(final FileEntry entry, int fast_delete_count, final ProgressListener progress, boolean fast_delete) throws Exception {
		connect();
		// Fast delete is never done here, and returning false leaves it to the caller.
		if (fast_delete)
			return false;

		try {
			if (legacyMode) {
				getResolver().deletePath(entry.path, entry.isDirectory(), entry.isLink());
			}
			else {
				mc3 smbDirectory = null;
				try {
					smbDirectory = acquireRequest(entry.path, entry.isDirectory());
					smbDirectory.e();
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
				// An entry that is already gone counts as deleted.
				if (error instanceof NotExistsException) {
					return true;
				}
				if (error instanceof Exception) {
					throw (Exception) error;
				}
				throw new Exception(error.toString());
			}

			return delete(entry, fast_delete_count, progress, fast_delete);
		}
	}

	@Override
	public final boolean setLastModified(final FileEntry entry, final long time, boolean force, boolean background) {
		try {
			if (AppUtils.isUiThread()) {
				AsyncCall callable = new ExplorerCall(this);
				CallExecutor.submit(callable, 8, entry, time, force, background);
				return (Boolean) callable.future.get();
			}
			connect();

			// A time of zero or below is ignored. Without force, the time is only set when the app
			// keeps modified times.
			if (time > 0 && (force || AppImpl.storage.keepModifiedTime())) {
				if (legacyMode) {
					if (getResolver().setModifiedTime(time, entry.path)) {
						entry.setModified(time);
						return true;
					}
				}
				else {
					long last = 0;
					mc3 smbDirectory = null;
					try {
						smbDirectory = acquireRequest(entry.path, entry.isDirectory());
						if (smbDirectory.t().length() == 1) {
							throw new lc3("Invalid operation for workgroups, servers, or shares");
						}
						smbDirectory.Bundle(0, time);
						last = smbDirectory.getLastModified();
					} finally {
						releaseRequest(smbDirectory);
					}
					// The new time is confirmed by reading it back, and only an exact match counts
					// as success.
					if (last == time) {
						entry.setModified(time);
						return true;
					}
				}
			}
		} catch (Exception error) {
			try {
				handleError(error);
				// Failures that handleError rethrows are swallowed and reported as false.
				return setLastModified(entry, time, force, background);
			} catch (Throwable ignore) {
			}
		} catch (Throwable error) {
			AppLog.warn("SMBExplorer", TextUtil.fullTrace(error));
		}

		return false;
	}

	@Override
	public final InputStream openInput(final int buffSize, long offset, final FileEntry entry) {
		try {
			if (AppUtils.isUiThread()) {
				AsyncCall callable = new ExplorerCall(this);
				CallExecutor.submit(callable, 0, entry, offset, buffSize);
				return (InputStream) callable.future.get();
			}
			connect();

			java.lang.String path = entry.path;
			// Links are read through their target path.
			if (entry.isLink()) {
				path = entry.linkTarget;
			}

			if (legacyMode) {
				// The legacy client seeks to the offset itself. The other path opens from byte 0
				// and skips offset bytes.
				return new SizedInputStream(new BufferedInput(getResolver().openRead(offset, path, buffSize), buffSize), entry.size, null, offset);
			}

			final mc3 smb = acquireRequest(path, false);
			// The permit is not released here. The request goes to RequestCloser together with the
			// stream.
			final SizedInputStream out = new SizedInputStream(new BufferedInput(new nc3(smb, 1, new RequestCloser(this, smb, (byte) 1)), buffSize), entry.size, null, 0L);
			if (offset > 0)
				StreamUtils.skip(out, offset);

			return out;
		} catch (Exception error) {
			try {
				handleError(error);
				// Retries always use a 131072-byte buffer, whatever size was asked for.
				return openInput(131072, offset, entry);
			} catch (Exception t) {
				AppLog.errorTagged("SMBExplorer", "INPUT", TextUtil.errorMessage(t));
				return null;
			}
		}
	}

	@Override
	public final OutputStream openOutput(long offset, long targetSize, java.lang.String path) {
		return createOutput(targetSize, path);
	}

	@Override
	public final OutputStream createOutput(long offset, java.lang.String path) {
		try {
			connect();

			return createStream(path, offset < 0, offset);
		} catch (Exception error) {
			try {
				handleError(error);
				return createOutput(offset, path);
			} catch (Throwable throwable) {
				AppLog.errorTagged("SMBExplorer", "OUTPUT", TextUtil.errorMessage(throwable));
			}
			return null;
		}
	}

	public final mc3 acquireRequest(java.lang.String location, final boolean isDir) throws Exception {
		final Semaphore semaphore_ = this.semaphore;
		try {
			// Wait longer the more requests are already in use
			final int holes = (19 - semaphore_.availablePermits());
			if (semaphore_.tryAcquire(1, Math.min(15, holes) * 1000L + 5000L, TimeUnit.MILLISECONDS)) {
				return new mc3(location + (isDir ? "/" : ""), target);
			}
		} catch (InterruptedException ignore) {
			return new mc3(location + (isDir ? "/" : ""), target);
		} catch (Throwable error) {
			AppLog.errorTagged("SMBExplorer", "SF", TextUtil.errorMessage(error));
			throw Errors.wrap(error);
		}
		// Reached only when the wait timed out. The caller gets null and fails when it uses it.
		Diagnostics.report(semaphore_.availablePermits(), "AvailablePermits: ");

		return null;
	}

	public final BufferedOutput createStream(java.lang.String location, boolean append, long offset) throws Exception {
		long start = 0;
		if (!append) {
			// When appending, the stream position starts at 0. Otherwise a negative offset is
			// raised to 0.
			start = Math.max(0, offset);
		}
		OutputStream smbout = null;
		if (legacyMode) {
			final SmbClient resolver = (SmbClient) getResolver().target;
			final java.lang.String[] pathSplit = resolver.splitSharePath(location);
			oo0 file = null;
			try {
				if (pathSplit != null) {
					final java.lang.String path = pathSplit[1];
					if (path != null) {
						file = resolver.getShare(pathSplit[0]).Set(path, EnumSet.of(Seven.GENERIC_WRITE), EnumSet.of(uo0.FILE_ATTRIBUTE_NORMAL), cw2.Mu, append ? 6 : 4, EnumSet.of(ku2.FILE_NON_DIRECTORY_FILE));
						OpenFiles.register(pathSplit[0], path, file);
						final ShareFileCallback callback = new ShareFileCallback(file, pathSplit, path, (byte) 1);
						final kw2 tree = file.Mu;
						smbout = new lq0(file, tree, tree.a.Omicron, start, callback);
					}
				}
			} catch (Throwable e) {
				// A file that was opened and registered is unregistered and closed when a later
				// step fails.
				if (file != null) {
					OpenFiles.unregister(pathSplit[0], pathSplit[1], file);
					AppUtils.closeQuietly(file);
				}
				throw Errors.wrap(e);
			}
		}
		else {
			final mc3 smb = acquireRequest(location, false);
			if (append) {
				try {
					// When appending, a file that does not exist yet is created first. Errors in
					// this step are ignored.
					if (!smb.l()) {
						if (smb.t().length() == 1) {
							throw new lc3("Invalid operation for workgroups, servers, or shares");
						}
						smb.b(smb.Object(51, 0, 128, 0));
					}
				} catch (Throwable ignore) {
				}
			}
			smbout = new oc3(smb, start, 82, new RequestCloser(this, smb, (byte) 0));
		}
		return new BufferedOutput(new OffsetOutputStream(smbout, null, start), getBufferSize());
	}

	@SneakyThrows
	public final void handleError(Exception error) {
		if (error instanceof InvocationTargetException) {
			InvocationTargetException invocationTargetException = (InvocationTargetException) error;
			if (invocationTargetException.getTargetException() != null) {
				Throwable target = invocationTargetException.getTargetException();
				error = new Exception(TextUtil.errorMessage(target));
			}
		}

		java.lang.String smbError = TextUtil.errorMessage(error).toLowerCase(Locale.ROOT);
		if (smbError.contains(".foldericon")) {
			FolderIcons.reset();
			return;
		}

		if (smbError.contains("status_not_a_directory"))
			throw new NotPossibleException("STATUS_NOT_A_DIRECTORY");

		// On an SMB3 dialect, a reset or abort after a wait turns on data encryption for good in
		// the saved config. The connection is then dropped so the retry negotiates again.
		if (dialect != null && dialect.startsWith("SMB3") && smbError.contains("woke to: ") && (smbError.contains("connection reset") || smbError.contains("connection abort"))) {
			AppLog.warn("SMBExplorer", "Set encrypt_data=yes");

			config.put("encrypt_data", "yes");
			AppImpl.zipHelper.save(config);
			try {
				Thread.sleep(200L);
			} catch (Throwable ignore) {
			}
			resetConnection(false);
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
			// The short pause gives the server a moment before the caller reconnects through
			// connect(), which works again because resetConnection cleared target.
			try {
				Thread.sleep(200L);
			} catch (Throwable ignore) {
			}

			resetConnection(false);
		}
		else {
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
			else if (error instanceof lb3 || smbError.contains("logon fail")) {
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
				// A message starting with the share URL is reported as an unknown host, using
				// target's X when a target exists.
				throw new UnknownHostException(target != null ? target.X : "xxx");
			}
			throw (error);
		}
	}

	public final FileEntry toFileEntry(final mc3 smb) throws lc3 {
		final java.lang.String name = smb.q();

		// A t() of length one is treated as a folder, as is attribute bit 0x10. Bit 0x01 blocks
		// writing and bit 0x02 marks hidden.
		final boolean folder = smb.t().length() == 1 || smb.l() && (smb.Lambda & 0x10) == 16;
		final FileEntry entry = FileEntry.create(name, "", this, folder);

		entry.setModified((smb.getLastModified()));
		try {
			if (!entry.isDirectory()) {
				entry.size = (smb.w());
			}
		} catch (Throwable ignore) {
		}
		try {
			final boolean canRead = smb.s() == 16 || smb.l();
			final boolean canWrite = smb.s() == 16 || smb.l() && (smb.Lambda & 1) == 0;
			entry.canRead = canRead;
			entry.canWrite = canWrite;
		} catch (Exception ignore) {
		}

		boolean hidden;
		if (smb.Y != null) {
			if (smb.t().length() == 1) {
				// At that level a trailing "$" marks the entry hidden.
				hidden = smb.Y.endsWith("$");
			}
			else {
				smb.l();
				hidden = (smb.Lambda & 2) == 2;
			}
		}
		else {
			hidden = false;
		}
		entry.hidden = hidden;
		entry.enabled = entry.enabled && isAllowed(entry.path);

		getBufferSize();

		return finishEntry(entry);
	}

	public final void releaseRequest(final mc3 request) {
		// Requests that were never created give back no permit, so callers can release in finally
		// even when acquireRequest threw.
		if (request != null) {
			semaphore.release(1);
		}
	}

	public final SmbResolver getResolver() {
		final SmbResolver resolver = this.context;
		// The client is created lazily on first use. If construction fails, target stays null.
		if (resolver.target == null) {
			try {
				resolver.target = new SmbClient(serverUrl, largeListing);
			} catch (Throwable ignore) {
			}
		}
		return resolver;
	}
}
