package libs;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.HashMap;

/**
 * The named prime curves (NamedCurve) by name and by object identifier. Their domain parameters
 * come from the platform's EC parameters for the standard name; a curve the platform doesn't
 * know is left out.
 */
public final class AppRegistry {
    /** Curve names (SEC, NIST and X9.62 spellings) to their object identifiers. */
    public static final HashMap byName = new HashMap();
    /** Object identifiers to domain parameters (KeyParametersHolder). */
    public static final HashMap records = new HashMap();

    static {
        String[][] aliases = {{"secp256r1", "P-256", "prime256v1"}, {"secp384r1", "P-384"}, {"secp521r1", "P-521"}};
        NamedCurve[] curves = {NamedCurve.SECP256R1, NamedCurve.SECP384R1, NamedCurve.SECP521R1};
        for (int i = 0; i < curves.length; i++) {
            Asn1ObjectIdentifier oid = new Asn1ObjectIdentifier(curves[i].oid);
            try {
                AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
                parameters.init(new ECGenParameterSpec(curves[i].curveParams.name));
                ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
                BigInteger prime = ((ECFieldFp) spec.getCurve().getField()).getP();
                BigInteger order = spec.getOrder();
                BigInteger cofactor = BigInteger.valueOf(spec.getCofactor());
                CurveParams curve = new Characteristic2Curve(prime, spec.getCurve().getA(), spec.getCurve().getB(), order, cofactor);
                CurvePoint generator = curve.createPoint(spec.getGenerator().getAffineX(), spec.getGenerator().getAffineY(), false);
                records.put(oid, new KeyParametersHolder(curve, generator, order, cofactor, spec.getCurve().getSeed()));
                for (String name : aliases[i]) {
                    byName.put(name, oid);
                }
            } catch (Exception e) {
                AppLogger.errorFormat("AppRegistry", curves[i].curveParams.name, StringUtils2.describe(e));
            }
        }
    }
}
