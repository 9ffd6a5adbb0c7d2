/*
 * Holds a bit field; hasFlag is true only when every bit of id is set.
 */
package libs;

public abstract class FlagHolder {
    public long flags;

    public final boolean hasFlag(int id) {
        return (this.flags & ((long) id)) == ((long) id);
    }
}
