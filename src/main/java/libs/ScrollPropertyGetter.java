/*
 * Reads a view's horizontal or vertical scroll offset as a property value, with the axis byte
 * choosing which.
 */
package libs;

public final class ScrollPropertyGetter extends ValueConverter {
    public byte axis;


    public ScrollPropertyGetter(byte axis) {
        // Axis 1 names the property scrollY; any other value names it scrollX.
        this(axis == 1 ? "scrollY" : "scrollX");
        this.axis = axis;
    }

    public ScrollPropertyGetter(java.lang.String str) {
        super(str);
    }

    public static void checkNotNull(Integer num) {
        // getClass throws NullPointerException on null, so this checks without a branch.
        num.getClass();
    }



    @Override
    public final java.lang.Object convert(java.lang.Object obj) {
        byte axis = this.axis;
        int i = 0;
        android.view.View view;
        switch (axis) {
            case 0:
                view = (android.view.View) ViewTransformAnimation.attach((android.view.View) obj).view.get();
                // Returns 0 when the reference yields no view.
                return view != null ? view.getScrollX() : i;
            default:
                view = (android.view.View) ViewTransformAnimation.attach((android.view.View) obj).view.get();
                return view != null ? view.getScrollY() : i;
        }
    }
}
