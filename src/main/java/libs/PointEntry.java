/*
 * Mutable holder of a point's coordinates, enabled state, value and type.
 */
package libs;

public final class PointEntry {

    public float x;

    public float y;

    public boolean enabled;
    public java.lang.Object value;
    public int type;



}
