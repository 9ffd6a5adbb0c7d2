package libs;

/**
 * Helpers of the Markdown to HTML passes (DispatchFunction kinds 23 to 25): escaper hides a
 * character from the later emphasis passes by writing it as a numeric character reference,
 * replaceText replaces literal text, and blockRenderer renders a whole block.
 */
public final class Markdown {
    /** Writes characters as numeric character references, which Markdown passes leave alone. */
    public static final class Escaper {
        public String escape(String text) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                sb.append("&#").append((int) text.charAt(i)).append(';');
            }
            return sb.toString();
        }
    }

    public static final Escaper escaper = new Escaper();
    public static final MarkdownRenderer blockRenderer = new MarkdownRenderer();

    private Markdown() {
    }

    public static String replaceText(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
