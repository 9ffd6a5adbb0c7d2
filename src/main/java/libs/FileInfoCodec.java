package libs;

/** Reads one SMB2 file information record of a fixed information class from a reply. */
public interface FileInfoCodec {
    /** The FileInformationClass number that the request names. */
    int infoSize();

    Object read(PacketWriter reader) throws BufferException;
}
