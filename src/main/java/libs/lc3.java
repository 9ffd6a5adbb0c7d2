package libs;

public class lc3 extends RuntimeException {
}
