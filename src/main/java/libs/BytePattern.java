package libs;

/**
 * A byte order mark that PatternInputStream drops from the start of a stream. DEFAULT is the
 * UTF-8 mark EF BB BF.
 */
public final class BytePattern {
    public static final BytePattern DEFAULT = new BytePattern("UTF-8", 0xEF, 0xBB, 0xBF);

    public final String charsetName;
    public final int[] bytes;

    public BytePattern(String charsetName, int... bytes) {
        this.charsetName = charsetName;
        this.bytes = bytes;
    }
}
