/*
 * Static integer resource identifiers for icons, one for each feature such as the terminal, the
 * hex viewer or the clipboard.
 */
package libs;

public abstract class IconResources {
    /**
     * The values are consecutive, each one higher than the field above it. None of the fields is
     * final, so code can reassign them at runtime.
     */
    public static int icon_bluetooth = 2131427328;
    public static int icon_clipboard = 2131427329;
    public static int icon_copy_to = 2131427330;
    public static int icon_doc_provider = 2131427331;
    public static int icon_ebook_reader = 2131427332;
    public static int icon_editor_code = 2131427333;
    public static int icon_editor_text = 2131427334;
    public static int icon_explore = 2131427335;
    public static int icon_font_viewer = 2131427336;
    public static int icon_hex_viewer = 2131427337;
    public static int icon_html_viewer = 2131427338;
    public static int icon_image_viewer = 2131427339;
    public static int icon_import = 2131427340;
    public static int icon_localizer = 2131427341;
    public static int icon_mix = 2131427342;
    public static int icon_player = 2131427343;
    public static int icon_send_to = 2131427344;
    public static int icon_sqlite_editor = 2131427345;
    public static int icon_terminal = 2131427346;
}
