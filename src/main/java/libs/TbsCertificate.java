/*
 * Declares the to-be-signed part of an X.509 certificate as an annotated ASN.1 SEQUENCE. The
 * apksig ASN.1 classes map each element onto these fields by the index order given in the
 * annotations. Issuer and subject are CHOICE values, and validity and key info are nested
 * sequences.
 */
package libs;

import com.android.apksig.internal.asn1.Asn1Class;
import com.android.apksig.internal.asn1.Asn1Field;
import com.android.apksig.internal.asn1.Asn1Tagging;
import com.android.apksig.internal.asn1.Asn1Type;

import java.math.BigInteger;
import java.nio.ByteBuffer;

@Asn1Class(type = Asn1Type.SEQUENCE)
public class TbsCertificate {
	/**
	 * The version sits inside explicit context tag [0]; X.509 encodes v3 as the value 2.
	 */
	@Asn1Field(index = 0, tagNumber = 0, tagging = Asn1Tagging.EXPLICIT, type = Asn1Type.INTEGER)
	public int version;

	@Asn1Field(index = 1, type = Asn1Type.INTEGER)
	public BigInteger serialNumber;

	@Asn1Field(index = 2, type = Asn1Type.SEQUENCE)
	public AlgorithmIdentifier signature;

	@Asn1Field(index = 3, type = Asn1Type.CHOICE)
	public AsnChoiceHolder issuer;

	@Asn1Field(index = 4, type = Asn1Type.SEQUENCE)
	public ValidityPeriod validity;

	@Asn1Field(index = 5, type = Asn1Type.CHOICE)
	public AsnChoiceHolder subject;

	@Asn1Field(index = 6, type = Asn1Type.SEQUENCE)
	public Asn1Record subjectPublicKeyInfo;

	/**
	 * The unique ids and the extensions are optional and use context tags [1], [2] and [3], so a
	 * certificate without them can leave these fields null.
	 */
	@Asn1Field(index = 7, optional = true, tagNumber = 1, tagging = Asn1Tagging.IMPLICIT, type = Asn1Type.BIT_STRING)
	public ByteBuffer issuerUniqueId;

	@Asn1Field(index = 8, optional = true, tagNumber = 2, tagging = Asn1Tagging.IMPLICIT, type = Asn1Type.BIT_STRING)
	public ByteBuffer subjectUniqueId;

	@Asn1Field(index = 9, optional = true, tagNumber = 3, tagging = Asn1Tagging.EXPLICIT, type = Asn1Type.SEQUENCE_OF)
	public java.util.List<CertExtension> extensions;
}
