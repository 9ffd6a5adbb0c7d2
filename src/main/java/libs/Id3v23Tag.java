package libs;

/** An ID3v2.3 tag. */
public final class Id3v23Tag extends Tag {
    @Override
    public int getVersionNumber() {
        return 3;
    }
}
