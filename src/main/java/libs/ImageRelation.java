package libs;

/**
 * An image of a DOCX document: its alt text, its content type and where its bytes are read from
 * (the package part, or an external file for a linked image).
 */
public final class ImageRelation {
    public final NullableValue altText;
    public final NullableValue contentType;
    public final StreamSource source;

    public ImageRelation(NullableValue altText, NullableValue contentType, StreamSource source) {
        this.altText = altText;
        this.contentType = contentType;
        this.source = source;
    }
}
