/*
 * Range2 built with a leading 0 and the two given bounds.
 */
package libs;

public final class IntRange extends Range2 {
    public IntRange(int i, int i2) {
        super(0, i, i2);
    }
}
