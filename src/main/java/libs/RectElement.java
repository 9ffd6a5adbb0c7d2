/*
 * An SVG element reporting the name "rect" and holding six GradientValue slots, each null until
 * set.
 */
package libs;

public final class RectElement extends SvgElement {
    public GradientValue topLeft;
    public GradientValue topRight;
    public GradientValue bottomRight;
    public GradientValue bottomLeft;
    public GradientValue rotateHandle;
    public GradientValue anchor;

    @Override
    public final String getName() {
        return "rect";
    }
}
