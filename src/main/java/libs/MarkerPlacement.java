/*
 * Data holder with four GradientValue anchors, a nullable Float opacity and a visibility flag;
 * getName2 returns a fixed tag name.
 */
package libs;

/**
 * Maps to the {@code <marker>} element.
 */
public final class MarkerPlacement extends AbstractHolder2 implements Named {

    public GradientValue anchorTop;
    public GradientValue anchorEnd;
    public Float opacity;
    public boolean visible;

    public GradientValue anchorBottom;

    public GradientValue anchorStart;

    @Override
    public java.lang.String getName2() {
        return "marker";
    }
}
