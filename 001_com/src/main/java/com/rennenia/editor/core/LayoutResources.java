/*
 * Holds the integer ids of layout resources as public static final int fields, so other classes
 * can name a layout by field instead of by number. Values rise in declaration order and fall into
 * prefix groups: abc_, design_, je_, mtrl_, notification_, select_dialog_ and support_. Fields
 * with an initializer are constant variables. Fields left blank are assigned once in the static
 * block when the class is initialized. The class declares no methods, and that static block is its
 * only behavior.
 */
package com.rennenia.editor.core;

/**
 * Layout resource ids.
 */
public final class LayoutResources {
    /**
     * The abc_ ids form an unbroken run from 2131492873 to 2131492900, one apart, 28 in all. Each
     * is a compile-time constant, so Java may copy the number into referencing code. A change here
     * then reaches those callers only once they are compiled again.
     */
    public static final int abc_action_bar_title_item = 2131492873;
    public static final int abc_action_bar_up_container = 2131492874;
    public static final int abc_action_menu_item_layout = 2131492875;
    public static final int abc_action_menu_layout = 2131492876;
    public static final int abc_action_mode_bar = 2131492877;
    public static final int abc_action_mode_close_item_material = 2131492878;
    public static final int abc_activity_chooser_view = 2131492879;
    public static final int abc_activity_chooser_view_list_item = 2131492880;
    public static final int abc_alert_dialog_button_bar_material = 2131492881;
    public static final int abc_alert_dialog_material = 2131492882;
    public static final int abc_alert_dialog_title_material = 2131492883;
    public static final int abc_cascading_menu_item_layout = 2131492884;
    public static final int abc_dialog_title_material = 2131492885;
    public static final int abc_expanded_menu_layout = 2131492886;
    public static final int abc_list_menu_item_checkbox = 2131492887;
    public static final int abc_list_menu_item_icon = 2131492888;
    public static final int abc_list_menu_item_layout = 2131492889;
    public static final int abc_list_menu_item_radio = 2131492890;
    public static final int abc_popup_menu_header_item_layout = 2131492891;
    public static final int abc_popup_menu_item_layout = 2131492892;
    public static final int abc_screen_content_include = 2131492893;
    public static final int abc_screen_simple = 2131492894;
    public static final int abc_screen_simple_overlay_action_mode = 2131492895;
    public static final int abc_screen_toolbar = 2131492896;
    public static final int abc_search_dropdown_item_icons_2line = 2131492897;
    public static final int abc_search_view = 2131492898;
    public static final int abc_select_dialog_material = 2131492899;
    public static final int abc_tooltip = 2131492900;

    /**
     * The design_ run starts at 2131493069, after a gap from 2131492900, and ends at 2131493081.
     * design_menu_item_action_area here is 2131493075, while ViewIdResources declares a field of
     * the same name as 2131296958. Statically importing both leaves the simple name ambiguous, so
     * refer to it through its class name.
     */
    public static final int design_bottom_navigation_item = 2131493069;
    public static final int design_bottom_sheet_dialog = 2131493070;
    public static final int design_layout_snackbar = 2131493071;
    public static final int design_layout_snackbar_include = 2131493072;
    public static final int design_layout_tab_icon = 2131493073;
    public static final int design_layout_tab_text = 2131493074;
    public static final int design_menu_item_action_area = 2131493075;
    public static final int design_navigation_item = 2131493076;
    public static final int design_navigation_item_header = 2131493077;
    public static final int design_navigation_item_separator = 2131493078;
    public static final int design_navigation_item_subheader = 2131493079;
    public static final int design_navigation_menu = 2131493080;
    public static final int design_navigation_menu_item = 2131493081;

    /**
     * Has no initializer, so it is a blank final that Java requires the static block to assign
     * exactly once. It is not a constant variable, so it can't serve as a switch case label.
     * Reading it goes through this class and runs the static block first if the class is not yet
     * initialized.
     */
    public static final int je_custom_dialog_layout;

