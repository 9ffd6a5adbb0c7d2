package libs;

/**
 * The SMB2 FileStandardInformation record (class 5) as MessageCodecRegistry.readReply keeps it:
 * the end of file and whether the file is a directory.
 */
public final class SessionReply implements Sink2 {
    public final long fileId;
    public final boolean cache;

    public SessionReply(long fileId, boolean cache) {
        this.fileId = fileId;
        this.cache = cache;
    }
}
