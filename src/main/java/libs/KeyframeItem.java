package libs;

/**
 * One keyframe of an animation: a value at a fraction of the run from 0 to 1. changed tells
 * whether a value was set.
 */
public abstract class KeyframeItem implements Cloneable {
    public float fraction;
    public boolean changed = false;

    public abstract KeyframeItem copy();

    public abstract Object getValue();

    public abstract void setValue(Object value);
}
