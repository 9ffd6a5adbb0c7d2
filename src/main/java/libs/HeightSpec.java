/*
 * Writes a tagged wrapper around another encodable, either explicitly, with its own length
 * followed by the inner encoding, or implicitly, with the inner content under this tag.
 */
package libs;

public final class HeightSpec extends Height {
    public HeightSpec(Asn1Encodable core) {
        super(true, 0, core);
    }

    @Override
    public final void writeTo(Wrapper3 wrapper3) throws java.io.IOException {
        Theme normalize = this.baseObject.toPrimitive().normalize();
        // Explicit tagging, or a terminal inner value, takes 160; only an implicit non-terminal
        // inner value takes 128.
        int i = this.explicit ? 160 : normalize.isTerminal() ? 160 : 128;
        wrapper3.writeTag(i, this.tagNo);
        if (this.explicit) {
            wrapper3.writeLength(normalize.getTypeCode());
            wrapper3.writeObject(normalize);
            return;
        }
        wrapper3.setOutput(normalize);
    }

    @Override
    public final int getTypeCode() throws java.io.IOException {
        int typeCode = this.baseObject.toPrimitive().normalize().getTypeCode();
        // Explicit size adds a length prefix and the full inner count; implicit size uses the
        // inner count less one.
        return this.explicit ? (ByteSizeUtils.sizeOfVarint(this.tagNo) + ByteSizeUtils.sizeOfLengthPrefix(typeCode)) + typeCode : ByteSizeUtils.sizeOfVarint(this.tagNo) + (typeCode - 1);
    }

    @Override
    public final boolean isTerminal() {
        return this.explicit ? true : this.baseObject.toPrimitive().normalize().isTerminal();
    }

    public HeightSpec(boolean z, int i, Asn1Encodable core) {
        super(z, i, core);
    }
}
