package libs;

/**
 * Where a DOCX conversion reads linked (external) images from: the reader of the body
 * (LoadContext.fileReader) hands it to the image sources it makes. ExternalImageSource opens an
 * absolute URI itself; a relative one needs the document's own location, which this reader does
 * not know, so it fails with that message.
 */
public final class ConverterConfig {
}
