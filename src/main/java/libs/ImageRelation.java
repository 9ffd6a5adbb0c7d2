package libs;

import java.util.Collections;
import java.util.List;

/**
 * An image of a DOCX document: its alt text, its content type and where its bytes are read from
 * (the package part, or an external file for a linked image).
 */
public final class ImageRelation implements Element3 {
    public final NullableValue altText;
    public final NullableValue contentType;
    public final StreamSource source;

    public ImageRelation(NullableValue altText, NullableValue contentType, StreamSource source) {
        this.altText = altText;
        this.contentType = contentType;
        this.source = source;
    }

    /** An img element through the conversion's image converter; an image of unknown type is left out with a warning. */
    @Override
    public List accept(ContextAction context, Object node) {
        Object type = contentType.value;
        if (type == null) {
            ((DefaultConfig2) context.target).warnings.add("Image of unknown type was left out");
            return Collections.EMPTY_LIST;
        }
        return (List) new DocxElementHandler(context, this, (byte) 7).apply(type);
    }
}
