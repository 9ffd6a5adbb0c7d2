package libs;

/**
 * Where the caret of a text editor stands: its layout line, the logical line (lines, counted by
 * newlines), the column in that line and how many lines the selection spans. All start at zero.
 */
public final class CursorPosition {
    public int line;
    public int lines;
    public int column;
    public int selLines;
    public int index;
}
