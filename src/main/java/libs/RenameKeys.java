package libs;

/**
 * Shared keys and defaults: the option keys of rename, delete and extract tasks (written by the
 * dialogs and read by the tasks), the HTTP user agent, the SMB server's default port, and a few
 * values one screen leaves for the next.
 */
public final class RenameKeys {
    // Rename options: FileRenamer.buildOptions writes them, FileRenamer and RenameTask read them.
    public static final String MODE = "mode";
    public static final String REGEX = "regex";
    public static final String NUMBER_FORMAT = "number_format";
    public static final String SAME_PARENT = "same_parent";
    public static final String HAS_TOKENS = "has_tokens";
    public static final String START_NUMBER = "start_number";
    public static final String NUMBER_PREFIX = "number_prefix";
    public static final String KEY_MODE = MODE;
    public static final String KEY_PATTERN = NUMBER_FORMAT;
    public static final String KEY_START = START_NUMBER;
    /** Read as the increment-mode flag passed to FileRenamer.computeNewName. */
    public static final String KEY_UPPERCASE = SAME_PARENT;
    /** Read as the use-tokens flag passed to FileRenamer.computeNewName. */
    public static final String KEY_LOWERCASE = HAS_TOKENS;
    /** Read as the prefix flag passed to StringUtils.formatName. */
    public static final String KEY_RESET = NUMBER_PREFIX;
    public static final String DEFAULT_MODE = "0";

    // Delete, copy and extract task options.
    public static final String PROP_DELETE_MODE = "delete_mode";
    public static final String PROP_DEFAULT = "0";
    public static final String DELETE_SOURCE = "delete_source";
    public static final String FOLDER_MODE = "folder_mode";

    /** The platform's HTTP user agent, used when a connection names none. */
    public static final String DEFAULT = System.getProperty("http.agent", "Dalvik/2.1.0");
    public static final String defaultUserAgent = DEFAULT;
    public static final String userAgent = DEFAULT;
    public static final String defaultKeys = DEFAULT;
    public static final String defaultHost = DEFAULT;

    /** Default port of the SMB server: 445 needs root, so an unprivileged one. */
    public static final String smbPort = "4450";

    /** The cookie of a sign-in that BrowseActivity completes when the browser returns. */
    public static String pendingCookie;
    public static String lastPath;
    public static String currentPath;
}
