package libs;

import java.io.IOException;

/**
 * One named part of a certificate (issuer, subject, validity, an extension ...): encode writes its
 * DER value, getName is the name it is added under.
 */
public interface CertAttrSet {
    void encode(DerEncoder out) throws IOException;

    String getName();
}
