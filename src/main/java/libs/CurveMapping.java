package libs;

import java.math.BigInteger;

/**
 * The GLV endomorphism's point map (x, y) -> (beta * x, y), which multiplies a point by lambda.
 */
public final class CurveMapping {
    public final BigInteger beta;

    public CurveMapping(BigInteger beta) {
        this.beta = beta;
    }

    public CurvePoint map(CurvePoint p) {
        if (p.isInfinity()) {
            return p;
        }
        CurvePoint n = p.normalize();
        return n.curve.createRawPoint(n.x.multiply(n.curve.fromBigInteger(beta)), n.y(), n.withCompression);
    }
}
