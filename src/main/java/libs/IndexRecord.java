package libs;

/** One tag of a MOBI index TAGX table: the tag, how many values it has, its bit mask, end flag. */
public final class IndexRecord {
    public final int tag;
    public final int value;
    public final int mask;
    public final int end;

    public IndexRecord(int tag, int value, int mask, int end) {
        this.tag = tag;
        this.value = value;
        this.mask = mask;
        this.end = end;
    }
}
