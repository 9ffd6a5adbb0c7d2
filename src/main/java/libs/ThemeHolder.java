/*
 * Decodes bytes with Asn1Reader into a Theme and keeps it wrapped in a SequenceHolder, to which
 * equality and hashing delegate. A ClassCastException or IllegalArgumentException from decoding is
 * passed with its message to throwMalformedData. The throw null after that call runs only if the
 * call returns.
 */
package libs;

public final class ThemeHolder {
    public final SequenceHolder theme;

    public ThemeHolder(byte[] bArr) {
        SequenceHolder holder;
        try {
            Theme theme2 = Asn1Reader.decode(bArr);
            holder = theme2 != null ? new SequenceHolder(Param.fromTheme(theme2)) : null;
        } catch (ClassCastException e) {
            DocxValueConverter.throwMalformedData(e.getMessage(), e);
            throw null;
        } catch (IllegalArgumentException e2) {
            DocxValueConverter.throwMalformedData(e2.getMessage(), e2);
            throw null;
        }
        this.theme = holder;
        Param entry = this.theme.subHeader.extensions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeHolder)) {
            return false;
        }
        return this.theme.equals(((ThemeHolder) obj).theme);
    }

    @Override
    public final int hashCode() {
        return this.theme.hashCode();
    }
}
