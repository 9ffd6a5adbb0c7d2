package libs;

public final class SelectionClickListener implements android.view.View.OnClickListener
{
    public final ActionNames names;
    public final java.util.Set selection;
    public final int mode;
    public final VarargsPredicate value;

    public SelectionClickListener(ActionNames actions, java.util.Set set, int i, VarargsPredicate callback)
    {
        names = actions;
        selection = set;
        mode = i;
        value = callback;
    }

    @Override
    public final void onClick(android.view.View view)
    {
        // The queued job id is passed to the callback, and the callback may be null.
        int i = names.addTask(selection, mode, null, null, false);
        if (value != null)
        {
            value.test(i);
        }
    }
}
