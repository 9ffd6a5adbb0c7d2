package libs;

/**
 * An open HYPERLINK field of a DOCX run (w:fldChar / w:instrText): the runs read while it is open
 * become a link to value.
 */
public final class VerticalAlignType {
    public final String value;

    public VerticalAlignType(String value) {
        this.value = value;
    }
}
