/*
 * Wraps a ValueHolder2 with identity equality. Two wrappers are equal only when they hold the very
 * same instance, and the hash delegates to that instance. toString prints the class name with a
 * named field list.
 */
package libs;

public final class ValueWrapper extends StringBuilders {
    public final ValueHolder2 value;

    public ValueWrapper(ValueHolder2 value) {
        this.value = value;
    }

    public boolean equals(Object object) {
        if (object instanceof ValueWrapper) {
            ValueHolder2 v2 = ((ValueWrapper) object).value;
            // This compares references, not equals, so two distinct holders with equal contents
            // count as different wrappers.
            if (this.value == v2) {
              return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal wrappers share one instance and therefore one hash. A null value throws
        // NullPointerException here.
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        Object[] args = {this.value};
        String argNames = "a";
        // The single name "a" splits into one entry, so the output is ValueWrapper[a=<value>].
        // Each semicolon-separated name needs a matching slot in args at the same index.
        String[] argNamesArray = argNames.length() == 0 ? new String[0] : argNames.split(";");
        StringBuilder builder = new StringBuilder(getClass().getSimpleName());
        builder.append("[");
        for (int i = 0; i < argNamesArray.length; i++) {
            builder.append(argNamesArray[i]);
            builder.append("=");
            builder.append(args[i]);
            if (i != argNamesArray.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
