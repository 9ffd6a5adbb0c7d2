/*
 * Holds a table of named integer identifiers as public static fields, grouped by name prefixes
 * such as bar_, dialog_, page_ and widget_. The fields appear in alphabetical order, and each
 * value is one more than the value of the field before it, with no gaps. None of the fields is
 * final, so any code can reassign one at run time, and later readers see the new number.
 */
package libs;

public abstract class ResourceIds {
    /**
     * This is the lowest value in the run; with 53 fields, the last one, widget_smb, holds this
     * value plus 52.
     */
    public static int bar_find=2131296256;
    public static int bar_search=2131296257;
    public static int bar_top=2131296258;
    public static int dialog_alert=2131296259;
    public static int dialog_archive=2131296260;
    public static int dialog_auth=2131296261;
    public static int dialog_browse=2131296262;
    public static int dialog_file_exists=2131296263;
    public static int dialog_footer=2131296264;
    public static int dialog_hash=2131296265;
    public static int dialog_hash_content=2131296266;
    public static int dialog_header=2131296267;
    public static int dialog_info=2131296268;
    public static int dialog_info_content=2131296269;
    public static int dialog_list=2131296270;
    public static int dialog_network=2131296271;
    public static int dialog_operation=2131296272;
    public static int dialog_permission=2131296273;
    public static int dialog_search=2131296274;
    /**
     * drawer sits between the dialog_ and editor_ entries because the order is purely
     * alphabetical, and its value is one more than dialog_search.
     */
    public static int drawer=2131296275;
    public static int editor_dropdown_hint=2131296276;
    public static int editor_text=2131296277;
    public static int menu_item_dialog=2131296278;
    public static int menu_item_popup=2131296279;
    public static int notification_player=2131296280;
    public static int notification_player_expanded=2131296281;
    public static int notification_progress=2131296282;
    /**
     * Values continue unbroken across prefix groups, so page_bluetooth is notification_progress
     * plus one.
     */
    public static int page_bluetooth=2131296283;
    public static int page_browse=2131296284;
    public static int page_config_server=2131296285;
    public static int page_editor_code=2131296286;
    public static int page_editor_text=2131296287;
    public static int page_font_viewer=2131296288;
    public static int page_hex_viewer=2131296289;
    public static int page_html_viewer=2131296290;
    public static int page_localizer=2131296291;
    public static int page_player=2131296292;
    public static int page_reader=2131296293;
    public static int page_send_anywhere=2131296294;
    public static int page_settings=2131296295;
    public static int page_sqlite_editor=2131296296;
    public static int page_terminal=2131296297;
    public static int page_viewer_image=2131296298;
    public static int rulerbar=2131296299;
    public static int seekbar=2131296300;
    public static int sqlite_horizontal_linear_layout=2131296301;
    public static int text_input=2131296302;
    public static int toast_layout=2131296303;
    public static int widget_dlna=2131296304;
    public static int widget_ftp=2131296305;
    public static int widget_http=2131296306;
    public static int widget_sftp=2131296307;
    public static int widget_smb=2131296308;
}
