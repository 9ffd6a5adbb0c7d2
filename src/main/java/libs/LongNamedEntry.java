/*
 * Passes a long value and a string straight to NamedOffset, adding nothing.
 */
package libs;

public final class LongNamedEntry extends NamedOffset {
    public LongNamedEntry(long l, String str) {
        super(l, str);
    }
}
