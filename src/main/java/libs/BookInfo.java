/*
 * A mutable holder for a book's size, name, page count, author and publisher, defaulting to zero
 * or empty strings.
 */
package libs;

public final class BookInfo {
    public long size = 0L;
    public String name = "";
    public int pages = 0;
    public String author = "";
    public String publisher = "";
}
