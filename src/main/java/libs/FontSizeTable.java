/*
 * Maps nine font-size keywords to GradientValue entries, filled once in the static initializer:
 * seven absolute keywords use 7 with a rising value, while "smaller" and "larger" use 9.
 */
package libs;

import java.util.HashMap;

public abstract class FontSizeTable {
	public static final HashMap<String, GradientValue> sizes = new HashMap<>(9);
	
	static {
		sizes.put("xx-small", new GradientValue(7, 6.94f));
		sizes.put("x-small", new GradientValue(7, 8.33f));
		sizes.put("small", new GradientValue(7, 10.f));
		sizes.put("medium", new GradientValue(7, 12.f));
		sizes.put("large", new GradientValue(7, 14.4f));
		sizes.put("x-large", new GradientValue(7, 17.3f));
		sizes.put("xx-large", new GradientValue(7, 20.7f));
		sizes.put("smaller", new GradientValue(9, 83.33f));
		sizes.put("larger", new GradientValue(9, 120.f));
	}
	
	public FontSizeTable() {
		super();
	}
}
