package libs;

/**
 * Told when a tab becomes the selected one, stops being it, or is picked again while selected.
 */
public interface TabSelectionListener {

	void onSelected(ActionContext tab);

	void onUnselected(ActionContext tab);

	void onReselected(ActionContext tab);
}
