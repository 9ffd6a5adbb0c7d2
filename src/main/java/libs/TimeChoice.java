package libs;

import com.android.apksig.internal.asn1.Asn1Field;

/**
 * ASN.1 CHOICE: only one of the two alternatives holds the decoded time.
 */
@Asn1Structure(type = Asn1DataType.CHOICE)
public class TimeChoice {
	@Asn1Field(type = Asn1DataType.UTC_TIME)
	public java.lang.String utcTime;

	@Asn1Field(type = Asn1DataType.GENERALIZED_TIME)
	public java.lang.String generalizedTime;
}
