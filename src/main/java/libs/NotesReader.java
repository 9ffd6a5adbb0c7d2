package libs;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a DOCX notes part (footnotes.xml or endnotes.xml): every w:footnote (w:endnote) that is
 * not a separator becomes a NamedGroup of its type, its id and its body elements, read by target.
 */
public final class NotesReader {
    public final LoadContext target;
    public final String tagName;
    public final FileType type;
    public final byte kind;

    public NotesReader(LoadContext target, String tagName, FileType type, byte kind) {
        this.target = target;
        this.tagName = tagName;
        this.type = type;
        this.kind = kind;
    }

    /** The notes of the part's root element, with the warnings of reading their bodies. */
    public ParseResult parse(XmlElement2 root) {
        ArrayList notes = new ArrayList();
        ArrayList warnings = new ArrayList();
        DispatchFunction isNote = new DispatchFunction((byte) 0);
        MultiCallback reader = new MultiCallback(this, kind);
        for (Object element : (List) root.findAndroidChildren("w:" + tagName)) {
            if (!isNote.test(element)) {
                continue;
            }
            ParseResult note = (ParseResult) reader.apply(element);
            notes.add(note.value);
            for (Object warning : note.messages) {
                warnings.add(warning);
            }
        }
        return new ParseResult(notes, warnings);
    }
}
