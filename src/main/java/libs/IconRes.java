/*
 * A table of int identifiers, one public static field per image or colour asset, grouped by name
 * prefix and declared in alphabetical order. Each value is one more than the value before it:
 * app_logo is 2131165185 and the last field, whatsapp, is 2131165442, so the 258 fields hold 258
 * distinct consecutive values. The class is abstract and only declares fields, so the values are
 * read through the class, never through an instance.
 */
package libs;

/**
 * The fields are static but not final, so they are not compile-time constants: code that reads
 * them loads the current value when it runs instead of having the literal copied in when it is
 * compiled.
 */
public abstract class IconRes {
    /**
     * Single entries for the app mark and the TV banner come before the bar entries in
     * alphabetical order; banner_tv is app_logo plus one.
     */
    public static int app_logo = 2131165185;
    public static int banner_tv = 2131165186;
    /**
     * The bar entries run from bar_action at 2131165187 to bar_tools at 2131165198, twelve
     * consecutive values, including separate pressed states for action, main and tool buttons.
     */
    public static int bar_action = 2131165187;
    public static int bar_action_button_pressed = 2131165188;
    public static int bar_bottom_actions = 2131165189;
    public static int bar_button = 2131165190;
    public static int bar_main = 2131165191;
    public static int bar_main_button_pressed = 2131165192;
    /**
     * The three shadow entries are separate assets for the bottom, right and top edges; they are
     * not one asset turned around.
     */
    public static int bar_shadow_bottom = 2131165193;
    public static int bar_shadow_right = 2131165194;
    public static int bar_shadow_top = 2131165195;
    public static int bar_tab = 2131165196;
    public static int bar_tool_button_pressed = 2131165197;
    public static int bar_tools = 2131165198;
    /**
     * The background entries cover the dialog header, body and footer separately, plus the grid,
     * page and popup, with a shadow entry for the popup.
     */
    public static int bg_dialog_body = 2131165199;
    public static int bg_dialog_footer = 2131165200;
    public static int bg_dialog_header = 2131165201;
    public static int bg_grid = 2131165202;
    public static int bg_page = 2131165203;
    public static int bg_popup = 2131165204;
    public static int bg_popup_shadow = 2131165205;
    /**
     * Check boxes and radio buttons each have their own off and on asset, and the dialog button
     * has a normal and a pressed one.
     */
    public static int btn_check_off = 2131165206;
    public static int btn_check_on = 2131165207;
    public static int btn_dialog = 2131165208;
    public static int btn_dialog_pressed = 2131165209;
    public static int btn_radio_off = 2131165210;
    public static int btn_radio_on = 2131165211;
    /**
     * The button entries start here at 2131165212 and run to button_view_list_detailed at
     * 2131165257, 46 values in all.
     */
    public static int button_add = 2131165212;
    public static int button_back = 2131165213;
    public static int button_back_bottom_bar = 2131165214;
    public static int button_bookmark_menu = 2131165215;
    public static int button_burger = 2131165216;
    public static int button_check = 2131165217;
    public static int button_clear = 2131165218;
    public static int button_copy = 2131165219;
    public static int button_delete = 2131165220;
    public static int button_down = 2131165221;
    public static int button_hw = 2131165222;
    public static int button_info = 2131165223;
    public static int button_move = 2131165224;
    public static int button_overflow_action = 2131165225;
    public static int button_overflow_main = 2131165226;
    public static int button_redo = 2131165227;
    public static int button_refresh = 2131165228;
    public static int button_rename = 2131165229;
    public static int button_replace = 2131165230;
    public static int button_save = 2131165231;
    public static int button_search = 2131165232;
    public static int button_search_recursively = 2131165233;
    public static int button_select_all = 2131165234;
    public static int button_servers = 2131165235;
    public static int button_share = 2131165236;
    /**
     * The sort entries come in pairs, one per direction, for date, name, size and type, with
     * shuffle alone between them, so there are nine values from 2131165237 to 2131165245.
     */
    public static int button_sort_date_newer = 2131165237;
    public static int button_sort_date_older = 2131165238;
    public static int button_sort_name_az = 2131165239;
    public static int button_sort_name_za = 2131165240;
    public static int button_sort_shuffle = 2131165241;
    public static int button_sort_size_bigger = 2131165242;
    public static int button_sort_size_smaller = 2131165243;
    public static int button_sort_type_asc = 2131165244;
    public static int button_sort_type_desc = 2131165245;
    public static int button_sw = 2131165246;
    public static int button_tab_menu = 2131165247;
    public static int button_tasks = 2131165248;
    public static int button_undo = 2131165249;
    public static int button_up = 2131165250;
    /**
     * Seven view-mode entries, three grid sizes and four list styles, hold the values from
     * 2131165251 to 2131165257.
     */
    public static int button_view_grid_detailed = 2131165251;
    public static int button_view_grid_extra_large = 2131165252;
    public static int button_view_grid_large = 2131165253;
    public static int button_view_list = 2131165254;
    public static int button_view_list_cleared = 2131165255;
    public static int button_view_list_columned = 2131165256;
    public static int button_view_list_detailed = 2131165257;
    /**
     * One colour entry per file category (apk, archive, audio, doc, image, video) plus other as
     * the fallback, seven values in all.
     */
    public static int category_color_apk = 2131165258;
    public static int category_color_archive = 2131165259;
    public static int category_color_audio = 2131165260;
    public static int category_color_doc = 2131165261;
    public static int category_color_image = 2131165262;
    public static int category_color_other = 2131165263;
    public static int category_color_video = 2131165264;
    public static int company_logo = 2131165265;
    public static int container_bg = 2131165266;
    public static int dialog_button_separator = 2131165267;
    public static int drag_item_bg = 2131165268;
    public static int edit_text_default = 2131165269;
    public static int edit_text_focused = 2131165270;
    /**
     * The file_icon entries are kept sorted by their suffix, so the drawer group is nested between
     * file_icon_doc and file_icon_encrypted.
     */
    public static int file_icon_7z = 2131165271;
    public static int file_icon_apk = 2131165272;
    public static int file_icon_archive = 2131165273;
    public static int file_icon_audio = 2131165274;
    public static int file_icon_auto = 2131165275;
    public static int file_icon_db = 2131165276;
    /**
     * file_icon_default and file_icon_auto are kept separate from the format-specific icons around
     * them.
     */
    public static int file_icon_default = 2131165277;
    public static int file_icon_doc = 2131165278;
    /**
     * The drawer icons cover storage locations, network protocols and media categories: twenty
     * entries from 2131165279 to 2131165298.
     */
    public static int file_icon_drawer_all_files = 2131165279;
    public static int file_icon_drawer_apk = 2131165280;
    public static int file_icon_drawer_apps_all = 2131165281;
    public static int file_icon_drawer_archive = 2131165282;
    public static int file_icon_drawer_audio = 2131165283;
    public static int file_icon_drawer_bt = 2131165284;
    public static int file_icon_drawer_doc = 2131165285;
    public static int file_icon_drawer_folder = 2131165286;
    public static int file_icon_drawer_ftp = 2131165287;
    public static int file_icon_drawer_image = 2131165288;
    public static int file_icon_drawer_internal = 2131165289;
    public static int file_icon_drawer_recent = 2131165290;
    public static int file_icon_drawer_root = 2131165291;
    public static int file_icon_drawer_sd = 2131165292;
    public static int file_icon_drawer_sftp = 2131165293;
    public static int file_icon_drawer_smb = 2131165294;
    public static int file_icon_drawer_trash = 2131165295;
    public static int file_icon_drawer_usb = 2131165296;
    public static int file_icon_drawer_video = 2131165297;
    public static int file_icon_drawer_webdav = 2131165298;
    /**
     * The format-specific icons go on after the drawer group, from encrypted at 2131165299 to
     * video at 2131165318.
     */
    public static int file_icon_encrypted = 2131165299;
    public static int file_icon_epub = 2131165300;
    public static int file_icon_excel = 2131165301;
    public static int file_icon_font = 2131165302;
    public static int file_icon_image = 2131165303;
    public static int file_icon_key = 2131165304;
    public static int file_icon_markup = 2131165305;
    public static int file_icon_pdf = 2131165306;
    public static int file_icon_playlist = 2131165307;
    public static int file_icon_ppoint = 2131165308;
    public static int file_icon_rar = 2131165309;
    public static int file_icon_raw = 2131165310;
    public static int file_icon_read = 2131165311;
    public static int file_icon_script = 2131165312;
    public static int file_icon_swf = 2131165313;
    public static int file_icon_sym = 2131165314;
    public static int file_icon_system = 2131165315;
    public static int file_icon_theme = 2131165316;
    public static int file_icon_torrent = 2131165317;
    public static int file_icon_video = 2131165318;
    /**
     * These single entries sort among the others by name only; fingerprint and folder sit right
     * after the file icons for that reason.
     */
    public static int fingerprint = 2131165319;
    public static int folder = 2131165320;
    public static int frame_icons = 2131165321;
    public static int grid_column_divider = 2131165322;
    public static int grid_item_bg_default = 2131165323;
    public static int grid_item_bg_pressed = 2131165324;
    /**
     * The three text-selection handles, left, middle and right, take three consecutive values,
     * 2131165325 to 2131165327.
     */
    public static int handle_left = 2131165325;
    public static int handle_middle = 2131165326;
    public static int handle_right = 2131165327;
    /**
     * The icon group runs from icon_admin at 2131165328 to icon_widget_server_on at 2131165360, 33
     * entries.
     */
    public static int icon_admin = 2131165328;
    public static int icon_arrow_down = 2131165329;
    public static int icon_arrow_left = 2131165330;
    public static int icon_arrow_right = 2131165331;
    public static int icon_arrow_up = 2131165332;
    public static int icon_bookmark = 2131165333;
    public static int icon_brightness_high = 2131165334;
    public static int icon_brightness_low = 2131165335;
    public static int icon_cancel = 2131165336;
    public static int icon_delete = 2131165337;
    public static int icon_drag_handle = 2131165338;
    public static int icon_edit = 2131165339;
    public static int icon_empty = 2131165340;
    public static int icon_filtered = 2131165341;
    public static int icon_find_clear = 2131165342;
    public static int icon_find_match = 2131165343;
    public static int icon_folder = 2131165344;
    public static int icon_folder_opened = 2131165345;
    public static int icon_invisible = 2131165346;
    /**
     * The mix entries split one mark into background, foreground and monochrome foreground layers
     * next to the whole mark.
     */
    public static int icon_mix = 2131165347;
    public static int icon_mix_background = 2131165348;
    public static int icon_mix_foreground = 2131165349;
    public static int icon_mix_monochrome_foreground = 2131165350;
    public static int icon_storage = 2131165351;
    public static int icon_swipe_delete = 2131165352;
    public static int icon_swipe_edit = 2131165353;
    public static int icon_visible = 2131165354;
    public static int icon_volume_mute = 2131165355;
    public static int icon_volume_up = 2131165356;
    /**
     * The widget entries hold a background plus three server states: plain, off and on.
     */
    public static int icon_widget_bg = 2131165357;
    public static int icon_widget_server = 2131165358;
    public static int icon_widget_server_off = 2131165359;
    public static int icon_widget_server_on = 2131165360;
    public static int instagram = 2131165361;
    /**
     * One entry per network or cloud storage service, twenty-one values from 2131165362 to
     * 2131165382.
     */
    public static int net_backblaze = 2131165362;
    public static int net_baidu = 2131165363;
    public static int net_box = 2131165364;
    public static int net_dlna = 2131165365;
    public static int net_dropbox = 2131165366;
    public static int net_forshared = 2131165367;
    public static int net_forsync = 2131165368;
    public static int net_gdrive = 2131165369;
    public static int net_hidrive = 2131165370;
    public static int net_hubic = 2131165371;
    public static int net_idrive = 2131165372;
    public static int net_mailru = 2131165373;
    public static int net_mediafire = 2131165374;
    public static int net_mega = 2131165375;
    public static int net_meo = 2131165376;
    public static int net_onedrive = 2131165377;
    public static int net_pcloud = 2131165378;
    public static int net_sugarsync = 2131165379;
    public static int net_terabox = 2131165380;
    public static int net_vdisk = 2131165381;
    public static int net_yandex = 2131165382;
    /**
     * Notification icons: mix, player, server and three task states, task in progress, done and
     * failed.
     */
    public static int notification_mix = 2131165383;
    public static int notification_player = 2131165384;
    public static int notification_server = 2131165385;
    public static int notification_task = 2131165386;
    public static int notification_task_done = 2131165387;
    public static int notification_task_failed = 2131165388;
    /**
     * The notification action entries for cancel, next, pause, previous, resume, settings and stop
     * take seven consecutive values.
     */
    public static int ntf_cancel = 2131165389;
    public static int ntf_next = 2131165390;
    public static int ntf_pause = 2131165391;
    public static int ntf_prev = 2131165392;
    public static int ntf_resume = 2131165393;
    public static int ntf_settings = 2131165394;
    public static int ntf_stop = 2131165395;
    public static int page_section_divider = 2131165396;
    public static int page_separator = 2131165397;
    /**
     * Eight media-player control entries, 2131165398 to 2131165405.
     */
    public static int player_backward = 2131165398;
    public static int player_fit_screen = 2131165399;
    public static int player_forward = 2131165400;
    public static int player_loop = 2131165401;
    public static int player_next = 2131165402;
    public static int player_prev = 2131165403;
    public static int player_random = 2131165404;
    public static int player_speed = 2131165405;
    public static int popup_list_divider = 2131165406;
    /**
     * The progress bar is drawn from three parts: front, handle and track.
     */
    public static int progress_front = 2131165407;
    public static int progress_handle = 2131165408;
    public static int progress_track = 2131165409;
    /**
     * The scroll entries keep separate thumbs for the editor, grid and list, but only the grid has
     * its own track entry.
     */
    public static int scroll_horizontal = 2131165410;
    public static int scroll_thumb_editor = 2131165411;
    public static int scroll_thumb_grid = 2131165412;
    public static int scroll_thumb_list = 2131165413;
    public static int scroll_track_grid = 2131165414;
    /**
     * The sign entries are small overlay marks, seventeen of them from 2131165415 to 2131165431;
     * the three sign_thumb entries are a separate variant for audio, pdf and video.
     */
    public static int sign_apk = 2131165415;
    public static int sign_archive = 2131165416;
    public static int sign_arrow_action_bar = 2131165417;
    public static int sign_arrow_main_bar = 2131165418;
    public static int sign_audio = 2131165419;
    public static int sign_bookmark = 2131165420;
    public static int sign_check = 2131165421;
    public static int sign_document = 2131165422;
    public static int sign_encfs = 2131165423;
    public static int sign_image = 2131165424;
    public static int sign_lock = 2131165425;
    public static int sign_pin = 2131165426;
    public static int sign_sym = 2131165427;
    public static int sign_thumb_audio = 2131165428;
    public static int sign_thumb_pdf = 2131165429;
    public static int sign_thumb_video = 2131165430;
    public static int sign_video = 2131165431;
    /**
     * The last entries mix a skin asset, spinner and toggle states, tab indicator states and one
     * mark per messaging or social service; whatsapp closes the table at 2131165442.
     */
    public static int skin = 2131165432;
    public static int spinner_default = 2131165433;
    public static int spinner_pressed = 2131165434;
    public static int tab_indicator_default = 2131165435;
    public static int tab_indicator_selected = 2131165436;
    public static int telegram = 2131165437;
    public static int toggle_default = 2131165438;
    public static int toggle_pressed = 2131165439;
    public static int twitter = 2131165440;
    public static int viber = 2131165441;
    public static int whatsapp = 2131165442;
}
