package libs;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Holds a value whose kind is selected by a tag byte.
 */
public final class TaggedValue extends Asn1Object {

    public final byte tag;

    public final Object value;

    /**
     * Raw bytes are always stored with tag 1, wrapped in a ByteArrayPart.
     */
    public TaggedValue(byte[] bytes) {
        super();
        this.tag = 1;
        this.value = new ByteArrayPart(bytes);
    }

    @Override
    public final Theme toPrimitive() {
        byte tag = this.tag;
        Object value = this.value;
        // Tag 0 expects a BigInteger and tag 1 an Asn1Encodable, where null gives an empty group. Any
        // other tag expects byte[], and a mismatched type throws ClassCastException.
        switch (tag) {
            case 0:
                return new Asn1Integer((BigInteger) value);
            case 1: {
                Init vector = new Init((byte) 0);
                Asn1Encodable part = (Asn1Encodable) value;
                if (part != null) {
                    vector.addCore(part);
                }
                return new GroupNode(vector);
            }
            default:
                return new ByteArrayPart((byte[]) value);
        }
    }

    @Override
    public String toString() {
        switch (this.tag) {
            case 0:
                // Only tag 0 has its own text form.
                return "CRLNumber: " + (BigInteger) this.value;
            default:
                return super.toString();
        }
    }

    public TaggedValue(Serializable simple, byte tag) {
        super();
        this.tag = tag;
        this.value = simple;
    }
}
