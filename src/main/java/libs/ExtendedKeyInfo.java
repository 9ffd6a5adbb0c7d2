/*
 * Reads an ASN.1 sequence of an optional explicit [0] version followed by five more elements into
 * fields. toPrimitive writes them back in the same order.
 */
package libs;

import java.math.BigInteger;

public final class ExtendedKeyInfo extends Asn1Object {

    public BigInteger version = BigInteger.valueOf(0);
    public final KeyInfoSequence publicKeyInfo;
    public final Asn1Integer algorithmId;
    public final OctetString name;
    public final Asn1Integer signatureAlgorithm;
    public final OctetString extensions;

    public ExtendedKeyInfo(Param param) {
        int index = 0;

        // A tagged first element must be explicit tag 0; any other tag aborts with object parse
        // error. When the version is consumed, index moves to 1, so the fields sit at elements 1
        // to 5; without a version they sit at 0 to 4.
        if ((param.elementAt(0) instanceof Height)) {
            Height value = (Height) param.elementAt(0);
            if (value.explicit && value.tagNo == 0) {
                Asn1Integer integer = Asn1Integer.from(value);
                this.version = integer.getValue();
                index = 1;
            } else {
                ErrorThrower.throwIllegalArgumentMessage("object parse error");
                throw null;
            }
        }
        Asn1Encodable value = param.elementAt(index);
        this.publicKeyInfo = value instanceof KeyInfoSequence ? (KeyInfoSequence) value : (value != null ? new KeyInfoSequence(Param.from(value)) : null);
        this.algorithmId = Asn1Integer.from(param.elementAt(index + 1));
        this.name = OctetString.fromObject(param.elementAt(index + 2));
        this.signatureAlgorithm = Asn1Integer.from(param.elementAt(index + 3));
        this.extensions = OctetString.fromObject(param.elementAt(index + 4));
    }

    @Override
    public final Theme toPrimitive() {
        Init init = new Init((byte) 0);
        // A zero version is left out, so a parsed sequence carrying an explicit version 0
        // re-encodes without it.
        if (this.version.compareTo(BigInteger.valueOf(0)) != 0) {
            init.addCore(new HeightSpec(true, 0, new Asn1Integer(this.version)));
        }
        init.addCore(this.publicKeyInfo);
        init.addCore(this.algorithmId);
        init.addCore(this.name);
        init.addCore(this.signatureAlgorithm);
        init.addCore(this.extensions);
        return new GroupNode(init);
    }
}
