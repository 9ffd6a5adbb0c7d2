package libs;

import java.util.Collections;
import java.util.List;

/**
 * Null object for XmlNode: it has no children, child lookups give EMPTY, and resolve returns
 * itself so chained lookups stay empty.
 */
public final class EmptyEntry implements XmlNode {
    public static final EmptyEntry INSTANCE = new EmptyEntry();

    @Override
    public List<XmlNode> getChildren() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public XmlNode resolve(String str) {
        return this;
    }

    @Override
    public NullableValue findChild(String str) {
        return NullableValue.EMPTY;
    }

    @Override
    public NullableValue getChild(String str) {
        return NullableValue.EMPTY;
    }
}
