package libs;

/** Small integer helpers of the SMB server's wire code. */
public final class Arithmetic {
    private Arithmetic() {
    }

    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /** The mask of bit number n, counting the lowest bit as 1. */
    public static long flagBit(int n) {
        return 1L << (n - 1);
    }
}
