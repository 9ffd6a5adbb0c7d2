package libs;

/**
 * An SMB operation that failed; X is the NT status code, -1 when there is none.
 */
public class lc3 extends RuntimeException {

    public final int X;

    public lc3(String message) {
        super(message);
        this.X = -1;
    }

    public lc3(int status, String message) {
        super(message);
        this.X = status;
    }
}
