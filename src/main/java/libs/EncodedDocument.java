/*
 * Wraps one parsed ASN.1 structure built from raw bytes. The constructor reads a single object
 * with Asn1Reader and converts it with CertificateStructure.fromObject. Parsing failures of three
 * kinds are routed through ErrorThrower. Equality and hashing delegate to the parsed structure, so
 * two documents compare by content rather than by byte array identity.
 */
package libs;

public final class EncodedDocument {
    public final CertificateStructure document;

    /**
     * Parses the bytes as one ASN.1 object. If throwWrapped returns, throw null raises
     * NullPointerException.
     */
    public EncodedDocument(byte[] bytes) {
        ByteStream byteStream = new ByteStream(bytes);
        CertificateStructure parsed;
        try {
            // Only the first object in the bytes is read; any bytes after it are not examined
            // here.
            parsed = CertificateStructure.fromObject(new Asn1Reader(byteStream, null).readObject());
        } catch (ClassCastException e) {
            ErrorThrower.throwWrapped(e.getMessage(), e);
            throw null;
        } catch (IllegalArgumentException e2) {
            ErrorThrower.throwWrapped(e2.getMessage(), e2);
            throw null;
        } catch (java.io.IOException e3) {
            ErrorThrower.throwWrapped(e3.getMessage(), e3);
            throw null;
        }
        this.document = parsed;
        AlgorithmIdentifierMap publicKeyInfo = this.document.serialNumber.value;
        if (publicKeyInfo != null) {
            AlgorithmKey key = publicKeyInfo.getEntry(AlgorithmKey.PRIMARY);
            if (key != null) {
                boolean enabled = ConstraintInfo.of(AlgorithmKey.parsedValue(key)).enabled;
            }
        }
        ValueSequence name = this.document.serialNumber.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EncodedDocument)) {
            return false;
        }
        // Equal when the parsed structures are equal, so equal bytes parsed twice give equal
        // documents.
        return this.document.equals(((EncodedDocument) obj).document);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same parsed structure.
        return this.document.hashCode();
    }
}
