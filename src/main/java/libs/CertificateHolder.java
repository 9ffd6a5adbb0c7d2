package libs;

public final class CertificateHolder {
    public final CertificateStructure certificate;

    /**
     * Malformed input shows up as ClassCastException or IllegalArgumentException; both are handed
     * to throwWrapped.
     */
    public CertificateHolder(byte[] encoded) {
        try {
            this.certificate = CertificateStructure.fromObject(Asn1Reader.decode(encoded));
        } catch (ClassCastException e) {
            ErrorThrower.throwWrapped(e.getMessage(), e);
            // throw null ends the constructor abruptly even if throwWrapped returns.
            throw null;
        } catch (IllegalArgumentException e) {
            ErrorThrower.throwWrapped(e.getMessage(), e);
            throw null;
        }
        java.lang.Object serialValue = this.certificate.serialNumber.value;
    }

    /**
     * Equality and hashCode both delegate to the parsed certificate, keeping them consistent.
     */
    @Override
    public final boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CertificateHolder)) {
            return false;
        }
        return this.certificate.equals(((CertificateHolder) obj).certificate);
    }

    @Override
    public final int hashCode() {
        return this.certificate.hashCode();
    }
}
