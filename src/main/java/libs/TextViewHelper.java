package libs;

import android.os.Build;
import android.text.Layout;
import android.widget.TextView;

/**
 * Plain-layout defaults of the app's text views: no hyphenation, and (API 26) no justification.
 */
public final class TextViewHelper {
	private TextViewHelper() {
	}

	public static void setDefaultFlags(TextView view) {
		view.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
	}

	public static void setDefaultMode(TextView view) {
		if (Build.VERSION.SDK_INT >= 26) {
			view.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
		}
	}
}
