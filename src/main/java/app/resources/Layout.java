/*
 * Maps a fixed set of names to int identifiers, in the same shape as Drawable: no methods, no
 * state, and every member a public static final int with a constant initializer.
 */
package app.resources;

/**
 * Compile-time int constants, inlined into readers the same way as in Drawable. All share the
 * upper half 0x7F0B and rise strictly, so none repeats, and none can equal a Drawable value.
 */
public final class Layout {
    /**
     * The lower half starts at 0x0000, so this first value is exactly 0x7F0B × 65536 = 32523 ×
     * 65536 = 2131427328. As in Drawable, the top byte keeps every value positive.
     */
    public static final int abc_action_bar_title_item = 0x7F0B0000;
    public static final int abc_action_bar_up_container = 0x7F0B0001;
    public static final int abc_action_menu_item_layout = 0x7F0B0002;
    public static final int abc_action_menu_layout = 0x7F0B0003;
    public static final int abc_action_mode_bar = 0x7F0B0004;
    public static final int abc_action_mode_close_item_material = 0x7F0B0005;
    public static final int abc_activity_chooser_view = 0x7F0B0006;
    public static final int abc_activity_chooser_view_list_item = 0x7F0B0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7F0B0008;
    public static final int abc_alert_dialog_material = 0x7F0B0009;
    public static final int abc_alert_dialog_title_material = 0x7F0B000A;
    public static final int abc_cascading_menu_item_layout = 0x7F0B000B;
    public static final int abc_dialog_title_material = 0x7F0B000C;
    public static final int abc_expanded_menu_layout = 0x7F0B000D;
    public static final int abc_list_menu_item_checkbox = 0x7F0B000E;
    public static final int abc_list_menu_item_icon = 0x7F0B000F;
    public static final int abc_list_menu_item_layout = 0x7F0B0010;
    public static final int abc_list_menu_item_radio = 0x7F0B0011;
    public static final int abc_popup_menu_header_item_layout = 0x7F0B0012;
    public static final int abc_popup_menu_item_layout = 0x7F0B0013;
    public static final int abc_screen_content_include = 0x7F0B0014;
    public static final int abc_screen_simple = 0x7F0B0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7F0B0016;
    public static final int abc_screen_toolbar = 0x7F0B0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7F0B0018;
    public static final int abc_search_view = 0x7F0B0019;
    public static final int abc_select_dialog_material = 0x7F0B001A;
    public static final int abc_tooltip = 0x7F0B001B;
    /**
     * Values run without gaps from 0x0000 to 0x001B, then jump to 0x001E here, so consecutive
     * fields need not hold consecutive values.
     */
    public static final int custom_dialog = 0x7F0B001E;
    /**
     * Another jump, from 0x001E to 0x0053; the six values from here to 0x0058 are again
     * consecutive.
     */
    public static final int notification_action = 0x7F0B0053;
    public static final int notification_action_tombstone = 0x7F0B0054;
    public static final int notification_template_custom_big = 0x7F0B0055;
    public static final int notification_template_icon_group = 0x7F0B0056;
    public static final int notification_template_part_chronometer = 0x7F0B0057;
    public static final int notification_template_part_time = 0x7F0B0058;
    public static final int select_dialog_item_material = 0x7F0B0061;
    public static final int select_dialog_multichoice_material = 0x7F0B0062;
    public static final int select_dialog_singlechoice_material = 0x7F0B0063;
    /**
     * The largest value, 0x7F0B006E, closes the set after a jump from 0x0063. The 39 fields spread
     * over 0x006E + 1 = 111 numbers, so an array indexed by the lower half needs 111 slots for 39
     * entries.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7F0B006E;
}
