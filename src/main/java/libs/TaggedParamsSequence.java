/*
 * Represents an ASN.1 sequence of up to three algorithm identifiers, tagged 0, 1 and 2, each with
 * a default value. Parsing starts from the defaults and replaces only the tagged entries that are
 * present. Encoding writes only the entries that differ from their defaults, so an object holding
 * all defaults becomes an empty sequence.
 */
package libs;

public final class TaggedParamsSequence
    extends Asn1Object
{
    public static final AlgorithmId2 DEFAULT_PRIMARY = new AlgorithmId2(OiwOids.OID_1_3_14_3_2_26, EmptyTheme.INSTANCE);
    /**
     * The second default uses the first default as its parameter value.
     */
    public static final AlgorithmId2 DEFAULT_SECONDARY = new AlgorithmId2(Constants.secondaryAlgorithm, TaggedParamsSequence.DEFAULT_PRIMARY);
    public static final AlgorithmId2 DEFAULT_TERTIARY = new AlgorithmId2(Constants.tertiaryAlgorithm, new ByteArrayPart(new byte[]{}));
    public AlgorithmId2 primaryParam;
    public AlgorithmId2 secondaryParam;
    public AlgorithmId2 tertiaryParam;

    public TaggedParamsSequence(final AlgorithmId2 primaryParam, final AlgorithmId2 secondaryParam, final AlgorithmId2 tertiaryParam) {
        super();
        this.primaryParam = primaryParam;
        this.secondaryParam = secondaryParam;
        this.tertiaryParam = tertiaryParam;
    }
    
    public TaggedParamsSequence(final Param sequence) {
        this.primaryParam = TaggedParamsSequence.DEFAULT_PRIMARY;
        this.secondaryParam = TaggedParamsSequence.DEFAULT_SECONDARY;
        this.tertiaryParam = TaggedParamsSequence.DEFAULT_TERTIARY;
        // Element order is not checked and a repeated tag keeps its last value; any tag other than
        // 0, 1 or 2 stops parsing through throwIllegalArgumentMessage.
        for (int i = 0; i != sequence.size(); ++i) {
            final Height taggedValue = (Height)sequence.get(i);
            switch (taggedValue.tagNo) {
                default: {
                    ErrorThrower.throwIllegalArgumentMessage("unknown tag");
                    throw null;
                }
                case 0: {
                    this.primaryParam = AlgorithmId2.read(Param.getInstance(taggedValue.getObject()));
                    break;
                }
                case 1: {
                    this.secondaryParam = AlgorithmId2.read(Param.getInstance(taggedValue.getObject()));
                    break;
                }
                case 2: {
                    this.tertiaryParam = AlgorithmId2.read(Param.getInstance(taggedValue.getObject()));
                    break;
                }
            }
        }
    }
    
    @Override
    public Theme toPrimitive() {
        // The tag numbers written here are the ones the parsing constructor reads, and each entry
        // is compared with its own default to decide whether it is written.
        final Init vector = new Init((byte)0);
        if (!this.primaryParam.equals(TaggedParamsSequence.DEFAULT_PRIMARY)) {
            vector.addCore(new HeightSpec(true, 0, this.primaryParam));
        }
        if (!this.secondaryParam.equals(TaggedParamsSequence.DEFAULT_SECONDARY)) {
            vector.addCore(new HeightSpec(true, 1, this.secondaryParam));
        }
        if (!this.tertiaryParam.equals(TaggedParamsSequence.DEFAULT_TERTIARY)) {
            vector.addCore(new HeightSpec(true, 2, this.tertiaryParam));
        }
        return new GroupNode(vector);
    }
}
