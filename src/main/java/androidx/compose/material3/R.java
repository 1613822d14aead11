package androidx.compose.material3;

public final class R {

  private R() {}

  public static final class integer {
    public static int m3c_window_layout_in_display_cutout_mode =
        2131296257;

    private integer() {}
  }

  public static final class string {
    public static int m3c_bottom_sheet_collapse_description = 2131493303;
    public static int m3c_bottom_sheet_dismiss_description = 2131493304;
    public static int m3c_bottom_sheet_drag_handle_description = 2131493305;
    public static int m3c_bottom_sheet_expand_description = 2131493306;
    public static int m3c_bottom_sheet_pane_title = 2131493307;
    public static int m3c_date_input_headline = 2131493308;
    public static int m3c_date_input_headline_description = 2131493309;
    public static int m3c_date_input_invalid_for_pattern = 2131493310;
    public static int m3c_date_input_invalid_not_allowed = 2131493311;
    public static int m3c_date_input_invalid_year_range = 2131493312;
    public static int m3c_date_input_label = 2131493313;
    public static int m3c_date_input_no_input_description = 2131493314;
    public static int m3c_date_input_title = 2131493315;
    public static int m3c_date_picker_headline = 2131493316;
    public static int m3c_date_picker_headline_description = 2131493317;
    public static int m3c_date_picker_navigate_to_year_description =
        2131493318;
    public static int m3c_date_picker_no_selection_description = 2131493319;
    public static int m3c_date_picker_scroll_to_earlier_years = 2131493320;
    public static int m3c_date_picker_scroll_to_later_years = 2131493321;
    public static int m3c_date_picker_switch_to_calendar_mode =
        2131493322;
    public static int m3c_date_picker_switch_to_day_selection =
        2131493323;
    public static int m3c_date_picker_switch_to_input_mode = 2131493324;
    public static int m3c_date_picker_switch_to_next_month = 2131493325;
    public static int m3c_date_picker_switch_to_previous_month =
        2131493326;
    public static int m3c_date_picker_switch_to_year_selection =
        2131493327;
    public static int m3c_date_picker_title = 2131493328;
    public static int m3c_date_picker_today_description = 2131493329;
    public static int m3c_date_picker_year_picker_pane_title = 2131493330;
    public static int m3c_date_range_input_invalid_range_input =
        2131493331;
    public static int m3c_date_range_input_title = 2131493332;
    public static int m3c_date_range_picker_day_in_range = 2131493333;
    public static int m3c_date_range_picker_end_headline = 2131493334;
    public static int m3c_date_range_picker_scroll_to_next_month =
        2131493335;
    public static int m3c_date_range_picker_scroll_to_previous_month =
        2131493336;
    public static int m3c_date_range_picker_start_headline = 2131493337;
    public static int m3c_date_range_picker_title = 2131493338;
    public static int m3c_dialog = 2131493339;
    public static int m3c_dropdown_menu_collapsed = 2131493340;
    public static int m3c_dropdown_menu_expanded = 2131493341;
    public static int m3c_dropdown_menu_toggle = 2131493342;
    public static int m3c_search_bar_search = 2131493343;
    public static int m3c_snackbar_dismiss = 2131493344;
    public static int m3c_suggestions_available = 2131493345;
    public static int m3c_time_picker_am = 2131493346;
    public static int m3c_time_picker_hour = 2131493347;
    public static int m3c_time_picker_hour_24h_suffix = 2131493348;
    public static int m3c_time_picker_hour_selection = 2131493349;
    public static int m3c_time_picker_hour_suffix = 2131493350;
    public static int m3c_time_picker_hour_text_field = 2131493351;
    public static int m3c_time_picker_minute = 2131493352;
    public static int m3c_time_picker_minute_selection = 2131493353;
    public static int m3c_time_picker_minute_suffix = 2131493354;
    public static int m3c_time_picker_minute_text_field = 2131493355;
    public static int m3c_time_picker_period_toggle_description =
        2131493356;
    public static int m3c_time_picker_pm = 2131493357;
    public static int m3c_tooltip_long_press_label = 2131493358;
    public static int m3c_tooltip_pane_description = 2131493359;

    private string() {}
  }

  public static final class style {
    public static int EdgeToEdgeFloatingDialogTheme = 2131558401;
    public static int EdgeToEdgeFloatingDialogWindowTheme = 2131558402;

    private style() {}
  }
}
