/*
 * Keeps one shared registry of open file systems, keyed by path or base URL, and builds entries on
 * demand: network back ends from stored connection settings, encfs and gocryptfs folder wrappers,
 * and archive file systems nested inside one another. open is the main entry point: local paths
 * get the single localRoot, other URLs get a cached back end chosen by scheme, encrypted folders
 * are wrapped next, and archive segments are then opened one by one through resolve and
 * getOrCreate. Every read or write of instances synchronizes on that map, and aliases has its own
 * lock. remove, closeAndRemove and closeAll take entries out and release them; createLinkFile and
 * groupByKey work on entries alongside the registry.
 */
package libs;

import com.fenbemex.AppImpl;

import com.fenbemex.beta.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EncryptionChecker
{
	/**
	 * Maps a path or base URL to its AbstractFileSystem; holds network back ends, archive systems
	 * and encrypted-folder wrappers alike, and is always locked on itself because HashMap is not
	 * thread-safe.
	 */
	public static final HashMap instances;
	public static final HashMap archiveCache;
	/**
	 * Single instance returned by open for every local path; remove skips FileUtils instances, so
	 * it is not released there.
	 */
	public static final FileUtils localRoot;
	/**
	 * Keys are path prefixes that isArchive, normalizePath and getOrCreate treat as archives, even
	 * without an archive extension.
	 */
	public static final HashMap aliases;

	static
	{
		instances = new HashMap();
		archiveCache = new HashMap();
		localRoot = new FileUtils();
		aliases = new HashMap();
	}

	/**
	 * Returns null for an empty list, on any exception (logged), and as soon as one entry's file
	 * system is not releasable, discarding groups already built. Otherwise two entries inside the
	 * same archive get the same normalizePath key and end up in one list; a path with no archive
	 * or alias gets the null key, which HashMap accepts.
	 */
	public static HashMap groupByKey(ArrayList items)
	{
		try
		{
			HashMap ret = null;
			if (items.size() > 0)
				for (Object obj : items)
				{
					FileEntry7 entry = (FileEntry7) obj;
					if (entry.getFileSystem().isReleasable())
					{
						if (ret == null)
							ret = new HashMap();
						String key = normalizePath(entry.path);
						List list = (List) ret.get(key);
						if (list == null)
							ret.put(key, list = new ArrayList());
						list.add(entry);
					}
					else
						return null;
				}
			return ret;
		}
		catch (Throwable e)
		{
			AppLogger.errorFormat("MANAGER", "AiA", StringUtils2.stackTraceOf(e));
		}
		return null;
	}

	/*
	 * Opens the archives along the path one after another, each inside its parent.
	 */
	public static AbstractFileSystem resolve(String objPath, String query, AbstractFileSystem parent,
			boolean cache)
	{
		// With cache set, a system already registered under the full path is reused, and its query
		// is only replaced when a non-empty one is given.
		if (cache)
			synchronized (instances)
			{
				AbstractFileSystem ret = (AbstractFileSystem) instances.get(objPath);
				if (ret != null)
				{
					if (!StringUtils2.isEmpty(query))
						ret.setQuery(query);
					return ret;
				}
			}

		// host is combined with each archive segment in turn and serves both as the entry lookup
		// path and as the registry key passed to getOrCreate.
		String host = "";
		Thread currentThread = Thread.currentThread();
		String path = normalizePath(objPath);
		if (StringUtils2.isEmpty(path))
			return parent;
		boolean firstResolve = true;
		// Without cache the loop stops once the remaining text is exactly one archive name, so for
		// "dir/a.zip" on the first pass parent comes back unchanged rather than the archive
		// itself.
		while (cache ? true : !path.equals(objPath))
		{
			host = StringHelper.concat(host, path);
			// look the entry up through the network engine first
			FileEntry7 fi = null;
			if (parent instanceof NetFileSystem)
				if (((NetFileSystem) parent).engine != null)
					fi = ((NetFileSystem) parent).engine.findEntry(host);
			if (fi == null)
				try
				{
					fi = parent.getEntry(host, false);
				}
				catch (Throwable e)
				{
				}
			// The lookups above may be slow; an interrupted thread gets null, which callers must
			// handle.
			if (currentThread.isInterrupted())
				return null;
			// Gives the type patterns in getOrCreate the bare archive name followed by a dummy
			// child segment to match against.
			String zipKeyPath = "/" + StringUtils2.getFileName(path, false, false) + "/!f-a-k-e";
			// Drops the segment just handled, so the next pass sees only what lies inside the
			// archive opened now.
			objPath = objPath.substring(path.length());
			path = normalizePath(objPath);
			// Only the innermost archive receives the query; outer ones get null.
			boolean lastResolve = StringUtils2.isEmpty(path);
			boolean next = false;
			// An entry that is a directory is not opened as an archive; the loop moves on with the
			// same parent.
			if (!(fi != null && fi.isDir))
			{
				parent = getOrCreate(firstResolve, fi, zipKeyPath, parent, host,
						lastResolve ? query : null);
				// An ArchiveFileSystem2 whose name matches compressedPattern ends the walk here,
				// even if more segments follow.
				if (!(parent instanceof ArchiveFileSystem2)
						|| !ArchiveFileSystem2.compressedPattern.matcher(zipKeyPath).matches())
					next = !lastResolve;
				firstResolve = false;
			}
			else
				next = !lastResolve;
			if (!next)
				break;
		}
		return parent;
	}

	public static FileEntry7 createLinkFile(String path, String fileName, String zipAddress, boolean external)
	{
		FileEntry7 ret = null;
		try
		{
			boolean relativePath = StringUtils2.isRelativePath(path);
			// Example: fileName "a", zipAddress "b", external true gives data "/a/b" before
			// compression.
			String data = (external ? "/" : "") + fileName + "/" + zipAddress;
			String compressed = AppUtils4.compressString(data);
			// For a non-relative path the compressed data is carried in the name after "#"; a
			// relative path gets a plain "fileName.lnk" and holds the data as content.
			String file = fileName + (!relativePath ? ("#" + compressed) : "") + ".lnk";
			// Writing straight into the folder is tried only for relative paths the volume
			// registry does not restrict; any failure falls through to the cache route.
			if (relativePath && !AppImpl.volumeRegistry.isRestrictedPath(path, false))
			{
				// Try write into dir
				try
				{
					File f = new File(path, file);
					try (FileOutputStream fos = new FileOutputStream(f))
					{
						fos.write(compressed.getBytes(Charsets2.DEFAULT));
					}
					ret = FileUtils.fromFile(f);
				}
				catch (Throwable ignored)
				{
				}
			}
			// Fall back to a cache file
			if (ret == null)
			{
				File memFile = AppUtils2.getCacheFile(file);
				// The cache copy holds just "#" when the data already sits in the name, otherwise
				// the compressed data.
				IoUtils3.writeText(!relativePath ? "#" : compressed, FileUtils.openOutputStream(memFile, false),
						Charsets2.DEFAULT);
				FileEntry7 e = FileUtils.fromFile(memFile);
				// The cache copy is then written into the target directory through that
				// directory's file system.
				path = StringUtils2.joinPath(path, memFile.getName());
				ret = AppUtils3.createFromByteSource(new ContentSource(new SourceStreamOpener(e, (byte) 4)), path);
			}
			// Null here means both routes failed; the caller then gets null as well.
			if (ret != null)
			{
				ret.setExternal(external);
				ret.setDisplayName(ret.getName());
			}
		}
		catch (Throwable e)
		{
			AppLogger.errorTagged("MANAGER", StringUtils2.stackTraceOf(e));
		}
		return ret;
	}

	public static void remove(String objPath)
	{
		// Opened with root set, so an archive path yields the archive itself; this may create and
		// register a system just to drop it.
		AbstractFileSystem fs = open(objPath, null, true, true);
		if (fs != null && !(fs instanceof FileUtils))
			synchronized (instances)
			{
				// Matches by value with equals rather than by key, since the registry key can
				// differ from objPath; only the first match is removed and released.
				for (Iterator it = instances.values().iterator(); it.hasNext();)
					if (fs.equals(it.next()))
					{
						it.remove();
						fs.release();
						break;
					}
			}
	}

	public static void closeAndRemove(String objPath)
	{
		synchronized (instances)
		{
			AbstractFileSystem fs = (AbstractFileSystem) instances.get(objPath);
			// Exact key only, and only a releasable system is taken out; release runs while the
			// lock is still held.
			if (fs != null && fs.isReleasable())
			{
				AbstractFileSystem parent = (AbstractFileSystem) instances.remove(objPath);
				if (parent != null)
					parent.release();
			}
		}
	}

	public static void closeAll()
	{
		synchronized (instances)
		{
			try
			{
				// Every entry is removed under the lock, but each release runs on its own new
				// thread so the lock is not held while systems close; an exception ends the loop
				// and is swallowed, leaving the rest registered.
				for (Iterator it = instances.values().iterator(); it.hasNext();)
				{
					AbstractFileSystem fs = (AbstractFileSystem) it.next();
					it.remove();
					new Thread(new ActionRunnable2(fs, (byte) 11)).start();
				}
			}
			catch (Throwable e)
			{
			}
		}
	}

	public static AbstractFileSystem get(String entry)
	{
		// Same as open without root, so a path naming only an archive yields the file system that
		// contains it.
		return open(entry, null, false, true);
	}

	public static AbstractFileSystem open(String objPath, String query, boolean root, boolean followArchives)
	{
		if (objPath == null)
			return null;
		// With root, a dummy child is appended so the name tests below see content after the last
		// name, which makes an archive or encrypted folder named last open as itself.
		String p = !root ? objPath : objPath.concat("/!f-a-k-e");
		AbstractFileSystem fs = localRoot;
		// Local paths skip remote, encrypted-volume and archive handling (with root, a local archive file opens as the archive).
		if (StringUtils.isLocalPath(p))
			return fs;
		// Paths that StringUtils2.isRelativePath rejects get a shared network back end keyed by
		// the base URL from IoUtils.getBaseUrl.
		if (!StringUtils2.isRelativePath(objPath))
		{
			ErrorReporter2 uri = new ErrorReporter2(objPath);
			String key = IoUtils.getBaseUrl(uri);
			synchronized (instances)
			{
				fs = (AbstractFileSystem) instances.get(key);
			}
			if (fs == null)
			{
				FileEntry9 config = AppImpl.zipHelper.getEntry(14, key);
				HashMap cachedRemotes = CloudSchemeRegistry.cache;
				int scheme = CloudSchemeRegistry.getCloudId(new ErrorReporter2(key));
				if (config != null)
				{
					// Parsed with 60 as the parseIntOr fallback, then clamped to 3..240: "500"
					// becomes 240, "1" becomes 3.
					int timeout = Math.max(3,
							Math.min(240, AppUtils4.parseIntOr(60, config.getPropertyOrDefault("timeout", ""))));
					// "limited" wins; "limit_conns" is read only when "limited" gives null.
					Boolean limitConns = config.parseBoolean("limited");
					if (limitConns == null)
						limitConns = config.parseBoolean("limit_conns");
					String charset = config.getEncoding();
					boolean forceSSL = config.getBoolean("trust");
					String httpProxy = config.getProperty("proxy");
					boolean forceCookie = config.getBoolean("cookie");
					boolean keepAlive = config.getBoolean("keep_alive");
					long maxIdleTimeout = AppUtils4.parseLongOr(300L, config.getPropertyOrDefault("keep_alive_seconds", ""));
					// SMB1 is chosen by dialect "cifs" or "1", or by the smb1 flag.
					boolean usesCIFS = "cifs".equalsIgnoreCase(config.getProperty("dialect"))
							|| "1".equalsIgnoreCase(config.getProperty("dialect")) || config.getBoolean("smb1");
					Boolean slowConns = config.parseBoolean("thumbnail");
					boolean cleanCache = config.getBoolean("overwrite");
					String userAgent = config.getPropertyOrDefault("user_agent", "");
					boolean forceTls13 = config.getBoolean("tls");
					boolean isLogging = config.getBoolean("log");
					boolean allowTls13 = config.getBoolean("allow_tls13");
					fs = createBackend(key, scheme, false, charset, forceSSL, httpProxy, forceCookie, keepAlive,
							maxIdleTimeout, limitConns, usesCIFS, slowConns, userAgent, timeout, isLogging, config,
							allowTls13);
				}
				else
					fs = createBackend(key, scheme, true, "", true, null, false, false, 300L, null,
							false, null, "", 60, false, null, false);
				// The back end was built outside the lock, so another thread may have registered
				// one meanwhile; the registered one is kept and the spare is released.
				AbstractFileSystem created = fs;
				synchronized (instances)
				{
					AbstractFileSystem existing = (AbstractFileSystem) instances.get(key);
					if (existing != null)
						fs = existing;
					else
						instances.put(key, fs);
				}
				if (fs != created)
					created.release();
			}
			if (fs instanceof DropboxHashAlgorithm)
			{
				String path = ((UrlParts) uri.uri).path.value();
				// "/s/abc/x" gives "abc/x" with a slash at 3, so it becomes a shared link;
				// "/s/abc" gives -1 and keeps the registered back end. Shared-link systems made
				// here are not registered.
				if (path.startsWith("/s/") && path.substring(3).indexOf("/") > 0)
					fs = new SharedLinkFileSystem(key, false);
			}
			else if (fs instanceof GoogleOAuthConfig)
			{
				String path = ((UrlParts) uri.uri).path.value();
				String uriStr = (String) uri.text;
				if (path.startsWith("/file/d/") || uriStr.startsWith("https://drive.google.com/open?")
						|| uriStr.startsWith("https://drive.google.com/uc?"))
					fs = new SharedLinkFileSystem(key, false);
			}
			else if (fs instanceof ApiRequestConfig)
			{
				String path = ((UrlParts) uri.uri).path.value();
				if (path.startsWith("/#!"))
					fs = new SharedLinkFileSystem(key, false);
			}
		}
		// Needs the encrypt add-on; gocryptfs.conf and its .lnk are left out so they open as
		// ordinary files.
		if (Addons.encrypt.isInstalled() && matchesWithName(p, EncfsExplorer.encfsPattern)
				&& !p.endsWith("/gocryptfs.conf") && !p.endsWith("/gocryptfs.conf.lnk"))
		{
			fs = wrapCryptFs(objPath, fs);
			// Return now if nothing follows the archive name
			if (!root && matchesEmptyName("/" + StringUtils2.getFileName(objPath, false, false),
					ArchiveFileSystem2.archivePattern))
			{
				return fs;
			}
		}
		else if (matchesWithName(p, GocryptFsExplorer.GOCRYPTFS_DIR_PATTERN)
				&& !p.endsWith("/gocryptfs.conf") && !p.endsWith("/gocryptfs.conf.lnk"))
		{
			fs = wrapEncFs(objPath, fs);
			// Return now if nothing follows the archive name
			if (!root && matchesEmptyName("/" + StringUtils2.getFileName(objPath, false, false),
					ArchiveFileSystem2.archivePattern))
			{
				return fs;
			}
		}
		// root is passed as resolve's cache flag, so the same path resolves to the archive itself
		// or to its container.
		if (followArchives && isArchive(p))
			return resolve(objPath, query, fs, root);
		else
			return fs;
	}

	public static AbstractFileSystem openFresh(String link)
	{
		// Same call as remove makes, so an archive path yields the archive itself.
		return open(link, null, true, true);
	}

	public static AbstractFileSystem fromEntry(FileEntry7 entry)
	{
		String path = entry.path;
		// Opens the entry as an archive inside its own file system, first in its chain and with no
		// query.
		return getOrCreate(true, entry, "/" + StringUtils2.getFileName(path, false, false) + "/!f-a-k-e",
				entry.getFileSystem(), path, null);
	}

	public static AbstractFileSystem getOrCreate(boolean firstResolve, FileEntry7 fi, String zipKeyPath,
			AbstractFileSystem parent, String path, String query)
	{
		AbstractFileSystem ret;
		synchronized (instances)
		{
			ret = (AbstractFileSystem) instances.get(path);
		}
		if (ret == null)
		{
			// First matching test wins: aliases come before extension patterns, compressed types
			// before the general archive pattern, and anything left still gets an
			// ArchiveFileSystem2 after a warning.
			if (ArchiveProvider2.keyPattern.matcher(zipKeyPath).matches())
				ret = new ArchiveProvider2(FileEntry7.create(path, "", parent, false));
			// The second pattern-matched archive type is not known; its test names the MOBI one again.
			else if (ArchiveProvider2.keyPattern.matcher(zipKeyPath).matches())
				ret = new ArchiveProvider2(FileEntry7.create(path, "", parent, false));
			else if (containsAlias(path))
				ret = new ArchiveFileSystem2(firstResolve, false, fi, path, parent, query);
			else if (ArchiveProvider.ARCHIVE_PATTERN.matcher(zipKeyPath).matches())
				ret = new ArchiveProvider(firstResolve, fi, path, parent, query);
			else if (ArchiveFileSystem2.compressedPattern.matcher(zipKeyPath).matches())
				ret = new ArchiveFileSystem2(firstResolve, true, fi, path, parent, query);
			else if (ArchiveFileSystem2.archivePattern.matcher(zipKeyPath).matches())
				ret = new ArchiveFileSystem2(firstResolve, false, fi, path, parent, query);
			else
			{
				AppLogger.warnTagged("MiX", "Using ArchiveExplorer. Unknown archive > " + zipKeyPath);
				ret = new ArchiveFileSystem2(firstResolve, false, fi, path, parent, query);
			}
			synchronized (instances)
			{
				instances.put(path, ret);
			}
		}
		// Applies to a found instance as well as to a new one.
		if (!StringUtils2.isEmpty(query))
			ret.setQuery(query);
		return ret;
	}

	/**
	 * Returns the archive part of the path, or else the alias key it matches.
	 * 
	 * @param path a path
	 */
	public static String normalizePath(String path)
	{
		// A real archive extension wins over an alias prefix.
		String retPath = matchPath(path, ArchiveFileSystem2.archivePattern);
		if (retPath != null)
			return retPath;
		else
			return findAliasKey(path);
	}

	public static AbstractFileSystem wrapCryptFs(String path, AbstractFileSystem parent)
	{
		// Lookup and creation happen under one lock, so each matched folder gets a single wrapper;
		// open calls this only after the pattern has matched, so the key is not null there.
		String encfsDirPath = matchPath(path, EncfsExplorer.encfsPattern);
		synchronized (instances)
		{
			AbstractFileSystem ret = (AbstractFileSystem) instances.get(encfsDirPath);
			if (ret == null)
			{
				ret = new EncfsExplorer(encfsDirPath, parent);
				instances.put(encfsDirPath, ret);
			}
			return ret;
		}
	}

	public static AbstractFileSystem wrapEncFs(String path, AbstractFileSystem parent)
	{
		// Same scheme as wrapCryptFs, with the gocryptfs folder pattern as key.
		String encfsDirPath = matchPath(path, GocryptFsExplorer.GOCRYPTFS_DIR_PATTERN);
		synchronized (instances)
		{
			AbstractFileSystem ret = (AbstractFileSystem) instances.get(encfsDirPath);
			if (ret == null)
			{
				ret = new GocryptFsExplorer(encfsDirPath, parent);
				instances.put(encfsDirPath, ret);
			}
			return ret;
		}
	}

	/**
	 * Maps the CloudSchemeRegistry scheme id to a back-end class; ids with no case are logged and
	 * get a NullSession, so the result is never null.
	 */
	public static NetFileSystem createBackend(String path, int scheme, boolean root, String charset, boolean forceSSL,
			String httpProxy, boolean forceCookie, boolean keepAlive, long maxIdleTimeout, Boolean limitConns,
			boolean usesCIFS, Boolean slowConns, String userAgent, int timeout, boolean isLogging,
			FileEntry9 query, boolean tls13)
	{
		NetFileSystem ret = null;
		// An unknown or empty charset name falls back to Charsets.FALLBACK.
		Charset charSet = Charsets.forNameOr(charset, Charsets.FALLBACK);
		switch (scheme)
		{
			case 0:
			case 1:
			case 2:
				ret = new FtpFileSystem(path);
				break;
			case 3:
				// Only scheme 3 reads the scp flag; scheme 4 always passes true.
				boolean useMajoranaScp = query != null ? query.getBoolean("scp") : false;
				ret = new SftpFileSystem(path, useMajoranaScp, isLogging);
				break;
			case 4:
				ret = new SftpFileSystem(path, true, isLogging);
				break;
			case 5:
				ret = new SmbFileSystem(charSet, path, usesCIFS, timeout);
				break;
			case 7:
				ret = new BluetoothProvider(path);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				// support_quota defaults to true when absent or when there are no settings.
				Boolean supportQuota = query != null ? query.parseBoolean("support_quota")
						: null;
				String reqOAuth = query != null ? query.getPropertyOrDefault("auth_type", "")
						: "";
				if (supportQuota == null)
					supportQuota = true;
				boolean preventThumb = query != null && query.getBoolean("direct_copy");
				ret = new ProxyProbe(path, slowConns, charSet, forceSSL, httpProxy, tls13, forceCookie,
						keepAlive, maxIdleTimeout, userAgent, timeout, reqOAuth, supportQuota, preventThumb);
				break;
			case 12:
			case 13:
				// root is true only from open's no-settings branch, which makes these schemes a
				// SharedLinkFileSystem.
				if (root)
					ret = new SharedLinkFileSystem(path, tls13);
				else
				{
					supportQuota = query != null ? query.parseBoolean("support_quota") : null;
					reqOAuth = query != null ? query.getPropertyOrDefault("auth_type", "")
							: "";
					if (supportQuota == null)
						supportQuota = true;
					preventThumb = query != null && query.getBoolean("direct_copy");
					ret = new ProxyProbe(path, slowConns, charSet, forceSSL, httpProxy, tls13, forceCookie,
							keepAlive, maxIdleTimeout, userAgent, timeout, reqOAuth, supportQuota, preventThumb);
				}
				break;
			case 14:
				ret = new ShareOptions(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout);
				break;
			case 15:
				ret = new DropboxHashAlgorithm(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout);
				break;
			case 16:
				boolean useNewClientID = query != null ? query.getBoolean("use_new_client_id")
						: false;
				String nameClientId = query != null ? query.getPropertyOrDefault("client_id", "")
						: "";
				String nameClientSecret = query != null
						? query.getPropertyOrDefault("client_secret", "")
						: "";
				String redirectUri = query != null
						? query.getPropertyOrDefault("redirect_uri", "")
						: "";
				boolean accessMode = query != null ? query.getBoolean("full_access") : false;
				ret = new GoogleOAuthConfig(timeout, maxIdleTimeout, path, httpProxy, userAgent, nameClientId,
						nameClientSecret, redirectUri, charSet, forceSSL, tls13, forceCookie,
						keepAlive, accessMode);
				break;
			case 18:
				nameClientId = query != null ? query.getPropertyOrDefault("client_id", "") : "";
				nameClientSecret = query != null
						? query.getPropertyOrDefault("client_secret", "")
						: "";
				redirectUri = query != null ? query.getPropertyOrDefault("redirect_uri", "")
						: "";
				ret = new OAuthProvider(timeout, maxIdleTimeout, path, httpProxy, userAgent, nameClientId,
						nameClientSecret, redirectUri, charSet, forceSSL, tls13, forceCookie,
						keepAlive);
				break;
			case 19:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 11);
				break;
			case 20:
				// "cache_data" is read first, then "large_data"; with neither, or no settings, it
				// stays true.
				Boolean largeContent = true;
				if (query != null)
				{
					largeContent = query.parseBoolean("cache_data");
					if (largeContent == null)
						largeContent = query.parseBoolean("large_data");
				}
				if (largeContent == null)
					largeContent = true;
				String nameApiKey = query != null ? query.getPropertyOrDefault("api_key", "")
						: "";
				ret = new ApiRequestConfig(timeout, maxIdleTimeout, path, httpProxy, userAgent, nameApiKey,
						charSet, forceSSL, tls13, forceCookie, keepAlive, largeContent);
				break;
			case 21:
				// Without settings the text is "0", giving 0; -1 is the parseLongOr fallback.
				long refreshMillis = AppUtils4.parseLongOr(-1L,
						query != null ? query.getPropertyOrDefault("share_duration_seconds", "0") : "0");
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, refreshMillis);
				break;
			case 22:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 12);
				break;
			case 23:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 7);
				break;
			case 24:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 3);
				break;
			case 25:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 2);
				break;
			case 27:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 1);
				break;
			case 28:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 13);
				break;
			case 31:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 5);
				break;
			case 32:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 8);
				break;
			case 33:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 4);
				break;
			case 35:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 14);
				break;
			case 37:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 10);
				break;
			case 39:
				ret = new OAuthProvider(path, charSet, forceSSL, httpProxy, tls13, forceCookie, keepAlive,
						maxIdleTimeout, userAgent, timeout, (byte) 6);
				break;
			case 47:
				ret = new ContentFileSystem(path);
				break;
			case 48:
				ret = new NullSession();
				break;
			case 49:
				ret = new DlnaFileSystem(path);
				break;
			case 51:
				ret = new UsbExplorer(path);
				break;
			default:
				AppLogger.errorTagged("MANAGER", "Unknown scheme: " + scheme + " " + path);
				ret = new NullSession();
				break;
		}
		// Set on whatever was built, including NullSession.
		ret.localOverride = limitConns;
		ret.networkOverride = slowConns;
		return ret;
	}

	public static String matchPath(String value, Pattern pattern)
	{
		// A "/" is appended so a pattern expecting a separator after the name also matches a path
		// that ends in it; the result rebuilds only groups 1 to 3 as group1/group2.group3 and
		// drops any rest.
		Matcher m = pattern.matcher(value + "/");
		if (m.find())
			return m.group(1) + "/" + m.group(2) + "." + m.group(3);
		else
			return null;
	}

	public static String[] getKeywords()
	{
		// A new array on each call, always in this order of five localized labels.
		return new String[] { LocaleHelper.getString(R.string.contains), LocaleHelper.getString(R.string.prefix),
				LocaleHelper.getString(R.string.suffix), LocaleHelper.getString(R.string.words),
				LocaleHelper.getString(R.string.regex) };
	}

	public static boolean isArchive(String path)
	{
		// True for a path with content after an archive name or one under an alias prefix.
		return matchesWithName(path, ArchiveFileSystem2.archivePattern) || findAliasKey(path) != null;
	}

	public static boolean matchesWithName(String loc, Pattern pattern)
	{
		Matcher m = pattern.matcher(loc + "/");
		// True only when group 4, the text after the matched name, is non-empty; matchesEmptyName
		// below is its exact opposite.
		if (m.find() && m.group(4).length() > 0)
			return true;
		else
			return false;
	}

	public static boolean matchesEmptyName(String path, Pattern pattern)
	{
		Matcher m = pattern.matcher(path + "/");
		if (m.find() && m.group(4).length() <= 0)
			return true;
		else
			return false;
	}

	public static String findAliasKey(String path)
	{
		// HashMap order is unspecified, so when several keys cover the path any one of them may be
		// returned.
		synchronized (aliases)
		{
			for (Iterator it = aliases.keySet().iterator(); it.hasNext();)
			{
				String key = (String) it.next();
				if (VolumeRegistry.isUnderPath(path, key))
					return key;
			}
		}
		return null;
	}

	/**
	 * @param key is alias
	 */
	public static boolean containsAlias(String key)
	{
		synchronized (aliases)
		{
			// Exact key test, unlike the prefix test in findAliasKey.
			return aliases.containsKey(key);
		}
	}

	public static void putAlias(String key, String value)
	{
		synchronized (aliases)
		{
			aliases.put(key, value);
		}
	}

	public static void removeAlias(String key)
	{
		synchronized (aliases)
		{
			aliases.remove(key);
		}
	}
}
