package libs;

import android.content.Context;

/**
 * A binary XML document being built: the Context that attribute names and references resolve
 * against, and the string pool that the chunks look their strings up in.
 */
public final class XmlDocument {
    public final Context context;
    public final StringPoolBuilder strings;

    public XmlDocument(Context context) {
        this.context = context;
        this.strings = new StringPoolBuilder(this);
    }

    /** The pool index of name (with namespace, when given); the pool must be prepared. */
    public int stringIndex(String namespace, String name) {
        return strings.indexOf(namespace, name);
    }
}
