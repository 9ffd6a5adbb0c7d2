/*
 * SVG text node named tref. Its backing shape is the target field, which is set from outside, and
 * it also has a free label string.
 */
package libs;

public final class TypeReference extends TextContentNode implements SourceProvider2 {
    public TextShape target;
    public java.lang.String label;

    @Override
    public final TextShape getBacking() {
        return this.target;
    }

    @Override
    public final java.lang.String getElementName() {
        return "tref";
    }
}
