package libs;

import java.util.ArrayList;

/**
 * One run of the lexer over a piece of text: where the text starts in the whole source, the text,
 * and the flat decoration list [start, style, start, style, ...] it fills.
 */
public final class ParseState {
	public final int basePos;
	public final java.lang.String source;
	public final ArrayList decorations = new ArrayList();

	public ParseState(int basePos, java.lang.String source) {
		this.basePos = basePos;
		this.source = source;
	}

	/** Starts a span of style at pos of this text, merging it into the span before when the style is the same. */
	public void add(int pos, java.lang.String style) {
		int n = decorations.size();
		if (n >= 2 && style.equals(decorations.get(n - 1))) {
			return;
		}
		if (n >= 2 && ((Integer) decorations.get(n - 2)).intValue() == basePos + pos) {
			decorations.set(n - 1, style);
			return;
		}
		decorations.add(Integer.valueOf(basePos + pos));
		decorations.add(style);
	}
}
