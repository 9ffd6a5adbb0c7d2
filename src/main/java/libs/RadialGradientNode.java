/*
 * Gradient element named "radialGradient" that holds its centre, radius and focus as GradientValue
 * fields; each field stays null until it is assigned.
 */
package libs;

public final class RadialGradientNode extends GradientElement {
    public GradientValue centerX;
    public GradientValue centerY;
    public GradientValue radius;
    public GradientValue focusX;
    public GradientValue focusY;

    @Override
    public final java.lang.String getName() {
        return "radialGradient";
    }
}
