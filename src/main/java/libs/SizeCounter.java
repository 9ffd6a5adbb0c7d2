package libs;

/** The files counted under one folder and their total size. */
public final class SizeCounter {
    public int count;
    public long size;

    /** Counts one more file of the given size. */
    public void add(long fileSize) {
        this.count++;
        this.size += fileSize;
    }
}
