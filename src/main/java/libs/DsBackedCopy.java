/*
 * BaseSettings backed by a DsBuffer digest, so that each clone gets its own buffer.
 */
package libs;

public class DsBackedCopy extends BaseSettings implements Cloneable {

    public DsBackedCopy() {
        super(new DsBuffer());
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        BaseSettings copy = (DsBackedCopy) super.clone();
        // Builds a new DsBuffer from the original's digest, so the clone's digest is a separate
        // object.
        copy.digest = new DsBuffer((DsBuffer) digest);
        return copy;
    }

}
