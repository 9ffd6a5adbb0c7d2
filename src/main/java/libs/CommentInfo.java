package libs;

import java.util.List;

/**
 * One comment of a DOCX document (w:comment): its id, its body elements and the author's
 * initials, which label references to it.
 */
public final class CommentInfo {
    public final String commentId;
    public final List body;
    public final NullableValue initials;

    public CommentInfo(String commentId, List body, NullableValue initials) {
        this.commentId = commentId;
        this.body = body;
        this.initials = initials;
    }
}
