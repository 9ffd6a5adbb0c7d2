package libs;

import java.util.Arrays;

/**
 * Identifies a key by its encoded bytes.
 */
public final class KeyIdentifier
{
    public final byte[] bytes;

    /**
     * Base constructor.
     *
     * @param bytes input value containing the encoded KeyIdentifier.
     */
    public KeyIdentifier(byte[] bytes)
    {
        // Cloning stops later changes to the caller's array from altering this identifier. A null
        // array throws a NullPointerException here.
        this.bytes = (byte[])bytes.clone();
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof KeyIdentifier))
        {
            return false;
        }

        KeyIdentifier other = (KeyIdentifier)o;
        byte[] value = (byte[])other.bytes.clone();

        return Arrays.equals(bytes, value);
    }

    @Override
    public final int hashCode()
    {
        // Sums each signed byte times its index, so bytes {5, 2, 3} give 0 + 2 + 6 = 8, and the
        // first byte never contributes.
        int value = 0;

        for (int i = 0; i != bytes.length; i++)
        {
            value += bytes[i] * i ;
        }
        return value;

    }

    @Override
    public final  String toString()
    {
        return "KeyIdentifier [\n".concat((new HexEncoder()).encodeBuffer(bytes)).concat("]\n");
    }
}
