package libs;

/**
 * One highlighted span of the text: its color (kept by DocumentHandler in the list named for line
 * offsets) and its start and end character offsets.
 */
public final class HighlightToken {
    public final int lineOffset;
    public final int startChar;
    public final int endChar;

    public HighlightToken(int color, int startChar, int endChar) {
        this.lineOffset = color;
        this.startChar = startChar;
        this.endChar = endChar;
    }
}
