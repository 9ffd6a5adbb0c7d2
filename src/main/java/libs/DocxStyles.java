package libs;

import java.util.HashMap;
import java.util.Map;

/**
 * The styles of a DOCX document (styles.xml) by style id: paragraph, character, table and
 * numbering styles. A numbering style holds the numbering instance (SourceHolder of the numId)
 * that lists using it follow.
 */
public final class DocxStyles {
    public static final DocxStyles DEFAULT = new DocxStyles(new HashMap(), new HashMap(), new HashMap(), new HashMap());

    public final Map paragraphStyles;
    public final Map characterStyles;
    public final Map tableStyles;
    public final Map numberingStyles;

    public DocxStyles(Map paragraphStyles, Map characterStyles, Map tableStyles, Map numberingStyles) {
        this.paragraphStyles = paragraphStyles;
        this.characterStyles = characterStyles;
        this.tableStyles = tableStyles;
        this.numberingStyles = numberingStyles;
    }

    /** The numbering style of that id (a SourceHolder), or null. */
    public Object findNumberingStyleById(String styleId) {
        return numberingStyles.get(styleId);
    }
}
