package libs;

/** A decoded value held as bytes; copy gives a copy of them. */
public class BytesValue extends TypedValue {
    public final byte[] bytes;

    public BytesValue(ValueKind kind, byte[] bytes) {
        super(kind);
        this.bytes = bytes;
    }

    @Override
    public Object copy() {
        return this.bytes.clone();
    }
}
