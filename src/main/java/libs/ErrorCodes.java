package libs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.Date;

/**
 * The server side of one SSH connection's transport (RFC 4253): identification strings, binary
 * packets, algorithm negotiation and the key exchange, then the active service. Outgoing
 * messages are BufferSinks: onBuffer writes the payload, onValue runs once it is sent. NEWKEYS
 * switches each direction to the negotiated AES-CTR cipher and HMAC (encrypt-and-MAC, RFC 4253
 * 6), with keys derived from the exchange (RFC 4253 7.2).
 */
public final class ErrorCodes {

    /** A service run over the transport once the key exchange is done. */
    public interface Service {
        void start();

        void stop();

        boolean processMessage(byte[] message) throws IOException;
    }

    public final ConnectionContext context;
    public final EventQueue queue;
    public final Date startedAt = new Date();
    public final EventDispatcher2 connectionInfo;
    public final java.lang.String localIdentification = "SSH-2.0-FenbemexSFTP\r\n";
    public java.lang.String remoteIdentification;
    public boolean identificationSent;
    public boolean remoteIdentificationReceived;
    public byte[] kexInitPayload;
    public byte[] remoteKexInit;
    public KeyExchange kexState;
    public byte[] sessionId;
    public Service activeService;
    public SocketChannel channel;
    public Socket socket;
    public boolean closed;
    /** The names negotiated from the client's KEXINIT, client to server then server to client. */
    public java.lang.String cipherIn, cipherOut, macIn, macOut;
    public javax.crypto.Cipher inCipher, outCipher;
    public SequenceMac inMac, outMac;
    public long inSequence, outSequence;

    public ErrorCodes(ConnectionContext context, EventQueue queue) {
        this.context = context;
        this.queue = queue;
        this.connectionInfo = new EventDispatcher2(context);
        this.connectionInfo.connection = this;
    }

    /** Takes over an accepted channel and reads from it on the context's executor. */
    public void start(SocketChannel channel) throws IOException {
        this.channel = channel;
        channel.configureBlocking(true);
        this.socket = channel.socket();
        connectionInfo.remoteAddress = (java.net.InetSocketAddress) socket.getRemoteSocketAddress();
        connectionInfo.localAddress = (java.net.InetSocketAddress) socket.getLocalSocketAddress();
        context.getExecutor().execute(this::readLoop);
        send(new SshOutgoingMessage(this, (byte) 0), true);
    }

    /** Runs a task of this connection after the ones submitted before it. */
    public void submit(TaskPriority priority, Runnable task) {
        queue.submit(context.getExecutor(), task);
    }

    /**
     * Writes one message: the identification line as it is, every other message as a binary
     * packet (length, padding length, payload, random padding to a multiple of 8).
     */
    public synchronized void send(BufferSink message, boolean now) {
        if (closed) {
            return;
        }
        ByteBuffer payload = ByteBuffer.allocate(context.bufferSize * 64);
        message.onBuffer(payload);
        payload.flip();
        byte[] data = new byte[payload.remaining()];
        payload.get(data);
        try {
            if (message instanceof SshOutgoingMessage && ((SshOutgoingMessage) message).type == 0) {
                socket.getOutputStream().write(data);
            } else {
                if (message instanceof SshOutgoingMessage && ((SshOutgoingMessage) message).type == 2) {
                    kexInitPayload = data;
                }
                int block = outCipher == null ? 8 : outCipher.getBlockSize();
                int padding = block - (data.length + 5) % block;
                if (padding < 4) {
                    padding += block;
                }
                ByteBuffer packet = ByteBuffer.allocate(5 + data.length + padding);
                packet.putInt(1 + data.length + padding);
                packet.put((byte) padding);
                packet.put(data);
                byte[] random = new byte[padding];
                new SecureRandom().nextBytes(random);
                packet.put(random);
                byte[] plain = packet.array();
                if (outCipher == null) {
                    socket.getOutputStream().write(plain);
                } else {
                    byte[] mac = new byte[outMac.getMacSize()];
                    outMac.computeMac(outSequence, plain, plain.length, mac);
                    socket.getOutputStream().write(outCipher.update(plain));
                    socket.getOutputStream().write(mac);
                }
                outSequence++;
            }
            socket.getOutputStream().flush();
        } catch (IOException e) {
            close();
            return;
        }
        message.onValue((long) data.length);
    }

