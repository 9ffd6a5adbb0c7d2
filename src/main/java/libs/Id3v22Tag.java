package libs;

/** An ID3v2.2 tag. */
public final class Id3v22Tag extends Tag {
    @Override
    public int getVersionNumber() {
        return 2;
    }
}
