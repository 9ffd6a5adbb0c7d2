/*
 * Text node whose element name is tspan and whose backing shape is whatever container is set to.
 */
package libs;

public final class TSpanElement extends TextContentNode implements SourceProvider2 {
    public TextShape container;

    @Override
    public final TextShape getBacking() {
        return this.container;
    }

    @Override
    public final java.lang.String getElementName() {
        return "tspan";
    }
}
