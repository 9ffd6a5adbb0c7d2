/*
 * Holds 59 static int identifiers, all distinct, which together cover every integer from
 * 2131099648 through 2131099706 exactly once. The fields are public and not final, so any code can
 * overwrite them at run time, and later reads see the new value. The class is abstract and has
 * only static members, so it is used through the class name.
 */
package libs;

public abstract class Dimens2 {
    /**
     * These two are declared first, although their values fall elsewhere in the range: one sits
     * between min_dialog_width and min_list_width, and the other is the highest value.
     */
    public static int min_grid_width = 2131099675;
    public static int wheelSelectorHeight = 2131099706;
    public static int app_defaultsize_h = 2131099651;
    public static int app_defaultsize_w = 2131099652;
    public static int appwidget_min_h = 2131099653;
    public static int appwidget_min_w = 2131099654;
    public static int appwidget_padding = 2131099655;
    public static int appwidget_text_size = 2131099656;
    public static int bar_button_width = 2131099657;
    public static int bar_height_bread = 2131099658;
    public static int bar_height_status = 2131099659;
    public static int bar_height_tab = 2131099660;
    public static int bar_height_tool = 2131099661;
    public static int button_text_size = 2131099662;
    public static int color_picker_height = 2131099663;
    public static int color_picker_width = 2131099664;
    public static int date_picker_height = 2131099665;
    public static int date_text_size = 2131099666;
    public static int dialog_search_row_height = 2131099667;
    public static int dialog_thumb = 2131099668;
    public static int dialog_title_bar_height = 2131099669;
    public static int find_bar_min_width = 2131099670;
    public static int medium2_text_size = 2131099671;
    public static int medium_text_size = 2131099672;
    public static int medium_thumb = 2131099673;
    public static int min_dialog_width = 2131099674;
    public static int min_list_width = 2131099676;
    public static int nav_min_width = 2131099677;
    public static int no_file_text_size = 2131099678;
    public static int ntf_expanded_thumb = 2131099679;
    public static int permission_check_width = 2131099680;
    public static int popup_item_height = 2131099681;
    public static int primary_text_size = 2131099682;
    public static int progress_bar_height = 2131099683;
    public static int secondary_text_size = 2131099684;
    /**
     * The size_ fields are declared in the string order of their names, so size_10 precedes
     * size_2, and their values rise by one in that same order.
     */
    public static int size_0_7 = 2131099685;
    public static int size_1 = 2131099686;
    public static int size_10 = 2131099687;
    public static int size_15 = 2131099688;
    public static int size_2 = 2131099689;
    public static int size_25 = 2131099690;
    public static int size_3 = 2131099691;
    public static int size_30 = 2131099692;
    public static int size_35 = 2131099693;
    public static int size_4 = 2131099694;
    public static int size_40 = 2131099695;
    public static int size_45 = 2131099696;
    public static int size_5 = 2131099697;
    public static int size_60 = 2131099698;
    public static int size_75 = 2131099699;
    public static int small_thumb = 2131099700;
    public static int subtitle_size = 2131099701;
    public static int tertiary_text_size = 2131099702;
    public static int title_text_size = 2131099703;
    public static int toggle_width = 2131099704;
    public static int unit_input_width = 2131099705;
    /**
     * These three hold the lowest values in the range, 2131099648 through 2131099650.
     */
    public static int WheelIndicatorSize = 2131099648;
    public static int WheelItemSpace = 2131099649;
    public static int WheelItemTextSize = 2131099650;
}
