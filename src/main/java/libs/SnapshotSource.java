package libs;

/**
 * One SHARE_INFO_1 entry as read from a share enumeration reply: the share name (first), its type
 * (second: 0 disk, 1 print queue, 3 IPC, with 0x80000000 set on special shares) and its remark
 * (third).
 */
public final class SnapshotSource {
    public String first;
    public int second;
    public String third;
}
