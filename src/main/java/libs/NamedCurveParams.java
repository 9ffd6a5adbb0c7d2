/*
 * Pairs an EcdhKeyAgreement2 with the given key parameters and a curve name. When the delegate is
 * initialised, it receives an ECGenParameterSpec for that named curve.
 */
package libs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.ECGenParameterSpec;

public final class NamedCurveParams extends KeyAgreementBase {
  public final String curveName;

  public NamedCurveParams(String curveName, KeyParams params) {
    super(new EcdhKeyAgreement2(), params);
    this.curveName = curveName;
  }

  @Override
  public void initParams(KeyAgreementBase2 aDelegate)
      throws InvalidAlgorithmParameterException, InvalidKeyException {

    // The curve is identified only by name; an unknown name is reported by the delegate as an
    // InvalidAlgorithmParameterException.
    aDelegate.initParams(new ECGenParameterSpec(curveName));
  }
}
