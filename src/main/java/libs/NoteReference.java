/*
 * Renders a footnote or endnote reference as HTML. Each call registers the reference in the
 * config's noteReferences list and numbers it by the list size. It returns a sup element wrapping
 * a link to the note's id. For example, the third reference added shows "[3]".
 */
package libs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Note reference.
 */
public final class NoteReference implements Element3 {
    public final FileType kind;

    public final String noteId;

    public NoteReference(FileType kind, String noteId) {
        this.kind = kind;
        this.noteId = noteId;
    }

    @Override
    public List accept(ContextAction context, Object node) {
        // Throws ClassCastException unless the target is a DefaultConfig2 whose noteReferences is
        // an ArrayList.
        DefaultConfig2 cfg = (DefaultConfig2) context.target;
        ArrayList note = (ArrayList) cfg.noteReferences;
        // Adding before reading the size makes the numbering start at 1.
        note.add(this);
        String tocKey;
        // Ordinal 0 maps to footnote and 1 to endnote; any other ordinal throws before anything is
        // built.
        switch (kind.ordinal()) {
            case 0:
                tocKey = "footnote";
                break;
            case 1:
                tocKey = "endnote";
                break;
            default:
                throw new UnsupportedOperationException();
        }
        String nid = noteId;
        String actualName = cfg.noteHtmlId(tocKey, nid);
        String refId;
        switch (kind.ordinal()) {
            case 0:
                tocKey = "footnote";
                break;
            case 1:
                tocKey = "endnote";
                break;
            default:
                throw new UnsupportedOperationException();
        }
        refId = cfg.referenceHtmlId(tocKey, nid);
        HashMap attrs = new HashMap<>();
        // The href points at the note's anchor, and the id makes the reference itself an anchor.
        attrs.put("href", "#".concat(actualName));
        attrs.put("id", refId);
        String refName = "[" + note.size() + "]";
        List link = Collections.singletonList(HtmlBuilder.element(
                "a", attrs,
                Collections.singletonList(new EscapedText(refName))));
        return Collections.singletonList(HtmlBuilder.element("sup", Collections.EMPTY_MAP, link));
    }
}
