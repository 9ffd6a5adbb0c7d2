package libs;

/** UI state flags of the browse screen (BrowseActivity.getFlags()). */
public final class GlobalFlags {
	/** Whether the (unpinned) drawer is open. */
	public boolean drawerOpen;
	/** Set when the (unpinned) drawer starts to move. */
	public boolean drawerMoving;
}
