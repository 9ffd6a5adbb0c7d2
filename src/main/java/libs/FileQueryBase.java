/*
 * Represents an open file handle carrying a file id, a connection and a session key. Equality and
 * hashing use only the session key and the connection, so two handles on different files of the
 * same session are equal. flush and queryInfo both send work through the connection with this
 * handle's fileId. queryInfo looks up a registered decoder, asks the connection for that many
 * bytes of file information, and decodes the reply.
 */
package libs;

public abstract class FileQueryBase extends OpenHandle {


    public FileQueryBase(KdfParams fileId, ConnectionBase share, SessionKey2 sessionKey) {
        super(fileId, sessionKey, share);
    }

    @Override
    public final boolean equals(java.lang.Object ob) {
        if (this == ob) {
            return true;
        }
        if (ob == null) {
            return false;
        }
        // Requires the exact same runtime class, so subclasses never equal each other.
        if (getClass() != ob.getClass()) {
            return false;
        }
        FileQueryBase other = (FileQueryBase) ob;
        ConnectionBase otherConnection = other.connection;
        SessionKey2 otherKey = other.sessionKey;
        SessionKey2 key = sessionKey;
        if (key == null) {
            if (otherKey != null) {
                return false;
            }
        } else if (!key.equals(otherKey)) {
            return false;
        }
        ConnectionBase ownConnection = connection;
        if (ownConnection == null) {
            if (otherConnection != null) {
                return false;
            }
        } else if (!ownConnection.equals(otherConnection)) {
            return false;
        }
        return true;
    }

    @Override
    public final void flush() {
        ((ConnectionBase) connection).flush(fileId);
    }

    @Override
    public final int hashCode() {
        SessionKey2 key = sessionKey;
        // With both fields null the hash is (0 + 31) × 31 + 0 = 961. fileId plays no part,
        // matching equals.
        int result = ((key == null ? 0 : key.hashCode()) + 31) * 31;
        ConnectionBase ownConnection = connection;
        int i = ownConnection == null ? 0 : ownConnection.hashCode();
        return result + i;
    }

    /**
     * Needs a codec registered for FlushSink (FileAllInformation). The request asks for decoder.infoSize() bytes,
     * and a BufferException while decoding is rethrown unchecked.
     */
    public final Sink2 queryInfo() {
        ConnectionBase share = (ConnectionBase) connection;

        // The decoder is looked up by the FlushSink class. It decides both the requested size and
        // how the reply bytes are parsed.
        FileInfoCodec decoder = (FileInfoCodec) MessageCodecRegistry.writerRegistry.get(FlushSink.class);
        if (decoder != null) {
            int size = decoder.infoSize();
            QueryInfoRequest request = new QueryInfoRequest(share.codec, share.sessionId, share.connectionId, fileId, 1, size, 0);
            // executeChecked runs the request under the connection's own timeout. The reply's raw
            // data is then decoded.
            ByteDataRecord response = (ByteDataRecord) share.executeChecked(request, "QueryInfo", fileId, StringTransform.DEFAULT, share.timeoutMillis);
            byte[] data = response.data;
            try {
                PacketWriter reader = new PacketWriter(data);
                return (Sink2) decoder.read(reader);
            } catch (BufferException e) {
                throw new WrappedException3(e);
            }

        }
        // Reached only when no decoder is registered.
        ErrorThrower.throwIllegalArgumentWith(FlushSink.class, "FileInformationClass not supported - ");
        return null;
    }
}
