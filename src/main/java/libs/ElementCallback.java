package libs;

/**
 * Runs one piece of work described by a two-slot holder (payload and context); Dispatcher's
 * form builds a palette: payload the ColorPalette builder, context the filters to add.
 */
public interface ElementCallback {
    void handle(DocxElementHandler holder);
}
