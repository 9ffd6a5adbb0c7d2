package libs;

import java.util.Collections;
import java.util.List;

/** A reference to a DOCX comment (w:commentReference): a numbered link to the comment. */
public final class CommentRef implements Element3 {
    public final String commentId;

    public CommentRef(String commentId) {
        this.commentId = commentId;
    }

    @Override
    public List accept(ContextAction context, Object node) {
        List nodes = (List) new DocxElementHandler(context, this, (byte) 5).get();
        // The style map's comment-reference mapping (the content viewer gives "comment-reference => sup") wraps the link.
        Object style = ((ThemeConfig) ((DefaultConfig2) context.target).styleMap).onSurface.value;
        return nodes != null ? (List) ((StyleValue) (style != null ? style : StyleValue.EMPTY)).wrap(() -> nodes).get() : Collections.EMPTY_LIST;
    }
}
