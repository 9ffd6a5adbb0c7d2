package libs;

/**
 * An SVG gradient's stop element: the only child a GradientElement keeps.
 */
public final class GradientStop extends SvgElement {
    @Override
    public final String getName() {
        return "stop";
    }
}
