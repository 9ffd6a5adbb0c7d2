package libs;

import android.text.Layout;
import android.widget.EditText;

/**
 * Layout tweaks of the app's edit fields, as MiEditor does for the text editor: the simple
 * break strategy, and no hyphenation.
 */
public final class TextInputTweaks {
	private TextInputTweaks() {
	}

	public static void applyDefaults(EditText view) {
		view.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
	}

	public static void applyExtras(EditText view) {
		view.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
	}
}
