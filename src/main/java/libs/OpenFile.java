package libs;

import java.util.List;

/**
 * A file or directory that an SMB client opened on this server, under its file id: the access it
 * was granted, whether closing deletes it, its lease key, the reply of a named pipe and the state
 * of a directory listing that continues over several queries.
 */
public final class OpenFile {
    private FileEntry7 entry;
    private final long persistentId;
    private final long volatileId;
    private long accessMask;
    private boolean deleteOnClose;
    private byte[] leaseKey;
    private byte[] pipeData;
    private List listing;
    private int listingIndex;
    private String searchPattern;

    public OpenFile(FileEntry7 entry, long persistentId, long volatileId) {
        this.entry = entry;
        this.persistentId = persistentId;
        this.volatileId = volatileId;
    }

    public FileEntry7 getEntry() {
        return this.entry;
    }

    public void setEntry(FileEntry7 entry) {
        this.entry = entry;
    }

    public String getPath() {
        return this.entry.path;
    }

    public boolean isDirectory() {
        return this.entry.directory;
    }

    public long getPersistentId() {
        return this.persistentId;
    }

    public long getVolatileId() {
        return this.volatileId;
    }

    public long getAccessMask() {
        return this.accessMask;
    }

    public void setAccessMask(long accessMask) {
        this.accessMask = accessMask;
    }

    public boolean isDeleteOnClose() {
        return this.deleteOnClose;
    }

    public void setDeleteOnClose(boolean deleteOnClose) {
        this.deleteOnClose = deleteOnClose;
    }

    public byte[] getLeaseKey() {
        return this.leaseKey;
    }

    public void setLeaseKey(byte[] leaseKey) {
        this.leaseKey = leaseKey;
    }

    public byte[] getPipeData() {
        return this.pipeData;
    }

    public void setPipeData(byte[] pipeData) {
        this.pipeData = pipeData;
    }

    public List getListing() {
        return this.listing;
    }

    public void setListing(List listing) {
        this.listing = listing;
    }

    public int getListingIndex() {
        return this.listingIndex;
    }

    public void setListingIndex(int listingIndex) {
        this.listingIndex = listingIndex;
    }

    public void setSearchPattern(String searchPattern) {
        this.searchPattern = searchPattern;
    }
}
