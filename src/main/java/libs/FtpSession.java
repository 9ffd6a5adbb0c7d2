/*
 * Runs one FTP control connection. processNextCommand reads a line through the Wrapper3, logs a
 * masked copy, gets a FtpCommand2 handler for the verb and runs it, answering bad or failed
 * commands with 502, 530 or 451 replies. Per-session state such as directories, transfer modes,
 * offsets and login fields sits in public fields that handlers read and change. sendResponse
 * writes replies on the control channel, while openDataConnection and sendBytes use the separate
 * data socket. The welcome banner goes out once, before the first command is read.
 */
package libs;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

public final class FtpSession {
    public final java.lang.String userName;
    public final Wrapper3 connection;
    public final ControlChannel sessionState;
    public final java.lang.String serverName;
    public final FtpDataChannel socketFactory;
    /**
     * The same charset decodes command lines and encodes replies.
     */
    public Charset charset = Charsets.DEFAULT;
    public java.lang.String currentDir;
    public Socket dataSocket;
    public boolean loggedIn = false;
    public boolean asciiMode = false;
    public boolean passiveMode = false;
    public boolean keepAlive = false;
    public InputStream socketIn;
    public long restOffset = -1;
    public long appendOffset = -1;
    public java.lang.String[] mlstFacts = new java.lang.String[]{"Size", "Modify", "Type", "Perm"};
    public java.lang.String lastError, digestAlgorithm = "MD5";
    public java.lang.String rootDir, lastDir;
    public boolean binaryMode = false;
    public OutputStream socketOut;
    // true while the welcome banner still has to be sent
    public boolean welcomeSent;
    public FileEntry7 transferState;
    // set by USER and PASS; the login is checked against them
    public java.lang.String user, password;
    // the client's IP address, which PORT and EPRT must match
    public final java.lang.String clientAddress;
    // PROT P: the data connections use TLS
    public boolean protectData;
    // last byte offset asked for by RANG; -1 means up to the end
    public long rangeEnd = -1;
    // source entry of a pending RNFR
    public FileEntry7 renameFrom;
    /**
     * Built once, when the class loads, from the device name and the app's own version name and
     * code; like every reply, it ends in CRLF.
     */
    public static final java.lang.String welcomeBanner = "220 ---------- Welcome to " + DeviceUtils.getDeviceName()
            + " - FenbeMex v" + PackageHelper.getOwnVersionName() + "-B" + PackageHelper.getOwnVersionCode() + " ----------\r\n";


    public FtpSession(java.lang.String server_name, java.lang.String userName, Wrapper3 connection, FtpDataChannel socketFactory,
                      ControlChannel sessionState) {
        serverName = server_name;
        lastDir = currentDir = ItemUtils.getHomePath();
        this.userName = userName;
        // clientAddress receives the same argument as userName.
        clientAddress = userName;
        this.connection = connection;
        this.socketFactory = socketFactory;
        // Starts true so that the first processNextCommand call sends the banner before it reads
        // anything.
        welcomeSent = true;
        this.sessionState = sessionState;
    }


    /**
     * Masks credentials before logging by testing a lower-cased copy. A line starting with user
     * logs as USER <username>, and one starting with pass logs as PASS ********. For example,
     * "PASS secret" and "password x" both give PASS ********, and any other line is returned
     * unchanged.
     */
    public static java.lang.String sanitizeCommand(java.lang.String line) {
        java.lang.String command = StringBuilders.orDefault(line, "").toLowerCase(Locale.ROOT);
        java.lang.String safePreview = command.startsWith("user") ? "USER <username>" : line;
        return command.startsWith("pass") ? "PASS ********" : safePreview;
    }


