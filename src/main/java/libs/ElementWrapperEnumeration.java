/*
 * Wraps an enumeration so each element comes out as a SequenceWrapper. Existing wrappers pass
 * through unchanged, other non-null objects are converted through Param.fromObject, and null stays
 * null.
 */
package libs;

import java.util.Enumeration;

public final class ElementWrapperEnumeration implements Enumeration {

    public final Enumeration source;

    public ElementWrapperEnumeration(Enumeration enumeration) {
        source = enumeration;
    }

    @Override
    public final boolean hasMoreElements() {
        return source.hasMoreElements();
    }

    @Override
    public final Object nextElement() {
        Object obj = source.nextElement();
        if (obj instanceof SequenceWrapper)
            return (SequenceWrapper) obj;
        if (obj != null)
            return new SequenceWrapper(Param.fromObject(obj));
        return null;
    }
}
