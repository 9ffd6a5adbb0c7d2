package libs;

/** A file's sizes and state (SMB1 Trans2 query path, standard level). */
public final class StandardFileInfo {
    public long allocationSize;
    public long endOfFile;
    public int numberOfLinks;
    public boolean deletePending;
    public boolean directory;
}
