package libs;

/**
 * One timed caption of a subtitle document (start, end, text and style), or one chapter of a
 * book's table of contents (index, title, path and anchor).
 */
public class Chapter {
    public CommandStatus start, end;
    public String text = "";
    public Style style;
    public int index;
    public String title, path, anchor;
}
