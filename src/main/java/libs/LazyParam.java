package libs;

import java.util.Enumeration;

public final class LazyParam extends EncodedSequence {
	
	public byte[] raw;

	public LazyParam(byte[] bufferedBytes) {
		raw = bufferedBytes;
	}
	
	@Override
	public final void encode(Wrapper3 out) {
		if (raw != null)
			out.writeEncoded(48, raw);
		else super.toDlObject().encode(out);
	}

	@Override
	public final int encodedLength() {
		if (raw != null)
			return 1 + ByteSizeUtils.sizeOfLengthPrefix(raw.length) + raw.length;
		return super.toDlObject().encodedLength();
	}
	
	@Override
	public final EncodedObject toDerObject() {
		if (raw != null)
			inflate();
		return super.toDerObject();
	}
	
	@Override
	public final EncodedObject toDlObject() {
		if (raw != null)
			inflate();
		return super.toDlObject();
	}
	
	@Override
	public final synchronized EncodableElement getObjectAt(int int0) {
		if (raw != null)
			inflate();
		return super.getObjectAt(int0);
	}

	@Override
	public final synchronized Enumeration getObjects() {
		if (raw == null)
			return items.elements();
		return new LazyElementEnumeration(raw);
	}

	@Override
	public final synchronized int size() {
		if (raw != null)
			inflate();
		return items.size();
	}

	// decodes the buffered bytes into the element list
	public final void inflate() {
		LazyElementEnumeration en = new LazyElementEnumeration(raw);
		while (en.hasMoreElements())
			items.addElement(en.nextElement());
		raw = null;
	}
}
