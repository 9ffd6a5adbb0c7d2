/*
 * Opens an SSH "direct-tcpip" channel to a given host and port, and registers itself with the
 * connection when constructed. Its open payload extends the base payload with the target host and
 * port, followed by an originator of "localhost" and port 65535.
 */
package libs;

public final class DirectTcpipChannel extends DirectChannel {
    public final RemoteParameters One;

    public DirectTcpipChannel(SshClient connection, java.lang.String str, int i) {
        super(connection, "direct-tcpip", null);
        RemoteParameters remoteParameters = new RemoteParameters(str, i);
        connection.register(this);
        this.One = remoteParameters;
    }

    @Override // libs.DirectChannel
    public final ByteBuf buildOpenPayload() {
        ByteBuf payload = super.buildOpenPayload();
        RemoteParameters remoteParameters = this.One;
        byte[] bytes = remoteParameters.remoteHost.getBytes(Charsets2.DEFAULT);
        // The host is encoded with Charsets2.DEFAULT and written from offset 0 over its full
        // length, so the whole array goes out.
        payload.putBytes(0, bytes.length, bytes);
        payload.putNumber(remoteParameters.remotePort);
        byte[] bytes2 = "localhost".getBytes(Charsets2.DEFAULT);
        payload.putBytes(0, bytes2.length, bytes2);
        payload.putNumber(65535L);
        return payload;
    }
}
