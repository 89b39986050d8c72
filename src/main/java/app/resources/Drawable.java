/*
 * Gives each of a fixed set of int identifiers a name, so callers can refer to a value by name
 * instead of repeating a hex literal. The class has no methods and no mutable state. Every member
 * is a public static final int set from a constant expression, which makes it a compile-time
 * constant, so reading one runs no code and needs no call order or initialization.
 */
package app.resources;

/**
 * Declared final, so no subclass can add or shadow fields. With no constructor written, Java
 * supplies a public no-argument one, but an instance carries nothing because every field is
 * static. Each field is a compile-time constant, so javac copies its value into every class that
 * reads it, and a changed value only takes effect in readers that are recompiled too.
 */
public final class Drawable {
    /**
     * All values share the upper half 0x7F07 and differ only in the lower sixteen bits. The top
     * byte is below 0x80, so each value is a positive int. For this first entry, 0x7F070007 =
     * 0x7F07 × 65536 + 7 = 2131165184 + 7 = 2131165191.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7F070007;
    public static final int abc_action_bar_item_background_material = 0x7F070008;
    public static final int abc_btn_borderless_material = 0x7F070009;
    public static final int abc_btn_check_material = 0x7F07000A;
    public static final int abc_btn_check_material_anim = 0x7F07000B;
    /**
     * Being compile-time constant ints, these fields can serve as case labels in a switch. javac
     * rejects two labels of equal value, but no two fields here share a value, because the list
     * rises strictly.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7F07000C;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7F07000D;
    public static final int abc_btn_colored_material = 0x7F07000E;
    public static final int abc_btn_default_mtrl_shape = 0x7F07000F;
    public static final int abc_btn_radio_material = 0x7F070010;
    public static final int abc_btn_radio_material_anim = 0x7F070011;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7F070012;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7F070013;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7F070014;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7F070015;
    public static final int abc_cab_background_internal_bg = 0x7F070016;
    public static final int abc_cab_background_top_material = 0x7F070017;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7F070018;
    public static final int abc_control_background_material = 0x7F070019;
    public static final int abc_dialog_material_background = 0x7F07001A;
    public static final int abc_edit_text_material = 0x7F07001B;
    public static final int abc_ic_ab_back_material = 0x7F07001C;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7F07001D;
    public static final int abc_ic_clear_material = 0x7F07001E;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7F07001F;
    public static final int abc_ic_go_search_api_material = 0x7F070020;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7F070021;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7F070022;
    public static final int abc_ic_menu_overflow_material = 0x7F070023;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7F070024;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7F070025;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7F070026;
    public static final int abc_ic_search_api_material = 0x7F070027;
    public static final int abc_ic_star_black_16dp = 0x7F070028;
    public static final int abc_ic_star_black_36dp = 0x7F070029;
    public static final int abc_ic_star_black_48dp = 0x7F07002A;
    public static final int abc_ic_star_half_black_16dp = 0x7F07002B;
    public static final int abc_ic_star_half_black_36dp = 0x7F07002C;
    public static final int abc_ic_star_half_black_48dp = 0x7F07002D;
    public static final int abc_ic_voice_search_api_material = 0x7F07002E;
    public static final int abc_item_background_holo_dark = 0x7F07002F;
    public static final int abc_item_background_holo_light = 0x7F070030;
    public static final int abc_list_divider_material = 0x7F070031;
    public static final int abc_list_divider_mtrl_alpha = 0x7F070032;
    public static final int abc_list_focused_holo = 0x7F070033;
    public static final int abc_list_longpressed_holo = 0x7F070034;
    public static final int abc_list_pressed_holo_dark = 0x7F070035;
    public static final int abc_list_pressed_holo_light = 0x7F070036;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7F070037;
    public static final int abc_list_selector_background_transition_holo_light = 0x7F070038;
    public static final int abc_list_selector_disabled_holo_dark = 0x7F070039;
    public static final int abc_list_selector_disabled_holo_light = 0x7F07003A;
    public static final int abc_list_selector_holo_dark = 0x7F07003B;
    public static final int abc_list_selector_holo_light = 0x7F07003C;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7F07003D;
    public static final int abc_popup_background_mtrl_mult = 0x7F07003E;
    public static final int abc_ratingbar_indicator_material = 0x7F07003F;
    public static final int abc_ratingbar_material = 0x7F070040;
    public static final int abc_ratingbar_small_material = 0x7F070041;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7F070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F070043;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F070044;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7F070045;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7F070046;
    public static final int abc_seekbar_thumb_material = 0x7F070047;
    public static final int abc_seekbar_tick_mark_material = 0x7F070048;
    public static final int abc_seekbar_track_material = 0x7F070049;
    public static final int abc_spinner_mtrl_am_alpha = 0x7F07004A;
    public static final int abc_spinner_textfield_background_material = 0x7F07004B;
    public static final int abc_switch_thumb_material = 0x7F07004C;
    public static final int abc_switch_track_mtrl_alpha = 0x7F07004D;
    public static final int abc_tab_indicator_material = 0x7F07004E;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7F07004F;
    public static final int abc_text_cursor_material = 0x7F070050;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7F070051;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7F070052;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7F070053;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7F070054;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7F070055;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7F070056;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7F070057;
    public static final int abc_textfield_default_mtrl_alpha = 0x7F070058;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F070059;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7F07005A;
    public static final int abc_textfield_search_material = 0x7F07005B;
    /**
     * From the first field down to this one the lower half runs without a gap, from 0x0007 to
     * 0x005C. Within this run, value minus 0x7F070007 gives the field's position, e.g. 0x7F07005C
     * − 0x7F070007 = 0x55 = 85 places after the first.
     */
    public static final int abc_vector_test = 0x7F07005C;
    /**
     * The run breaks here: this value is 0x005F, skipping 0x005D and 0x005E. Code must not assume
     * consecutive fields hold consecutive values, and stepping from one value to reach another
     * gives wrong results across this break.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7F07005F;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F070060;
    public static final int btn_checkbox_unchecked_mtrl = 0x7F070061;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F070062;
    public static final int btn_radio_off_mtrl = 0x7F070063;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7F070064;
    public static final int btn_radio_on_mtrl = 0x7F070065;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7F070066;
    /**
     * The lower half jumps again, from 0x0066 to 0x00C1. The span from the first to the last field
     * covers 0x00D2 − 0x0007 + 1 = 204 numbers, while the class defines 108 fields, so an array
     * sized from that span has more slots than entries.
     */
    public static final int notification_action_background = 0x7F0700C1;
    public static final int notification_bg = 0x7F0700C2;
    public static final int notification_bg_low = 0x7F0700C3;
    public static final int notification_bg_low_normal = 0x7F0700C4;
    public static final int notification_bg_low_pressed = 0x7F0700C5;
    public static final int notification_bg_normal = 0x7F0700C6;
    public static final int notification_bg_normal_pressed = 0x7F0700C7;
    public static final int notification_icon_background = 0x7F0700C8;
    public static final int notification_template_icon_bg = 0x7F0700C9;
    public static final int notification_template_icon_low_bg = 0x7F0700CA;
    public static final int notification_tile_bg = 0x7F0700CB;
    public static final int notify_panel_notification_icon_bg = 0x7F0700CC;
    /**
     * Another jump, from 0x00CC to 0x00D1. The next field, at 0x7F0700D2, holds the largest value,
     * so every value lies within 0x7F070007 to 0x7F0700D2, and any int outside that range cannot
     * match a field here.
     */
    public static final int tooltip_frame_dark = 0x7F0700D1;
    public static final int tooltip_frame_light = 0x7F0700D2;
}
