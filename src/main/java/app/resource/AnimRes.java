/*
 * Integer IDs for animation resources, one public compile-time constant per name, so they can also
 * serve as switch labels. The values lie in one narrow range and rise with the alphabetical order
 * of the names. There are gaps where a number belongs to no constant here, so every name maps to
 * its own distinct int.
 */
package app.resource;

public final class AnimRes {
    /**
     * The abc_ entries take consecutive values from the lowest in the class up to
     * abc_tooltip_exit.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Jumps by three from abc_tooltip_exit (2130771979 to 2130771982), so the two values in
     * between match no constant in this class.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771982;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771983;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771984;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771985;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771986;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771987;
    /**
     * Radio-button entries start three above the last checkbox entry (2130771987 to 2130771990)
     * and then run without gaps.
     */
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771990;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771991;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771992;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771993;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771994;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771995;
    public static final int design_bottom_sheet_slide_in = 2130771996;
    public static final int design_bottom_sheet_slide_out = 2130771997;
    public static final int design_snackbar_in = 2130771998;
    public static final int design_snackbar_out = 2130771999;
    /**
     * The fragment_ IDs are not consecutive: 2130772004, 2130772006, 2130772008 and 2130772010
     * step by two, leaving the odd values between them unused here.
     */
    public static final int fragment_bottom_to_top_util = 2130772003;
    public static final int fragment_fast_out_extra_slow_in = 2130772004;
    public static final int fragment_left_to_right_util = 2130772006;
    public static final int fragment_right_to_left_util = 2130772008;
    public static final int fragment_top_to_bottom_util = 2130772010;
    public static final int glide_fade_in = 2130772011;
    /**
     * The menu_ constants run without a gap from 2130772020 through 2130772036, seventeen values
     * covering the elastic, fade, show-down and show-up groups.
     */
    public static final int menu_elastic_bl = 2130772020;
    public static final int menu_elastic_br = 2130772021;
    public static final int menu_elastic_center = 2130772022;
    public static final int menu_elastic_tl = 2130772023;
    public static final int menu_elastic_tr = 2130772024;
    public static final int menu_fade_in = 2130772025;
    public static final int menu_fade_out = 2130772026;
    public static final int menu_show_down_bl = 2130772027;
    public static final int menu_show_down_br = 2130772028;
    public static final int menu_show_down_center = 2130772029;
    public static final int menu_show_down_tl = 2130772030;
    public static final int menu_show_down_tr = 2130772031;
    public static final int menu_show_up_bl = 2130772032;
    public static final int menu_show_up_br = 2130772033;
    public static final int menu_show_up_center = 2130772034;
    public static final int menu_show_up_tl = 2130772035;
    public static final int menu_show_up_tr = 2130772036;
    public static final int mtrl_bottom_sheet_slide_in = 2130772037;
    public static final int mtrl_bottom_sheet_slide_out = 2130772038;
    public static final int mtrl_card_lowers_interpolator = 2130772039;
    /**
     * The dialog IDs are spread out, for example 2130772042 then 2130772051, so an ID cannot be
     * worked out from a name's place in the list.
     */
    public static final int slide_down_dialog_util = 2130772042;
    public static final int slide_up_dialog_util = 2130772051;
    public static final int translate_left_dialog_util = 2130772053;
    public static final int translate_right_dialog_util = 2130772056;
    /**
     * The ttlm_ pair is consecutive and holds the two highest values in the class.
     */
    public static final int ttlm_tooltip_anim_enter = 2130772058;
    public static final int ttlm_tooltip_anim_exit = 2130772059;
}
