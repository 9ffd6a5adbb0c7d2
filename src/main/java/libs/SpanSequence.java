package libs;

/**
 * Text handed to a regex matcher that stops the match once the thread is interrupted: every
 * character read checks, so a runaway pattern cannot outlive its task.
 */
public final class SpanSequence implements CharSequence {
    public final CharSequence text;

    public SpanSequence(CharSequence text) {
        this.text = text;
    }

    @Override
    public char charAt(int index) {
        if (Thread.currentThread().isInterrupted()) {
            throw new IllegalStateException("Interrupted");
        }
        return text.charAt(index);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new SpanSequence(text.subSequence(start, end));
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
