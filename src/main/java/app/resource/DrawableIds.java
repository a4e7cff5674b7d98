/*
 * Holds 258 named int constants and nothing else: no methods, no instance fields and no static
 * initialiser logic. Each field is public static final with a literal value, so javac copies the
 * number into every class that reads it, and a changed value reaches already compiled callers only
 * when they are recompiled. The names are listed in ASCII order, and the values rise strictly in
 * that same order from 2131230727 to 2131231254, so no two names share a value. Runs of
 * consecutive values are broken by gaps that no name here uses.
 */
package app.resource;

/**
 * Final, so it cannot be subclassed; with no constructor declared Java supplies a default one, but
 * an instance would carry no state, since every member is static.
 */
public final class DrawableIds {
    /**
     * First and smallest value, the anchor for the arithmetic below: the 79 abc_ names take
     * consecutive values 2131230727 through 2131230805, one per field, with no gaps.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

    public static final int abc_action_bar_item_background_material = 2131230728;

    public static final int abc_btn_borderless_material = 2131230729;

    public static final int abc_btn_check_material = 2131230730;

    public static final int abc_btn_check_material_anim = 2131230731;

    /**
     * The numeric suffix is only part of the name: this field and the next end in 000 and 015 yet
     * sit one value apart, 2131230732 and 2131230733.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

    public static final int abc_btn_colored_material = 2131230734;

    public static final int abc_btn_default_mtrl_shape = 2131230735;

    public static final int abc_btn_radio_material = 2131230736;

    public static final int abc_btn_radio_material_anim = 2131230737;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

    /**
     * Suffixes 00001 and 00012 differ by 11, but the values differ by 1 (2131230740 to
     * 2131230741), so no value can be computed from a suffix.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

    public static final int abc_cab_background_internal_bg = 2131230742;

    public static final int abc_cab_background_top_material = 2131230743;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

    public static final int abc_control_background_material = 2131230745;

    public static final int abc_dialog_material_background = 2131230746;

    public static final int abc_edit_text_material = 2131230747;

    public static final int abc_ic_ab_back_material = 2131230748;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

    public static final int abc_ic_clear_material = 2131230750;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

    public static final int abc_ic_go_search_api_material = 2131230752;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

    public static final int abc_ic_menu_overflow_material = 2131230755;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

    public static final int abc_ic_search_api_material = 2131230759;

    public static final int abc_ic_voice_search_api_material = 2131230760;

    public static final int abc_item_background_holo_dark = 2131230761;

    public static final int abc_item_background_holo_light = 2131230762;

    public static final int abc_list_divider_material = 2131230763;

    public static final int abc_list_divider_mtrl_alpha = 2131230764;

    public static final int abc_list_focused_holo = 2131230765;

    public static final int abc_list_longpressed_holo = 2131230766;

    public static final int abc_list_pressed_holo_dark = 2131230767;

    public static final int abc_list_pressed_holo_light = 2131230768;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230769;

    public static final int abc_list_selector_background_transition_holo_light = 2131230770;

    public static final int abc_list_selector_disabled_holo_dark = 2131230771;

    public static final int abc_list_selector_disabled_holo_light = 2131230772;

    public static final int abc_list_selector_holo_dark = 2131230773;

    public static final int abc_list_selector_holo_light = 2131230774;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;

    public static final int abc_popup_background_mtrl_mult = 2131230776;

    public static final int abc_ratingbar_indicator_material = 2131230777;

    public static final int abc_ratingbar_material = 2131230778;

    public static final int abc_ratingbar_small_material = 2131230779;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230784;

    public static final int abc_seekbar_thumb_material = 2131230785;

    public static final int abc_seekbar_tick_mark_material = 2131230786;

    public static final int abc_seekbar_track_material = 2131230787;

    public static final int abc_spinner_mtrl_am_alpha = 2131230788;

    public static final int abc_spinner_textfield_background_material = 2131230789;

    public static final int abc_star_black_48dp = 2131230790;

    public static final int abc_star_half_black_48dp = 2131230791;

    public static final int abc_switch_thumb_material = 2131230792;

    public static final int abc_switch_track_mtrl_alpha = 2131230793;

    public static final int abc_tab_indicator_material = 2131230794;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

    public static final int abc_text_cursor_material = 2131230796;

    public static final int abc_text_select_handle_left_mtrl = 2131230797;

    public static final int abc_text_select_handle_middle_mtrl = 2131230798;

    public static final int abc_text_select_handle_right_mtrl = 2131230799;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230800;

    public static final int abc_textfield_default_mtrl_alpha = 2131230801;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;

    public static final int abc_textfield_search_material = 2131230804;

    /**
     * Last of the abc_ run at 2131230805; the two avd_ names continue straight on at 806 and 807
     * before the first gap.
     */
    public static final int abc_vector_test = 2131230805;

