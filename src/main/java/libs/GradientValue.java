package libs;

/**
 * A length in a vector drawing: a number and its unit. Unit 1 is pixels (the default when none is
 * given), 7 points and 9 a percentage.
 */
public final class GradientValue {
    public final int unit;
    public final float value;

    public GradientValue(float value) {
        this(1, value);
    }

    public GradientValue(int unit, float value) {
        this.unit = unit;
        this.value = value;
    }

    public float floatValue() {
        return value;
    }
}
