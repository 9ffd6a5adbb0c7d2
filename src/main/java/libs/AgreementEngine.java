package libs;

import java.math.BigInteger;

/**
 * A basic key agreement (Diffie-Hellman, ECDH): set up with our private key, it gives the shared
 * value with the other side's public key, getFieldSize() bytes long.
 */
public interface AgreementEngine {
    void initAgreement(BaseFilter privateKey);

    int getFieldSize();

    BigInteger calculateAgreement(BaseFilter publicKey);
}
