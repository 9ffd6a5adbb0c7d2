package libs;

/**
 * What the search dialog (ActionHandler) does with its options: builds the search URI for the
 * folder it was opened on (AppUtils.requestSearch) and hands it to callback, which opens it.
 */
public final class SearchListener {
    public final String path;
    public final TaskCallback callback;

    public SearchListener(String path, TaskCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    public void onSearch(String term, boolean recursive, boolean ignoreNoSearch, int align, long category,
            long before, long after, long bigger, long smaller, boolean content, boolean archive,
            boolean metadata, boolean print) {
        AppUtils.requestSearch(path, term, recursive, ignoreNoSearch, align, category, before, after, bigger,
                smaller, content, archive, metadata, print, callback);
    }
}
