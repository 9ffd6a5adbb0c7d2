package libs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Tells whether an FTP server answers on a host's port: it must greet with a 220 reply.
 */
public final class FtpProbe {
    private FtpProbe() {
    }

    /**
     * {name, url} of an answering server, the name left empty for the caller to find; null when
     * nothing answers. A port below 1 is never tried. Never throws.
     */
    public static String[] probe(int port, String host) {
        String line = readFirstLine(host, port);
        if (line == null || !line.startsWith("220")) {
            return null;
        }
        return new String[] {"", "ftp://" + host + ":" + port};
    }

    /** The first line the server sends within 1.5 s of connecting, or null. */
    static String readFirstLine(String host, int port) {
        if (port < 1 || port > 65535) {
            return null;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 1500);
            socket.setSoTimeout(1500);
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
        } catch (Throwable th) {
            return null;
        }
    }
}
