package libs;

import java.util.Arrays;

/**
 * An X.509 DistributionPoint (RFC 5280), one entry of CrlDistributionPoints: an optional
 * [0] distribution point name, [1] reason flags (an implicit BIT STRING) and [2] CRL issuer
 * names (implicit GeneralNames).
 */
public final class DistributionPoint extends Asn1Object {
    private DistributionPointNameHolder distributionPoint;
    private Validity reasons;
    private NameList cRLIssuer;

    public DistributionPoint(Param seq) {
        for (int i = 0; i != seq.size(); i++) {
            Height tagged = Height.from(seq.getObjectAt(i));
            Theme inner = tagged.getObject();
            switch (tagged.tagNo) {
                case 0:
                    Height name = Height.from(inner);
                    if (name.tagNo == 0) {
                        name = new HeightSpec(false, 0, names(name.getObject()));
                    }
                    distributionPoint = new DistributionPointNameHolder(name);
                    break;
                case 1:
                    // The tag replaced the BIT STRING's own: its contents are the pad bits, then the flags.
                    byte[] contents = ((OctetString) inner).data;
                    reasons = new Validity(Arrays.copyOfRange(contents, 1, contents.length), contents[0]);
                    break;
                case 2:
                    cRLIssuer = new NameList(names(inner));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown tag encountered in structure: " + tagged.tagNo);
            }
        }
    }

    /**
     * The names of an implicitly tagged GeneralNames: the reader gives a single name as the tag's
     * own content, not as a sequence of one.
     */
    private static Param names(Theme inner) {
        return inner instanceof Param ? (Param) inner : new GroupNode(new Asn1Encodable[] {inner});
    }

    @Override
    public Theme toPrimitive() {
        Init v = new Init((byte) 0);
        if (distributionPoint != null) {
            v.addCore(new HeightSpec(true, 0, distributionPoint));
        }
        if (reasons != null) {
            v.addCore(new HeightSpec(false, 1, reasons));
        }
        if (cRLIssuer != null) {
            v.addCore(new HeightSpec(false, 2, cRLIssuer));
        }
        return new GroupNode(v);
    }

    @Override
    public String toString() {
        String sep = LineSeparators.lineSeparator;
        StringBuffer buf = new StringBuffer();
        buf.append("DistributionPoint: [");
        buf.append(sep);
        if (distributionPoint != null) {
            DistributionPointNameHolder.appendField(buf, sep, "distributionPoint", distributionPoint.toString());
        }
        if (reasons != null) {
            DistributionPointNameHolder.appendField(buf, sep, "reasons", "#" + ByteOrder2.toHex(reasons.getBytes()));
        }
        if (cRLIssuer != null) {
            DistributionPointNameHolder.appendField(buf, sep, "cRLIssuer", cRLIssuer.toString());
        }
        buf.append("]");
        buf.append(sep);
        return buf.toString();
    }
}
