/*
 * Base for decoded primitive objects. decode parses exactly one object from a byte array, and the
 * instance methods supply defaults for subclasses. A primitive is its own primitive, normalized
 * and resolved form. By default it matches only an EmptyTheme, hashes to -1 and writes an empty
 * block under tag 5.
 */
package libs;

import java.io.IOException;

public abstract class EncodedPrimitive extends Theme
{
    protected EncodedPrimitive()
    {
    }

    public static EncodedPrimitive decode(byte[] data)
    {
        try {
            Asn1Reader input = new Asn1Reader(new java.io.ByteArrayInputStream(data), null);

            try {
                EncodedPrimitive primitive = (EncodedPrimitive)input.readObject();
                // Bytes left over after the first object make the whole input invalid, so two
                // concatenated encodings are rejected.
                if(input.available() != 0) {
                    throw new IOException("Extra data detected in stream");
                }
                return primitive;
            } catch (ClassCastException e) {
                // An object that is not an EncodedPrimitive is reported as an I/O error rather
                // than as a cast failure.
                ErrorThrower.throwIoMessage("cannot recognise object in stream");
                return null;
            }
        } catch (Throwable error) {
            // Checked exceptions such as the IOException above escape unchanged through rethrow,
            // even though decode declares none.
            throw rethrow(error);
        }
    }

    @Override
    public final EncodedPrimitive toPrimitive()
    {
        return this;
    }

    public boolean isCompatible(Theme other)
    {
        return other instanceof EmptyTheme;
    }

    @Override
    public int hashCode()
    {
        return -1;
    }

    public void writeTo(Wrapper3 output)
    {
        // Default encoding: tag 5 with no content bytes.
        output.writeBlock(5, EmptyTheme.EMPTY_BYTES);
    }

    public int getTypeCode()
    {
        return 3;
    }

    public EncodedPrimitive normalize()
    {
        return this;
    }

    public EncodedPrimitive resolve()
    {
        return this;
    }

    public boolean isTerminal()
    {
        return false;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
