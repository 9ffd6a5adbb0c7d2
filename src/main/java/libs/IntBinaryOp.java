package libs;

/**
 * An operation on two ints; kind tells the operations apart.
 */
public abstract class IntBinaryOp {
    public final byte kind;

    public IntBinaryOp(byte kind) {
        this.kind = kind;
    }

    public abstract int modulo(int a, int modulus);
}
