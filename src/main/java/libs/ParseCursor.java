package libs;

/**
 * A parser's place in a character buffer: start is where the next element begins, end the bound
 * that parsing must not pass. setPosition moves start on past a parsed element.
 */
public final class ParseCursor {
    public int start;
    public final int end;

    public ParseCursor(int start, int end) {
        if (start < 0 || start > end) {
            throw new IndexOutOfBoundsException("start " + start + " outside 0.." + end);
        }
        this.start = start;
        this.end = end;
    }

    public void setPosition(int position) {
        if (position < 0 || position > end) {
            throw new IndexOutOfBoundsException("position " + position + " outside 0.." + end);
        }
        this.start = position;
    }
}
