package libs;

import java.util.LinkedHashSet;

/**
 * Receives the entries picked in a multi-select ChoiceDialog when its OK button is pressed.
 */
public interface SelectionCallback {
	void onItemsSelected(LinkedHashSet set);
}
