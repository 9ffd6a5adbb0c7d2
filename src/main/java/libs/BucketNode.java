package libs;

import java.util.HashSet;

/**
 * A Backblaze B2 bucket, or a path in one, as BackblazeStorage resolves an id. The bucket's node
 * keeps the bucket's file list (entries, fetched again while stale); resolving a path fills in
 * the path fields: path "/bucket/dir/file", name the bucket name, relativePath the B2 file name
 * within the bucket (the bucket name for the bucket itself), fileId and bucketId.
 */
public final class BucketNode {
    public final HashSet entries = new HashSet();
    /** The bucket's own entry in the top listing; null for the root and for an allowed-bucket stub. */
    public final RemoteFileEntry entry;
    public boolean stale = true;
    public boolean root;
    public boolean bucket;
    public String path;
    public String name;
    public String relativePath;
    public String fileId;
    public String bucketId;

    public BucketNode() {
        this(null);
    }

    public BucketNode(RemoteFileEntry entry) {
        this.entry = entry;
    }

    /**
     * The B2 file name of name inside this node: name itself at a bucket's top, else below
     * relativePath. A folder is kept as its ".bzEmpty" object, the entry that stands for it.
     */
    public String encodeName(String name, boolean folder) {
        String fileName = bucket || StringUtils2.isEmpty(relativePath) ? name : relativePath + "/" + name;
        return folder ? fileName + "/.bzEmpty" : fileName;
    }
}
