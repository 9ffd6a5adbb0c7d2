package libs;

/**
 * One ACL record of an SFTP attribute block (ArchiveEntry2). The reader drops the record's type,
 * flags, mask and who and keeps an entry only so that the count stays right; the writer sends each
 * entry as zero words and an empty name.
 */
public final class AclEntry {
}
