package libs;

/**
 * A class that defines a copy method so that a deep copy is done for
 * field elements.
 */
public class CopyableFieldElement extends BaseSettings implements Cloneable {

    public CopyableFieldElement(final int i) {
        super(new FieldBuffer(i));
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        final CopyableFieldElement v = (CopyableFieldElement) super.clone();

        // Gives the clone a new FieldBuffer built from this one, so the two never hold the same
        // buffer object.
        v.digest = new FieldBuffer((FieldBuffer) this.digest);

        return v;
    }
}
