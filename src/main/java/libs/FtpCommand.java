/*
 * Runs one FTP control command per instance, picked by a byte code, and writes the reply lines
 * through the inherited sendReply and sendLine helpers. The branches talk to each other only
 * through the shared session. Code 27 stores a rename source that code 28 consumes and then
 * clears. Codes 22 and 24 store restOffset and rangeEnd, which code 25 reads when sending a file.
 * Codes 6 and 19 set an active data target, codes 7 and 17 open a passive port, and code 20 sets
 * the protectData flag that those passive opens receive. deleteRecursive is a static helper used
 * by code 26.
 */
package libs;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Each instance serves a single command, fixed by the code given to the constructor; the argument,
 * session and reply helpers come from the parent type.
 */
public final class FtpCommand extends FtpCommand2 {
    /**
     * Chooses the branch in sendFeatures: values 0 through 28 each have their own case, and every
     * other value falls to the default SHA-1 digest branch.
     */
    public final byte code;

    public FtpCommand(byte code) {
        this.code = code;
    }

    /**
     * Deletes an entry and, for a directory, its children first, returning true only if every
     * delete succeeded; a null entry gives false. A failing child does not stop the walk, so its
     * siblings and the parent itself are still tried.
     */
    public static boolean deleteRecursive(FileEntry7 f) {
        if (f == null) {
            return false;
        }
        boolean res = false;
        if (f.isDirectory()) {
            res = true;
            ArrayList<FileEntry7> files = null;
            // A listing failure is swallowed and leaves files null, so no children are visited and
            // res stays true; the result then rests only on the directory's own delete.
            try {
                files = AppUtils3.listFiles(f.path);
            } catch (Throwable th) {
            }
            if (files != null) {
                for (FileEntry7 nfile : files) {
                    // The &= keeps res false once any child fails, while the loop still recurses
                    // into the remaining children.
                    res &= deleteRecursive(nfile);
                }
            }
            boolean success = false;
            AppLogger.i("FTPd", "Recursively deleted: " + f);
            success = f.delete(0);
            // The removal notice is only sent when the directory's own delete succeeded, even if
            // some children were removed.
            if (success) {
                DeviceInfo.notifyRemoved(f, true);
            }
            if (res && success) {
                return true;
            }
            return false;
        }
        boolean success2 = false;
        AppLogger.i("FTPd", "RMD deleting file: " + f);
        success2 = f.delete(0);
        // As in the directory branch, the notice follows only a successful delete.
        if (success2) {
            DeviceInfo.notifyRemoved(f, f.isDirectory());
        }
        return success2;
    }

