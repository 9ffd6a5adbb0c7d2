/*
 * Per-instance option values in a KeyedMap keyed by Option; get falls back to the option's own
 * default when nothing was put for it.
 */
package libs;

public final class Options
{
    public final KeyedMap values = new KeyedMap();

    public final java.lang.Object get(final Option option) {
        java.lang.Object value;
        // An explicit put wins over the default whenever the map reports the key, even if the
        // stored value is null.
        if (this.values.containsKey(option)) {
            value = this.values.get(option);
        }
        else {
            value = option.value;
        }
        return value;
    }

    public final void put(final Option option, final java.lang.Object o) {
        this.values.put(option, o);
    }

    /**
     * Two Options are equal when their maps are; the defaults carried by the Option keys play no
     * part.
     */
    @Override
    public final boolean equals(final java.lang.Object o) {
        if (o instanceof Options) {
            final Options options = (Options) o;
            return this.values.equals(options.values);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public final java.lang.String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Options{values=" + this.values + "}");
        return sb.toString();
    }
}
