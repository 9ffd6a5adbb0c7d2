package libs;

import java.math.BigInteger;

public final class ExtendedKeyInfo extends AsnObject {

    public BigInteger version = BigInteger.valueOf(0);
    public final KeyInfoSequence publicKeyInfo;
    public final AsnInteger algorithmId;
    public final AsnValue name;
    public final AsnInteger signatureAlgorithm;
    public final AsnValue extensions;

    public ExtendedKeyInfo(AsnSequence param) {
        int index = 0;

        // An optional explicit [0] tag in the first position carries the version and shifts the
        // other five fields by one.
        if ((param.elementAt(0) instanceof AsnTaggedObject)) {
            AsnTaggedObject value = (AsnTaggedObject) param.elementAt(0);
            if (value.explicit && value.tagNumber == 0) {
                AsnInteger integer = AsnInteger.from(value);
                this.version = integer.getValue();
                index = 1;
            } else {
                // Any other tagged first element is rejected.
                ErrorThrower.throwIllegalArgumentMessage("object parse error");
                throw null;
            }
        }
        AsnEncodable value = param.elementAt(index);
        // Accepts an already parsed KeyInfoSequence or wraps a sequence. A missing element gives
        // null.
        this.publicKeyInfo = value instanceof KeyInfoSequence ? (KeyInfoSequence) value : (value != null ? new KeyInfoSequence(AsnSequence.from(value)) : null);
        this.algorithmId = AsnInteger.from(param.elementAt(index + 1));
        this.name = AsnValue.from(param.elementAt(index + 2));
        this.signatureAlgorithm = AsnInteger.from(param.elementAt(index + 3));
        this.extensions = AsnValue.from(param.elementAt(index + 4));
    }

    @Override
    public final AsnPrimitive toPrimitive() {
        AsnVector init = new AsnVector((byte) 0);
        // Version 0 is the default and is left out on encoding. This mirrors parsing, where a
        // missing tag leaves the version at 0.
        if (this.version.compareTo(BigInteger.valueOf(0)) != 0) {
            init.addCore(new HeightSpec(true, 0, new AsnInteger(this.version)));
        }
        init.addCore(this.publicKeyInfo);
        init.addCore(this.algorithmId);
        init.addCore(this.name);
        init.addCore(this.signatureAlgorithm);
        init.addCore(this.extensions);
        return new GroupNode(init);
    }
}
