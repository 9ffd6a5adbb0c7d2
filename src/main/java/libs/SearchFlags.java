package libs;

import com.fenbemex.AppImpl;

/**
 * The name filter's match mode, kept in the settings: 0 contains, 1 prefix, 2 suffix, 3 words,
 * 4 regex (glob at the storage root).
 */
public final class SearchFlags {
    private SearchFlags() {
    }

    public static int getMatchMode() {
        int mode = AppUtils4.parseIntOr(0, AppImpl.storage.getString("filter_match_mode", "0"));
        return mode < 0 || mode > 4 ? 0 : mode;
    }

    public static void setMatchMode(int mode) {
        AppImpl.storage.putString("filter_match_mode", String.valueOf(mode));
    }
}
