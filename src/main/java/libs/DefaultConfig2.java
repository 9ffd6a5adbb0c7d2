package libs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The state of one DOCX-to-HTML conversion: the options, the style map in force (the given map,
 * then the document's embedded one unless turned off), the comments by id, the comments and notes
 * referenced so far (listed at the end of the page), and the warnings.
 */
public final class DefaultConfig2 {
    /** The conversion context outside any table header. */
    public static final Node flag = new Node(false);

    public final String idPrefix;
    public final boolean preserveEmptyParagraphs;
    public final ThemeConfig styleMap;
    public final RelationMap imageConverter;
    public final HashMap comments = new HashMap();
    public final ArrayList referencedComments = new ArrayList();
    public final ArrayList noteReferences = new ArrayList();
    public final HashSet warnings = new HashSet();

    /**
     * options is read as (idPrefix, preserveEmptyParagraphs, styleMap, embeddedStyleMap,
     * embedded map off, default map off, imageConverter); comments are the document's comments.
     */
    public DefaultConfig2(ViewOptions options, List comments) {
        this.idPrefix = options.name;
        this.preserveEmptyParagraphs = options.hidden;
        this.styleMap = ThemeConfig.merge(options.sortBy, options.showHidden ? ThemeConfig.DEFAULT : options.sortOrder);
        this.imageConverter = options.viewStyle;
        for (Object comment : comments) {
            this.comments.put(((CommentInfo) comment).commentId, comment);
        }
    }

    /** Converts each element in order and joins their HTML nodes. */
    public List convertAll(List elements, Node context) {
        ArrayList nodes = new ArrayList();
        for (Object element : elements) {
            nodes.addAll(((Element3) element).accept(new ContextAction(this, (byte) 14), context));
        }
        return nodes;
    }

    public String htmlId(String suffix) {
        return idPrefix + suffix;
    }

    /** The id of a note or comment body, for example "footnote-3". */
    public String noteHtmlId(String type, String id) {
        return htmlId(type + "-" + id);
    }

    /** The id of a reference to a note or comment, for example "footnote-ref-3". */
    public String referenceHtmlId(String type, String id) {
        return htmlId(type + "-ref-" + id);
    }
}
