package libs;

/**
 * A numeric setting held as text (an axis value of ParamMap, such as a font weight): its number
 * is the text parsed, 0 when there is none or it is not a number.
 */
public final class ParamValue extends Number {
    public final NullableValue value;

    public ParamValue(NullableValue value) {
        this.value = value;
    }

    @Override
    public double doubleValue() {
        try {
            return value.isPresent() ? Double.parseDouble(((String) value.get()).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public long longValue() {
        return (long) doubleValue();
    }

    @Override
    public int intValue() {
        return (int) doubleValue();
    }
}
