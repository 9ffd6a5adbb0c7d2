/*
 * A Sign with mutable content bytes, which subclasses may fill after construction.
 */
package libs;

public abstract class Layout extends Sign {
    public byte[] data;

    public Layout(Size size, byte[] data) {
        super(size);
        this.data = data;
    }

    public Layout(Size size) {
        super(size);
    }
}
