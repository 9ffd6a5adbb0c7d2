/*
 * When tested, ignores its arguments, calls toggleSelect with false for each model item from index
 * from to index to, clears the model's confirming flag and returns true.
 */
package libs;

public final class RangeSelectTask implements VarargsPredicate
{
    public final int from;
    public final int to;
    public final BaseFileModel model;

    public RangeSelectTask(BaseFileModel model, int from, int to)
    {
        this.model = model;
        this.from = from;
        this.to = to;
    }

    @Override
    public final boolean test(Object[] args)
    {
        // Both bounds are inclusive; if from exceeds to, no item is touched.
        for (int i = this.from; i <= this.to; i++)
            this.model.toggleSelect(this.model.getItem(i), false);
        BaseFileModel fileModel = this.model;
        fileModel.confirming = false;
        return true;
    }
}
