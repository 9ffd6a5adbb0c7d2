package libs;

/**
 * The outermost svg element of a document: its declared width and height (null when absent) and
 * its viewBox (null when absent). Wrapper3.setWidth/setHeight replace the sizes before a render.
 */
public final class SvgRoot {
    public GradientValue width;
    public GradientValue height;
    public ViewBox viewBox;
}
