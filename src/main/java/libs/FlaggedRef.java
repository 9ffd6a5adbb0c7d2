/*
 * Pairs a ListCursor with a mutable enabled flag, which starts false.
 */
package libs;

public final class FlaggedRef {
    public final ListCursor config;
    public boolean enabled;
    
    public FlaggedRef(ListCursor config) {
        this.config = config;
    }
}
