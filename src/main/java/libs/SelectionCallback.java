package libs;

import java.util.LinkedHashSet;

/**
 * Receives the entries picked in a multi-select ChoiceDialog when its OK button is pressed, or the
 * one entry picked in a single-select one.
 */
public interface SelectionCallback {
	void onItemsSelected(LinkedHashSet set);

	void onItemSelected(ListEntry item);
}
