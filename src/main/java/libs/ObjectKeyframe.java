package libs;

/**
 * Keyframe holding any object; a null value counts as not set.
 */
public final class ObjectKeyframe extends KeyframeItem {
    public Object value;

    public ObjectKeyframe(float fraction, Object value) {
        this.fraction = fraction;
        this.value = value;
        this.changed = value != null;
    }

    @Override
    public final KeyframeItem copy() {
        return new ObjectKeyframe(this.fraction, this.value);
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final void setValue(Object newValue) {
        this.value = newValue;
        this.changed = newValue != null;
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
