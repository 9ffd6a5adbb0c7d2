package libs;

/** A file's times (Java milliseconds) and attributes (SMB1 Trans2 query path, basic level). */
public final class BasicFileInfo {
    public long createTime;
    public long lastAccessTime;
    public long lastWriteTime;
    public long changeTime;
    public int attributes;
}
