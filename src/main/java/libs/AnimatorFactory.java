package libs;

/**
 * An animator that writes its animated value into a property of a target object: through the
 * ValueConverter when one is given, otherwise through the target's setter named after the
 * property (ofFloat(view, "alpha", ...) calls view.setAlpha).
 */
public final class AnimatorFactory extends AnimatorHandle {
    public Object target;
    public String propertyName;
    public ValueConverter property;

    public AnimatorFactory() {
    }

    public AnimatorFactory(Object target, ValueConverter property) {
        this.target = target;
        this.property = property;
        this.propertyName = property.name;
    }

    public static AnimatorFactory ofFloat(Object target, String propertyName, float... values) {
        AnimatorFactory animator = new AnimatorFactory();
        animator.target = target;
        animator.propertyName = propertyName;
        animator.setFloatValues(values);
        return animator;
    }

    @Override
    public void setFloatValues(float... values) {
        if (this.values == null || this.values.length == 0) {
            PropertyHolder holder = property != null ? new FloatPropertyHolder(property, values)
                    : new FloatPropertyHolder(propertyName, values);
            setValues(new PropertyHolder[]{holder});
        } else {
            super.setFloatValues(values);
        }
    }

    public final void setValues(float[] values) {
        setFloatValues(values);
    }

    @Override
    public void initValues() {
        if (!this.initialized && this.property == null) {
            for (PropertyHolder holder : this.values) {
                holder.setupSetter(target.getClass());
            }
        }
        super.initValues();
    }

    @Override
    public void animateValue(float fraction) {
        super.animateValue(fraction);
        for (PropertyHolder holder : this.values) {
            holder.setValue(target);
        }
    }

    public final void startAnimation() {
        start();
    }
}
