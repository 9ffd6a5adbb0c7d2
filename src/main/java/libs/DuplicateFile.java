package libs;

/**
 * One file found by the duplicate search: its id (the key of DuplicateGroup.filesById), where it
 * is, its size and time, and the hash key that puts it in a group of equal files.
 */
public final class DuplicateFile {
    public final int id;
    public String path;
    public String sourceInfo;
    public long size;
    public long modifiedTime;
    /** The group key: the hash of hashText's value; 0 while not hashed. */
    public int hashKey;
    /** The hash method's name followed by the upper-case hash, as shown to the user. */
    public String hashText;
    public int status;
    public Object cachedData;
    /** For a listed duplicate: the id and name of the group's file that is kept as the original. */
    public int originalId;
    public String originalName;

    public DuplicateFile(int id) {
        this.id = id;
    }
}
