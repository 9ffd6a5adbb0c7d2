/*
 * Immutable name and code pair; the three-argument constructor accepts a third int and ignores it.
 */
package libs;

public final class ValueTag {
    
    public final String name;
    public final int code;

    public ValueTag(String _name, int _code) {
        name = _name;
        code = _code;
    }
    
    public ValueTag(String _name, int _code, int _pad) {
        name = _name;
        code = _code;
    }
}
