/*
 * Runs the core of an HTTP server. start clears the login sessions and digest nonces, opens the
 * server socket and starts a daemon listener thread; stop closes the socket, calls startThread on
 * every tracked request handler and waits for the listener. Each request handler is added to
 * activeRequests and runs on its own daemon thread, and removeRequest drops it again. authenticate
 * lets a request in through a cached session, a passwordless account, a Basic login or an MD5
 * Digest login with qop auth. It returns null on success or a 401/403 response otherwise. Basic
 * and Digest successes are cached per user and host for an hour.
 */
package libs;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;

public abstract class AbstractHttpServer {
    /**
     * Volatile so that stop, running on another thread, sees the socket that start assigned.
     */
    public volatile ServerSocket serverSocket;
    public BackgroundTask listenerThread;
    public long requestCounter;
    public ActivityState connectionLimiter;
    public TaskControl streamHandler;
    /**
     * Time the current digest nonce was generated; a slot's nonce is reused only while less than
     * five minutes have passed since then.
     */
    public long lastNonceTime;
    public int sessionIndex = -1;
    public final ArrayList activeRequests = new ArrayList<>();
    public final TouchTimeUpdater responseFactory = new TouchTimeUpdater(this);
    /**
     * Cached logins as PackageVersion entries, guarded by synchronizing on the set itself in
     * authenticate, findSession and start.
     */
    public final HashSet sessions = new HashSet<>();
    // one digest nonce slot per minute of the hour
    public final String[] nonces = new String[60];
    /**
     * Source of the random longs used as digest nonces.
     */
    public final Random random = new SecureRandom();

    public final String bindAddress;
    public final int port;
    public final boolean secure;

    public final List users;

    public final String realm;
    public final String authScheme;

    public AbstractHttpServer(String bindAddress, String realm, int port, boolean secure, List userList, String authScheme) {
        this.bindAddress = bindAddress;
        this.port = port;
        this.secure = secure;
        this.users = userList;
        this.realm = realm;
        // Lowercased with Locale.ROOT so the exact comparisons with "digest" and "basic" in
        // authenticate do not depend on the device locale's casing rules.
        this.authScheme = authScheme.toLowerCase(Locale.ROOT);
    }

    public static String versionOf(FileEntry7 streamInfo) {
        // Joins the two numbers with a dot, e.g. major 1 and minor 1 give "1.1".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(streamInfo.major).append('.').append(streamInfo.minor);
        return stringBuilder.toString();
    }

