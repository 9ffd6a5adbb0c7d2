package libs;

/**
 * Told when a list popup is about to be shown (ListPopup.dismissCallback) or has been dismissed
 * (ListPopup.onDismissListener).
 */
public interface DismissCallback {
	void onDismiss();
}
