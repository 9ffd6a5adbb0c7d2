package libs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The Cast V2 channel to one receiver: a TLS connection (receivers have self-signed certificates)
 * carrying length-prefixed CastMessage protobuf frames with JSON payloads. Requests get a request
 * id and wait for the answer with that id; other messages (status updates, CLOSE) go to the
 * event bus as events, and a heartbeat PING keeps the connection open.
 */
public final class CastSession2 {
    public static final String SENDER_ID = "sender-0";
    public final String address;
    public final int port;
    public final ListenerRegistry eventBus;
    public volatile boolean closed = true;
    /** How long a request waits for its answer, in ms. */
    public int timeout = 20000;
    public Socket socket;
    public Timer heartbeat;
    public Thread reader;
    public long lastRequestId;
    public final HashMap<Long, JSONObject[]> pending = new HashMap<>();
    /** The destinations (receiver-0, transport ids) a virtual connection was opened to. */
    public final HashSet<String> connected = new HashSet<>();

    public CastSession2(String address, int port, ListenerRegistry eventBus) {
        this.address = address;
        this.port = port;
        this.eventBus = eventBus;
    }

    public static void logError(String message, Throwable th) {
        AppLogger.errorTagged("CHROME", message + ": " + StringUtils2.throwableToString(th));
    }

