package libs;

import android.view.View;
import android.widget.TextView;

import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

/**
 * The names by which other classes reach the search dialog's options. The search dialog itself is
 * ActionHandler, and its options live in one store, the "search_options" set that ActionHandler
 * reads and writes; every method here goes through it, so an option saved from any screen is the
 * one the dialog shows. The text match mode (SEARCH_ALIGN) is what file queries and filters take.
 */
public final class SearchDialog {
	private SearchDialog() {
	}

	public static String getPref(String key, String def) {
		return ActionHandler.getSearchOption(key, def);
	}

	public static void saveOption(String key, String value) {
		ActionHandler.saveSearchOption(key, value);
	}

	public static void putSetting(String key, String value) {
		ActionHandler.saveSearchOption(key, value);
	}

	/** The bytes that the field's number means in the combo's unit. */
	public static long parseSize(MiEditText field, MiCombo unit) {
		return ActionHandler.sizeInBytes(field, unit);
	}

	/** Fills the number field and unit combo for a size limit; the unit picked is kept under unitKey. */
	public static void bindSizeLimit(long defBytes, MiEditText field, MiCombo unit, String unitKey,
			TextView.OnEditorActionListener listener) {
		ActionHandler.bindSizeField(defBytes, field, unit, unitKey, listener);
	}

	/** Hides the advanced options when they show (visible true), and shows them otherwise. */
	public static void toggleAdvanced(View panel, TextView toggle, boolean visible) {
		ActionHandler.setPanelHidden(panel, toggle, visible);
	}

	/** The saved text match mode of searches. */
	public static int getKey() {
		return ActionHandler.getSearchAlign();
	}

	public static int getSearchParams() {
		return ActionHandler.getSearchAlign();
	}

	public static int getOptions() {
		return ActionHandler.getSearchAlign();
	}
}
