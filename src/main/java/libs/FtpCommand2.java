/*
 * Base for FTP command handlers. createCommand maps a verb to a handler, and init binds that
 * handler to a session, a connection name and the raw command line. The helpers send replies,
 * resolve paths against the session's folders and release the data connection. Path lookups pass
 * through a static cache of .lnk entries shared by all handlers and guarded by locking the map
 * itself. cacheLinkTarget fills the cache along a path, resolveLinks rewrites paths through it,
 * and resolveFile combines both before resolveFileInfo looks up the entry.
 */
package libs;

import com.fenbemex.AppImpl;

import java.lang.String;
import java.util.HashMap;
import java.util.Iterator;

public abstract class FtpCommand2
{
    /**
     * Keys are path prefixes ending in .lnk, and values are their resolved entries that have a
     * link target; the code here only ever adds to the map.
     */
    public static final HashMap linkCache = new HashMap();
    public String argument;
    public String connectionName;
    public FtpSession session;

    /**
     * Rewrites the path through the first cached link that contains it, then recurses on the
     * result, and returns the path unchanged once no key matches. With "/a/x.lnk" cached as
     * pointing to "/b", "/a/x.lnk/c" becomes "/b" joined with "/c". The rewritten path is first
     * scanned for further links to cache, so the next round can follow them.
     */
    public static String resolveLinks(final String path)
    {
        final HashMap hashmap = linkCache;
        // Java monitors are re-entrant, so the recursive calls below can lock the map again while
        // this thread already holds it.
        synchronized (hashmap) {
            Iterator iterator = linkCache.keySet().iterator();
            String path1;
            FileEntry7 info;
            do {
                if (!iterator.hasNext())
                    return path;
                path1 = (String)iterator.next();
            }while (!VolumeRegistry.isUnderPath(path, path1) || (info = (FileEntry7)linkCache.get(path1)) == null);
            final String combinePath = StringUtils2.joinPath(info.linkTarget, path.substring(path1.length()));
            cacheLinkTarget(combinePath);
            return resolveLinks(combinePath);
        }
    }

    /**
     * Caches the first .lnk component of a path, then recurses on the remainder placed under its
     * target, so nested links get cached too.
     */
    public static void cacheLinkTarget(final String path)
    {
        if (!path.endsWith(".lnk") && !path.contains(".lnk/"))
            return;

        // Cuts just past the first ".lnk", so "/d/x.lnk/y/z.lnk" gives "/d/x.lnk"; a prefix that
        // is already cached ends the walk.
        final String s1 = path.substring(0, path.indexOf(".lnk") + 4);
        final HashMap hashmap = linkCache;
        synchronized (hashmap) {
            if (linkCache.containsKey(s1))
                return;
            final FileEntry7 info = FtpCommand2.resolveFileInfo(s1);
            // Entries without a link target are not cached, so they are retried on the next call.
            if (info == null || !info.hasLinkTarget())
                return;
            linkCache.put(s1, info);
            // The remainder is measured from the entry's own path, appended to its target, and
            // then scanned for a further link.
            final String combinePath = StringUtils2.joinPath(info.linkTarget, path.substring(info.path.length()));
            cacheLinkTarget(combinePath);
        }
    }