    /** Opens the connection, the virtual connection to the platform receiver, and the heartbeat. */
    public final void connect() throws StorageErrorException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket();
            ssl.connect(new InetSocketAddress(address, port), timeout);
            ssl.startHandshake();
            socket = ssl;
            closed = false;
            reader = new Thread(this::readLoop, "Cast-" + address);
            reader.setDaemon(true);
            reader.start();
            connectTo("receiver-0");
            heartbeat = new Timer("Cast-ping", true);
            heartbeat.schedule(new ScheduledTask(this, (byte) 0), 1000L, 5000L);
            eventBus.onResult(new BooleanHolder(true));
        } catch (Exception e) {
            close();
            throw new StorageErrorException("Cast connection to " + address + ":" + port + " failed", e);
        }
    }

    /** Opens a virtual connection to destination, once. */
    public final void connectTo(String destination) throws IOException {
        synchronized (connected) {
            if (connected.contains(destination)) {
                return;
            }
            connected.add(destination);
        }
        send("urn:x-cast:com.google.cast.tp.connection", new ConnectMessage(null), destination);
    }

    public final synchronized void close() {
        boolean wasOpen = !closed;
        closed = true;
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
        IoUtils.closeQuietly(socket);
        socket = null;
        synchronized (connected) {
            connected.clear();
        }
        synchronized (pending) {
            pending.notifyAll();
        }
        if (wasOpen) {
            eventBus.onResult(new BooleanHolder(false));
        }
    }

    /** Sends a message (a request or a connection message) as JSON in one frame. */
    public final void send(String namespace, Object message, String destination) throws IOException {
        String json;
        try {
            json = CastHelper.toJsonObject(message).toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        writeVarintField(frame, 1, 0);
        writeStringField(frame, 2, SENDER_ID);
        writeStringField(frame, 3, destination);
        writeStringField(frame, 4, namespace);
        writeVarintField(frame, 5, 0);
        writeStringField(frame, 6, json);
        byte[] bytes = frame.toByteArray();
        Socket s = socket;
        if (s == null || closed) {
            throw new IOException("Cast channel closed");
        }
        synchronized (this) {
            OutputStream out = s.getOutputStream();
            out.write(new byte[]{(byte) (bytes.length >>> 24), (byte) (bytes.length >>> 16), (byte) (bytes.length >>> 8), (byte) bytes.length});
            out.write(bytes);
            out.flush();
        }
    }

    /** Sends the request and returns the receiver's answer to it, parsed. */
    public final FieldElement sendRequest(String namespace, AbstractEntry request, String destination) throws IOException {
        JSONObject[] slot = new JSONObject[1];
        long id;
        synchronized (pending) {
            id = ++lastRequestId;
            request.requestId = id;
            pending.put(id, slot);
        }
        try {
            send(namespace, request, destination);
            long end = System.currentTimeMillis() + timeout;
            synchronized (pending) {
                while (slot[0] == null && !closed) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new IOException("Cast request timed out: " + namespace);
                    }
                    pending.wait(left);
                }
            }
            if (slot[0] == null) {
                throw new IOException("Cast channel closed");
            }
            return CastHelper.parseResponse(new EventPayload(slot[0], (byte) 0), FieldElement.class);
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            synchronized (pending) {
                pending.remove(id);
            }
        }
    }

    /** The media status of the app at destination; null when it plays nothing. */
    public final MediaStatus getMediaStatus(String destination) throws IOException {
        connectTo(destination);
        FieldElement response = sendRequest("urn:x-cast:com.google.cast.media", new GetStatusRequest(), destination);
        if (response instanceof MediaStatusResponse && ((MediaStatusResponse) response).statuses.length > 0) {
            return ((MediaStatusResponse) response).statuses[0];
        }
        return null;
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!closed) {
                int length = in.readInt();
                byte[] frame = new byte[length];
                in.readFully(frame);
                String[] fields = readFrame(frame);
                if (fields[6] != null) {
                    onMessage(fields[4], fields[2], fields[6]);
                }
            }
        } catch (Throwable th) {
            if (!closed) {
                logError("Cast read failed", th);
            }
        } finally {
            close();
        }
    }

    private void onMessage(String namespace, String source, String payload) throws Exception {
        // Responses name their type in "type"; the parser reads it as "responseType".
        JSONObject json = new JSONObject(payload);
        if (json.has("type") && !json.has("responseType")) {
            json.put("responseType", json.get("type"));
        }
        String type = json.optString("responseType");
        if ("PING".equals(type)) {
            send("urn:x-cast:com.google.cast.tp.heartbeat", new PongMessage(), source);
            return;
        }
        if ("PONG".equals(type)) {
            return;
        }
        if ("CLOSE".equals(type)) {
            synchronized (connected) {
                connected.remove(source);
            }
            eventBus.onResult(new BooleanHolder(false));
            return;
        }
        long id = json.optLong("requestId", 0L);
        if (id != 0L) {
            synchronized (pending) {
                JSONObject[] slot = pending.get(id);
                if (slot != null) {
                    slot[0] = json;
                    pending.notifyAll();
                    return;
                }
            }
        }
        // Unrequested: a status update.
        FieldElement response = CastHelper.parseResponse(new EventPayload(json, (byte) 0), FieldElement.class);
        if (response instanceof MediaStatusResponse) {
            for (MediaStatus status : ((MediaStatusResponse) response).statuses) {
                eventBus.onEvent(new EventPayload(EventType.MEDIA_STATUS, status));
            }
        } else if (response instanceof ChiWrapper) {
            eventBus.onEvent(new EventPayload(EventType.STATUS, ((ChiWrapper) response).media));
        }
    }

    /** The fields of a CastMessage frame by number: 2 source, 3 destination, 4 namespace, 6 text. */
    public static String[] readFrame(byte[] frame) {
        String[] fields = new String[8];
        int pos = 0;
        while (pos < frame.length) {
            long[] key = readVarint(frame, pos);
            pos = (int) key[1];
            int field = (int) (key[0] >>> 3);
            int wire = (int) (key[0] & 7);
            if (wire == 0) {
                pos = (int) readVarint(frame, pos)[1];
            } else if (wire == 2) {
                long[] length = readVarint(frame, pos);
                pos = (int) length[1];
                if (field < fields.length) {
                    fields[field] = new String(frame, pos, (int) length[0], StandardCharsets.UTF_8);
                }
                pos += (int) length[0];
            } else {
                // Cast frames use only varints and length-delimited fields.
                break;
            }
        }
        return fields;
    }

    /** A varint at pos: its value, and the position after it. */
    private static long[] readVarint(byte[] data, int pos) {
        long value = 0;
        int shift = 0;
        while (pos < data.length) {
            byte b = data[pos++];
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
            shift += 7;
        }
        return new long[]{value, pos};
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7fL) != 0) {
            out.write((int) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeVarintField(ByteArrayOutputStream out, int field, long value) {
        writeVarint(out, (long) field << 3);
        writeVarint(out, value);
    }

    private static void writeStringField(ByteArrayOutputStream out, int field, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarint(out, ((long) field << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}
