/*
 * Holds a raw int that format renders as decimal text, and adds a static decoder for packed scaled
 * floats.
 */
package libs;

import java.util.Locale;

public abstract class CompactFloat {
    public static final float[] SCALES = { 1f / 256f, 1f / 32768f, 1f / 8388608f, 1f / 2147483648f };
    public final int value;

    public CompactFloat(int input) {
        this.value = input;
    }

    public java.lang.String format(ErrorReporter2 mode, Locale locale) {
        return java.lang.String.valueOf(this.value);
    }

    /**
     * The mask keeps the upper 24 bits as the magnitude, and bits 4–5 pick a scale. Example: 0x110
     * gives 256 × 1/32768 = 0.0078125.
     */
    public static float decodeFloat(int value) {
        return (float) (value & 0xFFFFFF00) * SCALES[(value >> 4) & 3];
    }
}
