package libs;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Renders Markdown text as an HTML fragment for the content viewer, through the commonmark
 * library.
 */
public final class MarkdownRenderer {
    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    public String toHtml(String markdown) {
        return renderer.render(parser.parse(markdown));
    }
}
