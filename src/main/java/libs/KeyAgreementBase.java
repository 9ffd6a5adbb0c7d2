package libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

/**
 * A key agreement whose group or curve the subclass names: initParams sets the delegate
 * (DiffieHellmanAgreement, EcdhKeyAgreement2) up with it, which makes the key pair whose public
 * value is sent. source is what the subclass hands on beside the delegate.
 */
public abstract class KeyAgreementBase {
    public final KeyAgreementBase2 agreement;
    public final Object source;

    public KeyAgreementBase(KeyAgreementBase2 agreement, Object source) {
        this.agreement = agreement;
        this.source = source;
    }

    public abstract void initParams(KeyAgreementBase2 agreement) throws InvalidAlgorithmParameterException, InvalidKeyException;
}
