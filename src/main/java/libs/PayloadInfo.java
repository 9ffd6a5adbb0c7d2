/*
 * Pairs an algorithm identifier with a byte payload. It is read from an ASN.1 sequence as an
 * identifier followed by an octet string, and toPrimitive writes it back as a group node in the
 * same order.
 */
package libs;

import java.util.Enumeration;

public final class PayloadInfo extends Asn1Object
{
	public final byte[] payload;
	public final AlgorithmId2 identifier;

	public PayloadInfo(Param sequence)
	{
		// Consumes the first two elements in order; any further elements are not read.
		Enumeration e = sequence.getObjects();

		identifier = AlgorithmId2.read(e.nextElement());
		payload = OctetString.fromObject(e.nextElement()).getOctets();
	}

	public PayloadInfo(AlgorithmId2 identifier, byte[] payload)
	{
		this.payload = payload;
		this.identifier = identifier;
	}

	@Override
	public final Theme toPrimitive()
	{
		Init v = new Init((byte) 0);
		v.addCore(identifier);
		v.addCore(new OctetString(payload));

		return new GroupNode(v);
	}

}
