/*
 * A named option: a key plus a default value. Equality uses only the key, so two options with the
 * same key and different defaults are equal.
 */
package libs;

public final class Option
{
    public final java.lang.String key;
    public final java.lang.Object value;

    static {
        // Loading the class creates an ErrorThrower with byte 23 and discards it.
        new ErrorThrower((byte) 23);
    }

    public Option(final java.lang.Object o, final java.lang.String key) {
        this.key = key;
        this.value = o;
    }

    @Override
    public final boolean equals(final java.lang.Object o) {
        if (o instanceof Option) {
            final Option option = (Option) o;
            return this.key.equals(option.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return StringUtils2.hashString(this.key);
    }

    @Override
    public final java.lang.String toString() {
        return StringBuilders.append(new StringBuilder("Option{key='"), this.key, "'}");
    }
}
