/*
 * Base HTTP layer for storage engines. The constructor restores encrypted cookies from settings,
 * then builds one client with clamped timeouts, a fixed protocol list, the persistent cookie jar,
 * user-agent and logging interceptors and an optional HTTP proxy. Requests from newRequest go
 * through executeRequest, which tags each call, adds an Authorization header chosen by an auth
 * type from credentials and userCredentials, runs the call and wraps the response in a UrlBuilder;
 * the tag lets cancelOperation find and cancel a queued or running call. The client field is
 * replaced, not changed, whenever the cookie jar or authenticator is swapped. OAuth 1 steps need
 * initOAuth, or buildAuthUrl which calls it, before fetchRequestToken, requestFor or auth type 7,
 * since they all lock and use the oauth consumer.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import exceptions.MiSSLException;
import exceptions.NotExistsException;
import exceptions.NotSupportedException;
import exceptions.UnauthorizedException;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLException;

import org.json.JSONException;

public class BaseHttp {

	/**
	 * Name of the charset given to the constructor, appended to every text content type built at
	 * the end of the constructor.
	 */
	public final java.lang.String charsetName;
	public final java.lang.String consumerKey;
	public java.lang.String accountName;

	/**
	 * Zero-length body built from an empty byte array with no media type.
	 */
	public final PlainRequestBody emptyBody = MapHelper.createBodyFromBytes(null, new byte[0]);
	/**
	 * Settings key for the persisted cookie string, made from a hash of the consumer key so each
	 * consumer key reads and clears its own stored cookies.
	 */
	public final java.lang.String cookieKey;
	public final java.lang.String defaultAgent;
	/**
	 * Host name to a TreeSet of cookies ordered by CookieComparator; writers synchronize on this
	 * map.
	 */
	public final HashMap cookies = new HashMap<>();
	/**
	 * Built once by the constructor and later replaced with a new HttpClientConfig whenever the
	 * cookie jar or authenticator changes, so callers should read it fresh rather than keep a
	 * copy.
	 */
	public HttpClientConfig client;
	/**
	 * App-level credentials; executeRequest uses its token and secret as the consumer key and
	 * secret in the PLAINTEXT signature, and initOAuth passes them to the OAuthConsumer.
	 */
	public Credentials credentials = new Credentials("", "");
	/**
	 * Null means no user is signed in: isLoggedIn and checkAccount test it, and executeRequest
	 * adds no Authorization header while it is null.
	 */
	public Credentials userCredentials = null;
	public final PersistentCookieStore cookieHandler;
	/**
	 * Quota source held until clearAccount is called with a negative value; refreshAccount only
	 * loads a new one while this is null.
	 */
	public PointNameProvider accountQuota;
	public OAuthConsumer oauth;
	public final java.lang.String formContentType;
	public final java.lang.String octetContentType;
	public final java.lang.String acceptAll;
	public final java.lang.String jsonContentType;
	public final java.lang.String xmlContentType;
	public final java.lang.String textContentType;
	public final java.lang.String textXmlContentType;
	/**
	 * Media types parsed from the content type strings below; each one stays null if parsing
	 * throws IllegalArgumentException.
	 */
	public final HttpClient2 formMediaType;
	public final HttpClient2 octetMediaType;
	public final HttpClient2 jsonMediaType;
	public final HttpClient2 textMediaType;
	public final HttpClient2 xmlMediaType;
	public final HttpClient2 textXmlMediaType;

	/**
	 * Path to directory item, filled only through cacheItem, which drops non-directories; all
	 * access locks on the map.
	 */
	public final HashMap itemCache = new HashMap<>();
	/**
	 * Key to entry map behind findEntry and cacheEntry, which both lock on it.
	 */
	public final HashMap entryMap = new HashMap<>();

	/**
	 * Source of tags for requests run without deduplication; starts at 101 and grows by one per
	 * such request.
	 */
	public int requestCounter = 101;

	/**
	 * Connect, read and write timeouts are in seconds. authMethod, requireAuth and logRequests go
	 * only to RestUtils.createClient, and the proxy string must parse as a URI when not empty.
	 */
	public BaseHttp(java.lang.String consumerKey, Charset charset, boolean requireAuth, java.lang.String proxy,
                    boolean logRequests, boolean loadCookies, boolean userAgentFlag, long pool, java.lang.String userAgent,
                    int connectTimeout, int readTimeout, int writeTimeout, boolean keepCookies, AuthMethod authMethod) {
		charsetName = charset.name();
		this.consumerKey = consumerKey;
		// Same consumer key gives the same key, so cookies saved under it are found again by a
		// later instance.
		cookieKey = "cookie-" + StringUtils2.hashString(consumerKey);
		defaultAgent = userAgent;
		// Clamping happens before the seconds are turned into milliseconds below, so 0 or a
		// negative value becomes 5 seconds, that is 5000 ms.
		writeTimeout = Math.max(5, writeTimeout);
		connectTimeout = Math.max(5, connectTimeout);
		readTimeout = Math.max(5, readTimeout);
		// Stored cookies are read only when either flag asks for them; otherwise the map starts
		// empty.
		if (loadCookies || keepCookies) {
			try {
				java.lang.String stored = AppImpl.settings.getString(cookieKey, null);
				if (!StringUtils2.isEmpty(stored)) {
					// The stored value holds "|" separated entries, each encrypted on its own; an
					// entry that decrypts to empty is passed over.
					for (java.lang.String entry : StringUtils2.splitCached(stored, 0, "\\|")) {
						java.lang.String decoded = PathUtils.decryptWithDefault(entry, true);
						if (!StringUtils2.isEmpty(decoded)) {
							// The decrypted entry splits into the URL the cookie belongs to and
							// the cookie text.
							java.lang.String[] parts = StringUtils2.splitCached(decoded, 2, "\\|");
							Request2 url = null;
							try {
								java.lang.String urlText = parts[0];
								try {
									// A URL that fails to parse leaves url null, so the entry is
									// dropped at the null check below; any other failure skips
									// straight to the next entry.
									UrlBuilder urlBuilder = new UrlBuilder((byte) 0);
									urlBuilder.parse(null, urlText);
									url = urlBuilder.build();
								} catch (IllegalArgumentException ex) {

								}
							} catch (Throwable th) {
								// a broken entry is skipped
								continue;
							}
							try {
								if (url != null) {
									Cookie cookie = Cookie.parse(url, parts[1]);
									if (cookie != null) {
										// Cookies are grouped per host; the TreeSet is made on
										// first use for a host, and CookieComparator decides which
										// cookies count as duplicates.
										synchronized (cookies) {
											java.lang.String host = url.host;
											TreeSet treeSet = (TreeSet) cookies.get(host);
											if (treeSet == null) {
												CookieComparator comparator = new CookieComparator();
                                                treeSet = new TreeSet(comparator);
                                            }
											treeSet.add(cookie);
											cookies.put(host, treeSet);
										}
									}
								}
							} catch (Throwable th) {
							}
						}
					}
				}
			} catch (Throwable th2) {
				// Any failure while reading settings is only logged; construction goes on with
				// whatever cookies were already added.
				AppLogger.warn("BaseHttp", "COOKIE", StringUtils2.stackTrace(th2));
			}
		}
		// The cookie store is created after the map is filled, so it starts with the restored
		// cookies.
		cookieHandler = new PersistentCookieStore(this, loadCookies, keepCookies);
		java.lang.String agent = defaultAgent;
		// An empty user agent falls back to RenameKeys.defaultUserAgent.
		if (StringUtils2.isEmpty(agent)) {
			agent = RenameKeys.defaultUserAgent;
		}
		PersistentCookieStore cookieJar = cookieHandler;
		TimeZone timeZone = RestUtils.gmtZone;
		HttpClient builder = new HttpClient();
		builder.connectionPool = new Wrapper2(pool);
		builder.connectTimeout = (int) TimeUnit.SECONDS.toMillis(connectTimeout);
		builder.readTimeout = (int) TimeUnit.SECONDS.toMillis(readTimeout);
		builder.writeTimeout = (int) TimeUnit.SECONDS.toMillis(writeTimeout);
		HttpProtocol http11 = HttpProtocol.HTTP_1_1;
		// The requested list is fixed as QUIC and HTTP/1.1, so each check below passes: it
		// contains HTTP/1.1, has no prior-knowledge entry, no HTTP/1.0 and no null, and SPDY_3 is
		// not there to remove.
		java.util.List requested = Arrays.asList(new HttpProtocol[]{HttpProtocol.QUIC, http11});
		java.util.List protocols = new ArrayList<>(requested);
		HttpProtocol priorKnowledge = HttpProtocol.H2_PRIOR_KNOWLEDGE;
		if (!protocols.contains(priorKnowledge) && !protocols.contains(http11)) {
			ErrorThrower.failWithList(protocols, "protocols must contain h2_prior_knowledge or http/1.1: ");
			throw null;
		}
		if (protocols.contains(priorKnowledge) && protocols.size() > 1) {
			ErrorThrower.failWithList(protocols, "protocols containing h2_prior_knowledge cannot use other protocols: ");
			throw null;
		}
		if (protocols.contains(HttpProtocol.HTTP_1_0)) {
			ErrorThrower.failWithList(protocols, "protocols must not contain http/1.0: ");
			throw null;
		}
		if (protocols.contains(null)) {
			ErrorThrower.fail("protocols must not contain null");
			throw null;
		}
		protocols.remove(HttpProtocol.SPDY_3);
		// Copy made read-only so the client's protocol list cannot be changed later.
		builder.protocols = Collections.unmodifiableList(protocols);
		builder.followSslRedirects = true;
		builder.followRedirects = true;
		// The cookie jar is the store created just above, so this check only fails if that
		// constructor returns null.
		if (cookieJar == null) {
			ErrorThrower.failNull("cookieJar == null");
			throw null;
		}
		builder.cookieJar = cookieJar;
		RestUtils.createClient(authMethod, builder, requireAuth, logRequests);
		new HttpClientConfig(builder);
		UserAgentInterceptor agentInterceptor = new UserAgentInterceptor(agent, userAgentFlag);
		builder.interceptors.add(agentInterceptor);
		LoggingInterceptor logging = new LoggingInterceptor(new ErrorThrower((byte) 29));
		logging.level = 2;
		builder.interceptors.add(logging);
		// Only an HTTP proxy is built. A URI without a port has getPort of -1, so the scheme's
		// default port is used, for example 80 for an "http" URI; if toURL fails the port stays
		// -1, which InetSocketAddress rejects.
		if (!StringUtils2.isEmpty(proxy)) {
			URI proxyUri = URI.create(proxy);
			Proxy.Type type = Proxy.Type.HTTP;
			java.lang.String host = proxyUri.getHost();
			int port = proxyUri.getPort();
			if (port < 0) {
				try {
					port = proxyUri.toURL().getDefaultPort();
				} catch (Exception e) {
				}
			}
			InetSocketAddress address = new InetSocketAddress(host, port);
			builder.proxy = new Proxy(type, address);
		}
		// The client is made only after every builder setting, including the proxy, is in place.
		client = new HttpClientConfig(builder);
		// Charset name is appended, so UTF-8 gives "application/x-www-form-urlencoded;
		// charset=UTF-8"; the octet type and the accept-all value carry no charset.
		formContentType = "application/x-www-form-urlencoded; charset=" + charsetName;
		octetContentType = "application/octet-stream";
		acceptAll = "*/*";
		jsonContentType = "application/json; charset=" + charsetName;
		xmlContentType = "application/xml; charset=" + charsetName;
		textContentType = "text/plain; charset=" + charsetName;
		textXmlContentType = "text/xml; charset=" + charsetName;
		HttpClient2 wq = null;
		try {
			wq = HttpClient2.parse(formContentType);
		} catch (IllegalArgumentException ex) {
		}
		formMediaType = wq;
		HttpClient2 wq2 = null;
		try {
			wq2 = HttpClient2.parse(octetContentType);
		} catch (IllegalArgumentException ex) {

		}
		octetMediaType = wq2;
		HttpClient2 wq6 = null;
		try {
			wq6 = HttpClient2.parse(jsonContentType);
		} catch (IllegalArgumentException ex) {

		}
		jsonMediaType = wq6;
		HttpClient2 wq3 = null;
		try {
			wq3 = HttpClient2.parse(textContentType);
		} catch (IllegalArgumentException ex) {

		}
		textMediaType = wq3;
		HttpClient2 wq5 = null;
		try {
			wq5 = HttpClient2.parse(xmlContentType);
		} catch (IllegalArgumentException ex) {

		}
		xmlMediaType = wq5;
		HttpClient2 wq4 = null;
		try {
			wq4 = HttpClient2.parse(textXmlContentType);
		} catch (IllegalArgumentException ex) {

		}
		textXmlMediaType = wq4;
	}

	/**
	 * One timeout value is used for connect, read and write; cookies are not kept and no auth
	 * method is passed on.
	 */
	public BaseHttp(java.lang.String apiKey, Charset charset, boolean requireAuth,
                    java.lang.String proxy, boolean logRequests, boolean loadCookies, boolean userAgentFlag,
                    long pool, java.lang.String userAgent, int timeout) {
		this(apiKey, charset, requireAuth, proxy, logRequests, loadCookies, userAgentFlag, pool, userAgent, timeout, timeout, timeout, false, null);
	}

	/**
	 * Returns null when no entry of kind 14 exists for the id's key. When cacheMap holds a lock
	 * key for the account type, the stored secret gets a "locked#" prefix and, if both it and the
	 * decrypted lock key are non-empty, is encrypted first with a key built by copyOfPrefix(16,
	 * ...) from the lock key's UTF-8 bytes.
	 */
	public static FileEntry9 applyCredentials(java.lang.String id, Credentials credentials) {
		FileEntry9 account = AppImpl.zipHelper.getEntry(14, IoUtils.getKey(id));
		if (account == null) {
			return null;
		}
		java.lang.String secret = credentials.secret;
		java.lang.String lockKey = (java.lang.String) AppImpl.cacheMap.get("" + account.type);
		if (lockKey != null) {
			StringBuilder builder = new StringBuilder("locked#");
			java.lang.String key = PathUtils.decryptWithDefault(lockKey, true);
			if (!StringUtils2.isEmpty(secret) && !StringUtils2.isEmpty(key)) {
				secret = PathUtils.encryptOrEmpty(secret, PathUtils.copyOfPrefix(16, StringUtils2.getBytesOrNull(key, Charsets2.UTF8)));
			}
			secret = builder.append(secret).toString();
		}
		account.mode = credentials.token;
		account.shared = secret;
		// expiresIn is in milliseconds and is stored as whole seconds, so 3600000 becomes "3600".
		account.setProperty("expires_in", (credentials.expiresIn / 1000L) + "");
		account.setProperty("extra", credentials.extra);
		AppImpl.zipHelper.updateEntry(account);
		return account;
	}

	/**
	 * Nothing is set when start is 0 or less, so the whole body is asked for. End 0 or less leaves
	 * the range open: start 100 with end 0 gives "bytes=100-", and end 199 gives "bytes=100-199".
	 */
	public static void applyRange(UsbStorageHelper request, long start, long end) {
		if (start > 0) {
			((HttpHeaders) request.cache).set("Accept-Ranges", "bytes");
			((HttpHeaders) request.cache).set("Range", "bytes=" + start + "-" + (end > 0 ? Long.valueOf(end) : ""));
		}
	}

	/**
	 * Builds, but does not throw, an exception with the localized not-supported message; callers
	 * throw it.
	 */
	public static NotSupportedException notSupported() {
		return new NotSupportedException(LocaleHelper.getString(R.string.not_supported));
	}

	public static UsbStorageHelper newRequest(java.lang.String url) {
		UsbStorageHelper request = new UsbStorageHelper((byte) 6);
		request.setUrl(url);
		return request;
	}

	/**
	 * URI.create throws on characters a URI may not hold, such as a space; only then is the string
	 * passed through IoUtils.encodeUrl, otherwise it is returned unchanged.
	 */
	public static java.lang.String toSafeUrl(java.lang.String url) {
		try {
			URI.create(url);
			return url;
		} catch (Throwable e) {
			return IoUtils.encodeUrl(url);
		}
	}

	public static java.lang.String encodePath(java.lang.String path) {
		return IoUtils.parseUri(path, true).toString();
	}

	public java.lang.String addEntry(FileEntry7 entry, java.lang.String path, boolean overwrite) throws Exception {
		throw new Exception();
	}

	/**
	 * Throws here unless overridden; loadChildren and so findItem depend on an override to learn
	 * any children.
	 */
	public java.util.List listChildren(java.lang.String id) throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
		try {
			throw new Exception();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Signs the URL itself rather than a request. The consumer's signer is swapped for a temporary
	 * one and restored inside the lock, so a concurrent sign in executeRequest never sees the
	 * temporary signer. oauth must be set first; a null consumer fails at the synchronized block.
	 */
	public final UsbStorageHelper requestFor(java.lang.String url) throws Exception {
		UsbStorageHelper request = new UsbStorageHelper((byte) 6);
		OAuthConsumer holder = oauth;
		java.lang.String signedUrl;
		synchronized (holder) {
			UrlSource callback = new UrlSource((byte) 3, url);
			ZSigner saved = (ZSigner) holder.signer;
			holder.signer = new ZSigner((byte) 1);
			holder.sign(callback);
			holder.signer = saved;
			signedUrl = callback.path;
		}
		request.setUrl(signedUrl);
		return request;
	}

	public UrlBuilder openContext(long id, java.lang.String path) throws Exception {
		throw new Exception();
	}

	public java.lang.String[] dataOf(java.lang.String path) {
		return null;
	}

	/**
	 * True only when user credentials exist and report themselves valid.
	 */
	public final boolean isLoggedIn() {
		Credentials user = userCredentials;
		return user != null && user.isValid();
	}

	public CloudItem2 getItem(java.lang.String path, java.lang.String name, boolean refresh) throws Exception {
		throw new Exception();
	}

	/**
	 * Posts an empty form body, asking for JSON, and signs the request through the OAuth consumer
	 * (auth type 7). A failed response is thrown before parsing; otherwise the form-encoded body's
	 * oauth_token and oauth_token_secret are stored on the consumer for later signing.
	 */
	public final void fetchRequestToken(java.lang.String url, RequestParams params) {
		UsbStorageHelper request;
		request = newRequest(url);
		((HttpHeaders) request.cache).set("Accept", jsonContentType);
		request.post(MapHelper.createBodyFromString(formMediaType, ""));
		// With null params, any extra params set earlier are left on the consumer.
		if (params != null) {
			oauth.extraParams = params;
		}
		UrlBuilder response = executeAuthorized(request, 7);
		checkResponse(response);
		RequestParams result = UrlCodec.decodeForm(response.bodyString());
		OAuthConsumer holder = oauth;
		java.lang.String token = result.get("oauth_token");
		java.lang.String secret = result.get("oauth_token_secret");
		holder.token = token;
		holder.keys.tokenSecret = secret;
	}

	public CountingInputStream2 getThumbnail(java.lang.String path, int width, int height) {
		return null;
	}

	/**
	 * The storage's own content hash of the file at path (normalized: path is the normalized
	 * path, else the storage's id for it). Engines that keep such hashes override this.
	 */
	public java.lang.String getHash(FileEntry7 entry, java.lang.String path, boolean normalized) throws Exception {
		throw notSupported();
	}

	public void reset() {
	}

	public boolean isFourShared() {
		// no 4shared provider is part of the app
		return false;
	}

	/**
	 * Opens the source from offset 0 and passes its size and modified time to putFile. When
	 * putFile returns null, an entry is made from the stream's size and time instead. The stream
	 * is closed in finally even when putFile throws.
	 */
	public CloudItem2 uploadFile(java.lang.String path, java.lang.String parent, java.lang.String name, ContentSource source, boolean overwrite, ProgressListener listener) throws Exception {
		BoundedStream stream = null;
		CloudItem2 entry;
		try {
			stream = source.open(0L);
			// The openers build BoundedStream(stream, size, modified time): offset holds the size
			// and length the time.
			entry = putFile(parent, name, stream.offset, stream.length, stream.input, overwrite, listener);
			if (entry == null) {
				long length = stream.offset;
				long modified = stream.length;
				entry = new RemoteEntry(modified, length, name, path, false);
			}
		} finally {
			IoUtils.closeQuietly(stream);
		}
		return entry;
	}

	public java.lang.String getCallbackUrl() {
		return "https://files.example/callback/";
	}

	/**
	 * A used value of 0 or more updates the account's free space. A negative value resets reported
	 * usage to 0 and 0 only if quota was held, then drops the quota so the next refreshAccount
	 * loads it again; the drop happens even when the update failed and was logged.
	 */
	public final void clearAccount(long used, boolean append) {
		try {
			java.lang.String name = accountName;
			if (name != null) {
				if (used >= 0) {
					FileEntry9.updateFreeSpace(name, append, used);
				} else if (accountQuota != null) {
					FileEntry9.reportDiskUsage(0L, 0L, name);
				}
			}
		} catch (Throwable th) {
			AppLogger.warn("BaseHttp", "ClearAccount", StringUtils2.stackTrace(th));
		}
		if (used < 0) {
			accountQuota = null;
		}
	}

	public boolean postItem(long id, java.lang.String path) throws UnsupportedEncodingException, NotSupportedException {
		throw notSupported();
	}

	public CloudItem2 putFile(java.lang.String parent, java.lang.String name, long length, long modified, InputStream inputStream, boolean overwrite, ProgressListener listener) throws Exception {
		throw new Exception();
	}

	/**
	 * Only the persisted string is emptied; cookies already in the map and the cookie store are
	 * kept.
	 */
	public void clearCookies(boolean clear) {
		if (clear) {
			AppImpl.settings.putString(cookieKey, "");
		}
	}

	public java.util.List listFolder(java.lang.String path, java.lang.String name) throws Exception {
		throw new Exception();
	}

	public java.lang.String getStoredToken() {
		return null;
	}

	public void onStateChanged(java.lang.String state) {
	}

	/**
	 * A missing key and a key stored with null both give null.
	 */
	public final FileEntry7 findEntry(java.lang.String key) {
		synchronized (entryMap) {
			return entryMap.containsKey(key) ? (FileEntry7) entryMap.get(key) : null;
		}
	}

	/**
	 * Keeps entry under its path, so that a later findEntry can resolve it without a request.
	 */
	public final void cacheEntry(java.lang.String key, FileEntry7 entry) {
		synchronized (entryMap) {
			entryMap.put(key, entry);
		}
	}

	/**
	 * The refresh flag is ignored; this always lists the folder.
	 */
	public java.util.List syncList(java.lang.String path, java.lang.String name, boolean refresh) throws Exception {
		return listFolder(path, name);
	}

	public CloudItem2 createTask(java.lang.String path, java.lang.String name, boolean overwrite) {
		try {
			throw new Exception();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Replaces any earlier consumer, so a request token fetched before is lost. When a user is
	 * signed in, the user's token and secret are set so signing acts for that user.
	 */
	public final void initOAuth() {
		OAuthConsumer holder = new OAuthConsumer(credentials.token, credentials.secret);
		oauth = holder;
		Credentials user = userCredentials;
		if (user != null) {
			java.lang.String token = user.token;
			java.lang.String secret = user.secret;
			holder.token = token;
			holder.keys.tokenSecret = secret;
		}
	}

	/**
	 * Loads quota only when none is held. Used is clamped into 0..total and the rest stored as
	 * free, for example total 100 with used 150 stores 0, and used -5 stores 100. Nothing is
	 * stored when total is 0 or less.
	 */
	public final void refreshAccount() {
		try {
			if (accountQuota == null) {
				// If createAccountInfo throws, the field stays null and the next call tries again.
				accountQuota = createAccountInfo();
				if (accountQuota != null && accountName != null) {
					StorageQuota usage = accountQuota.getPointName();
					if (usage != null && usage.total > 0) {
						java.lang.String name = accountName;
						long total = usage.total;
						FileEntry9.reportDiskUsage(total, total - Math.min(total, Math.max(0L, usage.used)), name);
					}
				}
			}
		} catch (Throwable th) {
			AppLogger.warn("BaseHttp", "SetAccount", StringUtils2.stackTrace(th));
		}
	}

	/**
	 * userCredentials must be non-null, since isValid is called on it directly; with invalid
	 * credentials the client is left unchanged. The scheme is matched exactly in lower case, and
	 * any other value, null included, registers basic, digest and ntlm in that order.
	 */
	public final void setAuthenticator(java.lang.String url, java.lang.String scheme) {
		CompositeAuthenticator compositeAuthenticator;
		if (userCredentials.isValid()) {
			java.lang.String host = URI.create(url).getHost();
			Credentials credentialSource = userCredentials;
			if ("basic".equals(scheme)) {
				LinkedHashMap linkedHashMap = new LinkedHashMap<>();
				BasicAuthenticator basic = new BasicAuthenticator(credentialSource);
				linkedHashMap.put("basic".toLowerCase(Locale.getDefault()), basic);
				compositeAuthenticator = new CompositeAuthenticator(linkedHashMap);
			} else {
				if ("digest".equals(scheme)) {
					LinkedHashMap linkedHashMap = new LinkedHashMap<>();
					DigestAuthenticator digest = new DigestAuthenticator(credentialSource);
					linkedHashMap.put("digest".toLowerCase(Locale.getDefault()), digest);
					compositeAuthenticator = new CompositeAuthenticator(linkedHashMap);
				} else {
					if ("ntlm".equals(scheme)) {
						LinkedHashMap linkedHashMap = new LinkedHashMap<>();
						NtlmAuthenticator ntlm = new NtlmAuthenticator(credentialSource);
						linkedHashMap.put("ntlm".toLowerCase(Locale.getDefault()), ntlm);
						compositeAuthenticator = new CompositeAuthenticator(linkedHashMap);
					} else {
						LinkedHashMap linkedHashMap = new LinkedHashMap<>();
						BasicAuthenticator basic = new BasicAuthenticator(credentialSource);
						linkedHashMap.put("basic".toLowerCase(Locale.getDefault()), basic);
						DigestAuthenticator digest = new DigestAuthenticator(credentialSource);
						linkedHashMap.put("digest".toLowerCase(Locale.getDefault()), digest);
						NtlmAuthenticator ntlm = new NtlmAuthenticator(credentialSource);
						linkedHashMap.put("ntlm".toLowerCase(Locale.getDefault()), ntlm);
						compositeAuthenticator = new CompositeAuthenticator(linkedHashMap);
					}
				}
			}
			// The authenticator and the interceptor share one cache map, so credentials an
			// authenticator settles are what the interceptor reuses on later requests.
			ConcurrentHashMap authCache = new ConcurrentHashMap<>();
			HttpClientConfig current = client;
			HttpClient builder = new HttpClient(current);
			builder.authenticator = new CachingAuthenticator(compositeAuthenticator, authCache);
			// Earlier cache interceptors are removed so repeated calls do not stack interceptors
			// holding stale caches.
			Iterator oldInterceptors = builder.interceptors.iterator();
			while (oldInterceptors.hasNext()) {
				if (oldInterceptors.next() instanceof AuthCacheInterceptor) {
					oldInterceptors.remove();
				}
			}
			AuthCacheInterceptor cacheInterceptor = new AuthCacheInterceptor(authCache);
			builder.interceptors.add(cacheInterceptor);
			client = new HttpClientConfig(builder);
		}
	}

	/**
	 * Only a path already cached can be expanded. Child paths join with one slash, so "/" and
	 * "docs" give "/docs" while "/a" and "b" give "/a/b". When called from findItem the itemCache
	 * lock is already held, and the nested blocks re-enter it.
	 */
	public final void loadChildren(java.lang.String path) throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
		CloudItem2 entry;
		synchronized (itemCache) {
			entry = (CloudItem2) itemCache.get(path);
		}
		if (entry != null) {
			for (CloudItem2 child : (java.util.List<CloudItem2>) listChildren(entry.getRemotePath())) {
				if (child.isDirectory()) {
					cacheItem(new StringBuilder(path).append(path.equals("/") ? "" : "/").append(child.getName()).toString(), child);
				}
			}
		}
	}

	/**
	 * Files are ignored, so the cache holds only directories.
	 */
	public final void cacheItem(java.lang.String path, CloudItem2 entry) {
		if (entry.isDirectory()) {
			synchronized (itemCache) {
				itemCache.put(path, entry);
			}
		}
	}

	public void login(java.lang.String user, java.lang.String password, java.lang.String token, java.lang.String secret) throws NotExistsException, UnauthorizedException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
	}

	public void uploadAll(ArrayList items, boolean overwrite) throws Exception {
		throw new Exception();
	}

	/**
	 * True only for instances of OAuthClientConfig.
	 */
	public boolean isRemote() {
		return this instanceof OAuthClientConfig;
	}

	/**
	 * Tag 0 is ignored. The tag is the one executeRequest stores in the request's tags under the
	 * Object.class key; only the first matching call is cancelled.
	 */
	public final void cancelOperation(int id) {
		if (id != 0) {
			Integer tag = id;
			CallQueue queue = client.address;
			java.util.List queued;
			synchronized (queue) {
				// The ready queue is copied under its lock so the search below runs without
				// holding it.
				ArrayList copy = new ArrayList<>();
				copy.addAll(queue.readyCalls);
				queued = Collections.unmodifiableList(copy);
			}
			// queued calls are searched first, then the running ones
			CallInfo match = null;
			Iterator iterator = queued.iterator();
			while (iterator.hasNext()) {
				CallInfo call = (CallInfo) iterator.next();
				if (tag.equals(java.lang.Object.class.cast(call.request.tags.get(java.lang.Object.class)))) {
					match = call;
					break;
				}
			}
			if (match == null) {
				Iterator running = client.address.runningCalls().iterator();
				while (running.hasNext()) {
					CallInfo call = (CallInfo) running.next();
					if (tag.equals(java.lang.Object.class.cast(call.request.tags.get(java.lang.Object.class)))) {
						match = call;
						break;
					}
				}
			}
			if (match != null) {
				match.state.cancel();
				AppLogger.debug("BaseHttp", "Operation canceled --> " + id);
			}
		}
	}

	/**
	 * Checks only that user credentials exist, not whether they are valid.
	 */
	public synchronized void checkAccount() throws NotExistsException, UnauthorizedException, JSONException {
		if (userCredentials == null) {
			throw new NotExistsException();
		}
	}

	/**
	 * A failed response is turned into its exception and rethrown unchecked, so callers need not
	 * declare it.
	 */
	public void checkResponse(UrlBuilder response) {
		try {
			if (response.checkFailed()) {
				throw response.toException();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public boolean hasFile(java.lang.String path) {
		return false;
	}

	public CloudItem2 createFolder(java.lang.String path, java.lang.String name, boolean overwrite, boolean recursive) {
		try {
			throw new Exception();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public CloudItem2 moveFile(java.lang.String source, java.lang.String target) {
		try {
			throw new Exception();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public void deleteFile(java.lang.String path, boolean recursive, boolean permanent) {
		try {
			throw new Exception();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Auth type 0 falls to the default case, so no Authorization header is added; deduplication is
	 * on.
	 */
	public final UrlBuilder execute(UsbStorageHelper request) {
		return executeRequest(request, 0, cookieHandler, true);
	}

	public final UrlBuilder executeAuthorized(UsbStorageHelper request, int authType) {
		return executeRequest(request, authType, cookieHandler, true);
	}

	/**
	 * Auth types: 1 Basic of token:secret, 2 OAuth PLAINTEXT header, 3 Bearer token, 4 raw token,
	 * 5 "OAuth " token, 6 Bearer of the Base64 token, 7 request signed by the OAuth consumer;
	 * anything else adds nothing. Every throwable leaves unchecked through sneakyThrow.
	 */
	public final UrlBuilder executeRequest(UsbStorageHelper request, int authType, CookieStore cookieJar, boolean dedupe) {
		try {
			HttpClientConfig httpClientConfig = client;
			// A different cookie jar rebuilds the client, and the new client replaces the field,
			// so later calls keep this jar until another one is passed.
			if (httpClientConfig.cookieJar != cookieJar) {
				HttpClient builder = new HttpClient(httpClientConfig);
				if (cookieJar == null) {
					ErrorThrower.failNull("cookieJar == null");
					return null;
				}
				builder.cookieJar = cookieJar;
				client = new HttpClientConfig(builder);
			}
			Request built = request.createBuilder();
			// Type 7 is not in the switch below, so the signature from the consumer is the only
			// authorization added.
			if (authType == 7) {
				OAuthConsumer holder = oauth;
				Wrapper2 wrapper;
				synchronized (holder) {
					wrapper = new Wrapper2(built, (byte) 19);
					holder.sign(wrapper);
				}
				built = (Request) wrapper.target;
			}
			int tag;
			// Frames at stack indices 4 through 7 give the callers: index i is appended when i + 1
			// > 4 and the loop stops once i > 7. The hash of callers, method, URL, body length (0
			// without a body), header count and headers becomes the tag, and a call with the same
			// tag still queued or running is cancelled first.
			if (dedupe) {
				// the same request from the same callers replaces the previous one
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				java.lang.String callers = "";
				try {
					int depth = 0;
					for (StackTraceElement stackTraceElement : stackTrace) {
						int next = depth + 1;
						if (depth > 7) {
							break;
						}
						if (next > 4) {
							callers = callers + "." + stackTraceElement.getMethodName();
						}
						depth = next;
					}
				} catch (Throwable th) {
				}
				StringBuilder builder = new StringBuilder(callers).append(built.method).append(built.url);
				MapHelper body = built.body;
				tag = Math.abs(StringUtils2.hashString(builder.append(body != null ? body.contentLength() : 0L).append("" + built.headers.size() + built.headers).toString()));
				cancelOperation(tag);
			} else {
				// Counter tags never repeat, so requests run this way never cancel one another.
				tag = requestCounter;
				requestCounter = tag + 1;
			}
			UsbStorageHelper tagged = new UsbStorageHelper(built);
			Integer tagValue = tag;
			if (((java.util.Map) tagged.listeners).isEmpty()) {
				tagged.listeners = new LinkedHashMap<>();
			}
			((java.util.Map) tagged.listeners).put(java.lang.Object.class, java.lang.Object.class.cast(tagValue));
			Credentials consumer = credentials;
			Credentials user = userCredentials;
			TimeZone timeZone = RestUtils.gmtZone;
			java.lang.String authorization;
			if (user != null) {
				java.lang.String secret = user.secret;
				java.lang.String token = user.token;
				switch (authType) {
					case 1:
						authorization = "Basic ".concat(ThreadUtils.base64(2, StringBuilders.join(token, ":", secret).getBytes(Charsets2.UTF8)));
						break;
					case 2:
						// For consumer secret "cs" and user secret "us" the signature is "cs&us",
						// URL-encoded to "cs%26us"; an empty user secret gives "cs%26". A null
						// consumer key is sent as empty.
						java.lang.StringBuilder stringBuilder = new StringBuilder("realm=\"\", oauth_version=\"1.0\", oauth_signature_method=\"PLAINTEXT\", oauth_consumer_key=\"");
						java.lang.String key = consumer.token;
						if (key == null) {
							key = "";
						} else {
							try {
								key = URLEncoder.encode(key, "UTF-8");
							} catch (Throwable th) {
							}
						}
						stringBuilder.append(key);
						stringBuilder.append("\", oauth_signature=\"");
						java.lang.String signature = !StringUtils2.isEmpty(secret) ? StringBuilders.join(consumer.secret, "&", secret) : StringBuilders.concat(consumer.secret, "&");
						try {
							signature = URLEncoder.encode(signature, "UTF-8");
						} catch (Throwable th2) {
						}
						stringBuilder.append(signature);
						stringBuilder.append("\"");
						if (token != null) {
							stringBuilder.append(", oauth_token=\"");
							try {
								token = URLEncoder.encode(token, "UTF-8");
							} catch (Throwable th3) {
							}
							stringBuilder.append(token);
							stringBuilder.append("\"");
						}
						stringBuilder.append(", oauth_nonce=\"");
						// The nonce is a random integer from 0 to 99999999 and the timestamp is in
						// whole seconds.
						stringBuilder.append((int) (Math.random() * 1.0E8d));
						stringBuilder.append("\", oauth_timestamp=\"");
						stringBuilder.append(java.lang.System.currentTimeMillis() / 1000L);
						stringBuilder.append("\"");
						authorization = "OAuth ".concat(stringBuilder.toString());
						break;
					case 3:
						authorization = StringBuilders.concat("Bearer ", token);
						break;
					case 4:
						authorization = StringBuilders.concat("", token);
						break;
					case 5:
						authorization = StringBuilders.concat("OAuth ", token);
						break;
					case 6:
						authorization = "Bearer ".concat(ThreadUtils.base64(2, token.getBytes(Charsets2.UTF8)));
						break;
					default:
						authorization = null;
						break;
				}
			} else {
				authorization = null;
			}
			if (authorization != null) {
				((HttpHeaders) tagged.cache).set("Authorization", authorization);
			}
			Request finalRequest = tagged.createBuilder();
			Response response;
			try {
				AppLogger.debug("BaseHttp", "Operation started --> " + tag);
				HttpClientConfig current = client;
				CallInfo call = new CallInfo(current, finalRequest);
				// The lease set here is the state that cancelOperation cancels.
				call.state = new ConnectionLease(current, call);
				response = call.execute();
			} catch (SSLException e) {
				AppLogger.error("BaseHttp", StringUtils2.stackTrace(e));
				throw new MiSSLException(e.toString());
			} catch (OutOfMemoryError e) {
				throw e;
			} catch (InterruptedIOException e) {
				throw e;
			} catch (UnknownHostException e) {
				AppLogger.error("BaseHttp", StringUtils2.errorMessage(e));
				throw new UnknownHostException(LocaleHelper.getString(R.string.try_again));
			} catch (Throwable th4) {
				AppLogger.error("BaseHttp", StringUtils2.errorMessage(th4));
				ErrorThrower.raise(LocaleHelper.getString(R.string.try_again));
				return null;
			}
			// The response fields, a closer bound to this tag, and, when a body exists, its
			// stream, media type and length are copied into the returned UrlBuilder.
			UrlBuilder result = new UrlBuilder((byte) 1);
			result.passwordOrSource = response;
			result.hostOrHeaders = response.headers;
			result.queryOrHandler = new ResponseCloser(this, tag);
			ResponseBody body = response.body;
			if (body != null) {
				result.fragmentOrStream = new SourceInputStream(body.source(), (byte) 3);
				result.pathSegmentsOrMediaType = body.mediaType;
				result.length = body.contentLength();
			}
			result.portOrCode = response.code;
			result.schemeOrError = response.message;
			// Cookies are persisted after every completed response, through the jar chosen at the
			// top.
			client.cookieJar.persist();
			return result;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Passing false gives a counter tag, so identical requests running side by side do not cancel
	 * one another.
	 */
	public final UrlBuilder executeLogged(UsbStorageHelper request, boolean dedupe) {
		return executeRequest(request, 0, cookieHandler, dedupe);
	}

	/**
	 * Walks the path from the root under the itemCache lock. For "/a/b" it loads the children of
	 * "/" when "/a" is missing, then those of "/a" when "/a/b" is missing. Empty segments are
	 * skipped. The walk can only start when the root "/" is cached, and null is returned if the
	 * path is still absent.
	 */
	public final CloudItem2 findItem(java.lang.String path) throws NotExistsException, UnauthorizedException, UnsupportedEncodingException, JSONException {
		CloudItem2 entry;
		synchronized (itemCache) {
			if (!itemCache.containsKey(path)) {
				java.lang.String current = "";
				for (java.lang.String segment : StringUtils2.splitCached(path, 0, "/")) {
					if (segment.length() > 0) {
						java.lang.String parent;
						if (current.length() == 0) {
							parent = "/";
						} else {
							parent = current;
						}
						current = current + "/" + segment;
						if (itemCache.containsKey(parent) && !itemCache.containsKey(current)) {
							loadChildren(parent);
						}
					}
				}
			}
			entry = (CloudItem2) itemCache.get(path);
		}
		return entry;
	}

	/**
	 * Runs without an Authorization header, with deduplication, and throws on a failed response.
	 */
	public final UrlBuilder fetchWithAccept(java.lang.String url, java.lang.String accept) {
		UsbStorageHelper request;
		request = newRequest(url);
		((HttpHeaders) request.cache).set("Accept", accept);
		UrlBuilder response = execute(request);
		checkResponse(response);
		return response;
	}

	public PointNameProvider createAccountInfo() throws Exception {
		throw new Exception();
	}

	public Credentials createCredentials(java.lang.String user, java.lang.String password) throws Exception {
		throw new Exception();
	}

	public java.lang.String readSecret() throws Exception {
		throw new Exception();
	}

	/**
	 * Clears the user so initOAuth builds a consumer from app credentials only, then fetches a
	 * request token with the callback. The authorize URL gets "&" if it already holds a query and
	 * "?" otherwise, followed by the encoded oauth_token and oauth_callback pairs; the loop steps
	 * two at a time over the four strings.
	 */
	public final java.lang.String buildAuthUrl(java.lang.String requestTokenUrl, java.lang.String authorizeUrl) {
		userCredentials = null;
		initOAuth();
		RequestParams params = new RequestParams();
		params.add("oauth_callback", "https://files.example", true);
		fetchRequestToken(requestTokenUrl, params);
		java.lang.String token = (java.lang.String) oauth.token;
		java.lang.String[] pairs = new java.lang.String[]{"oauth_token", token, "oauth_callback", "https://files.example"};
		StringBuilder builder = new StringBuilder(authorizeUrl.concat(authorizeUrl.contains("?") ? "&" : "?"));
		int i = 0;
		while (i < 4) {
			if (i > 0) {
				builder.append("&");
			}
			builder.append(UrlCodec.encode(pairs[i]));
			builder.append("=");
			builder.append(UrlCodec.encode(pairs[i + 1]));
			i += 2;
		}
		return builder.toString();
	}

	/**
	 * T is erased, so the cast never fails and any throwable, checked ones included, leaves
	 * without wrapping. Never returns; the RuntimeException return type lets callers write "throw
	 * sneakyThrow(x)" so the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
