/*
 * Provides a flat table of named int constants, one for each dimension entry, that other code
 * passes around as lookup keys. The class has no methods, no mutable state and no required call
 * order. Every value has the high half 0x7f07, and the values rise strictly in declaration order,
 * so no two names share a value. Each field is a public static final int set from a literal, so
 * javac copies the number into every class that reads it. A class compiled against an old value
 * keeps that old value until it is rebuilt too.
 */
package app.resources;

/**
 * Declared final so it cannot be subclassed. Every initialiser is a literal, so loading the class
 * runs no static initialiser code, and reading a field never triggers class initialisation in the
 * caller.
 */
public final class DimenIds{
/**
 * The first group runs without gaps from 0x7f070036 here to 0x7f070083 at the end of the group,
 * each value one more than the last. Within each group the names are sorted alphabetically, and
 * that is also the order of their values. Adding or removing an entry in the middle therefore
 * shifts every later value in the group.
 */
public static final int abc_action_bar_content_inset_material = 0x7f070036;
public static final int abc_action_bar_content_inset_with_nav = 0x7f070037;
public static final int abc_action_bar_default_height_material = 0x7f070038;
public static final int abc_action_bar_default_padding_end_material = 0x7f070039;
public static final int abc_action_bar_default_padding_start_material = 0x7f07003a;
public static final int abc_action_bar_elevation_material = 0x7f07003b;
public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07003c;
public static final int abc_action_bar_overflow_padding_end_material = 0x7f07003d;
public static final int abc_action_bar_overflow_padding_start_material = 0x7f07003e;
public static final int abc_action_bar_stacked_max_height = 0x7f07003f;
public static final int abc_action_bar_stacked_tab_max_width = 0x7f070040;
public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f070041;
public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070042;
public static final int abc_action_button_min_height_material = 0x7f070043;
public static final int abc_action_button_min_width_material = 0x7f070044;
public static final int abc_action_button_min_width_overflow_material = 0x7f070045;
public static final int abc_alert_dialog_button_bar_height = 0x7f070046;
public static final int abc_alert_dialog_button_dimen = 0x7f070047;
public static final int abc_button_inset_horizontal_material = 0x7f070048;
public static final int abc_button_inset_vertical_material = 0x7f070049;
public static final int abc_button_padding_horizontal_material = 0x7f07004a;
public static final int abc_button_padding_vertical_material = 0x7f07004b;
/**
 * Each field is a constant expression and all values are distinct, so any of these names can be a
 * case label in a single switch without a duplicate-label compile error.
 */
public static final int abc_cascading_menus_min_smallest_width = 0x7f07004c;
public static final int abc_config_prefDialogWidth = 0x7f07004d;
public static final int abc_control_corner_material = 0x7f07004e;
public static final int abc_control_inset_material = 0x7f07004f;
public static final int abc_control_padding_material = 0x7f070050;
public static final int abc_dialog_corner_radius_material = 0x7f070051;
public static final int abc_dialog_fixed_height_major = 0x7f070052;
public static final int abc_dialog_fixed_height_minor = 0x7f070053;
public static final int abc_dialog_fixed_width_major = 0x7f070054;
public static final int abc_dialog_fixed_width_minor = 0x7f070055;
public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070056;
public static final int abc_dialog_list_padding_top_no_title = 0x7f070057;
public static final int abc_dialog_min_width_major = 0x7f070058;
public static final int abc_dialog_min_width_minor = 0x7f070059;
public static final int abc_dialog_padding_material = 0x7f07005a;
public static final int abc_dialog_padding_top_material = 0x7f07005b;
public static final int abc_dialog_title_divider_material = 0x7f07005c;
/**
 * This name and disabled_alpha_material_dark further down differ only by the abc_ prefix. They
 * hold different values (0x7f07005d and 0x7f0700d2), so they are not interchangeable keys.
 */
public static final int abc_disabled_alpha_material_dark = 0x7f07005d;
public static final int abc_disabled_alpha_material_light = 0x7f07005e;
public static final int abc_dropdownitem_icon_width = 0x7f07005f;
public static final int abc_dropdownitem_text_padding_left = 0x7f070060;
public static final int abc_dropdownitem_text_padding_right = 0x7f070061;
public static final int abc_edit_text_inset_bottom_material = 0x7f070062;
public static final int abc_edit_text_inset_horizontal_material = 0x7f070063;
public static final int abc_edit_text_inset_top_material = 0x7f070064;
public static final int abc_floating_window_z = 0x7f070065;
public static final int abc_list_item_height_large_material = 0x7f070066;
public static final int abc_list_item_height_material = 0x7f070067;
public static final int abc_list_item_height_small_material = 0x7f070068;
public static final int abc_list_item_padding_horizontal_material = 0x7f070069;
public static final int abc_panel_menu_list_width = 0x7f07006a;
public static final int abc_progress_bar_height_material = 0x7f07006b;
public static final int abc_search_view_preferred_height = 0x7f07006c;
public static final int abc_search_view_preferred_width = 0x7f07006d;
public static final int abc_seekbar_track_background_height_material = 0x7f07006e;
public static final int abc_seekbar_track_progress_height_material = 0x7f07006f;
public static final int abc_select_dialog_padding_start_material = 0x7f070070;
public static final int abc_switch_padding = 0x7f070071;
public static final int abc_text_size_body_1_material = 0x7f070072;
public static final int abc_text_size_body_2_material = 0x7f070073;
public static final int abc_text_size_button_material = 0x7f070074;
public static final int abc_text_size_caption_material = 0x7f070075;
public static final int abc_text_size_display_1_material = 0x7f070076;
public static final int abc_text_size_display_2_material = 0x7f070077;
public static final int abc_text_size_display_3_material = 0x7f070078;
public static final int abc_text_size_display_4_material = 0x7f070079;
public static final int abc_text_size_headline_material = 0x7f07007a;
public static final int abc_text_size_large_material = 0x7f07007b;
public static final int abc_text_size_medium_material = 0x7f07007c;
public static final int abc_text_size_menu_header_material = 0x7f07007d;
public static final int abc_text_size_menu_material = 0x7f07007e;
public static final int abc_text_size_small_material = 0x7f07007f;
public static final int abc_text_size_subhead_material = 0x7f070080;
public static final int abc_text_size_subtitle_material_toolbar = 0x7f070081;
public static final int abc_text_size_title_material = 0x7f070082;
public static final int abc_text_size_title_material_toolbar = 0x7f070083;
/**
 * The values jump here from 0x7f070083 to 0x7f07009b, so the numbering is not dense. Code must not
 * reach one id by adding an offset to another, and must not infer how many entries exist from the
 * span between the lowest and highest value. This group itself is contiguous, from 0x7f07009b to
 * 0x7f0700a1.
 */
public static final int compat_button_inset_horizontal_material = 0x7f07009b;
public static final int compat_button_inset_vertical_material = 0x7f07009c;
public static final int compat_button_padding_horizontal_material = 0x7f07009d;
public static final int compat_button_padding_vertical_material = 0x7f07009e;
public static final int compat_control_corner_material = 0x7f07009f;
public static final int compat_notification_large_icon_max_height = 0x7f0700a0;
public static final int compat_notification_large_icon_max_width = 0x7f0700a1;
/**
 * Another jump, from 0x7f0700a1 to 0x7f0700d2. The dark and light pair here take consecutive
 * values.
 */
public static final int disabled_alpha_material_dark = 0x7f0700d2;
public static final int disabled_alpha_material_light = 0x7f0700d3;
/**
 * The values resume at 0x7f0700ec after a gap from 0x7f0700d3. The seven entries that follow are
 * contiguous up to 0x7f0700f2.
 */
public static final int highlight_alpha_material_colored = 0x7f0700ec;
public static final int highlight_alpha_material_dark = 0x7f0700ed;
public static final int highlight_alpha_material_light = 0x7f0700ee;
public static final int hint_alpha_material_dark = 0x7f0700ef;
public static final int hint_alpha_material_light = 0x7f0700f0;
public static final int hint_pressed_alpha_material_dark = 0x7f0700f1;
public static final int hint_pressed_alpha_material_light = 0x7f0700f2;
/**
 * The largest gap in the table: the values leap from 0x7f0700f2 to 0x7f07019f. The fifteen entries
 * of this group then run contiguously to 0x7f0701ad.
 */
public static final int notification_action_icon_size = 0x7f07019f;
public static final int notification_action_text_size = 0x7f0701a0;
public static final int notification_big_circle_margin = 0x7f0701a1;
public static final int notification_content_margin_start = 0x7f0701a2;
public static final int notification_large_icon_height = 0x7f0701a3;
public static final int notification_large_icon_width = 0x7f0701a4;
public static final int notification_main_column_padding_top = 0x7f0701a5;
public static final int notification_media_narrow_margin = 0x7f0701a6;
public static final int notification_right_icon_size = 0x7f0701a7;
public static final int notification_right_side_padding_top = 0x7f0701a8;
public static final int notification_small_icon_background_padding = 0x7f0701a9;
public static final int notification_small_icon_size_as_large = 0x7f0701aa;
public static final int notification_subtext_size = 0x7f0701ab;
public static final int notification_top_pad = 0x7f0701ac;
public static final int notification_top_pad_large_text = 0x7f0701ad;
/**
 * The last group starts at 0x7f0701b4, after a gap from 0x7f0701ad, and its eight entries run
 * contiguously.
 */
public static final int tooltip_corner_radius = 0x7f0701b4;
public static final int tooltip_horizontal_padding = 0x7f0701b5;
public static final int tooltip_margin = 0x7f0701b6;
public static final int tooltip_precise_anchor_extra_offset = 0x7f0701b7;
public static final int tooltip_precise_anchor_threshold = 0x7f0701b8;
public static final int tooltip_vertical_padding = 0x7f0701b9;
public static final int tooltip_y_offset_non_touch = 0x7f0701ba;
/**
 * 0x7f0701bb is the largest value in this table. It is still below the smallest value in
 * DrawableIds, 0x7f080006, so an id from one table can never equal an id from the other.
 */
public static final int tooltip_y_offset_touch = 0x7f0701bb;
}