    /**
     * Verbs match case-sensitively, and alias pairs such as CDUP and XCUP share one handler; an
     * unknown verb yields null.
     */
    public static FtpCommand2 createCommand(final String command)
    {
        switch (command) {
            case "ABOR":
                return new FtpCommand((byte) 0);
            case "ACCT":
                return new FtpCommand((byte) 1);
            case "APPE":
                return new StorCommand((byte) 0);
            case "AUTH":
                return new AuthCommand();
            case "CDUP":
            case "XCUP":
                return new FtpCommand((byte) 2);
            case "CLNT":
                return new FtpCommand((byte) 3);
            case "CWD":
                return new FtpCommand((byte) 4);
            case "DELE":
                return new FtpCommand((byte) 5);
            case "EPRT":
                return new FtpCommand((byte) 6);
            case "EPSV":
                return new FtpCommand((byte) 7);
            case "FEAT":
                return new FeatCommand();
            case "HASH":
                return new FtpCommand((byte) 8);
            case "HELP":
                return new FtpCommand((byte) 9);
            case "LANG":
                return new FtpCommand((byte) 10);
            case "MD5":
                return new FtpCommand((byte) 11);
            case "MDTM":
                return new FtpCommand((byte) 12);
            case "MFMT":
                return new MfmtCommand();
            case "MKD":
            case "XMKD":
                return new FtpCommand((byte) 13);
            case "MLST":
                return new FtpCommand((byte) 14);
            case "MODE":
                return new FtpCommand((byte) 15);
            case "NOOP":
                return new FtpCommand((byte) 16);
            case "OPTS":
                return new FtpOptsCommand();
            case "PASS":
                return new PassCommand();
            case "PASV":
                return new FtpCommand((byte) 17);
            case "PBSZ":
                return new FtpCommand((byte) 18);
            case "PORT":
                return new FtpCommand((byte) 19);
            case "PROT":
                return new FtpCommand((byte) 20);
            case "PWD":
            case "XPWD":
                return new FtpCommand((byte) 21);
            case "QUIT":
                return new QuitCommand();
            case "RANG":
                return new FtpCommand((byte) 22);
            case "REIN":
                return new FtpCommand((byte) 23);
            case "REST":
                return new FtpCommand((byte) 24);
            case "RETR":
                return new FtpCommand((byte) 25);
            case "RMD":
            case "XRMD":
                return new FtpCommand((byte) 26);
            case "RNFR":
                return new FtpCommand((byte) 27);
            case "RNTO":
                return new FtpCommand((byte) 28);
            case "SITE":
                return new SiteCommand();
            case "LIST":
                return new ListCommand((byte) 0);
            case "MLSD":
                return new ListCommand((byte) 1);
            case "NLST":
                return new ListCommand((byte) 2);
            case "MODEL":
                return new SiteListCommand();
            case "SHA1":
            case "SHA-1":
                return new FtpCommand((byte) 29);
            case "SIZE":
                return new FtpCommand3((byte) 0);
            case "STAT":
                return new FtpCommand3((byte) 1);
            case "STOR":
                return new StorCommand((byte) 1);
            case "STOU":
                return new StorCommand((byte) 2);
            case "STRU":
                return new FtpCommand3((byte) 2);
            case "SYST":
                return new FtpCommand3((byte) 3);
            case "TVFS":
                return new FtpCommand3((byte) 4);
            case "TYPE":
                return new FtpCommand3((byte) 5);
            case "USER":
                return new PasswordCommand();
            case "XHASH":
                return new FtpCommand3((byte) 6);
            default:
                return null;
        }
    }

    /**
     * Links along the path are cached first, so the parent can be rewritten through them; the last
     * name is joined back without being resolved.
     */
    public static FileEntry7 resolveFile(final String path)
    {
        cacheLinkTarget(path);
        return resolveFileInfo(StringUtils2.joinPath(resolveLinks(StringUtils2.getParentPath(path)), StringUtils2.getFileName(path, true, false)));
    }

    /**
     * A cached link entry wins. Otherwise, a non-empty path whose volume is empty or "/" becomes
     * an entry built directly from the path. Anything else, including an empty path, goes to
     * AppUtils3.findEntry and is resolved through its provider, and the result may be null.
     */
    public static FileEntry7 resolveFileInfo(final String path)
    {
        final HashMap hashmap = linkCache;
        synchronized (hashmap) {
            if (linkCache.containsKey(path))
                return (FileEntry7)linkCache.get(path);
        }
        if (!StringUtils2.isEmpty(path))
        {
            final CallerInfo volumeInfo = AppImpl.volumeRegistry.createVolume(path, false);
            final String volume = volumeInfo == null ? "" : volumeInfo.path;
            if (StringUtils2.isEmpty(volume) || "/".equals(volume))
                return FileEntry7.create(path, "", EncryptionChecker.open(path, null, true, true), true);
        }
        FileEntry7 info = AppUtils3.findEntry(path);
        if (info != null)
            info = info.provider().resolve(info.path);
        return info;
    }

