/*
 * Immutable string holder whose toString returns the held string exactly, null included.
 */
package libs;

public final class TextValue {
    public final String value;
    public TextValue(String content) {
        this.value = content;
    }
    @Override
    public final String toString() {
        return value;
    }
}
