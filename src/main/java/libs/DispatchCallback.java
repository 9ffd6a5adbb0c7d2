package libs;

public final class DispatchCallback implements VarargsPredicate {
    public final byte mode;
    public final SettingsClickHandler owner;
    public final BrowseGridView item;

    public DispatchCallback(SettingsClickHandler owner, BrowseGridView grid, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = grid;
    }

    /**
     * Arguments are ignored. Mode 0 applies the grid settings dialog's columns and font size to
     * the grid's style and returns false; every other mode (thumb quality changed) refreshes the
     * grid and returns true.
     */
    @Override
    public final boolean test(Object... args) {
        byte mode = this.mode;
        BrowseGridView grid = this.item;
        SettingsClickHandler owner = this.owner;
        switch (mode) {
            case 0: {
                KeyTypeInfo style = grid.getIAdapter().getStyle();
                style.bits = GridSettingsState.columns;
                style.count = grid.getPageGridWidth() / style.bits;
                style.depth = GridSettingsState.fontSize;
                grid.updateStyle(style, true);
                return false;
            }
            default:
                owner.host.refreshGrid(grid, true);
                return true;
        }
    }
}
