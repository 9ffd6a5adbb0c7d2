/*
 * Sums the width of each appended string, measured in the ArcMath state's current font, into
 * width.
 */
package libs;

public final class WidthCounter extends BigIntCodec {

    public final ArcMath arcMath;
    public float width;

    public WidthCounter(ArcMath h) {
        super();
        this.width = 0.0f;
        this.arcMath = h;
    }

    @Override
    public final void appendText(java.lang.String s) {
        this.width += ArcMath.textWidth(this.arcMath.state.font, s);
    }
}
