/*
 * Shared singleton EncodedPrimitive that reports type code 2, is not terminal and prints as
 * "NULL". It also holds a reusable empty byte array.
 */
package libs;

public final class EmptyTheme extends EncodedPrimitive {
    public static final byte[] EMPTY_BYTES;
    public static final EmptyTheme INSTANCE;

    static {
        INSTANCE = new EmptyTheme();
        EMPTY_BYTES = new byte[0];
    }

    @Override
    public final int getTypeCode() {
        return 2;
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }

    @Override
    public final String toString() {
        return "NULL";
    }
}
