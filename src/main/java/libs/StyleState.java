/*
 * Mutable bag of fields with no behaviour; every field keeps its Java default until a caller sets
 * it.
 */
package libs;

import com.android.apksig.SigningCertificateLineage;

public final class StyleState {
    public ByteReader info;
    public SigningCertificateLineage meta;
    public java.util.List names;
    public int start;
    public int end;
    public boolean enabled;
    public java.util.List values;

    public StyleState() {
    }
}
