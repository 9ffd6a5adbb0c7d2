/*
 * Immutable pair of a string and a flag that marks it as a tag or as plain text.
 */
package libs;

public final class LabeledText {
    public final boolean isTag;
    public final String text;

    public LabeledText(String text, boolean isTag) {
        this.isTag = isTag;
        this.text = text;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Gives "tag: x" or "text: x"; a null text prints as "null".
        sb.append(this.isTag ? "tag" : "text").append(": ").append(this.text);
        return sb.toString();
    }
}
