/*
 * Animates an integer property. Keyframes turn an animation fraction into intValue. setValue then
 * writes that value to a target in the first way available: by scrolling a view, through a
 * ValueConverter, or through a reflected setter. setIntValues and both copy methods re-read
 * intKeyframes from the inherited keyframes, so the typed reference follows them. calculateValue
 * has to run before setValue for the target to receive the current frame's value.
 */
package libs;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

public final class IntPropertyValuesHolder extends PropertyHolder {
    public int intValue;
    public IntKeyframes intKeyframes;
    public ScrollPropertyGetter scrollGetter;

    public IntPropertyValuesHolder(ValueConverter converter, int... values) {
        super(converter);
        setIntValues(values);
        // With a scroll converter, setValue scrolls the target view along one axis instead of
        // calling the converter.
        if (converter instanceof ScrollPropertyGetter) {
            this.scrollGetter = (ScrollPropertyGetter) this.property;
        }
    }

    public IntPropertyValuesHolder(java.lang.String propertyName, int... values) {
        super(propertyName);
        setIntValues(values);
    }

    @Override
    public final void calculateValue(float fraction) {
        this.intValue = this.intKeyframes.getIntValue(fraction);
    }

    @Override
    public final PropertyHolder duplicate() {
        // The copy's intKeyframes is re-read from the copy's own keyframes rather than kept as the
        // original's field value.
        IntPropertyValuesHolder copy = (IntPropertyValuesHolder) super.duplicate();
        copy.intKeyframes = (IntKeyframes) copy.keyframes;
        return copy;
    }

    @Override
    public final java.lang.Object getValue() {
        return Integer.valueOf(this.intValue);
    }

    @Override
    public final java.lang.Object clone() {
        // clone takes the same path as duplicate, so the two give equivalent copies.
        IntPropertyValuesHolder copy = (IntPropertyValuesHolder) super.duplicate();
        copy.intKeyframes = (IntKeyframes) copy.keyframes;
        return copy;
    }

    @Override
    public final void setValue(java.lang.Object target) {
        java.lang.Object[] args = invokeArgs;
        ScrollPropertyGetter getter = this.scrollGetter;
        if (getter != null) {
            int value = this.intValue;
            // Axis 0 scrolls horizontally and keeps the current Y; any other axis scrolls
            // vertically and keeps the current X.
            switch (getter.axis) {
                case 0:
                    // The view reference can yield null, and then nothing is scrolled.
                    View view = (View) ViewTransformAnimation.attach((View) target).view.get();
                    if (view != null) {
                        view.scrollTo(value, view.getScrollY());
                        break;
                    }
                    break;
                default:
                    View view2 = (View) ViewTransformAnimation.attach((View) target).view.get();
                    if (view2 != null) {
                        view2.scrollTo(view2.getScrollX(), value);
                        break;
                    }
                    break;
            }
            return;
        }
        ValueConverter converter = this.property;
        if (converter != null) {
            converter.setValue(target, this.intValue);
            return;
        }
        if (this.setter != null) {
            try {
                // The argument array is refilled with the current value before each reflective
                // call.
                args[0] = Integer.valueOf(this.intValue);
                this.setter.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Invocation failures are logged and not rethrown.
                AppLogger.errorTagged("PropertyValuesHolder", e.toString());
            } catch (IllegalAccessException e2) {
                AppLogger.errorTagged("PropertyValuesHolder", e2.toString());
            }
        }
    }

    @Override
    public final void setIntValues(int... values) {
        super.setIntValues(values);
        this.intKeyframes = (IntKeyframes) this.keyframes;
    }

    @Override
    public final void setupSetter(Class targetClass) {
        // When a converter is present, the reflective setter lookup is not needed, so it is
        // skipped.
        if (this.property != null) {
            return;
        }
        super.setupSetter(targetClass);
    }
}
