package libs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * An HTTP/1.1 message of the UPnP control and eventing protocols: a request (method, uri, sent to
 * host and port by post) or a response (version, statusCode). Headers keep their order and are
 * looked up without regard to case.
 */
public class HttpMessage {
    public String version = "1.1";
    public int statusCode;
    public String method = "";
    public String uri = "";
    public String path = "";
    public String host = "";
    public int port;
    public Socket connection;
    public final ArrayList<String[]> headers = new ArrayList<String[]>();
    public byte[] content = new byte[0];

    public HttpMessage() {
    }

    public HttpMessage(HttpMessage other) {
        copyFrom(other);
    }

    public final void copyFrom(HttpMessage other) {
        version = other.version;
        statusCode = other.statusCode;
        method = other.method;
        uri = other.uri;
        path = other.path;
        host = other.host;
        port = other.port;
        headers.clear();
        for (String[] header : other.headers) {
            headers.add(new String[]{header[0], header[1]});
        }
        content = other.content;
    }

    /** Replaces the first header of that name, or appends it. */
    public final void setHeader(String name, String value) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                header[1] = value;
                return;
            }
        }
        headers.add(new String[]{name, value});
    }

    /** The value of the header, or null when it is absent. */
    public final String getHeader(String name) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    /** The value of the header, or "" when it is absent. */
    public final String getHeaderValue(String name) {
        String value = getHeader(name);
        return value == null ? "" : value;
    }

    public final void setWrappedHeader(String name, String value, String start, String end) {
        setHeader(name, start + value + end);
    }

    /** The header's value without the given start and end marks, such as "<" and ">". */
    public final String getWrappedHeader(String name, String start, String end) {
        String value = getHeaderValue(name);
        if (value.startsWith(start)) {
            value = value.substring(start.length());
        }
        if (value.endsWith(end)) {
            value = value.substring(0, value.length() - end.length());
        }
        return value;
    }

    public final void setHostHeader(int port, String host) {
        String name = host.indexOf(':') >= 0 && !host.startsWith("[") ? "[" + host + "]" : host;
        setHeader("HOST", name + ":" + port);
    }

    /** Where a request is sent: sets host, port and the Host header. */
    public final void setTarget(int port, String host) {
        this.host = host;
        this.port = port;
        setHostHeader(port, host);
    }

    public final void setContentType(String type) {
        setHeader("CONTENT-TYPE", type);
    }

    public final void setContentLength(long length) {
        setHeader("CONTENT-LENGTH", Long.toString(length));
    }

    public final void setContentBytes(boolean updateLength, byte[] bytes) {
        this.content = bytes;
        if (updateLength) {
            setContentLength(bytes.length);
        }
    }

    public final boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public final String getPrefix() {
        return "HTTP/" + version + " " + statusCode + " ";
    }

    public final String getStatusText() {
        switch (statusCode) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 412:
                return "Precondition Failed";
            case 500:
                return "Internal Server Error";
            default:
                return "";
        }
    }

    public final String getStatus() {
        return statusCode + " " + getStatusText();
    }

    /** The request line when a method is set, else the status line; both end with CRLF. */
    public String buildStartLine() {
        String target = path != null && path.length() > 0 ? path : uri;
        if (method != null && method.length() > 0) {
            return method + " " + target + " HTTP/" + version + "\r\n";
        }
        return getPrefix() + getStatusText() + "\r\n";
    }

    public final byte[] toBytes() throws Exception {
        StringBuilder sb = new StringBuilder(buildStartLine());
        for (String[] header : headers) {
            sb.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        sb.append("\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        out.write(content);
        return out.toByteArray();
    }

    /**
     * Sends this request to host:port and reads the answer. A failure gives a response with status
     * 500 instead of throwing.
     */
    public final HttpMessage post(int port, String host) {
        HttpMessage response = new HttpMessage();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(30000);
            OutputStream out = socket.getOutputStream();
            out.write(toBytes());
            out.flush();
            response.read(socket.getInputStream());
        } catch (Exception e) {
            WarningLogger.logException(e);
            response.statusCode = 500;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
        return response;
    }

    /** Reads a status line, the headers and a body of CONTENT-LENGTH bytes (or up to the end). */
    public final void read(InputStream in) throws Exception {
        String line = readLine(in);
        String[] parts = line.split(" ", 3);
        if (parts.length >= 2 && parts[0].startsWith("HTTP/")) {
            version = parts[0].substring(5);
            statusCode = Integer.parseInt(parts[1].trim());
        }
        while ((line = readLine(in)).length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.add(new String[]{line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
            }
        }
        String length = getHeader("CONTENT-LENGTH");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        long remaining = length != null ? Long.parseLong(length.trim()) : Long.MAX_VALUE;
        byte[] buffer = new byte[4096];
        while (remaining > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (n < 0) {
                break;
            }
            body.write(buffer, 0, n);
            remaining -= n;
        }
        content = body.toByteArray();
    }

    public static String readLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
