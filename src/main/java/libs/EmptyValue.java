/*
 * Byte value of the EMPTY kind, backed by one shared zero-length array.
 */
package libs;

public final class EmptyValue extends BytesValue
{

    public static final byte[] EMPTY_BYTES = new byte[0];

    public EmptyValue()
    {
        super(ValueKind.EMPTY, EMPTY_BYTES);
    }
}
