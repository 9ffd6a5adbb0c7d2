package libs;

/**
 * Mutable holder of a text's counts (the text editor's details), and each field stays zero until
 * it is assigned.
 */
public final class SizeInfo {
    public long chars;
    public int letters;
    public int words;
    public int lines;
    public int whitespace;
}
