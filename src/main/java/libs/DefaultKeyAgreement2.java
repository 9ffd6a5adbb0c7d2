/*
 * Builds a FieldElement whose superclass constructor always receives the byte 0.
 */
package libs;

public final class DefaultKeyAgreement2 extends FieldElement {

    public DefaultKeyAgreement2() {
        super((byte) 0);
    }
}
