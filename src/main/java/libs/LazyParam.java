/*
 * Keeps a sequence's encoded bytes until an element is needed, then decodes them once into
 * entries. Writing and sizing use the raw bytes directly while they are still held. getObjects can
 * enumerate the raw bytes without decoding them.
 */
package libs;

import java.util.Enumeration;

public final class LazyParam extends Param {
	
	/**
	 * A non-null value means the bytes are not yet decoded; entries is filled only by inflate.
	 */
	public byte[] raw;

	public LazyParam(byte[] bufferedBytes) {
		raw = bufferedBytes;
	}
	
	@Override
	public final void writeTo(Wrapper3 out) throws java.io.IOException {
		if (raw != null)
			out.writeBlock(48, raw);
		else toDlObject().writeTo(out);
	}

	@Override
	public final int getTypeCode() throws java.io.IOException {
		// Gives the length of the encoded form: one tag byte, then the length prefix, then the
		// content.
		if (raw != null)
			return 1 + ByteSizeUtils.sizeOfLengthPrefix(raw.length) + raw.length;
		return toDlObject().getTypeCode();
	}
	
	@Override
	public final Theme normalize() {
		if (raw != null)
			inflate();
		return super.normalize();
	}
	
	// the definite-length sequence of the decoded elements
	public final Theme toDlObject() {
		if (raw != null)
			inflate();
		return new GroupNode((Asn1Encodable[]) entries.toArray(new Asn1Encodable[0]));
	}
	
	@Override
	public final synchronized Asn1Encodable getObjectAt(int int0) {
		if (raw != null)
			inflate();
		return super.getObjectAt(int0);
	}

	@Override
	public final synchronized Enumeration getObjects() {
		if (raw == null)
			return entries.elements();
		return new LazyElementEnumeration(raw);
	}

	@Override
	public final synchronized int size() {
		if (raw != null)
			inflate();
		return entries.size();
	}

	// decodes the buffered bytes into the element list
	public final void inflate() {
		LazyElementEnumeration en = new LazyElementEnumeration(raw);
		while (en.hasMoreElements())
			entries.addElement(en.nextElement());
		// Clearing raw sends every later call down the decoded path, so decoding happens only
		// once.
		raw = null;
	}
}
