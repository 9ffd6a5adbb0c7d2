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
        return nodes != null ? nodes : Collections.EMPTY_LIST;
    }
}
