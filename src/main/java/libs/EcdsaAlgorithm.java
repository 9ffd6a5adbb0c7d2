package libs;

import net.schmizz.sshj.signature.SignatureECDSA;

/**
 * An SSH ECDSA signature algorithm: sshj's SignatureECDSA under the SSH name, signing with the
 * given JCA signature algorithm, on the named curve.
 */
public class EcdsaAlgorithm extends SignatureECDSA {
    public final String curveName;
    public final String nistName;

    public EcdsaAlgorithm(String sshName, String signatureAlgorithm, String curveName, String nistName) {
        super(signatureAlgorithm, sshName);
        this.curveName = curveName;
        this.nistName = nistName;
    }
}
