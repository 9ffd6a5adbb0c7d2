/*
 * Holds one Record reference set at construction; the field is final, and the Record is stored as
 * given, not copied.
 */
package libs;

public final class ValueHolder3 {
    public final Record value;

    public ValueHolder3(Record record) {
        this.value = record;
    }
}