    /**
     * An HTTP account's stored password: the digest HA1, hex MD5 of "user:realm:password" with the
     * realm the digest challenge names. Basic logins are checked against the same value.
     */
    public static String encodeCredentials(String username, String password) {
        // Example: user "u" with password "p" hashes the bytes of "u:Web Authentication:p"; this
        // realm text must match the one in the Digest challenge for HA1-based checks to agree.
        return HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(username + ":Web Authentication:" + password, Charsets2.DEFAULT));
    }

    public final HttpResponse authenticate(HttpRequest request) {
        // A cached session for this user and host short-circuits all credential checks and returns
        // null without refreshing the cache.
        PackageVersion session = this.findSession(request);
        HttpResponse response = null;
        if (session != null) {
            String username = session.baseName;
            boolean readOnly = session.isHidden;
            boolean isTemporary = session.isReadOnly;
            request.setSession(username, session.label, readOnly, isTemporary);
            return null;
        }
        // Passwordless entry is tried only when the request carries no auth parameters. The first
        // account in list order with an empty stored hash wins, provided the request names no user
        // or names that account.
        if (request.authParams == null) {
            // accounts without a password are let in directly
            for (FileEntry3 user : (List<FileEntry3>) this.users) {
                if (StringUtils2.isEmpty(user.path) && (StringUtils2.isEmpty(request.username) || request.username.equals(user.name))) {
                    String name = user.name;
                    boolean temporary = user.virtual;
                    boolean readOnly = user.readOnly;
                    request.setSession(name, user.displayName, temporary, readOnly);
                    return null;
                }
            }
        }
        checked:
        {
            // Requests flagged miniRedir take the Digest branch even when the scheme is Basic. A
            // scheme that is neither Basic nor Digest gets a plain 403 with no challenge.
            if (!"digest".equals(this.authScheme) && !request.miniRedir) {
                if ("basic".equals(this.authScheme)) {
                    Map params = request.authParams;
                    if (params != null) {
                        for (FileEntry3 user : (List<FileEntry3>) this.users) {
                            // Both the request's user name and the stored hash of the supplied
                            // username and password must match the same account; a miss on every
                            // account falls through to the 401 below.
                            if (user.name.equals(request.username) && user.path.equals(encodeCredentials((String) params.get("username"), (String) params.get("password")))) {
                                String name = user.name;
                                boolean temporary = user.virtual;
                                boolean readOnly = user.readOnly;
                                request.setSession(name, user.displayName, temporary, readOnly);
                                break checked;
                            }
                        }
                    }

                    // Failure builds a localized HTML 401 page and a Basic challenge; response
                    // stays non-null, so no session is cached.
                    StringBuilder html = new StringBuilder("<html><body><h1>");
                    StringUtils.appendTag(R.string.error, "</h1><p>", html);
                    response = HttpResponse.createResponse("text/html", 401, html.append(LocaleHelper.getString(R.string.access_denied)).append("<p></body></html>").toString());
                    String connection = (String) request.headers.get("connection");
                    // Keep-Alive is echoed only when the client asked for it, compared
                    // case-insensitively.
                    if (connection != null && connection.compareToIgnoreCase("Keep-Alive") == 0) {
                        response.addHeader("Keep-Alive", "timeout=3000, max=20");
                    }

                    response.addHeader("WWW-Authenticate", "Basic realm=\"com.fenbemex\"");
                } else {
                    response = HttpResponse.createResponse("text/plain", 403, SiteSelection.statusText(403));
                }
            } else {
                String[] nonces = this.nonces;
                Map params = request.authParams;
                if (params != null) {
                    String algorithm = (String) params.get("algorithm");
                    String nonce = (String) params.get("nonce");
                    String qop = (String) params.get("qop");
                    // Only algorithm MD5 with a non-empty nonce is checked; anything else drops
                    // straight to the 401 challenge.
                    if ("MD5".equalsIgnoreCase(algorithm) && !StringUtils2.isEmpty(nonce)) {
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(System.currentTimeMillis());
                        int minute = now.get(Calendar.MINUTE);
                        // The nonce is searched from the current minute's slot down to slot 0,
                        // then from the next slot up to 59. Example: at minute 37 with the nonce
                        // in slot 35, slots 37, 36 and 35 are tried. With the nonce in slot 50,
                        // slots 37 down to 0 are tried and then 38 up to 50. Not finding it ends
                        // the search.
                        int index = minute;

                        nonceSearch:
                        while (true) {
                            if (index < 0) {
                                // not found at or before the current minute, look at the later slots
                                ++minute;
                                while (true) {
                                    if (minute >= nonces.length) {
                                        break nonceSearch;
                                    }
                                    if (nonce.equals(nonces[minute])) {
                                        break;
                                    }
                                    ++minute;
                                }
                            } else if (!nonce.equals(nonces[index])) {
                                --index;
                                continue;
                            }

                            // Only qop "auth" is accepted; any other qop, or no matching account,
                            // reaches the break below and so the 401 challenge.
                            if ("auth".equalsIgnoreCase(qop)) {
                                for (FileEntry3 user : (List<FileEntry3>) this.users) {
                                    if (user.name.equals(request.username)) {
                                        String password = user.path;
                                        String nc = (String) params.get("nc");
                                        String cnonce = (String) params.get("cnonce");
                                        String methodAndUri = request.method + ":" + (String) params.get("uri");
                                        DigestAlgorithm provider = HashUtils.quickXorProvider;
                                        Charset charset = Charsets2.DEFAULT;
                                        // Expected response is
                                        // MD5(HA1:nonce:nc:cnonce:qop:MD5(method:uri)), using the
                                        // account's stored hash as HA1. It is compared as a string
                                        // with the client's "response" parameter.
                                        if (HashUtils.hashBytes("MD5",
                                                StringUtils2.getBytesOrNull(password + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":"
                                                        + HashUtils.hashBytes("MD5", StringUtils2.getBytesOrNull(methodAndUri, charset)), charset)).equals(params.get("response"))) {
                                            String name = user.name;
                                            boolean temporary = user.virtual;
                                            boolean readOnly = user.readOnly;
                                            request.setSession(name, user.displayName, temporary, readOnly);
                                            response = null;
                                            break checked;
                                        }
                                    }
                                }
                            }
                            // A found nonce that fails verification leaves the loop here instead
                            // of searching further.
                            break;
                        }
                    }
                }

                StringBuilder html = new StringBuilder("<html><body><h1>");
                StringUtils.appendTag(R.string.error, "</h1><p>", html);
                response = HttpResponse.createResponse("text/html", 401, html.append(LocaleHelper.getString(R.string.access_denied)).append("<p></body></html>").toString());
                String connection = (String) request.headers.get("connection");
                if (connection != null && connection.compareToIgnoreCase("Keep-Alive") == 0) {
                    response.addHeader("Keep-Alive", "timeout=3000, max=20");
                }

                // Digest failures, including a stale or unknown nonce, get a 401 with a fresh or
                // reused nonce for the current minute.
                StringBuilder challenge = new StringBuilder("Digest realm=\"Web Authentication\",nonce=\"");
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                int slot = now.get(Calendar.MINUTE);
                String currentNonce = nonces[slot];
                // The current minute's slot gets a new random nonce when it is empty or more than
                // 300000 ms (five minutes) have passed since the last one was made. Older slots
                // keep their nonces until their minute comes round and they are replaced, so a
                // nonce can stay valid for up to an hour.
                if (currentNonce == null || now.getTimeInMillis() - this.lastNonceTime > 300000L) {
                    this.lastNonceTime = now.getTimeInMillis();
                    currentNonce = Long.toString(this.random.nextLong());
                    nonces[slot] = currentNonce;
                }

                response.addHeader("WWW-Authenticate", challenge.append(currentNonce).append("\",algorithm=MD5, qop=\"auth\"").toString());
            }
        }

        // Reached with a null response only after a Basic or Digest success, which records a
        // session from the fields setSession put on the request.
        if (response == null) {
            synchronized (this.sessions) {
                this.sessions.add(new PackageVersion(request.username, request.readOnly, request.isTemporary, request.homeDir, request.host));
                return response;
            }
        }
        return response;
    }

    public final void startRequest(RequestTask httpConnectionHandler) {
        // Registered before the thread starts so stop can reach a handler from the moment it
        // begins running.
        synchronized (this.activeRequests) {
            this.activeRequests.add(httpConnectionHandler);
        }

        InterruptibleThread thread = new InterruptibleThread(httpConnectionHandler);
        // Gives each thread a distinct name from the running counter, e.g. the third request runs
        // as "Request#3".
        thread.setName("Request#" + (this.requestCounter += 1L));
        thread.setDaemon(true);
        thread.start();
    }

    public final PackageVersion findSession(HttpRequest request) {
        synchronized (this.sessions) {
            Iterator iterator = this.sessions.iterator();
            while (iterator.hasNext()) {
                PackageVersion session = (PackageVersion) iterator.next();
                // Skips entries on another host, and entries for another user when the request
                // names one. A request with a null user name matches the first entry for its host.
                if (!session.baseName.equals(request.username) && request.username != null || !session.version.equals(request.host)) {
                    continue;
                }
                // Sessions last 3600000 ms (one hour) from creation. An expired match is removed
                // and the search stops with null, so a later valid entry for the same user and
                // host is not looked for.
                if (System.currentTimeMillis() - session.created <= 3600000L) {
                    return session;
                }
                // expired sessions are dropped
                iterator.remove();
                break;
            }
            return null;
        }
    }

    public final void removeRequest(RequestTask httpConnectionHandler) {
        synchronized (this.activeRequests) {
            this.activeRequests.remove(httpConnectionHandler);
        }
    }

    public HttpResponse serveStream(HttpRequest httpRequest, String method, String uri, Map headers, HashMap params) {
        // Drops the first character of the path, e.g. "/abc" looks up stream id "abc" in the
        // registry.
        String streamId = uri.substring(1);
        ThreadDump streamInfo = (ThreadDump) StreamRegistry.streams.get(streamId);
        if (streamInfo == null) {
            return HttpResponse.createResponse("text/plain", 404, "Stream not found.");
        }
        SegmentedInputStream segmentedInputStream = new SegmentedInputStream(streamInfo);
        HttpResponse httpResponse = new HttpResponse(200, streamInfo.threadName, segmentedInputStream, -1L);
        // The body is read through SegmentedInputStream with length -1, and the header tells
        // clients that range requests are not supported.
        httpResponse.addHeader("Accept-Ranges", "none");
        return httpResponse;
    }

    public final void start(boolean useSsl, SSLContext sslContext, TaskControl streamHandler, int maxConnections) throws IOException {
        synchronized (this.sessions) {
            // Clearing sessions and nonces means no login or challenge survives a restart of the
            // server.
            this.sessions.clear();
        }
        Arrays.fill(this.nonces, null);
        this.lastNonceTime = 0L;
        // The bind address is passed only when useSsl is true; otherwise null is passed.
        this.serverSocket = SocketFactory2.createServerSocket(useSsl ? this.bindAddress : null, sslContext, this.port, this.secure);
        this.streamHandler = streamHandler;
        this.connectionLimiter = new ActivityState(maxConnections);
        this.listenerThread = new BackgroundTask(this, (byte) 0);
        this.listenerThread.setName("HTTP_LISTENER");
        this.listenerThread.setDaemon(true);
        this.listenerThread.start();
    }

    public final void stop() {
        try {
            // Closing the socket first keeps new connections from arriving while the handlers are
            // processed.
            IoUtils.closeQuietly(this.serverSocket);
            ArrayList requests;
            synchronized (this.activeRequests) {
                // Copied under the lock and iterated outside it, so handlers may call
                // removeRequest on the shared list while this loop runs.
                requests = new ArrayList<>(this.activeRequests);
            }
            Iterator iterator = requests.iterator();

            while (iterator.hasNext()) {
                RequestTask handler = (RequestTask) iterator.next();
                handler.startThread();
            }
        } catch (Throwable e) {
        }

        try {
            // Waits for the listener to finish; errors here and above are swallowed so stop always
            // returns.
            Thread listener = this.listenerThread;
            if (listener != null) {
                listener.join();
            }
        } catch (Throwable e) {
        }
    }
}
