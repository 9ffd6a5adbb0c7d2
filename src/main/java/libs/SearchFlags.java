package libs;

/**
 * The name filter's match mode: 0 contains, 1 prefix, 2 suffix, 3 words, 4 regex (glob at the
 * storage root). It is the search options' SEARCH_ALIGN (ActionHandler), which the filter as typed
 * (SearchDialog.getOptions) and the listing queries read.
 */
public final class SearchFlags {
    private SearchFlags() {
    }

    public static int getMatchMode() {
        int mode = ActionHandler.getSearchAlign();
        return mode < 0 || mode > 4 ? 0 : mode;
    }

    public static void setMatchMode(int mode) {
        ActionHandler.saveSearchOption("SEARCH_ALIGN", String.valueOf(mode));
    }
}