    public static final int je_custom_preference;

    public static final int je_custom_preference_stub_input;

    public static final int je_dialog_input_layout;

    public static final int je_dialog_item_checkbox_layout;
    public static final int je_dialog_item_empty_layout;
    public static final int je_dialog_item_image_text_layout;
    public static final int je_dialog_item_radio_layout;
    public static final int je_dialog_item_text_layout;
    /**
     * The inline and static-block je_ ids together form one run from 2131493370 to 2131493401. For
     * example, je_dialog_item_text_layout gets 2131493378 in the static block, this field takes
     * 2131493379 inline, and je_document_info gets 2131493380 in the block. A new value in either
     * place must be checked against both.
     */
    public static final int je_dialog_message_pic = 2131493379;

    public static final int je_document_info;

    public static final int je_editor;
    public static final int je_find_action_mode_menu_bar = 2131493382;
    public static final int je_go_premium_dialog = 2131493383;
    public static final int je_loading_layout = 2131493384;

    public static final int je_main_activity;

    public static final int je_main_menu_group;

    public static final int je_main_menu_item;

    public static final int je_main_popup_menu_layout;
    public static final int je_main_tab_layout = 2131493389;
    public static final int je_pref_cursor_layout;
    public static final int je_pref_list_item_layout;
    public static final int je_progress_layout = 2131493392;

    public static final int je_search_replace;

    public static final int je_setting_activity;

    public static final int je_symbol_item;

    public static final int je_tab_item;
    public static final int je_text_drag_thumbnail = 2131493397;
    public static final int je_text_edit_action_popup_text = 2131493398;
    public static final int je_text_edit_suggestion_item = 2131493399;

    public static final int je_toolbar_action_mode_menu_bar;
    public static final int je_toolbar_menu_item;

    public static final int mtrl_layout_snackbar = 2131493528;
    public static final int mtrl_layout_snackbar_include = 2131493529;

    /**
     * Unlike the groups above, the notification_ ids are not one apart. They step from 2131493563
     * to 2131493582 and from 2131493583 to 2131493587, while still rising in declaration order.
     */
    public static final int notification_action = 2131493562;
    public static final int notification_action_tombstone = 2131493563;
    public static final int notification_template_custom_big = 2131493582;
    public static final int notification_template_icon_group = 2131493583;
    public static final int notification_template_part_chronometer = 2131493587;
    public static final int notification_template_part_time = 2131493588;

    public static final int select_dialog_item_material = 2131493663;
    public static final int select_dialog_multichoice_material = 2131493664;
    public static final int select_dialog_singlechoice_material = 2131493665;

    public static final int support_simple_spinner_dropdown_item = 2131493674;

    static {
        // Runs once, at class initialization, and assigns every blank final declared above.
        // Leaving one out or assigning one twice is a compile error.
        je_custom_dialog_layout = 2131493370;
        je_custom_preference = 2131493371;
        je_custom_preference_stub_input = 2131493372;
        je_dialog_input_layout = 2131493373;
        je_dialog_item_checkbox_layout = 2131493374;
        je_dialog_item_empty_layout = 2131493375;
        je_dialog_item_image_text_layout = 2131493376;
        je_dialog_item_radio_layout = 2131493377;
        je_dialog_item_text_layout = 2131493378;
        je_document_info = 2131493380;
        je_editor = 2131493381;
        je_main_activity = 2131493385;
        je_main_menu_group = 2131493386;
        je_main_menu_item = 2131493387;
        je_main_popup_menu_layout = 2131493388;
        je_pref_cursor_layout = 2131493390;
        je_pref_list_item_layout = 2131493391;
        je_search_replace = 2131493393;
        je_setting_activity = 2131493394;
        je_symbol_item = 2131493395;
        je_tab_item = 2131493396;
        je_toolbar_action_mode_menu_bar = 2131493400;
        je_toolbar_menu_item = 2131493401;
    }
}
