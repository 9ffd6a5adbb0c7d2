/*
 * Signature handler base that prepares verification with a public key and encodes two big integers
 * as a single two-element structure.
 */
package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

public abstract class KeyEncoder extends SignatureHandler
{
    public KeyEncoder(String first, String second)
    {
        super(first, second);
    }

    @Override
    public void initVerifier(java.security.PublicKey publicKey)
    {
        try
        {
            this.signature.initVerify(publicKey);
        }
        catch (java.security.InvalidKeyException e)
        {
            // An invalid key is reported through ErrorThrower with its message, and the original
            // exception is attached.
            ErrorThrower.throwWrapped(e.getMessage(), e);
        }
    }

    public static byte[] encodeKeys(BigInteger first, BigInteger second) throws IOException
    {
        ArrayList elements = new ArrayList<>();
        // Elements are written first and then second, so anything decoding these bytes must read
        // them back in that order.
        elements.add(new Key(first));
        elements.add(new Key(second));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ElementOutputStream output = new ElementOutputStream(new TypedHelper((byte) 10, false), stream);

        try
        {
            output.writeElement(new Attr(elements));
            // Flushing before the quiet close pushes every pending byte into the buffer, and the
            // buffer is read only after the stream is closed.
            output.flush();
        }
        finally
        {
            LibUtils.closeQuietly(output);
        }

        return stream.toByteArray();
    }
}
