package libs;

public final class ByteArrayValue extends ByteArrayHolder {
    /**
     * Adds nothing to ByteArrayHolder; a distinct type over the same bytes.
     */
    public ByteArrayValue(byte[] bytes) {
        super(bytes);
    }
}
