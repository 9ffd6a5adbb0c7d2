/*
 * Holds one animated property: its keyframes, the value interpolated from them, and how that value
 * reaches a target object. Callers set keyframes with a setXValues method, resolve a reflective
 * setter for the target class with setupSetter, then for each fraction call calculateValue
 * followed by setValue. Resolved accessors are cached in static maps keyed by target class and
 * property name, and searched under this instance's write lock. duplicate produces a clone with
 * its own keyframe copy.
 */
package libs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PropertyHolder
implements Cloneable {
    public static final CastHelper floatAccessor = new CastHelper((byte)14);
    public static final CastHelper intAccessor = new CastHelper((byte)19);
    /**
     * Parameter types tried, in order, for a setter when the value type is Float: float, Float,
     * double, int, Double, Integer.
     */
    public static final Class[] floatSetterTypes;
    public static final Class[] intSetterTypes;
    public static final Class[] doubleSetterTypes;
    /**
     * Maps target class to a map from property name to resolved setter Method, shared by every
     * instance.
     */
    public static final HashMap setterCache;
    public static final HashMap getterCache;
    /**
     * When present, setValue writes through this converter as well as through any reflective
     * setter.
     */
    public ValueConverter property;
    public java.lang.String propertyName;
    public Class valueType;
    public Method setter = null;
    public Method getter = null;
    /**
     * Keyframes from the last setXValues call; calculateValue, duplicate and toString dereference
     * it, so one must have been set first.
     */
    public NetInfo keyframes = null;
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public java.lang.Object currentValue;
    /**
     * Reused one-element argument array for setter.invoke, so no array is built per call.
     */
    public final java.lang.Object[] invokeArgs = new java.lang.Object[1];
    public FloatBlender interpolator;

    static {
        Class[] arrclass = new Class[6];
        Class class_ = Float.TYPE;
        arrclass[0] = class_;
        arrclass[1] = Float.class;
        Class class_2 = Double.TYPE;
        arrclass[2] = class_2;
        Class class_3 = Integer.TYPE;
        arrclass[3] = class_3;
        arrclass[4] = Double.class;
        arrclass[5] = Integer.class;
        floatSetterTypes = arrclass;
        // Integer candidates try int and Integer first, then float, double and the remaining boxed
        // forms.
        intSetterTypes = new Class[]{class_3, Integer.class, class_, class_2, Float.class, Double.class};
        doubleSetterTypes = new Class[]{class_2, Double.class, class_, class_3, Float.class, Integer.class};
        setterCache = new HashMap();
        getterCache = new HashMap();
    }

    public PropertyHolder(ValueConverter valueConverter) {
        this.property = valueConverter;
        if (valueConverter != null) {
            this.propertyName = valueConverter.name;
        }
    }

    public PropertyHolder(java.lang.String string) {
        this.propertyName = string;
    }

    public void calculateValue(float f) {
        // Stores the interpolated value for fraction f; getValue and setValue then return and
        // apply it.
        this.currentValue = this.keyframes.interpolate(f);
    }

    public PropertyHolder duplicate() {
        try {
            PropertyHolder object = (PropertyHolder) super.clone();
            object.propertyName = this.propertyName;
            object.property = this.property;
            // super.clone is shallow, so keyframes are copied explicitly to keep the clone's
            // values independent of this one.
            object.keyframes = this.keyframes.copy();
            object.interpolator = this.interpolator;
            return object;
        }
        catch (CloneNotSupportedException cloneNotSupportedException) {
            // Object.clone only throws this for classes that are not Cloneable, which this class
            // is.
            return null;
        }
    }

    public java.lang.Object getValue() {
        return this.currentValue;
    }

    @Override
    public java.lang.Object clone() {
        return this.duplicate();
    }

    public void setFloatValues(float ... arrf) {
        this.valueType = Float.TYPE;
        int n = arrf.length;
        // At least two keyframes exist; a single value becomes an empty start keyframe plus an end
        // keyframe at fraction 1.
        FloatHolder[] arrfloatHolder = new FloatHolder[Math.max(n, 2)];
        if (n == 1) {
            arrfloatHolder[0] = new FloatHolder();
            arrfloatHolder[1] = new FloatHolder(1.0f, arrf[0]);
        } else {
            // Fractions are evenly spaced: values {0, 5, 10} give keyframes at 0, 0.5 and 1. An
            // empty array throws ArrayIndexOutOfBoundsException on arrf[0].
            arrfloatHolder[0] = new FloatHolder(0.0f, arrf[0]);
            int n2 = 1;
            while (n2 < n) {
                arrfloatHolder[n2] = new FloatHolder((float)n2 / (float)(n - 1), arrf[n2]);
                ++n2;
            }
        }
        this.keyframes = new FloatKeyframes(arrfloatHolder);
    }

    public void setIntValues(int ... arrn) {
        this.valueType = Integer.TYPE;
        int n = arrn.length;
        IntKeyframe[] arrIntKeyframe = new IntKeyframe[Math.max(n, 2)];
        if (n == 1) {
            arrIntKeyframe[0] = new IntKeyframe();
            // Same layout as setFloatValues, but IntKeyframe takes the value first and the
            // fraction second.
            arrIntKeyframe[1] = new IntKeyframe(arrn[0], 1.0f);
        } else {
            arrIntKeyframe[0] = new IntKeyframe(arrn[0], 0.0f);
            for (int i = 1; i < n; ++i) {
                arrIntKeyframe[i] = new IntKeyframe(arrn[i], (float)i / (float)(n - 1));
            }
        }
        this.keyframes = new IntKeyframes(arrIntKeyframe);
    }

    public final void setObjectValues(java.lang.Object ... arrobject) {
        // The value type is the first element's runtime class, so a null first element throws
        // NullPointerException.
        this.valueType = arrobject[0].getClass();
        int n = arrobject.length;
        ObjectKeyframe[] arrObjectKeyframe = new ObjectKeyframe[Math.max(n, 2)];
        if (n == 1) {
            // With one value the start keyframe has a null value and the given value sits at
            // fraction 1.
            arrObjectKeyframe[0] = new ObjectKeyframe(0.0f, null);
            arrObjectKeyframe[1] = new ObjectKeyframe(1.0f, arrobject[0]);
        } else {
            arrObjectKeyframe[0] = new ObjectKeyframe(0.0f, arrobject[0]);
            for (int i = 1; i < n; ++i) {
                arrObjectKeyframe[i] = new ObjectKeyframe((float)i / (float)(n - 1), arrobject[i]);
            }
        }
        this.keyframes = new NetInfo(arrObjectKeyframe);
    }

    public void setupSetter(Class class_) {
        Class class_2 = this.valueType;
        // Looks up, or finds and caches, a set-prefixed method on the given class taking the
        // current value type.
        this.setter = this.getOrCreateMethod(class_, setterCache, "set", class_2);
    }

    public final Method findAccessor(Class class_, java.lang.String string, Class class_2) {
        java.lang.String name = this.propertyName;
        // Prefix plus capitalized name, e.g. "set" and "alpha" give "setAlpha"; a null or empty
        // name leaves the prefix alone as the method name.
        if (name != null && name.length() != 0) {
            char c = Character.toUpperCase(name.charAt(0));
            java.lang.String rest = name.substring(1);
            string = new StringBuilder(string).append(c).append(rest).toString();
        }
        Method method = null;
        // A null parameter type means a no-arg accessor; public methods are tried before declared
        // ones, which are made accessible.
        if (class_2 == null) {
            try {
                return class_.getMethod(string, null);
            }
            catch (NoSuchMethodException methodException) {
                try {
                    method = class_.getDeclaredMethod(string, null);
                    method.setAccessible(true);
                    return method;
                }
                catch (NoSuchMethodException ignored) {
                    AppLogger.errorTagged("PropertyValuesHolder", "Couldn't find no-arg method for property " + this.propertyName + ": " + methodException);
                    // method is still null here because both lookups threw before assigning it, so
                    // the caller receives null.
                    return method;
                }
            }
        }
        Class[] candidates;
        // Boxed Float, Integer and Double value types try a widened list of parameter types; any
        // other type is tried only as itself.
        if (this.valueType.equals(Float.class)) {
            candidates = floatSetterTypes;
        } else if (this.valueType.equals(Integer.class)) {
            candidates = intSetterTypes;
        } else if (this.valueType.equals(Double.class)) {
            candidates = doubleSetterTypes;
        } else {
            candidates = new Class[]{this.valueType};
        }
        int n = candidates.length;
        int n2 = 0;
        while (n2 < n) {
            Class type = candidates[n2];
            Class[] args = {type};
            try {
                method = class_.getMethod(string, args);
                // valueType is updated to the parameter type that matched.
                this.valueType = type;
                return method;
            }
            catch (NoSuchMethodException suchMethodException) {
                try {
                    method = class_.getDeclaredMethod(string, args);
                    method.setAccessible(true);
                    this.valueType = type;
                    return method;
                }
                catch (NoSuchMethodException noSuchMethodException) {
                    ++n2;
                }
            }
        }
        AppLogger.errorTagged("PropertyValuesHolder", "Couldn't find setter/getter for property " + this.propertyName + " with value type " + this.valueType);
        // Reached after every candidate fails, with method still null.
        return method;
    }

    public final Method getOrCreateMethod(Class class_, HashMap hashMap, java.lang.String string, Class class_2) {
        ReentrantReadWriteLock object2 = this.lock;
        Method method;
        try {
            // The write lock covers both the lookup and the insertion, so two calls on this
            // instance cannot interleave between them.
            object2.writeLock().lock();
            HashMap object = (HashMap) hashMap.get(class_);
            method = object != null ? (Method)object.get(this.propertyName) : null;
            // A null result is also stored, but since null reads back as a miss, failed lookups
            // are searched again on each call.
            if (method == null) {
                method = this.findAccessor(class_, string, class_2);
                if (object == null) {
                    object = new HashMap();
                    hashMap.put(class_, object);
                }
                object.put(this.propertyName, method);
            }
        }
        finally {
            object2.writeLock().unlock();
        }
        return method;
    }

    public void setValue(java.lang.Object object) {
        // Both paths can run: the converter first, then the reflective setter, each receiving
        // getValue().
        if (this.property != null) {
            this.property.setValue(object, this.getValue());
        }
        if (this.setter != null) {
            try {
                this.invokeArgs[0] = this.getValue();
                // Exceptions thrown by the setter and access failures are logged and swallowed, so
                // a failing target does not stop the caller.
                this.setter.invoke(object, this.invokeArgs);
                return;
            }
            catch (InvocationTargetException invocationTargetException) {
                AppLogger.errorTagged("PropertyValuesHolder", invocationTargetException.toString());
                return;
            }
            catch (IllegalAccessException illegalAccessException) {
                AppLogger.errorTagged("PropertyValuesHolder", illegalAccessException.toString());
                return;
            }
        }
    }

    @Override
    public final java.lang.String toString() {
        // Renders the name, a colon and the keyframe text, e.g. "alpha: " followed by the
        // keyframes; a null name prints as null.
        return java.lang.String.valueOf(this.propertyName) + ": " + this.keyframes.toString();
    }

}