    /** Sends SSH_MSG_DISCONNECT with the reason code and closes the connection. */
    public void disconnect(int reason, java.lang.String description) {
        BufferWriter message = new BufferWriter();
        message.write(1);
        message.writeInt(reason);
        message.writeString(description == null ? "" : description);
        message.writeString("");
        send(new MessageEncoder(message.toByteArray(), (byte) 4), true);
        close();
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        connectionInfo.closed = true;
        if (activeService != null) {
            activeService.stop();
        }
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Both identification lines are known: the server opens the key exchange with its KEXINIT. */
    public void onIdentificationsExchanged() {
        try {
            kexInitPayload = BinaryMath.buildKexInit(context);
            send(new SshOutgoingMessage(this, (byte) 2), true);
        } catch (Exception e) {
            disconnect(3, "Could not build the key exchange init");
        }
    }

    /** NEWKEYS was sent: the first exchange hash becomes the session id; later packets use the new keys. */
    public void onNewKeysSent() {
        if (sessionId == null && kexState != null) {
            sessionId = kexState.exchangeHash;
        }
        try {
            outCipher = newCipher(cipherOut, 'B', 'D', javax.crypto.Cipher.ENCRYPT_MODE);
            outMac = newMac(macOut, 'F');
        } catch (Exception e) {
            disconnect(3, "Could not set up the new keys");
        }
    }

    /** A key of the given length for letter X: HASH(K || H || X || session_id), extended (RFC 4253 7.2). */
    private byte[] deriveKey(char letter, int length) throws Exception {
        java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
        BufferWriter secret = new BufferWriter();
        secret.writeBigInteger(kexState.bigNumber);
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance(kexState.protocolName);
        digest.update(secret.toByteArray());
        digest.update(kexState.exchangeHash);
        digest.update((byte) letter);
        digest.update(sessionId);
        key.write(digest.digest());
        while (key.size() < length) {
            digest.update(secret.toByteArray());
            digest.update(kexState.exchangeHash);
            digest.update(key.toByteArray());
            key.write(digest.digest());
        }
        return java.util.Arrays.copyOf(key.toByteArray(), length);
    }

    private javax.crypto.Cipher newCipher(java.lang.String name, char ivLetter, char keyLetter, int mode) throws Exception {
        int keyLength = name.equals("aes128-ctr") ? 16 : name.equals("aes192-ctr") ? 24 : 32;
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new javax.crypto.spec.SecretKeySpec(deriveKey(keyLetter, keyLength), "AES"),
                new javax.crypto.spec.IvParameterSpec(deriveKey(ivLetter, 16)));
        return cipher;
    }

    private SequenceMac newMac(java.lang.String name, char letter) throws Exception {
        SequenceMac mac = (SequenceMac) context.macProps.create(name);
        mac.initKey(deriveKey(letter, mac.getKeySize()));
        return mac;
    }

    private void readLoop() {
        try {
            InputStream in = socket.getInputStream();
            remoteIdentification = readIdentification(in);
            synchronized (this) {
                remoteIdentificationReceived = true;
                if (identificationSent) {
                    onIdentificationsExchanged();
                }
            }
            DataInputStream data = new DataInputStream(in);
            while (!closed) {
                byte[] first = new byte[inCipher == null ? 4 : inCipher.getBlockSize()];
                data.readFully(first);
                if (inCipher != null) {
                    first = inCipher.update(first);
                }
                int length = ByteBuffer.wrap(first).getInt();
                if (length < 5 || length > 256 * 1024 || length + 4 < first.length) {
                    disconnect(2, "Invalid packet length");
                    return;
                }
                byte[] packet = java.util.Arrays.copyOf(first, length + 4);
                data.readFully(packet, first.length, packet.length - first.length);
                if (inCipher != null) {
                    byte[] rest = inCipher.update(packet, first.length, packet.length - first.length);
                    if (rest != null) {
                        java.lang.System.arraycopy(rest, 0, packet, first.length, rest.length);
                    }
                    byte[] mac = new byte[inMac.getMacSize()];
                    data.readFully(mac);
                    if (!inMac.verify(inSequence, packet, packet.length, mac, 0)) {
                        disconnect(5, "MAC error");
                        return;
                    }
                }
                inSequence++;
                int padding = packet[4] & 0xff;
                handleMessage(java.util.Arrays.copyOfRange(packet, 5, packet.length - padding));
            }
        } catch (Exception e) {
            if (LimbOps.isLoggable(4)) {
                LimbOps.log(4, "Connection closed", e);
            }
        } finally {
            close();
        }
    }

