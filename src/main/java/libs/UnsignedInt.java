/*
 * Holds a value in the unsigned 32-bit range 0 to 4294967295 and rejects anything else with
 * NumberFormatException; equality, hash and text all come from the boxed Long.
 */
package libs;

public final class UnsignedInt {

    public final Long value;

    public UnsignedInt(long i) {
        if (i < 0L || i > 4294967295L) {
            throw new java.lang.NumberFormatException();
        } else {
            this.value = new Long(i);
        }
    }

    public final int intValue() {
        // Values above 2147483647 wrap negative, e.g. 4294967295 becomes -1, keeping the same low
        // 32 bits.
        return (int) value.longValue();
    }

    @Override
    public final boolean equals(java.lang.Object o) {
        if (!(o instanceof UnsignedInt)) {
            return false;
        }

        return ((UnsignedInt) o).value.equals(this.value);
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final java.lang.String toString() {
        return value.toString();
    }

}
