package libs;

/**
 * The text that an XML element carries as its content (an argument's or a state variable's value);
 * as a CharSequence it reads as that text.
 */
public final class TextContent extends AbstractBase implements CharSequence {
    public String text = "";

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return text;
    }
}
