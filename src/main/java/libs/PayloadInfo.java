package libs;

import java.util.Enumeration;

public final class PayloadInfo extends EncodableObject
{
	public final byte[] payload;
	public final Identifier identifier;

	/**
	 * Reads the identifier, then the octet payload, in sequence order.
	 */
	public PayloadInfo(DerSequence sequence)
	{
		Enumeration e = sequence.getObjects();

		identifier = Identifier.from(e.nextElement());
		payload = OctetData.from(e.nextElement()).getOctets();
	}

	public PayloadInfo(Identifier identifier, byte[] payload)
	{
		this.payload = payload;
		this.identifier = identifier;
	}

	/**
	 * Encodes the fields in the same order the sequence constructor reads them.
	 */
	@Override
	public final DerValue toDerValue()
	{
		DerVector v = new DerVector((byte) 0);
		v.add(identifier);
		v.add(new DerOctets(payload));

		return new DerEncoder(v);
	}

}
