/*
 * SMB2 query-directory flags, each a single bit so several combine with OR; getValue widens the
 * stored int to long.
 */
package libs;

public enum Smb2QueryDirFlags implements FlagValue {
    SMB2_RESTART_SCANS(1),
    SMB2_RETURN_SINGLE_ENTRY(2),
    SMB2_INDEX_SPECIFIED(4),
    SMB2_REOPEN(16);
    
    public final int value;

    Smb2QueryDirFlags(long i) {
        this.value = (int) i;
    }

    @Override
    public final long getValue() {
        return (long) this.value;
    }
}
