/*
 * Binds FieldElement to the byte tag 0 through a no-argument constructor.
 */
package libs;

public final class ECDHAgreement
extends FieldElement {
    public ECDHAgreement() {
        super((byte)0);
    }
}
