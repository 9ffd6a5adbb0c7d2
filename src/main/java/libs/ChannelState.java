package libs;

import java.io.IOException;

/**
 * One open "session" channel of an SSH connection (RFC 4254): the ids on both sides, the local
 * window (vector: what the client may still send) and the remote one, and the subsystem (sftp or
 * publickey) once the client has asked for it.
 */
public final class ChannelState {
    public static final int WINDOW = 2 * 1024 * 1024;
    public static final int PACKET = 32768;

    public final SshConnection session;
    public final int localId;
    public final int remoteId;
    public final ChannelWindow vector = new ChannelWindow(WINDOW, PACKET);
    public final ChannelWindow remoteWindow;
    public SshSubsystem subsystem;
    public volatile boolean closed;

    public ChannelState(SshConnection session, int localId, int remoteId, long remoteWindowSize, int remoteMaxPacket) {
        this.session = session;
        this.localId = localId;
        this.remoteId = remoteId;
        this.remoteWindow = new ChannelWindow(remoteWindowSize, Math.min(remoteMaxPacket, PACKET));
    }

    public boolean isClosed() {
        return closed;
    }

    public void trace(java.lang.String message) {
        LimbOps.log(5, "channel " + localId + ": " + message);
    }

    /** Sends data as SSH_MSG_CHANNEL_DATA packets within the client's window. */
    public void write(byte[] data) throws IOException {
        int offset = 0;
        try {
            while (offset < data.length && !closed) {
                int length = remoteWindow.take(data.length - offset, this);
                if (length == 0) {
                    break;
                }
                BufferWriter message = new BufferWriter();
                message.write(94);
                message.writeInt(remoteId);
                message.writeInt(length);
                message.write(data, offset, length);
                session.transport.send(new MessageEncoder(message.toByteArray(), (byte) 4), true);
                offset += length;
            }
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
        }
    }

    /** Data received: handed to the subsystem; the window is topped up once half of it is used. */
    public void onData(byte[] data) throws IOException {
        synchronized (vector) {
            vector.size -= data.length;
            if (vector.size < WINDOW / 2) {
                long added = WINDOW - vector.size;
                vector.size = WINDOW;
                session.transport.send(new WindowAdjustMessage(this, added, WINDOW), true);
            }
        }
        SshSubsystem target = subsystem;
        if (target != null) {
            // Handled on the connection's queue, so a reply waiting for window space never holds
            // up the reading of the client's WINDOW_ADJUST.
            session.transport.submit(TaskPriority.DEFAULT, () -> {
                try {
                    target.onData(data);
                } catch (IOException e) {
                    close();
                }
            });
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        synchronized (remoteWindow) {
            remoteWindow.notifyAll();
        }
        if (subsystem != null) {
            subsystem.close();
        }
        BufferWriter message = new BufferWriter();
        message.write(97);
        message.writeInt(remoteId);
        session.transport.send(new MessageEncoder(message.toByteArray(), (byte) 4), true);
    }
}
