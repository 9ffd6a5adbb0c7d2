package libs;

/** The SMB2 LOGOFF response: a structure size and two reserved bytes. */
public final class Smb2LogoffResponse extends ChunkParser {
    @Override
    public void parse(PacketWriter buffer) {
        buffer.skip(2);
        buffer.skip(2);
    }
}
