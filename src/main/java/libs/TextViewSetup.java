package libs;

import android.text.Layout;
import android.widget.TextView;

/**
 * Line-break set-up of the app's text views (API 23): the simple break strategy, which lays text
 * out faster than the default high-quality one.
 */
public final class TextViewSetup {
	private TextViewSetup() {
	}

	public static void apply(TextView view) {
		view.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
	}
}
