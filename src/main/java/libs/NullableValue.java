/*
 * Optional-style holder of one nullable value, with the shared EMPTY standing for absence. of
 * turns null into EMPTY, map passes the function's result back through of, and flatMap returns the
 * function's own NullableValue. get throws NoSuchElementException when the holder is empty.
 */
package libs;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class NullableValue {
    public static final NullableValue EMPTY = new NullableValue();
    public final Object value;

    public NullableValue() {
        value = null;
    }

    public NullableValue(Object obj) {
        // Rejects null with a NullPointerException; use of for values that may be null.
        value = Objects.requireNonNull(obj);
    }

    public static NullableValue of(Object obj) {
        return obj == null ? EMPTY : new NullableValue(obj);
    }

    public final NullableValue flatMap(LongMatcher matcher) {
        if (!isPresent()) {
            return EMPTY;
        }
        // The matcher's result is returned as it is, but it must not be null.
        return Objects.requireNonNull((NullableValue) matcher.apply(value));
    }

    public final boolean isPresent() {
        return value != null;
    }

    public final NullableValue map(LongMatcher matcher) {
        return !isPresent() ? EMPTY : of(matcher.apply(value));
    }

    public final Object get() {
        if (value != null) {
            return value;
        }
        throw new NoSuchElementException("No value present");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NullableValue)) {
            return false;
        }
        return DeviceInfo.areEqual(value, ((NullableValue) obj).value);
    }

    @Override
    public final int hashCode() {
        // An empty holder hashes to 0, and any other holder uses its value's own hash.
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return value != null ? String.format("Optional[%s]", new Object[]{value}) : "Optional.empty";
    }
}
