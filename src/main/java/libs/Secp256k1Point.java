package libs;

/**
 * A point on secp256k1, kept in Jacobian coordinates.
 */
public final class Secp256k1Point extends CharacteristicPoint {

	public Secp256k1Point(CurveParams curve, FieldElement x, FieldElement y, boolean withCompression) {
		super(curve, x, y, withCompression);
	}

	public Secp256k1Point(CurveParams curve, FieldElement x, FieldElement y, FieldElement[] zs, boolean withCompression, byte kind) {
		super(curve, x, y, zs, withCompression, kind);
	}
}
