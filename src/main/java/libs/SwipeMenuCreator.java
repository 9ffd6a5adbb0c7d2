package libs;

/**
 * What a BarState builds the swipe menu of each row from; ContextListAdapter reads the menu's
 * buttons from the MenuCreatorCallback behind it.
 */
public interface SwipeMenuCreator {
}
