/*
 * Immutable pairing of one FileEntry7 with a boolean flag.
 */
package libs;

public final class FlaggedEntry {
    public final boolean flag;
    public final FileEntry7 value;
    public FlaggedEntry(FileEntry7 value, boolean flag) {
        this.value=value;
        this.flag=flag;
    }
}
