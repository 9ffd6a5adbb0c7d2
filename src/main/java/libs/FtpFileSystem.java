/*
 * Provides FTP-backed file operations for a NetFileSystem by keeping a pool of logged-in control
 * sessions in connections and borrowing one per call. acquireSession either reuses an idle,
 * connected, authenticated session, marking it busy and changing to the wanted directory, or
 * builds a new one from saved server settings or the URL, logs in and adds it to the pool. Most
 * operations clear the session's busy flag in a finally block. On an exception they drop the
 * session with closeSession and pass the error to handleError, which returns true for timeouts so
 * the caller reruns itself on a fresh session, and otherwise throws. Calls made on the main thread
 * are handed to NetTaskRunner with a numeric operation code and wait on its future. Uploads go
 * through openUpload, which runs TYPE, REST and STOR under the session lock before handing back a
 * buffered data stream.
 */
package libs;

import android.net.Uri;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.activities.BaseActivity;

import com.fenbemex.beta.R;
import exceptions.LoginIncorrectException;
import exceptions.NoConnectionException;
import exceptions.NotExistsException;
import exceptions.RemotePathException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class FtpFileSystem extends NetFileSystem {
    /**
     * Filled by the first session whose system-type query succeeds and then copied into every
     * later session of this instance; while it stays null, each new session tries the query again.
     */
    public String systemType;
    public String userName;
    /**
     * Fallback password for login; after a successful login it holds the password that worked,
     * including one typed into the prompt.
     */
    public String password;
    /**
     * Transfer buffer in bytes, 262144 by default; acquireSession overwrites it from the "buffer"
     * server option, so the value is shared by all sessions of this instance.
     */
    public int bufferSize = 1024 * 256;
    /**
     * Pool of ValueHolder2 sessions; every read or change of it here is done while synchronized on
     * the set itself, and a session's busy flag marks it as lent out.
     */
    public final HashSet connections = new HashSet();
    /**
     * Server URL; it may carry user:password before the host, which acquireSession uses for login
     * and strips from its error log.
     */
    public final String url;

    public FtpFileSystem(String str) {
        // Only stores the URL; no connection is opened until the first acquireSession.
        url = str;
    }

    /**
     * Sorts a failure by its lowercased message. It returns true only for timeouts, including any
     * message containing "421", meaning the caller should retry with a new session. It returns
     * false for ".foldericon" messages, and for the 503 case if the hint call returns. Every other
     * case ends in an exception: a typed one for refused connections, failed logins and missing
     * paths, or the original one. Checks run in order, so a message mentioning both a timeout and
     * "login failed" counts as a timeout.
     */
    public static boolean handleError(Exception exc) {
        try {
            String message = StringUtils2.describeMessage(exc);
            String lowerCase = message.toLowerCase(Locale.ROOT);
            String lowerCase2 = lowerCase.toLowerCase(Locale.ROOT);
            if (lowerCase2.contains(".foldericon")) {
                return false;
            }
            // A 503 reply whose text asks for AUTH first; the hint names the explicit option that
            // acquireSession reads to turn on explicit TLS.
            if ((exc instanceof ResultException) && ((ResultException) exc).code == 503 && lowerCase.contains("use auth first")) {
                DocxValueConverter.throwException("Try explicit=yes");
                return false;
            }
            // Example: "421 Service not available, closing control connection" contains "421", so
            // it is logged and true is returned; the caller then reruns its operation on a new
            // session.
            if (lowerCase2.contains("connection timed out") || lowerCase2.contains("timeout") || lowerCase2.contains("421")) {
                AppLogger.errorFormat("FTPExplorer", "TIMEOUT", StringUtils2.traceOf(exc));
                return true;
            } else if ((exc instanceof ConnectException) || lowerCase2.contains("connection refused") || lowerCase2.contains("no route to host") || lowerCase2.contains("connection closed")) {
                throw new NoConnectionException(lowerCase);
            } else {
                // Reply code 530 or "login failed" text becomes LoginIncorrectException.
                if (((exc instanceof ResultException) && ((ResultException) exc).code == 530) || lowerCase2.contains("login failed")) {
                    throw new LoginIncorrectException(lowerCase);
                }
                else if (lowerCase2.contains("no such path") || lowerCase2.contains("cwd") || lowerCase2.contains("cdup")) {
                    throw new NotExistsException(lowerCase);
                } else {
                    // Unclassified failures are rethrown as they are; the catch below lets checked
                    // exceptions through without a throws clause.
                    throw exc;
                }
            }
        } catch (Throwable thrown) {
            // Also carries the typed exceptions thrown above, unchanged, to the caller.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends one raw command on the control connection and turns any non-success reply into a
     * ResultException. Both that and transport errors are logged and rethrown unchecked, so
     * callers see failures only as exceptions.
     */
    public static void sendCommand(ValueHolder2 session, String str) {
        try {
            AppLogger.debugTagged("FTPExplorer", str);
            FtpReply v = session.sendCustomCommand(str);
            if (!v.isSuccess()) {
                AppLogger.infoTagged("FTPExplorer", v.getSummary());
                throw new ResultException(v);
            }
        } catch (Throwable th) {
            AppLogger.errorTagged("FTPExplorer", "Cannot execute operation Site " + StringUtils2.traceOf(th));
            throw sneakyThrow(th);
        }
    }

    /**
     * Opens a throwaway connection to host str on port i and returns a short server description,
     * or null when nothing could be learned; the session is disconnected on every return path.
     * With i == -1 it returns the banner's first line and the host. Otherwise it sends MODEL and
     * falls back to the text after "welcome to" in the banner.
     */
    public static String[] probe(int i, String str) {
        ValueHolder2 session = new ValueHolder2();
        try {
            Thread.sleep(10);
        } catch (Throwable e) {
            // Ignore interruption; the probe can still try the server.
        }
        try {
            // Fixed probe settings that do not depend on any saved server options; trustAll and
            // reuseSession are turned on and every timeout step gets the same value.
            session.trustAll = true;
            session.reuseSession = true;
            session.setType(2);
            session.timeouts.smallStep = 5000;
            session.timeouts.mediumStep = 5000;
            session.timeouts.largeStep = 5000;
            session.timeouts.tinyStep = 3;
            boolean explicitTls;
            String[] serverMessages;
            try {
                AtomicBoolean useTls = session.explicitTls != null ? session.explicitTls : (session.explicitTls = new AtomicBoolean());
                useTls.set(true);
                session.secure = true;
                serverMessages = session.connect(str, i, false, null);
                explicitTls = true;
            } catch (Throwable e) {
                // Second attempt keeps secure on but clears the explicit flag, the combination
                // acquireSession uses for implicit TLS.
                explicitTls = false;
                try {
                    AtomicBoolean useTls = session.explicitTls != null ? session.explicitTls : (session.explicitTls = new AtomicBoolean());
                    useTls.set(false);
                    serverMessages = session.connect(str, i, false, null);
                } catch (Throwable e2) {
                    // Last attempt is a plain connection; if it throws, the outer catch makes
                    // probe return null.
                    session.secure = false;
                    serverMessages = session.connect(str, i, false, null);
                }
            }
            if (i == -1 && serverMessages != null && serverMessages.length >= 1) {
                String[] result = new String[]{"\u2726 " + serverMessages[0], (explicitTls ? "ftpes://" : "").concat(str)};
                try { session.disconnect(true); } catch (Throwable ignored) { }
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (Throwable ignored) { }
            try {
                // A non-success MODEL reply is turned into an exception so that the banner
                // fallback below runs.
                FtpReply model = session.sendCustomCommand("MODEL");
                if (!model.isSuccess()) {
                    throw new IOException(model.getSummary());
                }
                String[] result = model.messages;
                try { session.disconnect(true); } catch (Throwable ignored) { }
                return result;
            } catch (Throwable modelFailure) {
                // Example: a first banner line "Welcome to Example Server" gives {"Example
                // Server", host + ":" + port}. If the marker ends the line, substring throws and
                // probe returns null through the outer catch.
                if (serverMessages != null && serverMessages.length > 0) {
                    String marker = "welcome to";
                    int markerIndex = serverMessages[0].toLowerCase(Locale.ROOT).indexOf(marker);
                    if (markerIndex >= 0) {
                        // Skip the marker and the space after it.
                        String product = serverMessages[0].substring(markerIndex + marker.length() + 1);
                        // Only text longer than 30 characters is cut and stripped of hyphens;
                        // shorter text keeps its hyphens and spaces as found.
                        if (product.length() > 30) {
                            product = product.substring(0, 30).replace("-", "").trim();
                        }
                        String[] result = new String[]{product, (explicitTls ? "ftpes://" : "") + str + ":" + i};
                        try { session.disconnect(true); } catch (Throwable ignored) { }
                        return result;
                    }
                }
            }
        } catch (Throwable e) {
            // Probe failures are non-fatal.
        }
        // Reached when MODEL failed and the banner has no marker, or when any connection step
        // failed.
        try { session.disconnect(true); } catch (Throwable ignored) { }
        return null;
    }

    /**
     * Sets the remote modification time and mirrors it into the entry only when j is positive and
     * either z forces it or the storage setting keeps last-modified times. Returns true only when
     * setModifiedTime reports success. Failures are logged, not thrown, so a server without
     * support yields false.
     */
    public static boolean applyModified(ValueHolder2 session, FileEntry7 fileEntry7, long j, boolean z) {
        String remotePath = IoUtils.getPath(fileEntry7.path);
        if (j > 0) {
            if (z || AppImpl.storage.isKeepLastModified()) {
                try {
                    // The millisecond time is formatted by the shared timestampFormat before being
                    // sent.
                    if (session.setModifiedTime(remotePath, ((DateFormat) FormatUtils.timestampFormat.get()).format(Long.valueOf(j)))) {
                        fileEntry7.setModified(j);
                        return true;
                    }
                } catch (Throwable th) {
                    AppLogger.errorFormat("FTPExplorer", "MFMT", StringUtils2.traceOf(th));
                }
            }
        }
        return false;
    }

    /**
     * Renames within the same directory: str is the new name, not a path. Example: "/a/b.txt" with
     * str "c.txt" becomes "/a/c.txt", and a clone of the entry carrying the new path is returned.
     */
    @Override
    public final FileEntry7 rename(FileEntry7 fileEntry7, String str) {
        String remotePath = IoUtils.getPath(fileEntry7.path);
        String targetPath = StringUtils2.joinPath(StringUtils2.getParentPath(remotePath), str);
        ValueHolder2 session = acquireSession(fileEntry7.getParentPath(), false);
        try {
            session.rename(remotePath, targetPath);
            FileEntry7 clone = fileEntry7.clone();
            clone.setPath(StringUtils2.joinPath(fileEntry7.getParentPath(), str), this);
            return clone;
        } catch (Exception e) {
            closeSession(session);
            // A timeout closes this session and reruns rename, which borrows or opens another; the
            // retry repeats while handleError keeps returning true. Other errors are thrown by
            // handleError itself or by the line below.
            if (handleError(e)) {
                return rename(fileEntry7, str);
            }
            throw e;
        } finally {
            // Releases the session for other callers on every exit path, including retries and
            // exceptions.
            session.busy = false;
        }
    }

    /**
     * Returns the server's current directory on a pooled session, passing null as the directory to
     * move to. Timeouts are not retried here: handleError's result is ignored and the exception is
     * rethrown.
     */
    public final String getWorkingDirectory() throws DecodeException {
        ValueHolder2 session = acquireSession(null, false);
        try {
            return session.currentDirectory();
        } catch (Exception e) {
            AppLogger.errorTagged("FTPExplorer", "Cannot execute command. " + e);
            closeSession(session);
            handleError(e);
            throw e;
        } finally {
            session.busy = false;
        }
    }

    @Override
    public final String getPath(FileEntry7 fileEntry7) {
        return IoUtils.getPath(fileEntry7.path);
    }

    /**
     * The first argument j is not used; j2 goes to openStream, where a negative value sets the
     * append flag.
     */
    @Override
    public final OutputStream openOutput(long j, long j2, String str) {
        return openStream(j2, str);
    }

    /**
     * Reports seek support regardless of z.
     */
    @Override
    public final boolean supportsSeek(boolean z) {
        return true;
    }

    /**
     * Creates a symbolic link with the SITE SYMLINK command, issued from the link's parent
     * directory so the link is given by bare name. Spaces in that name become underscores, while
     * the target path is sent unchanged. Returns the entry looked up afterwards, or null if that
     * lookup fails.
     */
    @Override
    public final FileEntry7 createSymlink(String str, String str2, boolean z) throws InterruptedException, ExecutionException {
        ValueHolder2 session = null;
        try {
            try {
                // On the main thread the work runs as task code 7, and this thread blocks on its
                // future.
                if (IoUtils.isMainThread()) {
                    NetTaskRunner task = new NetTaskRunner(this);
                    AppUtils3.dispatchTask(task, 7, str, str2, Boolean.valueOf(z));
                    return (FileEntry7) task.future.get();
                }
                String targetPath = IoUtils.getPath(str2);
                String linkPath = IoUtils.getPath(str);
                String parent = StringUtils2.getParentPath(str);
                String linkName = StringUtils2.getFileName(linkPath, false, false);
                session = acquireSession(parent, false);
                // Example: link "/d/my link" is sent as "SITE SYMLINK my_link" followed by the
                // target's path, after changing to "/d".
                sendCommand(session, "SITE SYMLINK " + linkName.replaceAll(" ", "_") + " " + targetPath);
            } catch (Exception e) {
                closeSession(session);
                if (handleError(e)) {
                    // The retry borrows a new session; this one, already closed, has its busy flag
                    // cleared before the result is returned.
                    FileEntry7 retried = createSymlink(str, str2, z);
                    if (session != null) {
                        session.busy = false;
                    }
                    return retried;
                }
                throw e;
            }
        } catch (Throwable th) {
            if (session != null) {
                session.busy = false;
            }
            throw th;
        }
        // Reached only after the SITE command succeeded; errors from the entry lookup are
        // swallowed, so a created link shows up as a null entry rather than as a failure.
        FileEntry7 entry = null;
        try {
            entry = getEntry(str);
        } catch (Throwable th) {
        }
        session.busy = false;
        return entry;
    }

    /**
     * Uploads from contentSource to path str and returns a new entry whose size is the copy result
     * and whose time is now. If a "modified" property is given, it is then applied through
     * applyModified. j goes both to contentSource.open and to openUpload as its offset; z is
     * openUpload's append flag.
     */
    @Override
    public final FileEntry7 upload(ContentSource contentSource, long j, String str, ProgressListener progressListener, Properties properties, boolean z) {
        try {
            // On the main thread the work runs as task code 10 and waits on its future.
            if (IoUtils.isMainThread()) {
                NetTaskRunner task = new NetTaskRunner(this);
                AppUtils3.dispatchTask(task, 10, contentSource, Long.valueOf(j), str, progressListener, properties, Boolean.valueOf(z));
                return (FileEntry7) task.future.get();
            }
            String remotePath = IoUtils.getPath(str);
            ValueHolder2 session = acquireSession(StringUtils2.getParentPath(str), false);
            BoundedStream source = null;
            try {
                source = contentSource.open(j);
                if (progressListener != null) {
                    // The listener is given both the requested offset j and the offset the opened
                    // source reports.
                    progressListener.onProgressOffset(j, source.offset);
                }
                // copyStream moves the source into the upload stream using bufferSize; its result
                // is stored as the entry's size.
                long copied = IoUtils3.copyStream(source.input, openUpload(session, remotePath, j, z), j, source.offset, bufferSize, progressListener, true);
                FileEntry7 entry = FileEntry7.create(str, "", this, false);
                entry.setModified(java.lang.System.currentTimeMillis());
                entry.size = copied;
                if (properties != null) {
                    String property = properties.getProperty("modified");
                    // A non-numeric "modified" value throws NumberFormatException here and goes
                    // through handleError like a transfer failure. applyModified is called
                    // unforced, so the storage setting still decides.
                    if (property != null) {
                        applyModified(session, entry, Long.parseLong(property.toString()), false);
                    }
                }
                return entry;
            } catch (Exception e) {
                closeSession(session);
                // Timeouts rerun the whole upload, which reopens contentSource at offset j.
                if (handleError(e)) {
                    return upload(contentSource, j, str, progressListener, properties, z);
                }
                throw e;
            } finally {
                // The source is closed and the session released on every exit.
                IoUtils.closeQuietly(source);
                session.busy = false;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Synchronized on this instance, so directory changes from all sessions of this file system
     * run one at a time. acquireSession calls it while holding the connections lock, giving the
     * lock order connections, then this. An empty path leaves the session where it is.
     */
    public final synchronized void changeDir(ValueHolder2 session, String str) {
        try {
            if (!StringUtils2.isEmpty(str)) {
                session.changeDirectory(IoUtils.getPath(str));
            }
        } catch (Exception e) {
            // On failure the session is dropped from the pool before handleError runs. The error
            // is rethrown even when handleError returns true, leaving any retry to the caller.
            closeSession(session);
            handleError(e);
            throw e;
        }
    }

    /**
     * Removes a session from the pool by identity and aborts it, ignoring abort errors. A null
     * session, or one not in the pool, is left alone, so callers can pass whatever they hold after
     * a failed acquire.
     */
    public final void closeSession(ValueHolder2 session) {
        if (session != null) {
            synchronized (connections) {
                Iterator it = connections.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (((ValueHolder2) it.next()) == session) {
                            try {
                                session.abort();
                            } catch (Exception e) {
                            }
                            // The removal goes through this iterator, and the loop stops right
                            // after, so at most one entry is removed.
                            it.remove();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Deletes str on an open session: a file with DELE after changing to its parent, a directory
     * by deleting its listed children depth-first and then sending RMD. z says whether str is a
     * directory. With z2 true nothing is deleted: directories are still listed recursively, and
     * false is returned. A thread interrupt stops a directory walk midway and returns false, with
     * earlier children already removed.
     */
    public final boolean deleteRecursive(ValueHolder2 session, String str, boolean z, boolean z2) {
        ReentrantLock reentrantLock = session.lock;
        Thread currentThread = Thread.currentThread();
        String remotePath = IoUtils.getPath(str);
        // Directory branch: there is no changeDir here; each file child changes to its own parent
        // before its DELE.
        if (z) {
            FileMetadata2[] entries = session.list(remotePath);
            for (FileMetadata2 info : entries) {
                if (currentThread.isInterrupted()) {
                    return false;
                }
                String str2 = info.path;
                // Skipping "." and ".." keeps the walk from recursing into the same or the parent
                // directory. Children's results are ignored, so a child failure surfaces only as
                // an exception.
                if (!".".equals(str2) && !"..".equals(str2)) {
                    // version 1 marks a directory, the same test createEntry uses.
                    deleteRecursive(session, StringUtils2.joinPath(str, str2), info.version == 1, z2);
                }
            }
            if (z2) {
                return false;
            }
            // The raw command is written and its reply read while holding the session lock, so
            // commands from other holders of the lock cannot fall between the command and its
            // reply.
            reentrantLock.lock();
            try {
                session.ensureReady();
                session.writeCommand("RMD " + remotePath);
                ValueHolder2.checkReply(session.readReply());
                return true;
            } finally {
                reentrantLock.unlock();
            }
        } else if (z2) {
            return false;
        } else {
            // Changes to the parent first, although DELE is then sent with the full path.
            changeDir(session, StringUtils2.getParentPath(str));
            reentrantLock.lock();
            try {
                session.ensureReady();
                session.writeCommand("DELE " + remotePath);
                ValueHolder2.checkReply(session.readReply());
                return true;
            } finally {
                reentrantLock.unlock();
            }
        }
    }

    /**
     * Always reports false, whatever z is.
     */
    @Override
    public final boolean isConnected(boolean z) {
        return false;
    }

    /**
     * An empty string is stored as null, so acquireSession falls back to its other password
     * sources.
     */
    @Override
    public final void setPassword(String str) {
        password = StringUtils2.isEmpty(str) ? null : str;
    }

    /**
     * Looks only at the first session the set's iterator returns. HashSet order is unspecified, so
     * with several pooled sessions the result depends on which one comes first. Returns that
     * session's restSupported flag, and false for an empty pool.
     */
    @Override
    public final boolean isConnected2() {
        synchronized (connections) {
            Iterator it = connections.iterator();
            if (it.hasNext()) {
                ValueHolder2 session = (ValueHolder2) it.next();
                if (session != null && session.restSupported) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Like rename, but str is the full target path, so the entry can change directories; the
     * rename is sent from the source's parent directory.
     */
    @Override
    public final FileEntry7 move(FileEntry7 fileEntry7, String str, ProgressListener progressListener) {
        String remotePath = IoUtils.getPath(fileEntry7.path);
        String targetPath = IoUtils.getPath(str);
        ValueHolder2 session = acquireSession(fileEntry7.getParentPath(), false);
        try {
            session.rename(remotePath, targetPath);
            FileEntry7 clone = fileEntry7.clone();
            clone.setPath(str, this);
            return clone;
        } catch (Exception e) {
            closeSession(session);
            if (handleError(e)) {
                return move(fileEntry7, str, progressListener);
            }
            throw e;
        } finally {
            session.busy = false;
        }
    }

    /**
     * Returns a session marked busy and positioned in directory str; the caller must clear busy
     * when done. It first scans the pool under its lock. If no idle usable session takes the
     * directory change, a new one is connected, logged in, added to the pool already busy and
     * moved to str. Errors are logged with the URL's credentials hidden, passed to handleError and
     * rethrown, so a timeout while connecting is not retried here.
     */
    public final ValueHolder2 acquireSession(String str, boolean z) {
        try {
            synchronized (connections) {
                Iterator it = connections.iterator();
                ValueHolder2 found = null;
                while (it.hasNext()) {
                    ValueHolder2 candidate = (ValueHolder2) it.next();
                    // A session counts as usable only with a channel, a live connection and a
                    // completed login; the rest are removed from the pool.
                    if (candidate != null && candidate.channel != null && candidate.connected && candidate.authenticated) {
                        if (found == null && !candidate.busy) {
                            // Only the first idle usable session is taken; it is marked busy
                            // before the directory change so it stays reserved once the pool lock
                            // is released.
                            candidate.busy = true;
                            try {
                                changeDir(candidate, str);
                                found = candidate;
                            } catch (Throwable th) {
                                // changeDir has already removed this session through closeSession.
                                // Stopping the scan avoids using this iterator after that removal,
                                // and a new session is opened below.
                                break;
                            }
                        }
                    } else {
                        it.remove();
                    }
                    // Every idle session seen in the scan, whether removed or kept, has abort
                    // called on it; the chosen one is skipped because it was just marked busy.
                    // Sessions after a break are not reached.
                    try {
                        if (candidate != null && !candidate.busy) {
                            candidate.abort();
                        }
                    } catch (Throwable th) {
                    }
                }
                if (found != null) {
                    return found;
                }
            }
            // Reached when the pool had no usable idle session or the chosen one failed its
            // directory change.
            try {
                ValueHolder2 session = new ValueHolder2();
                String str2 = url;
                boolean passive = false;
                Uri uri = IoUtils.parseUri(str2, false);
                String host = uri.getHost();
                int port = uri.getPort();
                // Saved server settings for this URL, if any; when present they override the URL's
                // host and port and supply the options read below.
                FileEntry9 server = AppImpl.zipHelper.getEntry(14, this.url);
                boolean explicitTls;
                boolean implicitTls;
                boolean allowTls13;
                KeyCredentials credentials;
                if (server != null) {
                    port = server.source.getPort();
                    host = server.source.getHost();
                    Boolean parseBoolean = server.parseBoolean("reuse_session");
                    if (parseBoolean != null) {
                        if (parseBoolean.booleanValue()) {
                            // When reuse is on, an sslcache directory under the data directory is
                            // made sure to exist before connecting.
                            SdFileSystem.ensureDir(StringUtils2.joinPath(StringUtils.dataDir(), "sslcache"));
                        }
                        session.reuseSession = parseBoolean.booleanValue();
                    }
                    Boolean parseBoolean2 = server.parseBoolean("force_show_hidden");
                    if (parseBoolean2 != null) {
                        session.showHidden = parseBoolean2.booleanValue();
                    }
                    Boolean parseBoolean3 = server.parseBoolean("list_name");
                    if (parseBoolean3 != null) {
                        session.useNameList = parseBoolean3.booleanValue();
                    }
                    Boolean parseBoolean4 = server.parseBoolean("trust");
                    if (parseBoolean4 != null) {
                        session.trustAll = parseBoolean4.booleanValue();
                    }
                    String property = server.getProperty("connect_timeout");
                    // Timeouts fall back to 60, 30 and 60 when the option is empty; the values go
                    // to the session's timeout steps unchanged.
                    int parseIntOr = !StringUtils2.isEmpty(property) ? AppUtils4.parseIntOr(60, property.trim()) : 60;
                    session.timeouts.smallStep = parseIntOr;
                    String property2 = server.getProperty("read_timeout");
                    int parseIntOr2 = !StringUtils2.isEmpty(property2) ? AppUtils4.parseIntOr(30, property2.trim()) : 30;
                    session.timeouts.mediumStep = parseIntOr2;
                    String property3 = server.getProperty("read_data_timeout");
                    int parseIntOr3 = !StringUtils2.isEmpty(property3) ? AppUtils4.parseIntOr(60, property3.trim()) : 60;
                    LayoutSteps timeouts = session.timeouts;
                    timeouts.largeStep = parseIntOr3;
                    timeouts.tinyStep = 7;
                    String scheme = CloudSchemeRegistry.getProvider(CloudSchemeRegistry.getCloudId(server.source)).lowerName;
                    // Implicit TLS comes from the option or an ftps scheme, explicit TLS from the
                    // option or an ftpes scheme; both can be true.
                    implicitTls = server.getBoolean("implicit") || scheme.equalsIgnoreCase("ftps");
                    explicitTls = server.getBoolean("explicit") || scheme.equalsIgnoreCase("ftpes");
                    allowTls13 = server.getBoolean("allow_tls13");
                    String property4 = server.getProperty("port");
                    if (!StringUtils2.isEmpty(property4)) {
                        try {
                            // A non-numeric port option is ignored, and the server's own port
                            // stays.
                            port = Integer.parseInt(property4.trim());
                        } catch (Exception e2) {
                        }
                    }
                    String property5 = server.getProperty("buffer");
                    if (!StringUtils2.isEmpty(property5)) {
                        try {
                            // The buffer option is in KiB and may be fractional: "64" gives 65536
                            // bytes and "0.5" gives 512. An unreadable value restores 262144. This
                            // changes bufferSize for the whole instance.
                            bufferSize = (int) (Double.parseDouble(property5.trim()) * 1024.0d);
                        } catch (Exception e3) {
                            bufferSize = 1024 * 256;
                        }
                    }
                    Boolean parseBoolean6 = server.parseBoolean("binary_mode");
                    session.setType((parseBoolean6 == null || parseBoolean6.booleanValue()) ? 2 : 0);
                    String property6 = server.getProperty("passphrase");
                    String property7 = server.getProperty("key_path");
                    // Key credentials are built only when a key path is set; the passphrase may be
                    // null.
                    credentials = StringUtils2.isEmpty(property7) ? null : new KeyCredentials(property7.trim(), property6, (byte) 0);
                } else {
                    // Without saved settings, only the URL's scheme prefix decides TLS, allowTls13
                    // stays false and no key is used.
                    if (this.url.startsWith("ftpes://")) {
                        explicitTls = true;
                        implicitTls = false;
                    } else if (this.url.startsWith("ftps://")) {
                        explicitTls = false;
                        implicitTls = true;
                    } else {
                        explicitTls = false;
                        implicitTls = false;
                    }
                    allowTls13 = false;
                    credentials = null;
                }
                // Hosts containing ".local" are resolved by AddressParser before connecting.
                if (host != null && host.contains(".local")) {
                    host = AddressParser.parseAddress(host);
                    AppLogger.debugFormat("FTPExplorer", "IP > ", host);
                }
                // The explicit-TLS flag object is created once per session and reused.
                AtomicBoolean atomicBoolean = session.explicitTls;
                if (atomicBoolean == null) {
                    atomicBoolean = new AtomicBoolean();
                    session.explicitTls = atomicBoolean;
                }
                atomicBoolean.set(explicitTls);
                // secure is on for either TLS mode; the flag above tells the connection which
                // kind.
                session.secure = explicitTls || implicitTls;
                session.connect(host, port, allowTls13, credentials);
                String user = userName;
                String pass = password;
                String userInfo = uri.getUserInfo();
                if (!StringUtils2.isEmpty(userInfo)) {
                    // 58 is ':'. The user info splits at the first colon: "u:p:q" gives user "u"
                    // and password "p:q". Without a colon, or with one at index 0, the whole text
                    // is the user name and the password keeps its earlier value.
                    int indexOf = userInfo.indexOf(58);
                    if (indexOf > 0) {
                        user = userInfo.substring(0, indexOf);
                        pass = userInfo.substring(indexOf + 1);
                    } else {
                        user = userInfo;
                    }
                }
                String storedPassword;
                String account;
                // Saved settings win over the URL: the user comes from server.mode, and the
                // password is the decoded stored one, or this.password when nothing is stored.
                if (server != null) {
                    account = server.getProperty("account");
                    user = server.mode;
                    storedPassword = UrlCodec.decode(server.shared);
                    if (StringUtils2.isEmpty(storedPassword) && !StringUtils2.isEmpty(this.password)) {
                        pass = this.password;
                    } else {
                        pass = storedPassword;
                    }
                } else {
                    storedPassword = pass;
                    account = null;
                }
                // A null password is sent as an empty string.
                if (pass == null) {
                    pass = "";
                }
                // Login order: with an account, user, password and account are sent; with a user,
                // user and password; otherwise "anonymous" with the password. The loop repeats
                // only after a password prompt.
                while (true) {
                    try {
                        if (!StringUtils2.isEmpty(account)) {
                            session.login(user, pass, account);
                        } else if (!StringUtils2.isEmpty(user)) {
                            session.login(user, pass, null);
                        } else {
                            session.login("anonymous", pass, null);
                        }
                        // The working password is kept so that later sessions of this instance can
                        // fall back to it.
                        this.password = pass;
                        break;
                    } catch (Throwable th) {
                        StringUtils2.traceOf(th);
                        // A prompt is offered only for saved servers without a stored password,
                        // and only while the main activity is an ActivityHost that is neither
                        // destroyed nor finishing. Otherwise the session is disconnected and the
                        // login error rethrown.
                        if (server != null && StringUtils2.isEmpty(storedPassword)) {
                            BaseActivity activity = AppUtils4.mainActivity;
                            if (activity instanceof ActivityHost && !((ActivityHost) activity).isDestroyed() && !((ActivityHost) AppUtils4.mainActivity).isFinishing()) {
                                AppLogger.debugTagged("FTPExplorer", "Enter password\u2026");
                                pass = MessageDialog.prompt(AppUtils4.mainActivity, LocaleHelper.getString(R.string.password), null, R.string.enter_pass, 129, LocaleHelper.getString(R.string.ok), LocaleHelper.getString(R.string.cancel));
                                // An empty answer ends the attempt with LoginIncorrectException
                                // after disconnecting.
                                if (StringUtils2.isEmpty(pass)) {
                                    try { session.disconnect(true); } catch (Throwable ignored) { }
                                    throw new LoginIncorrectException("No password!");
                                }
                                // storedPassword stays empty, so another failed login prompts
                                // again.
                                continue;
                            }
                        }
                        try { session.disconnect(true); } catch (Throwable ignored) { }
                        throw sneakyThrow(th);
                    }
                }
                // Encoding and passive mode are applied only for saved servers. Passive is on
                // unless the option is explicitly false, and the data host and port are reset
                // under the session lock.
                if (server != null) {
                    session.setCharset(server.getEncoding());
                    Boolean passiveOption = server.parseBoolean("passive");
                    if (passiveOption == null || passiveOption.booleanValue()) {
                        passive = true;
                    }
                    ReentrantLock reentrantLock = session.lock;
                    reentrantLock.lock();
                    try {
                        session.passive = passive;
                        session.dataHost = null;
                        session.dataPort = -1;
                    } finally {
                        reentrantLock.unlock();
                    }
                }
                // Reuses the system type learned by an earlier session; a failed query is ignored.
                if (systemType != null) {
                    session.systemType = systemType;
                } else if (!session.skipSystemType) {
                    try {
                        systemType = session.fetchSystemType();
                    } catch (Throwable th2) {
                    }
                }
                // Marked busy before entering the pool, so other threads scanning the pool will
                // not lend it.
                session.busy = true;
                synchronized (connections) {
                    connections.add(session);
                }
                if (z) {
                    String currentPath = session.currentDirectory();
                    AppLogger.debugTagged("FTPExplorer", "Current path > " + currentPath);
                    // When the caller asks for "/" on a saved server without a "remote" option and
                    // the login lands elsewhere, a RemotePathException carries str joined with
                    // that directory. The session is released first and stays pooled.
                    if (server != null && server.getProperty("remote") == null && !"/".equals(currentPath) && IoUtils.getPath(str).equals("/")) {
                        session.busy = false;
                        throw new RemotePathException(StringUtils2.joinPath(str, currentPath));
                    }
                }
                // The new session is moved to str, like a pooled one.
                changeDir(session, str);
                return session;
            } catch (Exception e4) {
                String message = StringUtils2.describeMessage(e4);
                // Credentials embedded in the URL are left out of the log.
                AppLogger.debugTagged("FTPExplorer", "Error for: " + String.valueOf(url).replaceFirst("//[^/]*@", "//"));
                AppLogger.errorTagged("FTPExplorer", message);
                // Used only for logging and classification: the exception is rethrown even when
                // handleError returns true.
                handleError(e4);
                throw e4;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lists directory str, turning each listed item except "." and ".." into an entry and handing
     * it to action.onEntry. The first entry it accepts is returned, otherwise null; an interrupt
     * also returns null. On the main thread the work runs as task code 2.
     */
    @Override
    public final FileEntry7 listEntries(String str, TypeProbe action) {
        try {
            if (IoUtils.isMainThread()) {
                NetTaskRunner task = new NetTaskRunner(this);
                AppUtils3.dispatchTask(task, 2, str, action);
                return (FileEntry7) task.future.get();
            }
            ErrorReporter2 location = new ErrorReporter2(str);
            String remotePath = IoUtils.pathOf(location);
            String root = IoUtils.getBaseUrl(location);
            // The root-directory check in acquireSession is requested only when the action asks
            // for it and the path is "/".
            ValueHolder2 session = acquireSession(str, action.checksRoot() && "/".equals(remotePath));
            try {
                FileMetadata2[] entries = session.list(remotePath);
                Thread currentThread = Thread.currentThread();
                for (FileMetadata2 info : entries) {
                    if (currentThread.isInterrupted()) {
                        return null;
                    }
                    if (!".".equals(info.path) && !"..".equals(info.path)) {
                        FileEntry7 createEntry = createEntry(str, info.path, info);
                        // version 2 marks a symbolic link; its label is the target, joined onto
                        // the base URL. A link without a readable label still becomes a link,
                        // pointing at "unknown" under the base URL.
                        if (info.version == 2) {
                            String link = null;
                            try {
                                link = info.label;
                                AppLogger.debugTagged("FTPExplorer", "Linked_to: " + link);
                                if (!StringUtils2.isEmpty(link)) {
                                    createEntry.linkTarget = StringUtils2.joinPath(root, link);
                                    createEntry.setLink(true);
                                }
                            } catch (Exception e) {
                                AppLogger.errorTagged("FTPExplorer", StringUtils2.traceOf(e));
                            }
                            if (StringUtils2.isEmpty(link)) {
                                createEntry.setLink(true);
                                createEntry.linkTarget = StringUtils2.joinPath(root, "unknown");
                            }
                        }
                        // Returning at the first accepted entry leaves the rest of the listing
                        // unread.
                        if (action.onEntry(createEntry)) {
                            return createEntry;
                        }
                    }
                }
                return null;
            } catch (Exception e3) {
                closeSession(session);
                if (handleError(e3)) {
                    // A timeout retries through list with the same arguments.
                    return list(str, action);
                }
                throw e3;
            } finally {
                session.busy = false;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends REIN to every pooled session under its lock to end the login and marks it
     * unauthenticated, then disconnects it. Errors from either step are ignored, so one broken
     * session cannot stop the rest. The pool is then empty, so the next call opens new sessions; z
     * is not used.
     */
    @Override
    public final void reset(boolean z) {
        synchronized (connections) {
            Iterator it = connections.iterator();
            while (it.hasNext()) {
                ValueHolder2 session = (ValueHolder2) it.next();
                if (session != null) {
                    try {
                        session.lock.lock();
                        try {
                            session.ensureReady();
                            session.writeCommand("REIN");
                            ValueHolder2.checkReply(session.readReply());
                            session.authenticated = false;
                        } finally {
                            session.lock.unlock();
                        }
                    } catch (Throwable th) {
                    }
                    try {
                        session.disconnect(!session.busy);
                    } catch (Throwable th2) {
                    }
                }
            }
            connections.clear();
        }
    }

    @Override
    public final String normalizePath(String str) {
        return IoUtils.getPath(str);
    }

    /**
     * Sets a remote modification time and returns whether it was applied. Every failure, including
     * a failed connect, drops the session, is logged and turns into false. On the main thread the
     * work runs as task code 8.
     */
    @Override
    public final boolean setTimestamp(FileEntry7 fileEntry7, long j, boolean z, boolean z2) {
        ValueHolder2 session = null;
        try {
            if (IoUtils.isMainThread()) {
                NetTaskRunner task = new NetTaskRunner(this);
                AppUtils3.dispatchTask(task, 8, fileEntry7, Long.valueOf(j), Boolean.valueOf(z), Boolean.valueOf(z2));
                return ((Boolean) task.future.get()).booleanValue();
            }
            // Same test as in applyModified, done before borrowing a session so no connection is
            // opened when nothing would change.
            if (j <= 0 || (!z && !AppImpl.storage.isKeepLastModified())) {
                return false;
            }
            session = acquireSession(fileEntry7.getParentPath(), false);
            return applyModified(session, fileEntry7, j, z);
        } catch (Throwable th) {
            // closeSession accepts null, which covers a failure before a session was obtained.
            closeSession(session);
            AppLogger.errorTagged("FTPExplorer", StringUtils2.traceOf(th));
            return false;
        } finally {
            if (session != null) {
                session.busy = false;
            }
        }
    }

    /**
     * Runs the raw command str2 from directory str and returns the reply lines. A non-success
     * reply is not an error: its summary comes back as a one-element array. Transport errors are
     * rethrown after handleError, without retry. On the main thread the work runs as task code 11.
     */
    @Override
    public final String[] listNames(String str, String str2) throws InterruptedException, ExecutionException {
        if (IoUtils.isMainThread()) {
            NetTaskRunner task = new NetTaskRunner(this);
            AppUtils3.dispatchTask(task, 11, str, str2);
            return (String[]) task.future.get();
        }
        ValueHolder2 session = acquireSession(str, false);
        try {
            FtpReply v = session.sendCustomCommand(str2);
            if (!v.isSuccess()) {
                String summary = v.getSummary();
                AppLogger.infoTagged("FTPExplorer", summary);
                return new String[]{summary};
            }
            return v.messages;
        } catch (Exception e) {
            AppLogger.errorTagged("FTPExplorer", "Cannot execute command. " + e);
            closeSession(session);
            handleError(e);
            throw e;
        } finally {
            session.busy = false;
        }
    }

    /**
     * Opens a download of the entry starting at byte j with an i-byte buffer, reading a symbolic
     * link's target instead of the link. The session is not released here and stays marked busy
     * after the stream is returned. On the main thread the work runs as task code 0.
     */
    @Override
    public final InputStream openInputStream(int i, long j, FileEntry7 fileEntry7) {
        ValueHolder2 session = null;
        try {
            if (IoUtils.isMainThread()) {
                NetTaskRunner task = new NetTaskRunner(this);
                AppUtils3.dispatchTask(task, 0, fileEntry7, Long.valueOf(j), Integer.valueOf(i));
                return (InputStream) task.future.get();
            }
            String remotePath = IoUtils.getPath(fileEntry7.path);
            // For a link, the path comes from linkTarget, which listEntries sets to the target
            // joined with the base URL.
            String sourcePath = fileEntry7.isLink() ? IoUtils.getPath(fileEntry7.linkTarget) : remotePath;
            session = acquireSession(fileEntry7.getParentPath(), false);
            // The stream is wrapped to count bytes against the entry size, starting from j.
            return new CountingInputStream(new BufferedInput(session.download(fileEntry7.size, j, sourcePath), i), fileEntry7.size, null, j);
        } catch (Exception e) {
            closeSession(session);
            try {
                if (handleError(e)) {
                    // A timeout retries through openInput with this instance's bufferSize instead
                    // of i; null is returned when handleError returns false.
                    return openInput(bufferSize, j, fileEntry7);
                }
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
            return null;
        }
    }

    /**
     * Opens an upload stream to path str from its parent directory. A negative j sets openUpload's
     * append flag, which skips REST and starts at 0; otherwise j is the offset. Failures drop the
     * session, and timeouts retry.
     */
    @Override
    public final OutputStream openStream(long j, String str) {
        ValueHolder2 session = null;
        try {
            session = acquireSession(StringUtils2.getParentPath(str), false);
            return openUpload(session, IoUtils.getPath(str), j, j < 0);
        } catch (Exception e) {
            closeSession(session);
            AppLogger.errorFormat("FTPExplorer", "OS", StringUtils2.traceOf(e));
            try {
                if (handleError(e)) {
                    return openStream(j, str);
                }
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
            return null;
        }
    }

    /**
     * Builds an entry for item name in directory path from one listing record. When the record has
     * no permission text, one is made from the type and three flag groups and stored back into the
     * record for reuse. Example: a directory with flags {7, 5, 1} gives "drwxr-xr--", with bit 1
     * meaning read, 2 write and 4 execute. A missing owner or group becomes "0".
     */
    public final FileEntry7 createEntry(String path, String name, FileMetadata2 info) {
        int[] perms = info.flags;
        String fullPath = StringUtils2.concat(path, "/", name);
        boolean z = info.version == 1;
        FileEntry7 fileEntry7 = FileEntry7.create(fullPath, "", this, z);
        Calendar calendar = info.date;
        if (calendar != null) {
            fileEntry7.setModified(calendar.getTimeInMillis());
        }
        // The size is taken from the record's timestamp field.
        fileEntry7.size = info.timestamp;
        String str = info.name;
        if (str == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(info.version == 2 ? 'l' : info.version == 1 ? 'd' : '-');
            int[] mask = {0, 1, 2};
            for (int k = 0; k < 3; ++k) {
                int i = mask[k];
                sb.append((perms[i] & 1) != 0 ? 'r' : '-');
                sb.append((perms[i] & 2) != 0 ? 'w' : '-');
                sb.append((perms[i] & 4) != 0 ? 'x' : '-');
            }
            str = sb.toString();
            info.name = str;
        }
        String owner = info.prefix != null ? info.prefix : "0";
        String group = info.suffix != null ? info.suffix : "0";
        fileEntry7.permissions = new Permissions(str, owner, group);
        // special is kept only if the path also passes isSpecialPath; the record's enabled flag
        // can set hidden but never clears it.
        fileEntry7.special = fileEntry7.special && isSpecialPath(fileEntry7.path);
        fileEntry7.hidden |= info.enabled;
        return fileEntry7;
    }

    /**
     * Starts a STOR on the session and returns a buffered stream over the data socket. The session
     * lock is taken once and released on each path: after a setup failure, after a socket failure,
     * or after the STOR reply. Writes to the returned stream happen without the lock, and
     * openUpload does not clear busy.
     */
    public final BufferingOutputStream openUpload(ValueHolder2 session, String path, long offset, boolean append) throws IOException, TransferException, ResultException {
        try {
            // Append mode always starts at 0, and negative offsets clamp to 0. Example: offset
            // 4096 without append resumes at 4096; offset 4096 with append gives 0.
            long safeOffset = append ? 0 : Math.max(0, offset);
            session.lock.lock();
            DataConnector connector;
            try {
                session.ensureReady();
                int mode = session.type;
                if (mode == 0) {
                    mode = MimeTypes.isViewable(StringUtils2.getExtension(path)) ? 1 : 2;
                }
                if (mode != session.currentType) {
                    if (mode == 1) {
                        session.writeCommand("TYPE A");
                    } else if (mode == 2) {
                        session.writeCommand("TYPE I");
                    }
                    ValueHolder2.checkReply(session.readReply());
                    session.currentType = mode;
                }
                // The data connection is prepared before REST and STOR and is disposed on the
                // failure paths that follow.
                connector = session.openDataTransfer();
                // REST is sent when not appending and either the server supports it or a nonzero
                // offset is asked for.
                if (!append && (session.restSupported || safeOffset > 0)) {
                    try {
                        session.writeCommand("REST " + safeOffset);
                        FtpReply reply = session.readReply();
                        int replyCode = reply.replyCode;
                        // 350 accepts the offset. 501 or 502 are tolerated only for offset 0,
                        // where no resume is needed. Example: offset 0 with reply 502 continues;
                        // offset 100 with reply 502 throws ResultException.
                        if (replyCode != 350 && (replyCode != 501 && replyCode != 502 || safeOffset > 0)) {
                            throw new ResultException(reply);
                        }
                    } catch (Throwable th) {
                        connector.dispose();
                        throw th;
                    }
                }
                session.writeCommand("STOR " + path);
            } catch (Throwable th) {
                // Any failure up to and including writing STOR releases the lock without reading a
                // reply.
                session.lock.unlock();
                throw th;
            }
            SocketStream stream;
            try {
                Socket socket;
                try {
                    // The connector is disposed right after opening the socket, whether that
                    // succeeds or fails.
                    socket = connector.openSocket();
                } catch (Throwable th) {
                    connector.dispose();
                    throw th;
                }
                connector.dispose();
                // The output is kept on the session as dataOutput, so a bad STOR reply below can
                // close it.
                session.dataOutput = socket.getOutputStream();
                OutputStream out = session.dataOutput;
                SessionCallback callback = new SessionCallback(session);
                stream = new SocketStream(socket, out, callback);
            } catch (Throwable th) {
                // Read the STOR reply before passing the failure on.
                try {
                    // If that reply is not 150 or 125, its error replaces the socket failure;
                    // either way the lock is released.
                    ValueHolder2.expectReply(session.readReply(), 150, 125);
                    throw th;
                } finally {
                    session.lock.unlock();
                }
            }
            try {
                // 150 or 125 means STOR was accepted; any other reply closes the data output and
                // is thrown.
                ValueHolder2.expectReply(session.readReply(), 150, 125);
            } catch (Throwable th) {
                IoUtils.closeQuietly(session.dataOutput);
                throw th;
            } finally {
                session.lock.unlock();
            }
            // Progress counting starts at the effective offset, and writes are buffered in
            // bufferSize chunks.
            ProgressOutputStream progressStream = new ProgressOutputStream(stream, null, safeOffset);
            BufferingOutputStream buffered = new BufferingOutputStream(progressStream, bufferSize);
            return buffered;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads from offset j with this instance's buffer size.
     */
    @Override
    public final InputStream read(FileEntry7 fileEntry7, long j) {
        return openInput(bufferSize, j, fileEntry7);
    }

    /**
     * Option names and defaults for server settings, most of them read by acquireSession;
     * LinkedHashMap keeps them in the order listed.
     */
    @Override
    public final LinkedHashMap getDefaults() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("binary_mode", "yes");
        linkedHashMap.put("passive", "");
        linkedHashMap.put("port", "");
        linkedHashMap.put("force_show_hidden", "yes");
        linkedHashMap.put("implicit", "");
        linkedHashMap.put("explicit", "");
        linkedHashMap.put("encoding", "");
        linkedHashMap.put("list_name", "");
        linkedHashMap.put("limited", "yes");
        linkedHashMap.put("reuse_session", "yes");
        linkedHashMap.put("key_path", "");
        linkedHashMap.put("passphrase", "");
        linkedHashMap.put("allow_tls13", "");
        linkedHashMap.put("trust", "");
        return linkedHashMap;
    }

    @Override
    public final int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sends SITE CHGRP with the numeric group id and the bare file name, from the parent
     * directory. Any error drops the session and returns false, with no retry and no handleError.
     * z is not used; on the main thread the work runs as task code 5.
     */
    @Override
    public final boolean chgrp(String str, int i, boolean z) {
        ValueHolder2 session = null;
        try {
            if (IoUtils.isMainThread()) {
                NetTaskRunner task = new NetTaskRunner(this);
                AppUtils3.dispatchTask(task, 5, str, Integer.valueOf(i), Boolean.valueOf(z));
                return ((Boolean) task.future.get()).booleanValue();
            }
            String remotePath = IoUtils.getPath(str);
            String parent = StringUtils2.getParentPath(str);
            String name = StringUtils2.getFileName(remotePath, false, false);
            session = acquireSession(parent, false);
            sendCommand(session, "SITE CHGRP " + i + " " + name);
        } catch (Exception e) {
            AppLogger.errorWithThrowable("FTPExplorer", "CHGRP", e);
            closeSession(session);
            return false;
        } finally {
            if (session != null) {
                session.busy = false;
            }
        }
        return true;
    }

    /**
     * Same pattern as chgrp with SITE CHMOD and task code 6. i is printed in decimal, so the
     * digits passed are the digits sent: 755 sends "SITE CHMOD 755 name".
     */
    @Override
    public final boolean chmod(String str, int i, boolean z) {
        ValueHolder2 session = null;
        try {
            if (IoUtils.isMainThread()) {
                NetTaskRunner task = new NetTaskRunner(this);
                AppUtils3.dispatchTask(task, 6, str, Integer.valueOf(i), Boolean.valueOf(z));
                return ((Boolean) task.future.get()).booleanValue();
            }
            String remotePath = IoUtils.getPath(str);
            String parent = StringUtils2.getParentPath(str);
            String name = StringUtils2.getFileName(remotePath, false, false);
            session = acquireSession(parent, false);
            sendCommand(session, "SITE CHMOD " + i + " " + name);
        } catch (Exception e) {
            AppLogger.errorWithThrowable("FTPExplorer", "CHMOD", e);
            closeSession(session);
            return false;
        } finally {
            if (session != null) {
                session.busy = false;
            }
        }
        return true;
    }

    /**
     * Same pattern as chgrp with SITE CHOWN and task code 4; the error is logged through
     * errorFormat.
     */
    @Override
    public final boolean chown(String str, int i, boolean z) {
        ValueHolder2 session = null;
        try {
            if (IoUtils.isMainThread()) {
                NetTaskRunner task = new NetTaskRunner(this);
                AppUtils3.dispatchTask(task, 4, str, Integer.valueOf(i), Boolean.valueOf(z));
                return ((Boolean) task.future.get()).booleanValue();
            }
            String remotePath = IoUtils.getPath(str);
            String parent = StringUtils2.getParentPath(str);
            String name = StringUtils2.getFileName(remotePath, false, false);
            session = acquireSession(parent, false);
            sendCommand(session, "SITE CHOWN " + i + " " + name);
        } catch (Exception e) {
            AppLogger.errorFormat("FTPExplorer", "CHOWN", StringUtils2.traceOf(e));
            closeSession(session);
            return false;
        } finally {
            if (session != null) {
                session.busy = false;
            }
        }
        return true;
    }

    /**
     * Creates directory path from its parent, returns a directory entry timestamped now and
     * reports it to the listener. var3 is not used, and timeouts retry.
     */
    @Override
    public final FileEntry7 createFolder(String path, ProgressListener progressListener, int var3) {
        String folderActualPath = IoUtils.getPath(path);
        String parentPath = StringUtils2.getParentPath(path);
        ValueHolder2 session = acquireSession(parentPath, false);
        FileEntry7 folder;
        try {
            session.createDirectory(folderActualPath);
            folder = FileEntry7.create(path, "", this, true);
            folder.setModified(java.lang.System.currentTimeMillis());
            if (progressListener != null) {
                progressListener.onProgressPath(folder.path, true);
                progressListener.onProgressFi(folder);
            }
            return folder;
        } catch (Exception e) {
            closeSession(session);
            if (handleError(e)) {
                return createFolder(path, progressListener, var3);
            }
            throw e;
        } finally {
            session.busy = false;
        }
    }

    /**
     * Deletes through deleteRecursive, passing whether the entry is a directory and z; i and the
     * listener are not used, and timeouts retry.
     */
    @Override
    public final boolean delete(FileEntry7 fileEntry7, int i, ProgressListener progressListener, boolean z) {
        String remotePath = IoUtils.getPath(fileEntry7.path);
        ValueHolder2 session = acquireSession(fileEntry7.getParentPath(), false);
        try {
            return deleteRecursive(session, remotePath, fileEntry7.isDirectory(), z);
        } catch (Exception e) {
            closeSession(session);
            if (handleError(e)) {
                return delete(fileEntry7, i, progressListener, z);
            }
            throw e;
        } finally {
            session.busy = false;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Call sites infer T as RuntimeException, so the unchecked cast is not checked at runtime
        // and the original throwable, checked or not, propagates unchanged. The declared return
        // type lets callers write throw sneakyThrow(t), so the compiler sees that path end.
        throw (T) thrown;
    }
}
