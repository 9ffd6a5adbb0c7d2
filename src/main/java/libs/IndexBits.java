package libs;

/**
 * Whether the child at an index of a ParentView is hidden, read from and cleared in the list's
 * hiddenViews.
 */
public final class IndexBits {
    public final ParentView view;

    public IndexBits(ParentView view) {
        this.view = view;
    }

    public boolean isSet(int index) {
        return view.hiddenViews.contains(view.getChildAt(index));
    }

    public void unset(int index) {
        view.hiddenViews.remove(view.getChildAt(index));
    }
}
