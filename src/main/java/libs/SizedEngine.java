/*
 * Passes the given size unchanged to the CompactFloat constructor.
 */
package libs;

public final class SizedEngine extends CompactFloat {

    public SizedEngine(final int size) {
        super(size);
    }
    
}
