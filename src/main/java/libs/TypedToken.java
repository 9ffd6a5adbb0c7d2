/*
 * An immutable pair of a byte type tag and a string value, both fixed at construction and not
 * checked for null.
 */
package libs;

public final class TypedToken {
    public final byte type;
    public final String value;

    public TypedToken(byte by, String string2) {

        this.type = by;
        this.value = string2;
    }
}
