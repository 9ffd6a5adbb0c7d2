/*
 * Single-method contract that takes two ints and a byte array and returns an int.
 */
package libs;

public interface ByteTransform
{

    public abstract int transform(int i, int j, byte buffer[]);
}
