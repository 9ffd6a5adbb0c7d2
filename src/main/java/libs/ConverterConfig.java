package libs;

/**
 * The options of one DOCX to HTML conversion. The converters built with it (DocxValueConverter,
 * ExternalImageSource) take their behaviour from their own kind, so it holds nothing yet.
 */
public final class ConverterConfig {
}
