/*
 * An immutable certificate record copied field by field from CertificateParams. It acts as a
 * PublicKey by handing algorithm, encoding and format to the wrapped key. The arrays and
 * collections are stored as given and are not copied here.
 */
package libs;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public final class Certificate2 implements PublicKey{

	public Certificate2(CertificateParams params)
	{
		this.key = params.key;
		this.encoded = params.encoded;
		this.number = params.number;
		this.timestamp = params.timestamp;
		this.subject = params.subject;
		this.chain = params.chain;
		this.notBefore = params.notBefore;
		this.notAfter = params.notAfter;
		this.extensions = params.extensions;
		this.attributes = params.attributes;
		this.signature = params.signature;
		this.signatureAlgorithm = params.signatureAlgorithm;
	}

	@Override
	public final String getAlgorithm()
	{
		return key.getAlgorithm();
	}

	/**
	 * Returns the wrapped key's encoding, not the encoded field.
	 */
	@Override
	public final byte[] getEncoded()
	{
		return key.getEncoded();
	}

	@Override
	public final String getFormat()
	{
		return key.getFormat();
	}

	public final byte[] encoded;
	public final byte[] signature;
	public final ArrayList chain;
	public final Date notAfter;
	public final Date notBefore;
	public final LinkedHashMap extensions;
	public final BigInteger number;
	public final LinkedHashMap attributes;
	public final PublicKey key;
	public final byte[] signatureAlgorithm;
	public final String subject;
	public final long timestamp;
}
