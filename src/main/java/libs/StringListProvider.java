/*
 * Yields the stored text as a one-item list holding an EscapedText, or an empty list when
 * StringUtils2 reports the text as empty; the arguments play no part in the result.
 */
package libs;

import java.util.Collections;

public final class StringListProvider implements Element3 {
    public final java.lang.String text;

    public StringListProvider(java.lang.String text) {
        this.text = text;
    }

    @Override
    public final java.util.List accept(ContextAction init, java.lang.Object o) {
        Node node = (Node) o;
        java.lang.String value = this.text;
        if (StringUtils2.isEmpty(value)) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new EscapedText(value));
    }
}
