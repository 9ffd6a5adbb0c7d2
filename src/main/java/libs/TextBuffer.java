package libs;

import java.util.Arrays;

/**
 * Growable character sequence of the code editor: a file's text is read into it one character at
 * a time, and a range of another text can be copied into it. The array grows by at least the
 * growth unit, so a large file is not copied once per few characters.
 */
public class TextBuffer implements CharSequence {
    public char[] chars;
    public int count;
    public final int unit;

    /** A copy of text from start to end. */
    public TextBuffer(CharSequence text, int start, int end) {
        this(text, start, end, 16);
    }

    /** A copy of text from start to end that grows by at least unit characters. */
    public TextBuffer(CharSequence text, int start, int end, int unit) {
        this.unit = Math.max(unit, 16);
        this.chars = new char[Math.max(end - start, this.unit)];
        for (int i = start; i < end; i++) {
            this.chars[this.count++] = text.charAt(i);
        }
    }

    public TextBuffer append(char c) {
        if (this.count == this.chars.length) {
            this.chars = Arrays.copyOf(this.chars, this.count + Math.max(this.unit, this.count >> 1));
        }
        this.chars[this.count++] = c;
        return this;
    }

    @Override
    public int length() {
        return this.count;
    }

    @Override
    public char charAt(int index) {
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException("index " + index + ", length " + this.count);
        }
        return this.chars[index];
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new TextBuffer(this, start, end, this.unit);
    }

    /** The whole text. */
    public String getString() {
        return new String(this.chars, 0, this.count);
    }

    public String getContent() {
        return getString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
