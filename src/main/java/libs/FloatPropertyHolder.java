package libs;

/**
 * Animates a float value and writes it through a converter or a reflected setter.
 */
public final class FloatPropertyHolder extends PropertyHolder {
    public float floatValue;
    public FloatKeyframes floatKeyframes;

    public FloatPropertyHolder(ValueConverter converter, float... values) {
        super(converter);
        setFloatValues(values);
    }

    public FloatPropertyHolder(java.lang.String propertyName, float... values) {
        super(propertyName);
        setFloatValues(values);
    }

    @Override
    public final void calculateValue(float fraction) {
        this.floatValue = this.floatKeyframes.interpolate2(fraction);
    }

    @Override
    public final PropertyHolder duplicate() {
        FloatPropertyHolder copy = (FloatPropertyHolder) super.duplicate();
        copy.floatKeyframes = (FloatKeyframes) copy.keyframes;
        return copy;
    }

    @Override
    public final java.lang.Object getValue() {
        return Float.valueOf(this.floatValue);
    }

    @Override
    public final java.lang.Object clone() {
        return duplicate();
    }

    @Override
    public final void setFloatValues(float... values) {
        super.setFloatValues(values);
        this.floatKeyframes = (FloatKeyframes) this.keyframes;
    }
}