    /**
     * Returns the text after the first space with trailing whitespace removed. "CWD docs  " gives
     * "docs", while "RETR  a b" keeps a leading space and gives " a b". A null or one-word line
     * gives an empty string. Unless silent is set, the value is logged through sanitizeCommand.
     */
    public static String extractParameter(final String s, final boolean silent)
    {
        if (s == null)
            return "";
        int paramIdx = s.indexOf(' ');
        if (paramIdx == -1)
            return "";
        paramIdx++;
        final String param = s.substring(paramIdx).replaceAll("\\s+$", "");
        if (!silent)
            AbstractBase.log("Parameter > " + FtpSession.sanitizeCommand(param));
        return param;
    }

    /**
     * Closes both data streams and the data socket, clearing each field after closing it, then
     * resets the session's socket factory.
     */
    public final void releaseSession()
    {
        IoUtils.closeQuietly(session.socketIn);
        session.socketIn = null;
        IoUtils.closeQuietly(session.socketOut);
        session.socketOut = null;
        IoUtils.closeQuietly(session.dataSocket);
        session.dataSocket = null;
        session.socketFactory.resetSocket();
    }

    public void sendFeatures(final ControlChannel socketOut)
    {
        sendLine("211-Features supported");
        sendLine(" AUTH TLS");
        sendLine(" PBSZ");
        sendLine(" PROT");
        sendLine(" EPSV");
        sendLine(" EPRT");
        sendLine(" UTF8");
        sendLine(" SIZE");
        sendLine(" MDTM");
        sendLine(" MFMT");
        sendLine(" STOU");
        sendLine(" TVFS");
        sendLine(" XHASH MD5;MD4;SHA1;SHA256;SHA384;SHA512;CRC32;CRC64;QUICKXOR;DROPBOX");
        sendLine(" MLST Type*;Size*;Modify*;Perm");
        sendLine(" REST STREAM");
        sendLine("211 End");
    }

    public final String toAbsolutePath(final String relative)
    {
        // An argument starting with / is based on lastDir, the same folder isOutsideRoot treats as
        // the root, instead of on the current folder.
        String baseDir = session.currentDir;
        if (!StringUtils2.isEmpty(relative) && relative.charAt(0) == '/')
            baseDir = session.lastDir;
        // "." and ".." are resolved, so that isOutsideRoot sees the folder that the path leads to.
        String path = StringUtils2.joinPath(baseDir, relative);
        try {
            return StringUtils2.isRelativePath(path) ? StringUtils2.normalizePath(new java.net.URI(null, null, path, null).normalize().getPath(), false) : path;
        } catch (java.net.URISyntaxException e) {
            return path;
        }
    }

    /**
     * A 522 error is passed on unchanged. Anything else gets a 425 code, with fallback used when
     * no error was recorded, giving "425 " followed by fallback.
     */
    public final String getDataConnectionError(final String fallback)
    {
        final String error = session.lastError;
        if (error != null && error.startsWith("522"))
            return error;
        return "425 ".concat(StringUtils2.isEmpty(error) ? fallback : error);
    }

    public final void init(final String connectionName, final FtpSession ftpSession, final String argument)
    {
        session = ftpSession;
        this.connectionName = connectionName;
        this.argument = argument;
    }

    /**
     * Each call parses the stored command line again and logs the parameter.
     */
    public String getArgument()
    {
        return extractParameter(argument, false);
    }

    public final boolean isOutsideRoot(final String path)
    {
        // True for any path that does not lie under the session's lastDir.
        return !VolumeRegistry.isUnderPath(path, session.lastDir);
    }

    /**
     * Replies end with CRLF, so sendReply(250, "OK") sends "250 OK\r\n"; sendLine does the same
     * for text that is already formatted.
     */
    public final void sendReply(final int code, final String message)
    {
        AbstractBase.log(connectionName + " > " + code + " " + message);
        session.sendResponse(code + " " + message + "\r\n");
    }

    public final void sendLine(final String line)
    {
        AbstractBase.log(connectionName + " > " + line);
        session.sendResponse(line.concat("\r\n"));
    }
}
