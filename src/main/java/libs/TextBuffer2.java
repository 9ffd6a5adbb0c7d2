/*
 * Mutable text holder for regex rewriting: each replace call builds new text and puts it into
 * buffer, so later calls act on the latest result. replaceRegex uses standard Matcher replacement
 * syntax. replaceWith lets a MatchReplacer build the text for each match. nestedTagPattern builds
 * a regex for angle-bracket tags nested up to a chosen depth.
 */
package libs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextBuffer2 {
    public StringBuilder buffer;
    /**
     * 0 when built from a StringBuilder, 1 when built from a String; only mode 1 makes toString
     * return the buffer's text.
     */
    public final byte mode;

    public TextBuffer2(StringBuilder buffer) {
        this.mode = 0;
        this.buffer = buffer;
    }

    public TextBuffer2(java.lang.String input) {
        this.mode = 1;
        this.buffer = new StringBuilder(input);
    }

    // Pattern matching tags nested up to the given depth
    public static java.lang.String nestedTagPattern(int i) {
        if (i == 0) {
            return "";
        }
        // Each level nests the previous pattern as an alternative inside the tag body; depth 1
        // gives (?:<[a-z/!$](?:[^<>]|)*>), a tag with no inner tags, and depth 2 allows one level
        // of tags inside.
        return "(?:<[a-z/!$](?:[^<>]|" + nestedTagPattern(i - 1) + ")*>)";
    }

    public void removeRegex(java.lang.String regex) {
        replaceRegex(regex, "");
    }

    /**
     * Unmatched slices are copied as they are between the callback's replacements, and the tail
     * after the last match is appended last; returning this allows chained calls.
     */
    public TextBuffer2 replaceWith(Pattern pattern, MatchReplacer callback) {
        int previousEnd = 0;
        StringBuilder result = new StringBuilder();
        Matcher matcher = pattern.matcher(this.buffer);
        while (matcher.find()) {
            result.append(this.buffer.subSequence(previousEnd, matcher.start()));
            result.append(callback.replace(matcher));
            previousEnd = matcher.end();
        }
        this.buffer = result.append(this.buffer.subSequence(previousEnd, this.buffer.length()));
        return this;
    }

    public void replaceRegex(java.lang.String regex, java.lang.String replacement) {
        if (this.buffer.length() > 0) {
            // Flag 8 is Pattern.MULTILINE, so ^ and $ match at each line; a $ or backslash in the
            // replacement is read as a group reference or escape, and an empty buffer is left as
            // it is.
            Pattern pattern = Pattern.compile(regex, 8);
            Matcher matcher = pattern.matcher(this.buffer);
            StringBuffer replaced = new StringBuffer();

            while (matcher.find()) {
                matcher.appendReplacement(replaced, replacement);
            }

            matcher.appendTail(replaced);
            this.buffer = new StringBuilder(replaced.toString());
        }
    }

    @Override
    public java.lang.String toString() {
        // Mode 0 and any unknown mode fall through to Object.toString.
        switch (this.mode) {
            case 0:
            default:
                return super.toString();
            case 1:
                return this.buffer.toString();
        }
    }

}
