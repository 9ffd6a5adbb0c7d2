package libs;

/** UI state flags of the browse screen (BrowseActivity.getFlags()). */
public final class GlobalFlags {
	/** Whether the (unpinned) drawer is open. */
	public boolean drawerOpen;
}