    private java.lang.String readIdentification(InputStream in) throws IOException {
        while (true) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n') {
                if (b < 0) {
                    throw new IOException("Connection closed before identification");
                }
                if (b != '\r') {
                    line.write(b);
                }
                if (line.size() > 255) {
                    throw new IOException("Identification line too long");
                }
            }
            java.lang.String text = line.toString("UTF-8");
            if (text.startsWith("SSH-")) {
                return text;
            }
        }
    }

    private void handleMessage(byte[] message) throws Exception {
        switch (message[0]) {
            case 1:
                close();
                return;
            case 2:
            case 4:
                return;
            case 5: {
                // SSH_MSG_SERVICE_REQUEST: only "ssh-userauth" is offered before authentication.
                Config reader = new Config(message);
                reader.skip(1L);
                java.lang.String service = reader.readString(Config.DEFAULT_CHARSET);
                if (!service.equals("ssh-userauth") || sessionId == null) {
                    disconnect(7, "Service not available");
                    return;
                }
                activeService = new AuthenticationProtocol(this, context.authMethods);
                BufferWriter accept = new BufferWriter();
                accept.write(6);
                accept.writeString(service);
                send(new MessageEncoder(accept.toByteArray(), (byte) 4), true);
                activeService.start();
                return;
            }
            case 20:
                if (kexState != null && kexState.newKeysReceived) {
                    // A new exchange asked by the client: the server answers with its own KEXINIT.
                    onIdentificationsExchanged();
                }
                startKeyExchange(message);
                return;
            case 21:
                kexState.newKeysReceived = true;
                inCipher = newCipher(cipherIn, 'A', 'C', javax.crypto.Cipher.DECRYPT_MODE);
                inMac = newMac(macIn, 'E');
                return;
            default:
                if (kexState != null && !kexState.newKeysReceived && kexState.processMessage(message)) {
                    return;
                }
                if (activeService != null && activeService.processMessage(message)) {
                    return;
                }
                BufferWriter unimplemented = new BufferWriter();
                unimplemented.write(3);
                unimplemented.writeInt((int) (inSequence - 1));
                send(new MessageEncoder(unimplemented.toByteArray(), (byte) 4), true);
        }
    }

    /**
     * The client's KEXINIT: picks the first key exchange of its list that the server has. Runs under
     * the connection's lock, so it waits for the server's own KEXINIT, which send may still be building.
     */
    private synchronized void startKeyExchange(byte[] message) throws Exception {
        remoteKexInit = message;
        Config reader = new Config(message);
        reader.skip(17);
        java.lang.String kexName = context.kexProps.negotiate(reader.readString(Config.DEFAULT_CHARSET));
        java.lang.String hostKeyName = reader.readString(Config.DEFAULT_CHARSET);
        if (kexName == null) {
            disconnect(3, "No matching key exchange");
            return;
        }
        cipherIn = context.cipherProps.negotiate(reader.readString(Config.DEFAULT_CHARSET));
        cipherOut = context.cipherProps.negotiate(reader.readString(Config.DEFAULT_CHARSET));
        macIn = context.macProps.negotiate(reader.readString(Config.DEFAULT_CHARSET));
        macOut = context.macProps.negotiate(reader.readString(Config.DEFAULT_CHARSET));
        if (cipherIn == null || cipherOut == null || macIn == null || macOut == null) {
            disconnect(3, "No matching cipher or MAC");
            return;
        }
        KeyPair2 hostKey = context.hostKeyFor(hostKeyName);
        if (hostKey == null) {
            disconnect(3, "No matching host key");
            return;
        }
        KeyExchange exchange = (KeyExchange) context.kexProps.create(kexName);
        kexState = exchange;
        exchange.initialize(this, remoteIdentification, localIdentification.trim(), remoteKexInit, kexInitPayload,
                hostKey.left, hostKey.right, false, false);
    }
}
