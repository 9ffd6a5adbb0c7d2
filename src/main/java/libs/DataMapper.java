package libs;

/**
 * Steps of a DOCX numbering lookup (StyleResolver): kind 0 maps an abstract numbering id to its
 * abstract numbering (levels and style link), as a NullableValue; kind 1 maps a numbering style
 * link to the numbering style (SourceHolder) of that id, or null.
 */
public final class DataMapper implements LongMatcher {
    public final StyleResolver numbering;
    public final byte kind;

    public DataMapper(StyleResolver numbering, byte kind) {
        this.numbering = numbering;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        if (kind == 0) {
            return NullableValue.of(numbering.items.get(input));
        }
        return numbering.fallback.findNumberingStyleById((String) input);
    }
}
