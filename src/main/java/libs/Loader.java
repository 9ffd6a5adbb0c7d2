package libs;

import java.util.List;

/**
 * A DOCX XML element, or the empty stand-in (EmptyEntry) that a missing child gives, so that
 * chained child and attribute lookups never meet null.
 */
public interface Loader {
    NullableValue getAttribute(String name);

    /** The first child element of that name, if any. */
    NullableValue getFirstAttribute(String name);

    /** The first child element of that name, or the empty stand-in. */
    Loader getFirstChild(String name);

    boolean hasTableHeader();

    List getChildren();
}
