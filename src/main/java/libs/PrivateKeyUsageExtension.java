package libs;

import java.util.Date;

/**
 * The PrivateKeyUsagePeriod extension (2.5.29.16): notBefore [0] and notAfter [1], both
 * GeneralizedTime.
 */
public final class PrivateKeyUsageExtension implements CertAttrSet {
    public final Date notBefore;
    public final Date notAfter;

    public PrivateKeyUsageExtension(Date notBefore, Date notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    @Override
    public void encode(DerEncoder out) {
        DerEncoder period = new DerEncoder();
        ValidityField.writeGeneralized(period, (byte) 0x80, notBefore);
        ValidityField.writeGeneralized(period, (byte) 0x81, notAfter);
        DerEncoder value = new DerEncoder();
        value.writeTagged((byte) 0x30, period);
        ExtensionList.writeExtension(out, "2.5.29.16", value);
    }

    @Override
    public String getName() {
        return "PrivateKeyUsage";
    }
}
