package libs;

/**
 * The binary field of a DSTU 4145 curve: SEQUENCE { m INTEGER, CHOICE { k INTEGER | SEQUENCE { k,
 * j, l INTEGER } } }, the reduction polynomial x^m + x^k + 1 (a trinomial) or x^m + x^l + x^j +
 * x^k + 1 (a pentanomial, j and l 0 for a trinomial).
 */
public final class KeyInfoSequence extends Asn1Object {
    public final int m;
    public final int k;
    public final int j;
    public final int l;

    public KeyInfoSequence(Param param) {
        this.m = Asn1Integer.getInstance(param.elementAt(0)).getValue().intValue();
        Asn1Encodable field = param.elementAt(1);
        if (field instanceof Asn1Integer) {
            this.k = ((Asn1Integer) field).getValue().intValue();
            this.j = 0;
            this.l = 0;
        } else if (field instanceof Param) {
            Param terms = (Param) field;
            this.k = Asn1Integer.getInstance(terms.elementAt(0)).getValue().intValue();
            this.j = Asn1Integer.getInstance(terms.elementAt(1)).getValue().intValue();
            this.l = Asn1Integer.getInstance(terms.elementAt(2)).getValue().intValue();
        } else {
            throw new IllegalArgumentException("object parse error");
        }
    }

    @Override
    public final Theme toPrimitive() {
        Init init = new Init((byte) 0);
        init.addCore(new Asn1Integer(this.m));
        if (this.j == 0) {
            init.addCore(new Asn1Integer(this.k));
        } else {
            Init terms = new Init((byte) 0);
            terms.addCore(new Asn1Integer(this.k));
            terms.addCore(new Asn1Integer(this.j));
            terms.addCore(new Asn1Integer(this.l));
            init.addCore(new GroupNode(terms));
        }
        return new GroupNode(init);
    }
}
