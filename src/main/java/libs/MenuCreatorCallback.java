package libs;

/**
 * The swipe menu of a BarState's rows: itemSpecs holds, for each button, an icon id followed by
 * a title string id.
 */
public final class MenuCreatorCallback implements SwipeMenuCreator {
    public final BarState listView;
    public final int[] itemSpecs;

    public MenuCreatorCallback(BarState listView, int[] itemSpecs) {
        this.listView = listView;
        this.itemSpecs = itemSpecs;
    }
}
