/*
 * ASN.1 object with four fields, each with a default value. The Param constructor starts from the
 * defaults and replaces each field whose context tag, 0 to 3, appears in the input. toPrimitive
 * encodes only fields that differ from their defaults, under the same tag numbers. A holder with
 * all defaults therefore encodes as an empty group.
 */
package libs;

public final class OptionsHolder extends Asn1Object {
    public static final AlgorithmId2 DEFAULT_FIRST = new AlgorithmId2(OiwOids.OID_1_3_14_3_2_26, EmptyTheme.INSTANCE);
    /**
     * The second default takes the first default as its parameter.
     */
    public static final AlgorithmId2 DEFAULT_SECOND = new AlgorithmId2(Constants.ID_MGF1, DEFAULT_FIRST);
    public static final Asn1Integer DEFAULT_THIRD = new Asn1Integer(20L);
    public static final Asn1Integer DEFAULT_FOURTH = new Asn1Integer(1L);
    public AlgorithmId2 first;
    public AlgorithmId2 second;
    public Asn1Integer third;
    public Asn1Integer fourth;


    public OptionsHolder(AlgorithmId2 first, AlgorithmId2 second, Asn1Integer third, Asn1Integer fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
    public OptionsHolder(Param param) {
        this.first = DEFAULT_FIRST;
        this.second = DEFAULT_SECOND;
        this.third = DEFAULT_THIRD;
        this.fourth = DEFAULT_FOURTH;
        // Example: input with only tag 2 holding 32 sets third to 32, and the other three fields
        // keep their defaults.
        for (int i = 0; i != param.size(); i++) {
            Height xtn = (Height) param.get(i);
            switch (xtn.tagNo) {
                case 0:
                    this.first = AlgorithmId2.read(Param.getInstance(xtn.getObject()));
                    break;
                case 1:
                    this.second = AlgorithmId2.read(Param.getInstance(xtn.getObject()));
                    break;
                case 2:
                    this.third = Asn1Integer.getInstance(xtn.getObject());
                    break;
                case 3:
                    this.fourth = Asn1Integer.getInstance(xtn.getObject());
                    break;
                default:
                    // Any tag outside 0–3 throws IllegalArgumentException.
                    ErrorThrower.throwIllegalArgumentMessage("unknown tag");
                    break;
            }
        }
    }

    @Override
    public final Theme toPrimitive() {
        Init init = new Init((byte) 0);
        // Omitting default values here matches how the Param constructor fills them back in, so
        // encoding and parsing agree.
        if (!this.first.equals(DEFAULT_FIRST)) {
            init.addCore(new HeightSpec(true, 0, this.first));
        }
        if (!this.second.equals(DEFAULT_SECOND)) {
            init.addCore(new HeightSpec(true, 1, this.second));
        }
        if (!this.third.equals(DEFAULT_THIRD)) {
            init.addCore(new HeightSpec(true, 2, this.third));
        }
        if (!this.fourth.equals(DEFAULT_FOURTH)) {
            init.addCore(new HeightSpec(true, 3, this.fourth));
        }
        return new GroupNode(init);
    }
}
