package libs;

/**
 * Reads one part of a DOCX package: the part's root element and the reading context in, the
 * part's model out.
 */
public interface LoadFunction {
    Object apply(Object element, Object context);
}
