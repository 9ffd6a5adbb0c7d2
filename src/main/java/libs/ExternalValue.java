package libs;

import java.io.ByteArrayOutputStream;

/**
 * The ASN.1 EXTERNAL (universal tag 8, constructed): optional direct and indirect references and
 * data value descriptor, then the content under an explicit context tag whose number is the
 * encoding (0 single-ASN1-type, 1 octet-aligned, 2 arbitrary).
 */
public final class ExternalValue extends Theme {
    public final Asn1ObjectIdentifier directReference;
    public final Asn1Integer indirectReference;
    public final Theme dataValueDescriptor;
    public final int encoding;
    public final Theme externalContent;

    public ExternalValue(Asn1ObjectIdentifier directReference, Asn1Integer indirectReference, Theme dataValueDescriptor, int encoding,
            Theme externalContent) {
        if (encoding < 0 || encoding > 2) {
            throw new IllegalArgumentException("invalid encoding value: " + encoding);
        }
        this.directReference = directReference;
        this.indirectReference = indirectReference;
        this.dataValueDescriptor = dataValueDescriptor;
        this.encoding = encoding;
        this.externalContent = externalContent;
    }

    private byte[] contents() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Wrapper3 out = new Wrapper3((Object) bytes);
        if (directReference != null) {
            out.writeObject(directReference);
        }
        if (indirectReference != null) {
            out.writeObject(indirectReference);
        }
        if (dataValueDescriptor != null) {
            out.writeObject(dataValueDescriptor);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        new Wrapper3((Object) content).writeObject(externalContent);
        out.writeBlock(0xA0 | encoding, content.toByteArray());
        return bytes.toByteArray();
    }

    @Override
    public boolean isCompatible(Theme other) {
        if (!(other instanceof ExternalValue)) {
            return false;
        }
        ExternalValue o = (ExternalValue) other;
        return java.util.Objects.equals(directReference, o.directReference)
                && java.util.Objects.equals(indirectReference, o.indirectReference)
                && java.util.Objects.equals(dataValueDescriptor, o.dataValueDescriptor)
                && encoding == o.encoding && externalContent.equals(o.externalContent);
    }

    @Override
    public void writeTo(Wrapper3 out) {
        out.writeBlock(0x28, contents());
    }

    @Override
    public int getTypeCode() {
        int length = contents().length;
        return ByteSizeUtils.sizeOfLengthPrefix(length) + 1 + length;
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(directReference, indirectReference, dataValueDescriptor, encoding, externalContent);
    }
}
