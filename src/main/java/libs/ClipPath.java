/*
 * Group element that reports its element name as clipPath, with an enabled flag.
 */
package libs;

/** SVG clipPath element. */
public final class ClipPath extends VectorGroup implements Marker13 {

    public Boolean enabled;

    @Override
    public final java.lang.String getElementName() {
        return "clipPath";
    }
}
