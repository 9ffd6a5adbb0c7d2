package libs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

/**
 * An ADB connection over a socket (wireless debugging or a forwarded adbd port). process() sends
 * the CNXN greeting and then reads messages until the socket closes: an AUTH token is answered
 * with the key pair's signature, then with its public key when the device does not know it yet;
 * the device's CNXN sets connected and maxChunk; OKAY, WRTE and CLSE are handed to the
 * ChannelStream they address. Messages are the 24-byte little-endian headers HeaderBuilder
 * writes: command, arg0 (the sender's stream id), arg1 (the receiver's), length, checksum, magic.
 */
public final class Connection implements AdbConnection {
    public static final int CNXN = 0x4e584e43;
    public static final int AUTH = 0x48545541;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int CLSE = 0x45534c43;
    public static final int WRTE = 0x45545257;
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    public final Socket socket;
    public final KeyStoreEntry keys;
    public final HashMap<Integer, ChannelStream> streams = new HashMap<>();
    public volatile boolean connected;
    public volatile boolean ready;
    public volatile boolean closed;
    /** The largest payload the device takes in one message; its CNXN tells it. */
    public int maxChunk = 4096;
    private int nextId = 1;
    private boolean signatureSent;

    public Connection(Socket socket, KeyStoreEntry keys) {
        this.socket = socket;
        this.keys = keys;
        keys.connection = this;
    }

    public final synchronized void send(byte[] message) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(message);
        out.flush();
    }

    /** Long.MAX_VALUE (or anything above an int) waits without end. */
    public final void setTimeout(long millis) {
        try {
            socket.setSoTimeout(millis > Integer.MAX_VALUE ? 0 : (int) millis);
        } catch (IOException e) {
            AppLogger.errorTagged("ADB", StringUtils2.describeMessage(e));
        }
    }

    public final boolean isOpen() {
        return !closed && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public final boolean isConnected() {
        return connected && isOpen();
    }

    /** A new interactive shell on the device. */
    @Override
    public final ChannelStream openStream() throws IOException {
        ChannelStream stream;
        synchronized (streams) {
            stream = new ChannelStream(this, nextId++);
            streams.put(stream.channelId, stream);
        }
        send(HeaderBuilder.buildHeader(OPEN, stream.channelId, 0, StringUtils2.getBytesOrDefault("shell:\u0000", "UTF-8")));
        return stream;
    }

    /** The read loop (ActionRunnable2 kind 0 runs it on its own thread). */
    public final void process() {
        try {
            send(HeaderBuilder.buildHeader(CNXN, 0x01000000, 256 * 1024, HeaderBuilder.hostPrefix));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[24];
            while (!closed) {
                in.readFully(header);
                ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int command = fields.getInt();
                int arg0 = fields.getInt();
                int arg1 = fields.getInt();
                byte[] payload = new byte[fields.getInt()];
                in.readFully(payload);
                handle(command, arg0, arg1, payload);
            }
        } catch (Throwable e) {
            if (!closed) {
                AppLogger.errorTagged("ADB", StringUtils2.describeMessage(e));
            }
        } finally {
            close();
        }
    }

    public final void handle(int command, int arg0, int arg1, byte[] payload) throws Exception {
        ChannelStream stream;
        synchronized (streams) {
            stream = streams.get(arg1);
        }
        switch (command) {
            case CNXN:
                maxChunk = arg1;
                connected = true;
                ready = true;
                break;
            case AUTH:
                // Type 1 is a token to sign; a second token means the key is not known yet.
                if (arg0 == 1) {
                    if (!signatureSent) {
                        signatureSent = true;
                        send(HeaderBuilder.buildHeader(AUTH, 2, 0, sign(payload)));
                    } else {
                        send(HeaderBuilder.buildHeader(AUTH, 3, 0, publicKey()));
                    }
                }
                break;
            case OKAY:
                if (stream != null) {
                    stream.streamId = arg0;
                    synchronized (stream) {
                        stream.writable.set(true);
                        stream.notifyAll();
                    }
                }
                break;
            case WRTE:
                if (stream != null) {
                    stream.enqueue(payload);
                    send(HeaderBuilder.buildHeader(OKAY, arg1, arg0, null));
                }
                break;
            case CLSE:
                if (stream != null) {
                    stream.shutdown(true);
                    synchronized (streams) {
                        streams.remove(arg1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The token signed as adbd checks it: RSA over the SHA-1 DigestInfo prefix and the token. */
    private byte[] sign(byte[] token) throws Exception {
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initSign(keys.privateKey);
        signature.update(SHA1_DIGEST_INFO);
        signature.update(token);
        return signature.sign();
    }

    /**
     * The public key in adbd's format: word count, -1/n[0] mod 2^32, n and R^2 mod n as
     * little-endian 32-bit words, the exponent; Base64, then a name and a NUL.
     */
    private byte[] publicKey() {
        RSAPublicKey key = (RSAPublicKey) keys.certificate.getPublicKey();
        BigInteger n = key.getModulus();
        int words = n.bitLength() / 32;
        BigInteger r32 = BigInteger.ONE.shiftLeft(32);
        BigInteger rr = BigInteger.ONE.shiftLeft(words * 32).modPow(BigInteger.valueOf(2), n);
        ByteBuffer out = ByteBuffer.allocate(12 + words * 8).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(words);
        out.putInt(n.mod(r32).modInverse(r32).negate().mod(r32).intValue());
        for (int i = 0; i < words; i++) {
            out.putInt(n.shiftRight(i * 32).mod(r32).intValue());
        }
        for (int i = 0; i < words; i++) {
            out.putInt(rr.shiftRight(i * 32).mod(r32).intValue());
        }
        out.putInt(key.getPublicExponent().intValue());
        String name = keys.alias == null ? "adb" : keys.alias;
        return StringUtils2.getBytesOrDefault(android.util.Base64.encodeToString(out.array(), android.util.Base64.NO_WRAP) + " " + name + "\u0000", "UTF-8");
    }

    public final void close() {
        closed = true;
        connected = false;
        ready = false;
        synchronized (streams) {
            for (ChannelStream stream : streams.values()) {
                stream.shutdown(false);
            }
            streams.clear();
        }
        IoUtils.closeQuietly(socket);
    }
}
