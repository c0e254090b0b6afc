/*
 * Holds integer layout resource ids as static final ints for inflation. In the shown requesters
 * only dialog_special_permission_ask_rarionale is inflated; it is the content view of their
 * rationale dialogs. Most values are inline constants copied into callers at compile time, while
 * the three dialog layouts are blank finals set in the static initializer.
 */
package com.zenberix.runtime;

/**
 * Final class with only static fields; nothing here creates instances or changes a value after
 * class initialization.
 */
public final class LayoutResource {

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

    public static final int notification_action = 2131493562;

    public static final int notification_action_tombstone = 2131493563;

    public static final int notification_template_custom_big = 2131493582;

    public static final int notification_template_icon_group = 2131493583;

    public static final int notification_template_part_chronometer = 2131493587;

    public static final int notification_template_part_time = 2131493588;

    public static final int support_simple_spinner_dropdown_item = 2131493674;

    public static final int select_dialog_item_material = 2131493663;

    public static final int select_dialog_multichoice_material = 2131493664;

    public static final int select_dialog_singlechoice_material = 2131493665;

    public static final int dialog_ask_rationale;

    /**
     * MultiPermissionRequester, OverlayPermissionRequester and WriteSettingsPermissionRequester
     * all inflate this layout. It must contain views with IdResource.dialog_content, txt_grant and
     * txt_cancel, or their findViewById calls return null.
     */
    public static final int dialog_special_permission_ask_rarionale;

    public static final int dialog_full_screen_ask_rarionale;

    static {
        // Assignment order inside the block differs from declaration order. That has no effect,
        // because each blank final is assigned exactly once before any outside code can read it.
        dialog_ask_rationale = 2131493092;
        dialog_full_screen_ask_rarionale = 2131493104;
        dialog_special_permission_ask_rarionale = 2131493131;
    }
}
