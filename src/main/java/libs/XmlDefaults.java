package libs;

import java.util.HashMap;

/**
 * The prefixes that DOCX element and attribute names are read with, by namespace URI (both the
 * transitional and the strict Office Open XML namespaces).
 */
public final class XmlDefaults {
    public static final HashMap SELECTION = new HashMap();

    static {
        put("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main", "http://purl.oclc.org/ooxml/wordprocessingml/main");
        put("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships", "http://purl.oclc.org/ooxml/officeDocument/relationships");
        put("wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing", "http://purl.oclc.org/ooxml/drawingml/wordprocessingDrawing");
        put("a", "http://schemas.openxmlformats.org/drawingml/2006/main", "http://purl.oclc.org/ooxml/drawingml/main");
        put("pic", "http://schemas.openxmlformats.org/drawingml/2006/picture", "http://purl.oclc.org/ooxml/drawingml/picture");
        put("content-types", "http://schemas.openxmlformats.org/package/2006/content-types");
        put("relationships", "http://schemas.openxmlformats.org/package/2006/relationships");
        put("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
        put("v", "urn:schemas-microsoft-com:vml");
        put("o", "urn:schemas-microsoft-com:office:office");
        put("wps", "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
    }

    private XmlDefaults() {
    }

    private static void put(String prefix, String... uris) {
        for (String uri : uris) {
            SELECTION.put(uri, prefix);
        }
    }
}
