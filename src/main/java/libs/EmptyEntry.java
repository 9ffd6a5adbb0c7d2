package libs;

import java.util.Collections;
import java.util.List;

/**
 * Null object for Loader: it has no children, child lookups give EMPTY, and getFirstChild returns
 * itself so chained lookups stay empty.
 */
public final class EmptyEntry implements Loader {
    public static final EmptyEntry INSTANCE = new EmptyEntry();

    @Override
    public List getChildren() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public boolean hasTableHeader() {
        return false;
    }

    @Override
    public Loader getFirstChild(String str) {
        return this;
    }

    @Override
    public NullableValue getFirstAttribute(String str) {
        return NullableValue.EMPTY;
    }

    @Override
    public NullableValue getAttribute(String str) {
        return NullableValue.EMPTY;
    }
}
