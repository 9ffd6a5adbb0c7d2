/*
 * ASN.1 CHOICE for the apksig annotation parser; the time is held as text in the field of the
 * chosen alternative, UTCTime or GeneralizedTime.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Type;

@Asn1Class(type = Asn1Type.CHOICE)
public class TimeChoice {
	@Asn1Field(type = Asn1Type.UTC_TIME)
	public java.lang.String utcTime;

	@Asn1Field(type = Asn1Type.GENERALIZED_TIME)
	public java.lang.String generalizedTime;
}
