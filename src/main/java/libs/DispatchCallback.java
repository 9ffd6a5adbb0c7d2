package libs;

public final class DispatchCallback implements VarargsPredicate {
    public final byte mode;
    public final GridActionHost owner;
    public final BrowseGridView item;

    public DispatchCallback(GridActionHost owner, BrowseGridView grid, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = grid;
    }

    /**
     * Arguments are ignored. Mode 0 selects the grid and returns false, and every other mode
     * activates it and returns true.
     */
    @Override
    public final boolean test(Object... args) {
        byte mode = this.mode;
        BrowseGridView grid = this.item;
        GridActionHost owner = this.owner;
        switch (mode) {
            case 0:
                owner.actions.select(grid);
                return false;
            default:
                owner.actions.activate(grid);
                return true;
        }
    }
}
