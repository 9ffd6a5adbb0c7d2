/*
 * Settings backed by a BinaryReader digest that can be cloned, each clone getting its own reader
 * built from the original's.
 */
package libs;

/**
 * A cloneable settings
 */
public class CloneableSettings extends BaseSettings implements Cloneable {

    public CloneableSettings() {
        super(new BinaryReader());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        BaseSettings copy = (CloneableSettings) super.clone();
        // Replaces the digest shared by the shallow copy, so the clone and the original no longer
        // hold the same BinaryReader instance.
        copy.digest = new BinaryReader((BinaryReader) copy.digest);
        return copy;
    }

}
