/*
 * Parses a fixed-layout body, keeping only the 4-byte value after the first 4 bytes as
 * serverMaxSize and skipping 8 bytes after it.
 */
package libs;

public final class Smb2ServerResponse extends ChunkParser{
    public int serverMaxSize;
    @Override
    public final void parse(PacketWriter packet) {
        packet.skip(2);
        packet.skip(2);
        serverMaxSize = packet.readInt();
        packet.skip(4);

        packet.skip(2);
        packet.skip(2);

    }

}
