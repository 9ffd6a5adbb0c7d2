package libs;

public final class EncodedDocument {
    public final ParsedDocument document;

    /**
     * Parses the bytes as one ASN.1 object. If throwWrapped returns, throw null raises
     * NullPointerException.
     */
    public EncodedDocument(byte[] bytes) {
        ByteStream byteStream = new ByteStream(bytes);
        ParsedDocument parsed;
        try {
            parsed = ParsedDocument.fromObject(new Asn1Reader(byteStream, null).readObject());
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
        // The key info and its primary entry may be absent. Both are checked before use.
        PublicKeyInfo publicKeyInfo = this.document.body.keyInfo;
        if (publicKeyInfo != null) {
            AlgorithmKey key = publicKeyInfo.getEntry(AlgorithmKey.PRIMARY);
            if (key != null) {
                boolean enabled = ConstraintInfo.of(AlgorithmKey.parsedValue(key)).enabled;
            }
        }
        NameRecord name = this.document.body.name;
    }

    /**
     * Equality and hash rest solely on the parsed document.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EncodedDocument)) {
            return false;
        }
        return this.document.equals(((EncodedDocument) obj).document);
    }

    @Override
    public int hashCode() {
        return this.document.hashCode();
    }
}
