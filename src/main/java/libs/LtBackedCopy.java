/*
 * BaseSettings backed by an LtBuffer digest, so that each clone gets its own buffer.
 */
package libs;

public class LtBackedCopy extends BaseSettings implements Cloneable {

    public LtBackedCopy() {
        super(new LtBuffer());
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        BaseSettings copy = (LtBackedCopy) super.clone();
        // Builds a new LtBuffer from the original's digest, so the clone's digest is a separate
        // object.
        copy.digest = new LtBuffer((LtBuffer) digest);
        return copy;
    }

}