    @Override
    public final void sendFeatures(ControlChannel control) {
        String str;
        byte b = this.code;
        switch (b) {
            case 0:
                // releaseSession comes before the 226 reply, the same order the file-sending
                // branch uses when it finishes.
                releaseSession();
                sendReply(226, "Done");
                return;
            case 1:
                sendReply(202, "no info!");
                return;
            case 2:
                // Moves the current directory up one level. An empty parent, or a parent equal to
                // the current path (as at the top of the tree), is refused before the root check
                // runs.
                String rname = StringUtils2.getParentPath(this.session.currentDir);
                if (StringUtils2.isEmpty(rname) || rname.equals(this.session.currentDir)) {
                    sendReply(550, "current dir!");
                    return;
                }
                if (isOutsideRoot(rname)) {
                    sendLine("550 not possible!");
                    return;
                }
                try {
                    FileEntry7 nf = FtpCommand2.resolveFile(rname);
                    // Both a missing entry and a non-directory give the same 550, and the current
                    // directory only changes on success.
                    if (nf == null || !nf.isDirectory) {
                        sendLine("550 path does not exist!");
                    } else {
                        this.session.currentDir = rname;
                        sendReply(200, "Done");
                    }
                    return;
                } catch (Throwable th) {
                    sendLine("550 path does not exist!");
                    return;
                }
            case 3:
                sendReply(200, "Done");
                return;
            case 4:
                // The converted path, not the raw argument, is what isOutsideRoot checks and what
                // is stored as the new current directory.
                String dir = toAbsolutePath(getArgument());
                if (isOutsideRoot(dir)) {
                    sendLine("550 not possible!");
                    return;
                }
                try {
                    FileEntry7 nf2 = FtpCommand2.resolveFile(dir);
                    if (nf2 == null) {
                        sendLine("550 path does not exist!");
                    } else if (!nf2.isDirectory) {
                        sendReply(550, "Not a directory!");
                    } else if (nf2.canRead) {
                        try {
                            this.session.currentDir = dir;
                            sendReply(250, "Done");
                        } catch (Throwable th2) {
                            sendLine("550 path does not exist!");
                        }
                    } else {
                        this.session.currentDir = dir;
                        sendReply(250, "Done");
                    }
                    return;
                } catch (Throwable th3) {
                    sendLine("550 path does not exist!");
                    return;
                }
            case 5:
                String dir2 = toAbsolutePath(getArgument());
                if (isOutsideRoot(dir2)) {
                    sendLine("550 not possible!");
                    return;
                }
                try {
                    FileEntry7 nf3 = FtpCommand2.resolveFile(dir2);
                    if (nf3 == null) {
                        sendLine("550 path does not exist!");
                    } else if (!dir2.contains(".lnk/") || nf3.path.equals(dir2)) {
                        if (nf3.isDirectory()) {
                            sendReply(550, "can't delete directory");
                        } else if (nf3.delete(0)) {
                            sendReply(250, "Done");
                            // The removal notice goes out after the 250 reply, and only after a
                            // delete that succeeded.
                            DeviceInfo.notifyRemoved(nf3, nf3.isDirectory());
                        } else {
                            sendReply(450, "can't delete file");
                        }
                    } else {
                        sendReply(250, "won't delete inside symlink");
                    }
                    return;
                } catch (Throwable th4) {
                    sendLine("550 path does not exist!");
                    return;
                }
            case 6:
                String arg = getArgument();
                String host;
                String portStr;
                try {
                    int atPos = arg.indexOf(arg.charAt(0), 3);
                    host = arg.substring(3, atPos);
                    portStr = arg.substring(atPos + 1, arg.length() - 1);
                } catch (Exception e) {
                    sendReply(501, "exception parsing host and port: " + arg);
                    return;
                }
                InetAddress activeAddr;
                try {
                    // A literal address is parsed directly, while a host name may cause a lookup;
                    // failure gives 501.
                    activeAddr = InetAddress.getByName(host);
                } catch (UnknownHostException e3) {
                    sendReply(501, "unknown host: " + host);
                    return;
                }
                int activePort;
                try {
                    activePort = Integer.parseInt(portStr);
                } catch (Exception e2) {
                    sendReply(501, "invalid port: " + portStr);
                    return;
                }
                // The target must equal the control connection's client address as text from
                // getHostAddress, so a null clientAddress refuses every request.
                if (this.session.clientAddress == null || !activeAddr.getHostAddress().equals(this.session.clientAddress)) {
                    sendReply(500, "Address must match client address.");
                } else {
                    this.session.socketFactory.setActiveTarget(activeAddr, activePort);
                    sendReply(200, "Done");
                }
                return;
            case 7:
                try {
                    FtpSession ftpSession = this.session;
                    // openPassive is given the protectData flag set by code 20, and a port below 1
                    // counts as failure.
                    int epsvPort = ftpSession.socketFactory.openPassive(ftpSession.protectData);
                    if (epsvPort < 1) {
                        sendReply(425, "no port opened");
                        return;
                    }
                    // The reply carries only the port, between three delimiters and a closing one;
                    // for example, port 50000 gives "(|||50000|)".
                    sendReply(229, "(|||" + epsvPort + "|)");
                    return;
                } catch (Throwable th5) {
                    sendReply(425, "Failed");
                    return;
                }
            case 8:
                String hashArg = getArgument();
                if (StringUtils2.isEmpty(hashArg)) {
                    sendReply(550, "No file specified");
                    return;
                }
                String path = toAbsolutePath(hashArg);
                if (isOutsideRoot(path)) {
                    sendLine("550 not possible!");
                    return;
                }
                InputStream hashIs = null;
                try {
                    // The stream opens at offset 0 and is hashed with the session's
                    // digestAlgorithm, whose name prefixes the 213 reply. The finally block runs
                    // on every exit, including the early return for a missing or directory entry.
                    FileEntry7 hashNode = AppUtils3.getEntry(path);
                    if (hashNode == null || hashNode.isDirectory()) {
                        sendReply(550, "550 path does not exist!");
                        return;
                    }
                    hashIs = hashNode.openStream(0L);
                    String algorithm = this.session.digestAlgorithm;
                    sendReply(213, algorithm + " " + HashUtils.computeHash(hashIs, 0, algorithm));
                } catch (Throwable th6) {
                    sendReply(550, "Error hashing file: " + StringUtils2.describe(th6));
                } finally {
                    IoUtils.closeQuietly(hashIs);
                }
                return;
            case 9:
                // Locale.ROOT keeps the upper-casing independent of the device language, so "md5"
                // matches "MD5" everywhere. An empty argument lists all commands, and SHA1 and
                // SHA-1 share one answer.
                String arg2 = getArgument().toUpperCase(Locale.ROOT);
                switch (arg2) {
                    case "":
                        sendReply(214, "Supported commands: USER PASS CWD PWD QUIT LIST RETR STOR SIZE MDTM MFMT MLST MLSD FEAT OPTS SITE AUTH PROT PBSZ EPSV EPRT REST RANG MODE STRU TYPE SYST LANG TVFS XHASH HASH MD5 SHA1 MODEL");
                        return;
                    case "MD5":
                        sendReply(214, "Usage: MD5 <filename>");
                        return;
                    case "AUTH":
                        sendReply(214, "Usage: AUTH <mechanism>");
                        return;
                    case "CLNT":
                        sendReply(214, "Usage: CLNT <client-name>");
                        return;
                    case "EPRT":
                        sendReply(214, "Usage: EPRT |<af>|<addr>|<port>|");
                        return;
                    case "EPSV":
                        sendReply(214, "Usage: EPSV");
                        return;
                    case "FEAT":
                        sendReply(214, "Usage: FEAT");
                        return;
                    case "HASH":
                        sendReply(214, "Usage: HASH <filename>");
                        return;
                    case "LANG":
                        sendReply(214, "Usage: LANG <lang-tag>");
                        return;
                    case "MDTM":
                        sendReply(214, "Usage: MDTM <filename>");
                        return;
                    case "MFMT":
                        sendReply(214, "Usage: MFMT <time> <filename>");
                        return;
                    case "MLSD":
                        sendReply(214, "Usage: MLSD [<path>]");
                        return;
                    case "MLST":
                        sendReply(214, "Usage: MLST [<path>]");
                        return;
                    case "MODE":
                        sendReply(214, "Usage: MODE <mode>");
                        return;
                    case "OPTS":
                        sendReply(214, "Usage: OPTS <command> <options>");
                        return;
                    case "PBSZ":
                        sendReply(214, "Usage: PBSZ <size>");
                        return;
                    case "PROT":
                        sendReply(214, "Usage: PROT <level>");
                        return;
                    case "RANG":
                        sendReply(214, "Usage: RANG <start> <end>");
                        return;
                    case "REST":
                        sendReply(214, "Usage: REST <offset>");
                        return;
                    case "SHA1":
                    case "SHA-1":
                        sendReply(214, "Usage: SHA1 <filename>");
                        return;
                    case "SITE":
                        sendReply(214, "Usage: SITE <command> <args>");
                        return;
                    case "SIZE":
                        sendReply(214, "Usage: SIZE <filename>");
                        return;
                    case "STRU":
                        sendReply(214, "Usage: STRU <structure>");
                        return;
                    case "SYST":
                        sendReply(214, "Usage: SYST");
                        return;
                    case "TVFS":
                        sendReply(214, "Usage: TVFS");
                        return;
                    case "TYPE":
                        sendReply(214, "Usage: TYPE <type>");
                        return;
                    case "MODEL":
                        sendReply(214, "Usage: MODEL");
                        return;
                    case "XHASH":
                        sendReply(214, "Usage: XHASH <algorithm> <filename>");
                        return;
                    default:
                        sendReply(214, "no help!");
                        return;
                }
            case 10:
                // The reply is 200 in both cases; only its text depends on whether an argument was
                // given.
                if (this.argument == null) {
                    sendReply(200, "default");
                    return;
                } else {
                    sendReply(200, "not supported");
                    return;
                }
            case 11:
                InputStream md5Is = null;
                String arg3 = getArgument();
                if (StringUtils2.isEmpty(arg3)) {
                    sendReply(550, "No file specified");
                    return;
                }
                String path2 = toAbsolutePath(arg3);
                if (isOutsideRoot(path2)) {
                    sendLine("550 not possible!");
                    return;
                }
                try {
                    // Same flow as the code 8 digest, but with a fixed MD5 algorithm, a 251 code
                    // and no algorithm name in the reply.
                    FileEntry7 md5Node = AppUtils3.getEntry(path2);
                    if (md5Node == null || md5Node.isDirectory()) {
                        sendReply(550, "550 path does not exist!");
                        return;
                    }
                    md5Is = md5Node.openStream(0L);
                    sendReply(251, HashUtils.computeHash(md5Is, 0, "MD5"));
                } catch (Throwable th8) {
                    sendReply(550, "Error hashing file: " + StringUtils2.describe(th8));
                } finally {
                    IoUtils.closeQuietly(md5Is);
                }
                return;
            case 12:
                String mdtmPath = toAbsolutePath(getArgument());
                if (isOutsideRoot(mdtmPath)) {
                    sendLine("550 not possible!");
                    return;
                }
                // Unlike the neighbouring cases, no try surrounds resolveFile here, so anything it
                // throws leaves sendFeatures.
                FileEntry7 mod = FtpCommand2.resolveFile(mdtmPath);
                if (mod != null) {
                    sendReply(213, FormatUtils.formatTime(mod.modified));
                } else {
                    sendLine("550 path does not exist!");
                }
                return;
            case 13:
                String arg4 = getArgument();
                if (arg4.length() < 1) {
                    sendReply(550, "invalid name");
                    return;
                }
                String path3 = toAbsolutePath(arg4);
                if (isOutsideRoot(path3)) {
                    sendLine("550 not possible!");
                    return;
                }
                // If something already exists at the path, that entry is taken as the result and
                // the reply is still 250. Otherwise openEntry is tried, and any exception from it
                // leaves mkd null, which gives 550.
                FileEntry7 mkd = AppUtils3.getEntry(path3);
                if (mkd == null) {
                    try {
                        mkd = AppUtils3.openEntry(path3);
                    } catch (Exception e4) {
                    }
                }
                if (mkd == null) {
                    sendReply(550, "error creating directory");
                } else {
                    sendReply(250, "Done");
                    DeviceInfo.added(mkd);
                }
                return;
            case 14:
                String opts = getArgument();
                String label = "/";
                // With no argument, the current directory is listed under the label "/" and the
                // root check is skipped. With an argument, the raw argument becomes the label.
                if (StringUtils2.isEmpty(opts)) {
                    str = this.session.currentDir;
                } else {
                    str = toAbsolutePath(opts);
                    label = opts;
                    if (isOutsideRoot(str)) {
                        sendLine("550 not possible!");
                        return;
                    }
                }
                FileEntry7 node2 = FtpCommand2.resolveFile(str);
                if (node2 != null) {
                    // The reply has three lines: a "250-" header, one line starting with a space
                    // that holds the facts and the name, and a closing 250.
                    sendLine("250-Listing " + label);
                    sendLine(" " + FactsFormatter.buildFacts(this.session, node2).append(" ").append(node2.getName()));
                    sendReply(250, "End");
                } else {
                    AppLogger.debugFormat("FTPd", "MLST", "No Path > " + str);
                    sendLine("550 path does not exist!");
                }
                return;
            case 15:
                String arg5 = getArgument();
                // Only "S" (stream) is accepted, in any case; "Z" and any other mode get 504.
                if (arg5 == null) {
                    sendReply(501, "Missing parameter");
                    return;
                } else if (arg5.equalsIgnoreCase("S")) {
                    sendReply(200, "Mode set to Stream");
                    return;
                } else if (arg5.equalsIgnoreCase("Z")) {
                    sendReply(504, "Mode Z (compression) not supported yet");
                    return;
                } else {
                    sendReply(504, "Mode " + arg5 + " not supported");
                    return;
                }
            case 16:
                sendReply(200, "Done");
                return;
            case 17:
                FtpSession ftpSession2 = this.session;
                // Opens a passive listener that receives the same protectData flag as code 7.
                int port = ftpSession2.socketFactory.openPassive(ftpSession2.protectData);
                if (port < 1) {
                    sendReply(425, "no port opened");
                    return;
                }
                FtpDataChannel dataChannel = this.session.socketFactory;
                String ip = dataChannel.label;
                // The data channel's label is preferred, with its host as a fallback; if both are
                // empty, no reply with an address can be built.
                if (StringUtils2.isEmpty(ip)) {
                    ip = dataChannel.host;
                }
                if (StringUtils2.isEmpty(ip)) {
                    sendReply(425, "invalid IP");
                    return;
                }
                // Dots become commas and the port is split into high and low bytes: port 50000
                // gives 195,80 because 195*256+80 = 50000.
                sendReply(227, "Entering Passive Mode (" + ip.replace('.', ',') + "," + (port / 256) + "," + (port % 256) + ")");
                return;
            case 18:
                // Both an SSL context and a secure connection are required; otherwise the reply is
                // 503.
                if (this.session.connection.hasSslContext() && this.session.connection.isSecure()) {
                    sendReply(200, "Protection buffer size set to 0.");
                    return;
                } else {
                    sendReply(503, "SSL is not enabled");
                    return;
                }
            case 19:
                String arg6 = getArgument();
                Pattern pattern = AddressParser.PATTERN;
                // An argument holding both '|' and '::' is refused as IPv6 before any field is
                // parsed.
                if (arg6.contains("|") && arg6.contains("::")) {
                    sendLine("550 IPv6 not supported");
                    return;
                }
                String[] stringSplitCached = StringUtils2.splitCached(arg6, 0, ",");
                int length = stringSplitCached.length;
                // Each comma-separated field must be digits only and at most three characters
                // long, as in "192,168,1,2,19,136".
                for (int i = 0; i < length; i++) {
                    String val = stringSplitCached[i];
                    if (val.length() > 3 || !TextUtils.isDigitsOnly(val)) {
                        sendLine("550 invalid argument > " + val);
                        return;
                    }
                }
                InetAddress targetHost = AddressParser.parseAddress(stringSplitCached);
                if (targetHost == null) {
                    sendLine("550 unknown host");
                    return;
                }
                // As in code 6, the parsed address must match the client address text; a null
                // clientAddress never matches, so the reply is 500.
                if (!targetHost.getHostAddress().equals(this.session.clientAddress)) {
                    sendReply(500, "Address must match client address.");
                    return;
                }
                // The port is field 5 plus field 4 times 256: fields 19 and 136 give 19*256+136 =
                // 5000.
                this.session.socketFactory.setActiveTarget(targetHost, AppUtils4.parseIntOr(-1, stringSplitCached[5]) + (AppUtils4.parseIntOr(-1, stringSplitCached[4]) * 256));
                sendReply(200, "Done");
                return;
            case 20:
                String arg7 = getArgument();
                // Protection can only change on a secure connection with an SSL context. The
                // comparison is case-sensitive: "C" clears protectData, "P" sets it, "S" and "E"
                // give 521, and anything else gives 502.
                if (!this.session.connection.hasSslContext() || !this.session.connection.isSecure()) {
                    sendReply(503, "Insecure Connection!");
                    return;
                } else if (arg7.equals("C")) {
                    this.session.protectData = false;
                    sendReply(200, "Protection level disabled.");
                    return;
                } else if (arg7.equals("P")) {
                    this.session.protectData = true;
                    sendReply(200, "Protection level enabled.");
                    return;
                } else if (arg7.equals("S") || arg7.equals("E")) {
                    sendReply(521, "Protection level not supported.");
                    return;
                } else {
                    sendReply(502, "Unknown protection level.");
                    return;
                }
            case 21:
                try {
                    String sb = this.session.currentDir;
                    if (StringUtils2.isEmpty(sb)) {
                        sb = this.session.rootDir;
                    }
                    // Unless the root is "/", the root prefix is cut off so the client sees paths
                    // relative to it. For example, root "/sdcard" with current "/sdcard/Music"
                    // gives "/Music". A current directory equal to the root gives "", which
                    // becomes "/".
                    if (!"/".equals(this.session.rootDir)) {
                        sb = sb.substring(this.session.rootDir.length());
                    }
                    if (sb.length() == 0) {
                        sb = "/";
                    }
                    sendReply(257, "\"" + sb + "\"");
                    return;
                } catch (Throwable th11) {
                    // Any throw while building the path, such as substring on a current directory
                    // shorter than the root, calls closeConnection instead of sending a reply.
                    this.session.connection.closeConnection();
                    return;
                }
            case 22:
                if (!this.session.binaryMode) {
                    sendReply(551, "Not in binary mode!");
                    return;
                }
                String[] strings = StringUtils2.splitCached(getArgument(), 0, " ");
                if (strings.length < 2) {
                    sendReply(500, "Invalid positions!");
                    return;
                }
                // Because -1 marks a parse failure, a literal -1 is rejected as well.
                long start = AppUtils4.parseLongOr(-1L, strings[0]);
                long end = AppUtils4.parseLongOr(-1L, strings[1]);
                if (start == -1 || end == -1) {
                    sendReply(500, "Invalid positions!");
                    return;
                } else if (start == 1 && end == 0) {
                    sendReply(350, "Init positions");
                    this.session.restOffset = -1;
                    this.session.rangeEnd = -1;
                    return;
                } else if (start > end) {
                    sendReply(500, "Invalid positions!");
                    return;
                } else {
                    // Both ends are inclusive: "100 199" makes code 25 send 100 bytes, starting at
                    // byte 100.
                    FtpSession ftpSession3 = this.session;
                    ftpSession3.restOffset = start;
                    ftpSession3.rangeEnd = end;
                    sendReply(350, StringUtils.concat(start, "Init start: ", ", end: ").append(end).toString());
                    return;
                }
            case 23:
                FtpSession session2 = this.session;
                // The session is logged out and its user name cleared, so the next command needs a
                // new login.
                if (!StringUtils2.isEmpty(session2.user)) {
                    session2.loggedIn = false;
                }
                // loggedIn is cleared only when a user name was set, but the user name is nulled
                // in every case.
                session2.user = null;
                sendReply(220, "user logged out");
                return;
            case 24:
                long offset;
                try {
                    // A value that fails to parse gives 550, and the stored offset is left
                    // unchanged.
                    offset = Long.parseLong(getArgument());
                } catch (NumberFormatException e5) {
                    sendReply(550, "offset not valid!");
                    return;
                }
                // In ASCII mode, only offset 0 is accepted. In binary mode, any parsed long is
                // stored, including a negative one, which code 25 treats as "start at 0". rangeEnd
                // is not touched here, so an earlier range end still applies if it is not below
                // the new offset.
                if (!this.session.binaryMode) {
                    if (offset != 0) {
                        sendReply(550, "offset not allowed in ASCII mode");
                        return;
                    }
                    this.session.restOffset = offset;
                    sendReply(350, "offset (" + offset + ")");
                    return;
                } else {
                    this.session.restOffset = offset;
                    sendReply(350, "offset (" + offset + ")");
                    return;
                }
            case 25:
                String path4 = toAbsolutePath(getArgument());
                if (isOutsideRoot(path4)) {
                    // Every failure exit in this case calls releaseSession before its error line.
                    releaseSession();
                    sendLine("550 not possible!");
                    return;
                }
                FileEntry7 retr;
                try {
                    retr = AppUtils3.getEntry(path4);
                    if (retr == null) {
                        releaseSession();
                        sendLine("550 does not exist");
                        return;
                    } else if (retr.isDirectory()) {
                        releaseSession();
                        sendLine("550 it is a directory");
                        return;
                    }
                } catch (Throwable th13) {
                    releaseSession();
                    sendLine("550 path does not exist!");
                    return;
                }
                InputStream retrIs = null;
                try {
                    // The stream always opens at 0; the restart offset is applied later by
                    // skipFully, in binary mode only.
                    retrIs = retr.openStream(0L);
                    byte[] buffer = new byte[65536];
                    sendReply(150, "sending file");
                    // A true result from openDataConnection is handled as failure here, and by
                    // then the 150 reply has already been sent.
                    if (this.session.openDataConnection()) {
                        releaseSession();
                        sendLine(getDataConnectionError("error opening socket"));
                        return;
                    }
                    if (this.session.binaryMode) {
                        // send from the restart offset up to the range end, or to the end of the file
                        long pos = 0;
                        // Example: size 1000, restOffset 100 and rangeEnd -1 give end2 999, pos
                        // 100 and 900 bytes to send. With rangeEnd 199, 100 bytes are sent. A
                        // rangeEnd below the offset is ignored, and the file end is used.
                        long end2 = retr.size - 1;
                        long start2 = this.session.restOffset;
                        if (start2 >= 0) {
                            long end3 = this.session.rangeEnd;
                            if (end3 >= start2) {
                                end2 = end3;
                            }
                            pos = start2;
                        }
                        long remainingBytes = (end2 - pos) + 1;
                        IoUtils3.skipFully(retrIs, pos);
                        while (true) {
                            int bytesRead = retrIs.read(buffer);
                            if (bytesRead == -1) {
                                break;
                            }
                            long bytesRead2 = (long) bytesRead;
                            boolean sent;
                            // A read that runs past the range is cut to the remaining count. That
                            // count is below bytesRead here, so the int cast cannot overflow.
                            if (bytesRead2 > remainingBytes) {
                                sent = this.session.sendBytes(0, (int) remainingBytes, buffer);
                                remainingBytes = 0;
                            } else {
                                sent = this.session.sendBytes(0, bytesRead, buffer);
                                remainingBytes -= bytesRead2;
                            }
                            // refresh is called after every chunk, before the send result is
                            // checked.
                            control.refresh();
                            if (!sent) {
                                releaseSession();
                                sendLine("426 socket error");
                                return;
                            }
                            if (remainingBytes == 0) {
                                break;
                            }
                        }
                    } else {
                        // ASCII mode: a bare LF gets a CR put in front of it
                        boolean lastWasCr = false;
                        while (true) {
                            int count = retrIs.read(buffer);
                            if (count == -1) {
                                break;
                            }
                            int b2 = 0;
                            int pos2 = 0;
                            byte[] newline = {13, 10};
                            // The &= collects every send in the chunk, so a failure is only acted
                            // on after the whole chunk has been processed.
                            boolean sent = true;
                            while (b2 < count) {
                                // Each LF not preceded by CR flushes the bytes before it, then
                                // sends only the CR byte from newline. pos2 then moves to the LF,
                                // so the LF goes out with the next slice. For "a\nb", the sends
                                // are "a", "\r", then "\nb".
                                if (buffer[b2] == 10) {
                                    sent &= this.session.sendBytes(pos2, b2 - pos2, buffer);
                                    // At the start of a chunk, the byte before the LF belongs to
                                    // the previous read, so lastWasCr decides; a CR LF pair split
                                    // across reads is not given a second CR.
                                    if (b2 == 0) {
                                        if (!lastWasCr) {
                                            sent &= this.session.sendBytes(0, 1, newline);
                                        }
                                    } else if (buffer[b2 - 1] != 13) {
                                        sent &= this.session.sendBytes(0, 1, newline);
                                    }
                                    pos2 = b2;
                                }
                                b2++;
                            }
                            sent &= this.session.sendBytes(pos2, b2 - pos2, buffer);
                            if (!sent) {
                                releaseSession();
                                sendLine("426 socket error");
                                return;
                            }
                            // Records whether this chunk ended in CR, for the LF check at the
                            // start of the next chunk.
                            lastWasCr = buffer[count - 1] == 13;
                        }
                    }
                } catch (FileNotFoundException e6) {
                    releaseSession();
                    sendLine("550 file not found");
                    return;
                } catch (Throwable th12) {
                    releaseSession();
                    sendLine("425 socket error");
                    return;
                } finally {
                    IoUtils.closeQuietly(retrIs);
                }
                // The 226 reply is only reached after the loop completes without an early return.
                releaseSession();
                sendReply(226, "Done");
                return;
            case 26:
                String path5 = getArgument();
                if (path5.length() < 1) {
                    sendReply(550, "Invalid argument");
                    return;
                }
                String path6 = toAbsolutePath(path5);
                if (isOutsideRoot(path6)) {
                    sendLine("550 not possible!");
                    return;
                }
                try {
                    FileEntry7 fMKRMD = FtpCommand2.resolveFile(path6);
                    // A null from resolveFile makes this read throw, which the catch turns into
                    // "550 path does not exist!".
                    if (!fMKRMD.isDirectory) {
                        sendReply(550, "Not a folder!");
                        return;
                    } else if ("/".equals(path6)) {
                        sendReply(550, "It is root directory");
                        return;
                    } else if (!deleteRecursive(fMKRMD)) {
                        sendReply(550, "Failed");
                        return;
                    }
                } catch (Throwable th14) {
                    sendLine("550 path does not exist!");
                    return;
                }
                sendReply(250, "Done");
                return;
            case 27:
                FileEntry7 fRNFR = null;
                try {
                    String rnfr = toAbsolutePath(getArgument());
                    if (isOutsideRoot(rnfr)) {
                        sendLine("550 not possible!");
                        return;
                    }
                    fRNFR = FtpCommand2.resolveFile(rnfr);
                    // A missing source gives 450, and an existing one gives 350, waiting for code
                    // 28.
                    if (fRNFR == null) {
                        sendReply(450, "does not exist!");
                    } else {
                        sendReply(350, "send RNTO");
                    }
                } finally {
                    // renameFrom is overwritten on every exit, with null after a missing path, an
                    // outside-root path or a throw. This means a failed attempt also clears any
                    // earlier source.
                    this.session.renameFrom = fRNFR;
                }
                return;
            case 28:
                try {
                    String path7 = toAbsolutePath(getArgument());
                    if (isOutsideRoot(path7)) {
                        sendLine("550 not possible!");
                        return;
                    }
                    FileEntry7 rntoFrom = this.session.renameFrom;
                    if (rntoFrom == null) {
                        sendReply(550, "rename error!");
                        return;
                    }
                    // The type is read before the rename, so the removal notice reports what the
                    // source was.
                    boolean wasFolder = rntoFrom.isDirectory();
                    // Only the value from getFileName of the target path is handed to the
                    // provider, together with the source entry.
                    String toName = StringUtils2.getFileName(path7, false, false);
                    // A ".lnk" source keeps its suffix: renaming "song.lnk" to "tune" gives
                    // "tune.lnk".
                    if (rntoFrom.name.endsWith(".lnk") && !toName.endsWith(".lnk")) {
                        toName = toName + ".lnk";
                    }
                    AppLogger.infoTagged("SERVER", this.connectionName + " " + rntoFrom.path + " to new name: " + toName);
                    FileEntry7 created = null;
                    try {
                        // An exception from the provider leaves created null, which gives 550.
                        created = rntoFrom.getProvider().rename(rntoFrom, toName);
                    } catch (Exception e7) {
                    }
                    if (created != null) {
                        sendReply(250, "Done");
                        DeviceInfo.notifyRemoved(rntoFrom, wasFolder);
                        DeviceInfo.added(created);
                    } else {
                        sendReply(550, "Failed");
                    }
                } finally {
                    // Clearing the source in finally means each stored source serves exactly one
                    // attempt, including attempts that exit at the root check.
                    this.session.renameFrom = null;
                }
                return;
            default:
                // Any code without its own case lands here and hashes the file with SHA-1,
                // following the same checks and reply as the MD5 branch.
                String arg8 = getArgument();
                if (StringUtils2.isEmpty(arg8)) {
                    sendReply(550, "No file specified");
                    return;
                }
                String path8 = toAbsolutePath(arg8);
                if (isOutsideRoot(path8)) {
                    sendLine("550 not possible!");
                    return;
                }
                InputStream sha1Is = null;
                try {
                    FileEntry7 sha1Node = AppUtils3.getEntry(path8);
                    if (sha1Node == null || sha1Node.isDirectory()) {
                        sendReply(550, "550 path does not exist!");
                        return;
                    }
                    sha1Is = sha1Node.openStream(0L);
                    sendReply(251, HashUtils.computeHash(sha1Is, 0, "SHA-1"));
                } catch (Throwable th17) {
                    sendReply(550, "Error hashing file: " + StringUtils2.describe(th17));
                } finally {
                    IoUtils.closeQuietly(sha1Is);
                }
                return;
        }
    }
}
