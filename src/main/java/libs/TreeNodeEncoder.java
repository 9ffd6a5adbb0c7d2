/*
 * Encodes a tagged ASN.1 object with an indefinite length: writeTo emits the context tag, the 0x80
 * length marker, the content and two closing zero bytes. Explicit tagging writes the base object
 * whole. Implicit tagging writes only its elements, first splitting a plain octet string into
 * chunks. getTypeCode and isTerminal answer from the base object's primitive form.
 */
package libs;

import java.util.Enumeration;

public final class TreeNodeEncoder extends Height {
    /**
     * Defaults to explicit tagging with tag number 0.
     */
    public TreeNodeEncoder(Asn1Encodable value) {
        super(true, 0, value);
    }

    @Override
    public final void writeTo(Wrapper3 out) throws java.io.IOException {
        // 160 is 0xA0, the context-specific constructed class bits, combined here with tagNo.
        out.writeTag(160, this.tagNo);
        // indefinite length, closed by two zero bytes below
        out.writeByte(128);
        Object elements;
        if (this.explicit) {
            out.writeObject(this.baseObject);
        } else {
            if (this.baseObject instanceof OctetString) {
                if (this.baseObject instanceof ChunkedOctetString) {
                    elements = ((ChunkedOctetString)this.baseObject).getObjects();
                } else {
                    elements = (new ChunkedOctetString(((OctetString)this.baseObject).getOctets())).getObjects();
                }
            } else if (this.baseObject instanceof Param) {
                elements = ((Param)this.baseObject).elements();
            } else {
                if (!(this.baseObject instanceof SetElement)) {
                    // Other base types go to DispatchFunction.throwRuntime and return without
                    // writing the closing bytes.
                    DispatchFunction.throwRuntime("not implemented: " + this.baseObject.getClass().getName());
                    return;
                }

                elements = ((SetElement)this.baseObject).items.elements();
            }

            while(((Enumeration)elements).hasMoreElements()) {
                out.writeObject((Asn1Encodable)((Enumeration)elements).nextElement());
            }
        }

        out.writeByte(0);
        out.writeByte(0);
    }

    @Override
    public final int getTypeCode() throws java.io.IOException {
        // Builds on the base object's own figure: explicit tagging adds the tag size and a length
        // prefix, while implicit tagging subtracts one and adds only the tag size.
        int length = this.baseObject.toPrimitive().getTypeCode();
        if (this.explicit) {
            return ByteSizeUtils.sizeOfVarint(this.tagNo) + ByteSizeUtils.sizeOfLengthPrefix(length) + length;
        } else {
            --length;
           return ByteSizeUtils.sizeOfVarint(this.tagNo) + length;
        }
    }

    @Override
    public final boolean isTerminal() {
        if (this.explicit) {
            return true;
        } else {
            return this.baseObject.toPrimitive().normalize().isTerminal();
        }
    }

    public TreeNodeEncoder(boolean explicit, int tagNumber, Asn1Encodable value) {
        super(explicit, tagNumber, value);
    }
}
