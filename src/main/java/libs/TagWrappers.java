package libs;

import java.util.Collections;

/**
 * The style-map output that wraps content in one plain HTML element, such as "strong" for bold
 * runs or "p" for unmapped paragraphs.
 */
public final class TagWrappers {
    private TagWrappers() {
    }

    public static StyleValue forTag(String tag) {
        return new PathElements(Collections.singletonList(new ElementTag(Collections.singletonList(tag), Collections.emptyMap())));
    }
}
