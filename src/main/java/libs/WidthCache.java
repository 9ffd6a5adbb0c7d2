package libs;

import java.util.HashMap;

/**
 * Character widths shared by the editor's line measuring (SpanEditor.measureLine), keyed by
 * character.
 */
public final class WidthCache {
	public static final HashMap<Character, Float> map = new HashMap<>();
}
