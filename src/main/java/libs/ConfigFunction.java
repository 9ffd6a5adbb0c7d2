package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the end-of-page HTML for what the document referenced: kind 0 a footnote or endnote
 * (NamedGroup) as a list item, kind 1 a referenced comment (NameTarget) as a dt/dd pair. Each
 * ends with a back link to its reference.
 */
public final class ConfigFunction implements LongMatcher {
    public final DefaultConfig2 context;
    public final byte kind;

    public ConfigFunction(DefaultConfig2 context, byte kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        if (kind == 0) {
            NamedGroup note = (NamedGroup) input;
            // Ordinal 0 is a footnote and 1 an endnote, as NoteReference names them.
            String type = note.type.ordinal() == 0 ? "footnote" : "endnote";
            HashMap attributes = new HashMap();
            attributes.put("id", context.noteHtmlId(type, note.name));
            List body = HtmlBuilder.merge(context.convertAll(note.entries, DefaultConfig2.flag),
                    backLink(context.referenceHtmlId(type, note.name)));
            return HtmlBuilder.element("li", attributes, body);
        }
        NameTarget reference = (NameTarget) input;
        CommentInfo comment = reference.target;
        HashMap attributes = new HashMap();
        attributes.put("id", context.noteHtmlId("comment", comment.commentId));
        List label = Collections.singletonList(new EscapedText("Comment " + reference.name));
        List body = HtmlBuilder.merge(context.convertAll(comment.body, DefaultConfig2.flag),
                backLink(context.referenceHtmlId("comment", comment.commentId)));
        return Arrays.asList(HtmlBuilder.element("dt", attributes, label),
                HtmlBuilder.element("dd", Collections.emptyMap(), body));
    }

    /** A paragraph holding a link back up to the reference. */
    private static List backLink(String referenceId) {
        HashMap attributes = new HashMap();
        attributes.put("href", "#" + referenceId);
        ArrayList children = new ArrayList();
        children.add(new EscapedText(" "));
        children.add(HtmlBuilder.element("a", attributes, Collections.singletonList(new EscapedText("\u2191"))));
        return Collections.singletonList(HtmlBuilder.element("p", Collections.emptyMap(), children));
    }
}
