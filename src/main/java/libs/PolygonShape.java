/*
 * SVG element subclass whose only behaviour is reporting the name polygon.
 */
package libs;

public final class PolygonShape extends SvgElement {

    @Override
    public final java.lang.String getName() {
        return "polygon";
    }
}
