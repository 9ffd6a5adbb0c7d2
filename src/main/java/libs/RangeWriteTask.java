/*
 * Predicate that selects a range in a file model. When tested, it may first clear the selection,
 * then toggles each item from fromIndex to toIndex, clears confirming and returns true.
 */
package libs;

public final class RangeWriteTask implements VarargsPredicate {

    public final BaseFileModel tree;
    public final int fromIndex;
    public final int toIndex;
    public final boolean resetFirst;

    public RangeWriteTask(BaseFileModel tree, boolean resetFirst, int fromIndex, int toIndex) {
        this.tree = tree;
        this.resetFirst = resetFirst;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public final boolean test(Object[] objArr) {
        BaseFileModel model = this.tree;
        if (this.resetFirst) model.clearSelection();

        // Both bounds are inclusive, so 3..5 toggles three items, and a toIndex below fromIndex
        // toggles none.
        for (int i = fromIndex; i <= toIndex; i++) {
            model.toggleSelect(model.getItem(i), false);
        }
        model.confirming = false;
        return true;
    }
}
