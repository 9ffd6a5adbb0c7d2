package libs;

/** An ID3v2.4 tag. */
public final class Id3v24Tag extends Tag {
    @Override
    public int getVersionNumber() {
        return 4;
    }
}
