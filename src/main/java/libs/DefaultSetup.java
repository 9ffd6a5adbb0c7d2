/*
 * Key agreement from a DefaultAgreement and an AgreementParam built with 1.
 */
package libs;

public final class DefaultSetup
        extends KeyAgreementBase {
    public DefaultSetup() {
        super(new DefaultAgreement(), new AgreementParam((byte) 1));
    }
}
