package libs;

/**
 * The browser controller a finished folder job reports back to (RenameTask kinds 12 and 13: a
 * message is shown, or the grid is reloaded).
 */
public final class NavHolder {
	public final BrowseDrawerController controller;

	public NavHolder(BrowseDrawerController controller) {
		this.controller = controller;
	}
}
