package libs;

/**
 * Keyframe holding an int.
 */
public final class IntKeyframe extends KeyframeItem {
    public int value;

    public IntKeyframe() {
        this.fraction = 0.0f;
    }

    public IntKeyframe(int value, float fraction) {
        this.fraction = fraction;
        this.value = value;
        this.changed = true;
    }

    @Override
    public final KeyframeItem copy() {
        IntKeyframe copy = new IntKeyframe(this.value, this.fraction);
        copy.changed = this.changed;
        return copy;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final void setValue(Object newValue) {
        // Only an Integer is taken; anything else leaves the keyframe as it was.
        if (newValue != null && newValue.getClass() == Integer.class) {
            this.value = (Integer) newValue;
            this.changed = true;
        }
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
