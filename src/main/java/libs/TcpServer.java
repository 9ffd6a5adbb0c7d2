package libs;

import com.fenbemex.services.TCPServerService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP file server of TCPServerService: shares the folder TCPServerService.root with clients
 * of a plain line protocol. TcpServerThread accepts the connections and hands each to serve.
 * Requests and replies are UTF-8 lines ending in "\n"; replies start with "OK" or "ERR".
 * <pre>
 * USER name / PASS secret   log in (needed only when a user name or password is set)
 * LIST path                 "OK", then one line a child: "d" or "f", size, modified ms, name
 *                           (tab separated), then a line "."
 * GET path                  "OK size", then the file's bytes
 * PUT path size             "OK", then the client sends size bytes; "OK" once they are stored
 * QUIT                      "OK" and the connection ends
 * </pre>
 * Paths are relative to the shared folder and may not leave it.
 */
public final class TcpServer {
    public final String user;
    public final ServerListener listener;
    /** Seconds a client may stay idle before it is dropped; 0 keeps it. */
    public final int timeout;
    public boolean started;
    public TcpServerThread thread;

    public TcpServer(String user, ServerListener listener, int timeout) {
        this.user = user;
        this.listener = listener;
        this.timeout = timeout;
    }

    /** Runs one client's session to its end; password is the one the server was started with. */
    public void serve(Socket socket, String password) {
        try {
            socket.setSoTimeout(Math.max(0, timeout) * 1000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            boolean loggedIn = StringUtils2.isEmpty(user) && StringUtils2.isEmpty(password);
            String givenUser = "";
            reply(out, "OK TCP server");
            String line;
            while ((line = readLine(in)) != null) {
                int space = line.indexOf(' ');
                String command = (space < 0 ? line : line.substring(0, space)).toUpperCase();
                String arg = space < 0 ? "" : line.substring(space + 1);
                if (command.equals("QUIT")) {
                    reply(out, "OK");
                    break;
                } else if (command.equals("USER")) {
                    givenUser = arg;
                    reply(out, "OK");
                } else if (command.equals("PASS")) {
                    loggedIn = (StringUtils2.isEmpty(user) || user.equals(givenUser))
                            && (StringUtils2.isEmpty(password) || password.equals(arg));
                    reply(out, loggedIn ? "OK" : "ERR login failed");
                } else if (!loggedIn) {
                    reply(out, "ERR login first");
                } else if (command.equals("LIST")) {
                    list(out, resolve(arg));
                } else if (command.equals("GET")) {
                    send(out, resolve(arg));
                } else if (command.equals("PUT")) {
                    int cut = arg.lastIndexOf(' ');
                    long size = cut < 0 ? -1 : AppUtils4.parseLongOr(-1, arg.substring(cut + 1));
                    if (size < 0) {
                        reply(out, "ERR size missing");
                    } else {
                        receive(in, out, resolve(arg.substring(0, cut)), size);
                    }
                } else {
                    reply(out, "ERR unknown command");
                }
            }
        } catch (Throwable th) {
            AppLogger.infoTagged("TCPS", StringUtils2.stackTrace(th));
        } finally {
            IoUtils.closeQuietly(socket);
        }
    }

    /** The file that path names under the shared folder, or null when it lies outside. */
    private static File resolve(String path) throws IOException {
        String root = TCPServerService.root;
        if (root == null) {
            return null;
        }
        File base = new File(root).getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        return file.equals(base) || file.getPath().startsWith(base.getPath() + File.separator) ? file : null;
    }

    private static void list(OutputStream out, File dir) throws IOException {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            reply(out, "ERR not a folder");
            return;
        }
        reply(out, "OK");
        for (File child : children) {
            reply(out, (child.isDirectory() ? "d" : "f") + "\t" + child.length() + "\t" + child.lastModified() + "\t" + child.getName());
        }
        reply(out, ".");
    }

    private static void send(OutputStream out, File file) throws IOException {
        if (file == null || !file.isFile() || !file.canRead()) {
            reply(out, "ERR no such file");
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            reply(out, "OK " + file.length());
            copy(in, out, file.length());
        }
        out.flush();
    }

    private static void receive(InputStream in, OutputStream out, File file, long size) throws IOException {
        if (file == null || file.isDirectory()) {
            reply(out, "ERR bad path");
            return;
        }
        reply(out, "OK");
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream fileOut = new FileOutputStream(file)) {
            copy(in, fileOut, size);
        }
        reply(out, "OK");
    }

    private static void copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buffer = new byte[65536];
        while (size > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size));
            if (n < 0) {
                throw new IOException("Connection closed after a short transfer");
            }
            out.write(buffer, 0, n);
            size -= n;
        }
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One request line without its "\r\n" or "\n"; null once the client has closed. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.size() > 0 ? line.toString("UTF-8") : null;
            }
            line.write(b);
        }
        String text = line.toString("UTF-8");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
