package libs;

/**
 * A holder of a given kind (Defaults.DEFAULT is kind 8); no member of it is used.
 */
public class ValueHolder {
    public final byte kind;

    public ValueHolder(byte kind) {
        this.kind = kind;
    }
}