    public static final int avd_hide_password = 2131230806;

    public static final int avd_show_password = 2131230807;

    /**
     * First break in the sequence: bg takes 2131230808, and bg_bike on the next field skips
     * 2131230809, which no name here holds.
     */
    public static final int bg = 2131230808;

    public static final int bg_bike = 2131230810;

    public static final int bg_border_white = 2131230811;

    /**
     * Five values, 2131230812 through 2131230816, are unused between bg_border_white and this
     * field.
     */
    public static final int bg_button_add_location = 2131230817;

    public static final int bg_button_dialog_right = 2131230818;

    /**
     * Seven values, 2131230819 through 2131230825, are skipped here, so a value cannot be derived
     * from a field's position in the list.
     */
    public static final int bg_button_menu_convert_date = 2131230826;

    public static final int bg_button_menu_view_month = 2131230827;

    public static final int bg_button_round = 2131230831;

    public static final int bg_button_round_blue = 2131230832;

    public static final int bg_button_round_green = 2131230833;

    public static final int bg_button_select_bike = 2131230834;

    public static final int bg_button_select_car = 2131230835;

    public static final int bg_button_util = 2131230837;

    public static final int bg_button_view_detail = 2131230838;

    public static final int bg_car = 2131230839;

    public static final int bg_circle_zodiac_hour = 2131230841;

    public static final int bg_corner_radius_white = 2131230842;

    public static final int bg_day_of_week_title = 2131230843;

    public static final int bg_edit_currency_switch = 2131230844;

    /**
     * Another gap of seven, 2131230845 through 2131230851, separates this field from
     * bg_edit_currency_switch.
     */
    public static final int bg_item_box_covid = 2131230852;

    public static final int bg_item_calendar_month_date = 2131230853;

    public static final int bg_item_car_horizontal = 2131230854;

    public static final int bg_item_currency_price_horizontal = 2131230857;

    public static final int bg_item_menu_currency = 2131230861;

    public static final int bg_item_tab_currency = 2131230868;

    public static final int bg_item_tab_gold = 2131230869;

    public static final int bg_layout_bottom_calendar_date = 2131230871;

    public static final int bg_layout_bottom_sheet_menu = 2131230872;

    public static final int bg_layout_calendar_month = 2131230873;

    /**
     * Largest gap inside the bg_ names: 2131230874 through 2131230887, fourteen values, lie
     * between bg_layout_calendar_month and this field.
     */
    public static final int bg_menu = 2131230888;

    public static final int bg_menu_item_covid_text_line1 = 2131230889;

    public static final int bg_menu_item_covid_text_line2 = 2131230890;

    public static final int bg_option_draggable_view = 2131230893;

    public static final int bg_picker_selected = 2131230894;

    public static final int bg_raw_data = 2131230896;

    public static final int bg_tab_calendar = 2131230902;

    public static final int bg_table = 2131230904;

    public static final int bg_table_border = 2131230905;

    public static final int bg_text_label = 2131230907;

    /**
     * Value 2131230915 follows bg_text_label at 2131230907, leaving 2131230908 through 2131230914
     * unused, and the next five fields then run without gaps up to 2131230920.
     */
    public static final int bg_text_value = 2131230915;

    public static final int bg_transparent_alpha_round = 2131230916;

    public static final int bg_transparent_alpha_round_no_border = 2131230917;

    public static final int bg_transparent_round = 2131230918;

    public static final int bg_weather_city = 2131230919;

    public static final int bg_weather_item_layout_general = 2131230920;

    /**
     * After a gap of two values the eight btn_ names run consecutively from 2131230923 to
     * 2131230930.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230923;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230924;

    public static final int btn_checkbox_unchecked_mtrl = 2131230925;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230926;

    public static final int btn_radio_off_mtrl = 2131230927;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230928;

    public static final int btn_radio_on_mtrl = 2131230929;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230930;

    /**
     * The four calendar_bg_ fields are consecutive, so suffix n maps to 2131230932 plus n; for
     * example calendar_bg_3 is 2131230932 + 3 = 2131230935.
     */
    public static final int calendar_bg_1 = 2131230933;

    public static final int calendar_bg_2 = 2131230934;

    public static final int calendar_bg_3 = 2131230935;

