package libs;

/** A file or directory opened on a share, by its file id; close sends SMB2 CLOSE for it. */
public abstract class OpenHandle implements java.io.Closeable {
    public final KdfParams fileId;
    public final SessionKey2 sessionKey;
    public final ConnectionBase connection;

    public OpenHandle(KdfParams fileId, SessionKey2 sessionKey, ConnectionBase connection) {
        this.fileId = fileId;
        this.sessionKey = sessionKey;
        this.connection = connection;
    }

    public abstract void flush();

    public void close() {
        ConnectionBase share = this.connection;
        share.executeChecked(new SmbRequest(share.sessionId, share.connectionId, this.fileId, share.codec), "Close", this.fileId, StringTransform.DEFAULT, share.timeoutMillis);
    }
}
