/*
 * A FieldElement subclass whose constructor always passes the byte 0 to its superclass.
 */
package libs;

public final class ZeroTagSpec extends FieldElement  {

    public ZeroTagSpec() {
        super((byte) 0);
    }
}
