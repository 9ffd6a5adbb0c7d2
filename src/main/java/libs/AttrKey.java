/*
 * Maps a one-byte kind to a property name: kind 0 gives "@id", any other value gives "dc:title".
 */
package libs;

public final class AttrKey {
    public final byte kind;

    public final java.lang.String propertyName() {
        switch (this.kind) {
            case 0:
                return "@id";
            default:
                return "dc:title";
        }
    }

    public AttrKey(byte b) {
        this.kind = b;
    }
}
