package libs;

import java.io.InputStream;

/**
 * Reads OpenPGP objects from a packet stream: a run of session key packets (tags 1 and 3) with
 * the encrypted data after them becomes an EntryList, compressed and literal data packets are
 * wrapped, marker packets (tag 10) are skipped, other packets are returned as read; null at the
 * end.
 */
public final class PacketObjectReader {
    public final ObjectStream stream;

    public PacketObjectReader(InputStream input) {
        this.stream = input instanceof ObjectStream ? (ObjectStream) input : new ObjectStream(input);
    }

    public Object nextObject() {
        while (true) {
            int tag = this.stream.nextTag();
            switch (tag) {
                case -1:
                    return null;
                case 1:
                case 3:
                    return new EntryList(this.stream);
                case 8:
                    return new CompressedPacket((PacketBody) this.stream.readPacket());
                case 10:
                    this.stream.readPacket();
                    continue;
                case 11:
                    return new LiteralPacket((TaggedByteBlock) this.stream.readPacket());
                default:
                    return this.stream.readPacket();
            }
        }
    }
}
