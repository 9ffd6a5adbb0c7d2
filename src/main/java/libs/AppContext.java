package libs;

import android.os.Handler;

import java.util.HashSet;

/**
 * The application's global state under the name most callers use: the context, resolver, main
 * handler and activity that AppImpl and BaseActivity set in AppUtils4, and its helpers.
 */
public abstract class AppContext extends AppUtils4 {
    /** Set by nobody, so it stays 0. */
    public static int initState;
    /** Installation ids and build variants that unlock extra entries; none are known. */
    public static final HashSet<String> knownIds = new HashSet<>();
    public static final HashSet<String> supportedVariants = new HashSet<>();

    public static Handler getHandler() {
        return mainHandler();
    }

    public static String getString(int id) {
        return LocaleHelper.getString(id);
    }

    public static int toInt(int fallback, String text) {
        return parseIntOr(fallback, text);
    }
}
