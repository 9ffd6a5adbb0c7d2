package libs;

/**
 * Adds the items from start to end, both included, to the model's selection.
 */
public final class SelectRangeTask implements VarargsPredicate {
    public final BaseFileModel model;
    public final int start;
    public final int end;

    public SelectRangeTask(BaseFileModel model, int start, int end) {
        this.model = model;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean test(Object... args) {
        for (int i = this.start; i <= this.end; i++) {
            FileEntry7 item = this.model.getItem(i);
            if (item != null) {
                // false adds the item; one already selected is left as it is.
                this.model.toggleSelect(item, false);
            }
        }
        return true;
    }
}
