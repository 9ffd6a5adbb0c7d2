/*
 * Writes its entries as a BER indefinite-length sequence: tag 48 (0x30), length byte 128 (0x80),
 * each element in enumeration order, then two zero end-of-contents bytes.
 */
package libs;

import java.util.Enumeration;

public final class SequenceParam extends Param {
    @Override // libs.Param
    public final void writeTo(Wrapper3 wrapper3) {
        wrapper3.writeByte(48);
        wrapper3.writeByte(128);
        Enumeration enumerationElements = entries.elements();
        while (enumerationElements.hasMoreElements()) {
            wrapper3.writeObject((Asn1Encodable) enumerationElements.nextElement());
        }
        wrapper3.writeByte(0);
        wrapper3.writeByte(0);
    }

    @Override // libs.Param
    public final int length() throws java.io.IOException {
        int i = 0;
        Enumeration enumerationElements = entries.elements();
        while (enumerationElements.hasMoreElements()) {
            i += ((Asn1Encodable) enumerationElements.nextElement()).toPrimitive().getTypeCode();
        }
        // The sum over the entries' primitives is increased by 2 for the tag and length bytes and
        // 2 for the trailing zeros that writeTo emits.
        return i + 2 + 2;
    }

    public SequenceParam() {
    }

    public SequenceParam(Theme theme) {
        super(theme);
    }

    public SequenceParam(Init init) {
        super(init);
    }
}
