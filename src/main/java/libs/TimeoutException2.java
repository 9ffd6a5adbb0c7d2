/*
 * Passes a long and a string unchanged to NamedValue's constructor.
 */
package libs;

public final class TimeoutException2 extends NamedValue {
    public TimeoutException2(long j, String str) {
        super(j, str);
    }
}
