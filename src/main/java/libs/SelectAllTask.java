package libs;

/**
 * Selects every item that the grid's model holds. Items already selected stay selected.
 */
public final class SelectAllTask implements VarargsPredicate {
    public final BaseFileModel model;
    public final byte kind;

    public SelectAllTask(BaseFileModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public boolean test(Object... args) {
        for (FileEntry7 item : model.getItems()) {
            // toggleSelect adds the item when its flag is false.
            model.toggleSelect(item, false);
        }
        return true;
    }
}