    /**
     * Returns false at end of input or when an error other than a socket timeout escapes. Every
     * handled line returns true, bad input included.
     */
    public final boolean processNextCommand() {
        ControlChannel sess = this.sessionState;
        Wrapper3 conn = this.connection;
        try {

            // The banner is written before the first readLine, so the client receives the 220
            // greeting before it sends any command.
            if (welcomeSent) {
                java.lang.String banner = FtpSession.welcomeBanner;
                AppLogger.infoTagged("SERVER", banner);
                sendResponse(banner);
                welcomeSent = false;
            }

            java.lang.String rawInput = conn.getReader(charset).readLine();
            sess.refresh();

            // A null line means the input ended; it gets a 502 reply and the session returns false.
            if (rawInput == null) {
                sendResponse("502 input null!\r\n");
                return false;
            }

            // Leading U+FFFD characters, which a decoder produces for bytes it cannot map, are
            // removed one at a time before parsing.
            while (rawInput.startsWith("\uFFFD")) {
                rawInput = rawInput.substring(1);
            }

            AbstractBase.logInfo("Request > " + FtpSession.sanitizeCommand(rawInput));


            // The verb is the first token from splitCached, trimmed and upper-cased in the root
            // locale so that the user's locale cannot change letters such as i.
            java.lang.String[] command = StringUtils.splitCached(rawInput, 0, " ");
            java.lang.String verb = command[0].trim().toUpperCase(Locale.ROOT);

            // An empty verb, as from a blank line, gets a 502 reply but keeps the session open.
            if (verb.length() == 0) {
                AppLogger.debugFormat("FTPd", "No Verb", rawInput);
                sendResponse("502 No command!\r\n");
                return true;
            }


            // createCommand returns null for a verb it does not know, and the reply names that
            // verb.
            FtpCommand2 ftpHandler = FtpCommand2.createCommand(verb);

            if (ftpHandler == null) {
                AbstractBase.logInfo("Unknown Verb > " + verb);
                sendResponse("502 " + verb + " not supported!\r\n");
                return true;
            }


            ftpHandler.init(verb, this, rawInput);

            // these commands are allowed before login
            if (!loggedIn && !ftpHandler.getClass().equals(SiteListCommand.class)
                    && !ftpHandler.getClass().equals(FtpOptsCommand.class)
                    && !ftpHandler.getClass().equals(AuthCommand.class)
                    && !ftpHandler.getClass().equals(FeatCommand.class)
                    && !ftpHandler.getClass().equals(PassCommand.class)
                    && !ftpHandler.getClass().equals(QuitCommand.class)
                    && !ftpHandler.getClass().equals(PasswordCommand.class)) {
                // Any command outside the list above asks checkLogin with this session. Success
                // sets loggedIn, so later commands skip this check.
                if (!conn.checkLogin(this)) {
                    sendResponse("530 login with user-pass\r\n");
                    return true;
                }
                loggedIn = true;
            }

            try {
                // A failing handler is logged and answered with a 451 reply; the session continues and returns true.
                ftpHandler.sendFeatures(sess);
                AbstractBase.logInfo(ftpHandler.connectionName + " Done");
            } catch (Throwable err) {
                AbstractBase.logError(StringUtils.toLogString(err));
                java.lang.String name = ftpHandler.connectionName;
                sendResponse("451 " + verb + " failed!\r\n");
                HashMap commands = FtpCommand2.linkCache;
                AbstractBase.logInfo(name + " Failed");
            }

            return true;

        } catch (Throwable err) {
            return err instanceof SocketTimeoutException;
        }
    }

    /**
     * Writes a slice of buffer to the data socket. It returns false when no data stream is open or
     * the write fails. A length of 0 returns true without touching the stream or refreshing the
     * session.
     */
    public final boolean sendBytes(int offset, int length, byte[] buffer) {
        OutputStream stream = this.socketOut;
        if (stream == null) {
            return false;
        }
        if (length == 0) {
            return true;
        }

        try {
            ControlChannel session = this.sessionState;
            session.refresh();

            stream.write(buffer, offset, length);
            return true;

        } catch (IOException err) {
            AbstractBase.logError("SEND > " + StringUtils.toLogString(err));
            return false;
        }
    }

    /**
     * Sets the root, the start directory (which also becomes lastDir), ascii mode and keepAlive.
     */
    public final void setHome(java.lang.String home, java.lang.String startDir, boolean ascii, boolean keepAlive) {
        rootDir = home;
        this.asciiMode = ascii;
        this.keepAlive = keepAlive;
        currentDir = startDir;
        lastDir = currentDir;
        AppLogger.debugTagged("FTPd", "HOME > " + currentDir);
    }

    /**
     * Returns true on failure and false on success, the reverse of sendBytes. A null socket from
     * acceptData also returns true but leaves lastError null. A thrown error stores its message in
     * lastError, then closes and clears the socket.
     */
    public final boolean openDataConnection() {
        this.lastError = null;

        try {
            this.dataSocket = this.socketFactory.acceptData(this.connection.getSslSession());
            Socket socket = this.dataSocket;
            if (socket == null) {
                return true;
            }
            this.socketIn = socket.getInputStream();
            Socket dataSocket = this.dataSocket;
            this.socketOut = dataSocket.getOutputStream();
        } catch (Throwable err) {
            this.lastError = err.getMessage();
            AbstractBase.logError("OUT > " + StringUtils.toLogString(err));
            IoUtils.closeQuietly(this.dataSocket);
            this.dataSocket = null;
            return true;
        }
        return false;
    }

    /**
     * Each reply is flushed at once. A write failure closes the control connection instead of
     * throwing, so callers never see the error.
     */
    public final void sendResponse(java.lang.String response) {
        Wrapper3 conn = this.connection;
        try {
            BufferedWriter writer = conn.getWriter(charset);
            writer.write(response);
            writer.flush();
        } catch (Throwable err) {
            AbstractBase.logError("SOCKET > " + StringUtils.toLogString(err));
            conn.closeConnection();
        }
    }
}
