package libs;

/**
 * Makes code text safe inside Markdown's HTML output: the HTML special characters become
 * entities, and so do the characters that Markdown would read as emphasis, links or escapes, so
 * that later passes leave the code as it was written.
 */
public final class CodeBlockEncoder {

    private CodeBlockEncoder() {
    }

    public static void encode(TextBuffer2 text) {
        text.replaceRegex("&", "&amp;");
        text.replaceRegex("<", "&lt;");
        text.replaceRegex(">", "&gt;");
        text.replaceRegex("\\*", "&#42;");
        text.replaceRegex("_", "&#95;");
        text.replaceRegex("\\{", "&#123;");
        text.replaceRegex("\\}", "&#125;");
        text.replaceRegex("\\[", "&#91;");
        text.replaceRegex("\\]", "&#93;");
        text.replaceRegex("\\\\", "&#92;");
    }
}
