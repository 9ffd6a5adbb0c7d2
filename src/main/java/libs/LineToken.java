/*
 * SVG element named line, with four gradient-valued edge fields that default to null.
 */
package libs;

public final class LineToken extends SvgElement {
    public GradientValue bottom;
    public GradientValue left;
    public GradientValue right;
    public GradientValue top;

    @Override
    public final java.lang.String getName() {
        return "line";
    }
}
