package libs;

/** One extra field record of a zip header: its id, data length and data. */
public final class ExtraRecord {
    public long headerId;
    public int dataSize;
    public byte[] data;
}