    public static final int calendar_bg_4 = 2131230936;

    /**
     * Forty-five unused values, 2131230937 through 2131230981, precede this field, and from here
     * the date_ and design_ names run consecutively for ten values up to 2131230991.
     */
    public static final int date_circle = 2131230982;

    public static final int date_circle_black_zodiac = 2131230983;

    public static final int date_circle_black_zodiac_disable = 2131230984;

    public static final int date_circle_zodiac = 2131230985;

    public static final int date_circle_zodiac_disable = 2131230986;

    public static final int design_fab_background = 2131230987;

    public static final int design_ic_visibility = 2131230988;

    public static final int design_ic_visibility_off = 2131230989;

    public static final int design_password_eye = 2131230990;

    public static final int design_snackbar_background = 2131230991;

    /**
     * Widest gap in the class: 2131230992 through 2131231074, eighty-three values, lie between
     * design_snackbar_background and this field.
     */
    public static final int ic_actionbar_convert_date = 2131231075;

    public static final int ic_arrow_down = 2131231077;

    public static final int ic_arrow_down_24dp = 2131231078;

    public static final int ic_back_util = 2131231080;

    public static final int ic_clock_black_24dp = 2131231081;

    public static final int ic_close = 2131231082;

    /**
     * Value 2131231084 skips 2131231083, then the next seven fields run without a break to
     * 2131231091.
     */
    public static final int ic_currency_switch = 2131231084;

    public static final int ic_dan = 2131231085;

    public static final int ic_date = 2131231086;

    public static final int ic_date_event = 2131231087;

    public static final int ic_date_event_disable = 2131231088;

    public static final int ic_dau = 2131231089;

    public static final int ic_delete_location = 2131231090;

    public static final int ic_hoi = 2131231091;

    /**
     * After skipping 2131231092 the names from here through ic_mui form an unbroken run of
     * eighteen values, 2131231093 to 2131231110.
     */
    public static final int ic_keyboard_black_24dp = 2131231093;

    public static final int ic_launcher_background = 2131231094;

    public static final int ic_launcher_foreground = 2131231095;

    public static final int ic_m3_chip_check = 2131231096;

    public static final int ic_m3_chip_checked_circle = 2131231097;

    public static final int ic_m3_chip_close = 2131231098;

    public static final int ic_mao = 2131231099;

    public static final int ic_menu_convert_date = 2131231100;

    public static final int ic_menu_location = 2131231101;

    public static final int ic_menu_month = 2131231102;

    public static final int ic_menu_util = 2131231103;

    public static final int ic_month_event = 2131231104;

    public static final int ic_month_event_disable = 2131231105;

    public static final int ic_mtrl_checked_circle = 2131231106;

    public static final int ic_mtrl_chip_checked_black = 2131231107;

    public static final int ic_mtrl_chip_checked_circle = 2131231108;

    public static final int ic_mtrl_chip_close_circle = 2131231109;

    public static final int ic_mui = 2131231110;

    /**
     * Two values, 2131231111 and 2131231112, are unused before this field, and three more,
     * 2131231114 to 2131231116, before ic_rain.
     */
    public static final int ic_ngo = 2131231113;

    public static final int ic_rain = 2131231117;

    public static final int ic_suu = 2131231118;

    /**
     * Fifteen values, 2131231119 through 2131231133, are skipped between ic_suu and this field;
     * the four names that follow are consecutive.
     */
    public static final int ic_than = 2131231134;

    public static final int ic_thin = 2131231135;

    public static final int ic_tuat = 2131231136;

    public static final int ic_ty = 2131231137;

    public static final int ic_tyj = 2131231138;

    /**
     * One skipped value, 2131231139, then fifteen consecutive values run from here to
     * img_calendar_trung_thu at 2131231154.
     */
    public static final int ic_weather_general_air = 2131231140;

    public static final int ic_weather_general_humidity = 2131231141;

    public static final int ic_weather_general_uv = 2131231142;

    public static final int ic_weather_general_wind = 2131231143;

    /**
     * The name is used as spelled, since callers refer to it by this exact identifier.
     */
    public static final int img_calendar_chrismast = 2131231144;

    public static final int img_calendar_default = 2131231145;

    public static final int img_calendar_default_2 = 2131231146;

    public static final int img_calendar_default_3 = 2131231147;

    public static final int img_calendar_default_4 = 2131231148;

    public static final int img_calendar_default_5 = 2131231149;

    public static final int img_calendar_default_thumb = 2131231150;

    public static final int img_calendar_month = 2131231151;

