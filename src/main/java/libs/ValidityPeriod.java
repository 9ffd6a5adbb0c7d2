package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Type;

/** The validity of a certificate: the first and the last moment it may be used. */
@Asn1Class(type = Asn1Type.SEQUENCE)
public class ValidityPeriod {
    @Asn1Field(index = 0, type = Asn1Type.CHOICE)
    public TimeChoice notBefore;

    @Asn1Field(index = 1, type = Asn1Type.CHOICE)
    public TimeChoice notAfter;
}
