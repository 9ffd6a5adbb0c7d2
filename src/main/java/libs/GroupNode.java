/*
 * Encodes an ASN.1 SEQUENCE. writeTo emits tag 0x30, then the definite length of the children,
 * then each child in enumeration order. getTypeCode returns the full encoded size. Both rely on
 * computeChildrenSize, which sums the children's sizes once and keeps the total in cachedSize.
 */
package libs;

import java.util.Enumeration;

public final class GroupNode extends Param {
	/**
	 * -1 means not computed yet. The value is never reset, so entries must stay unchanged after
	 * the first size query.
	 */
	public int cachedSize = -1;

	public GroupNode(Asn1Encodable[] coreVector) {
		super(coreVector);
	}

	@Override
	public final void writeTo(Wrapper3 out) {
		CoreWriter coreWriter = out.openWriter();
		int total = computeChildrenSize();
		// 0x30: constructed SEQUENCE tag
		out.writeTag(48);
		out.writeLength(total);
		Enumeration enumeration = entries.elements();
		while (enumeration.hasMoreElements()) {
			Asn1Encodable core = (Asn1Encodable) enumeration.nextElement();
			coreWriter.writeObject(core);
		}
	}

	@Override
	public final int getTypeCode() {
		int total = computeChildrenSize();
		int prefixLength = ByteSizeUtils.sizeOfLengthPrefix(total);
		// tag byte + length prefix + contents
		return prefixLength + 1 + total;
	}

	// Sum of the children's encoded sizes, computed once and cached.
	public final int computeChildrenSize() {
		int total = cachedSize;
		if (total < 0) {
			Enumeration enumeration = entries.elements();
			total = 0;
			while (enumeration.hasMoreElements()) {
				Asn1Encodable copy = (Asn1Encodable) enumeration.nextElement();
				try {
					// Each child is measured in its primitive, normalized form.
					total += copy.toPrimitive().normalize().getTypeCode();
				} catch (java.io.IOException e) {
					// The IOException is rethrown unchecked so that writeTo and getTypeCode need
					// no throws clause.
					throw new java.io.UncheckedIOException(e);
				}
			}
			this.cachedSize = total;
			return total;
		}
		return total;
	}

	public GroupNode() {
	}

	public GroupNode(Init init) {
		super(init);
	}
}