    public static final int img_calendar_new_year = 2131231152;

    public static final int img_calendar_new_year_lunar = 2131231153;

    public static final int img_calendar_trung_thu = 2131231154;

    public static final int img_loading_util = 2131231156;

    /**
     * Four values, 2131231157 through 2131231160, are unused before this field.
     */
    public static final int img_menu = 2131231161;

    public static final int img_menu_calendar = 2131231162;

    public static final int img_trung_thu = 2131231165;

    /**
     * This field and img_weather2 sit on adjacent values 2131231166 and 2131231167; the trailing 2
     * in the name is not an offset.
     */
    public static final int img_weather = 2131231166;

    public static final int img_weather2 = 2131231167;

    /**
     * Twenty values, 2131231168 through 2131231187, are skipped here, after which the 41 fields
     * from here through notify_panel_notification_icon_bg take every value from 2131231188 to
     * 2131231228.
     */
    public static final int m3_appbar_background = 2131231188;

    public static final int m3_popupmenu_background_overlay = 2131231189;

    public static final int m3_radiobutton_ripple = 2131231190;

    public static final int m3_selection_control_ripple = 2131231191;

    public static final int m3_tabs_background = 2131231192;

    public static final int m3_tabs_line_indicator = 2131231193;

    public static final int m3_tabs_rounded_line_indicator = 2131231194;

    public static final int m3_tabs_transparent_background = 2131231195;

    public static final int material_cursor_drawable = 2131231196;

    public static final int material_ic_calendar_black_24dp = 2131231197;

    public static final int material_ic_clear_black_24dp = 2131231198;

    public static final int material_ic_edit_black_24dp = 2131231199;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231200;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231201;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231202;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231203;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231204;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231205;

    /**
     * Still inside the unbroken run: 2131231188 + 18 = 2131231206, matching this field's place as
     * the nineteenth name of that run.
     */
    public static final int mtrl_dialog_background = 2131231206;

    public static final int mtrl_dropdown_arrow = 2131231207;

    public static final int mtrl_ic_arrow_drop_down = 2131231208;

    public static final int mtrl_ic_arrow_drop_up = 2131231209;

    public static final int mtrl_ic_cancel = 2131231210;

    public static final int mtrl_ic_error = 2131231211;

    public static final int mtrl_navigation_bar_item_background = 2131231212;

    public static final int mtrl_popupmenu_background = 2131231213;

    public static final int mtrl_popupmenu_background_overlay = 2131231214;

    public static final int mtrl_tabs_default_indicator = 2131231215;

    public static final int navigation_empty_icon = 2131231216;

    /**
     * The notification_ and notify_ names continue the same run without gaps, ending at
     * 2131231228.
     */
    public static final int notification_action_background = 2131231217;

    public static final int notification_bg = 2131231218;

    public static final int notification_bg_low = 2131231219;

    public static final int notification_bg_low_normal = 2131231220;

    public static final int notification_bg_low_pressed = 2131231221;

    public static final int notification_bg_normal = 2131231222;

    public static final int notification_bg_normal_pressed = 2131231223;

    public static final int notification_icon_background = 2131231224;

    public static final int notification_template_icon_bg = 2131231225;

    public static final int notification_template_icon_low_bg = 2131231226;

    public static final int notification_tile_bg = 2131231227;

    public static final int notify_panel_notification_icon_bg = 2131231228;

    /**
     * Thirteen values, 2131231229 through 2131231241, are unused before this field.
     */
    public static final int preference_list_divider_material = 2131231242;

    /**
     * The two qrcode_ fields are adjacent, at 2131231243 and 2131231244, right after this gap-free
     * step from the previous field.
     */
    public static final int qrcode_default_grid_scan_line = 2131231243;

    public static final int qrcode_default_scan_line = 2131231244;

    /**
     * Values 2131231245 and 2131231246 are skipped before this field.
     */
    public static final int scan_icon_scanline = 2131231247;

    /**
     * Two more unused values, 2131231248 and 2131231249, precede this field; test_level_drawable
     * follows at the next value.
     */
    public static final int test_custom_background = 2131231250;

    public static final int test_level_drawable = 2131231251;

    /**
     * Value 2131231252 is skipped; the two tooltip_ fields end the list on adjacent values.
     */
    public static final int tooltip_frame_dark = 2131231253;

    /**
     * Largest value in the class; the span from 2131230727 to here covers 528 values, of which
     * these 258 fields use 258 and the remaining 270 are unused.
     */
    public static final int tooltip_frame_light = 2131231254;

}
