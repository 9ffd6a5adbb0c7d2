/*
 * Named converter base; setValue ignores obj and only null-checks obj2, which must be an Integer.
 */
package libs;

public abstract class ValueConverter {
    public final String name;

    public abstract Object convert(Object obj);

    public ValueConverter(String str) {
        this.name = str;
    }

    public void setValue(Object obj, Object obj2) {
        ScrollPropertyGetter.checkNotNull((Integer) obj2);
    }
}
