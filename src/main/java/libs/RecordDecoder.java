package libs;

/** Reads one record of a listing, such as a directory entry, at the reader's read position. */
public interface RecordDecoder {
    Object decode(PacketWriter reader);
}
