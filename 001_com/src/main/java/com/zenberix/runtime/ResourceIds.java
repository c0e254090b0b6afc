/*
 * Holds named integer constants for use as resource ids. Most are compile-time constants written
 * as initializers; the rest are declared blank final and assigned in the static block.
 */
package com.zenberix.runtime;

public final class ResourceIds {
    /**
     * These 27 values run consecutively from 2131820550 to 2131820576, one apart, in the same
     * order as their names. Values further down keep rising with the alphabetical order of the
     * names, with gaps such as 2131820576 to 2131820700.
     */
    public static final int abc_action_bar_home_description = 2131820550;
    public static final int abc_action_bar_up_description = 2131820551;
    public static final int abc_action_menu_overflow_description = 2131820552;
    public static final int abc_action_mode_done = 2131820553;
    public static final int abc_activity_chooser_view_see_all = 2131820554;
    public static final int abc_activitychooserview_choose_application = 2131820555;
    public static final int abc_capital_off = 2131820556;
    public static final int abc_capital_on = 2131820557;
    public static final int abc_menu_alt_shortcut_label = 2131820558;
    public static final int abc_menu_ctrl_shortcut_label = 2131820559;
    public static final int abc_menu_delete_shortcut_label = 2131820560;
    public static final int abc_menu_enter_shortcut_label = 2131820561;
    public static final int abc_menu_function_shortcut_label = 2131820562;
    public static final int abc_menu_meta_shortcut_label = 2131820563;
    public static final int abc_menu_shift_shortcut_label = 2131820564;
    public static final int abc_menu_space_shortcut_label = 2131820565;
    public static final int abc_menu_sym_shortcut_label = 2131820566;
    public static final int abc_prepend_shortcut_label = 2131820567;
    public static final int abc_search_hint = 2131820568;
    public static final int abc_searchview_description_clear = 2131820569;
    public static final int abc_searchview_description_query = 2131820570;
    public static final int abc_searchview_description_search = 2131820571;
    public static final int abc_searchview_description_submit = 2131820572;
    public static final int abc_searchview_description_voice = 2131820573;
    public static final int abc_shareactionprovider_share_with = 2131820574;
    public static final int abc_shareactionprovider_share_with_application = 2131820575;
    public static final int abc_toolbar_collapse_description = 2131820576;
    public static final int agree_permission = 2131820700;
    public static final int allow_grant = 2131820707;
    /**
     * Blank finals like this are not constant variables, so they cannot serve as switch case
     * labels, and other classes read the value from this class at run time instead of copying it
     * in.
     */
    public static final int notify_application_update_channel;
    public static final int notify_order_channel;
    public static final int notify_projection_screen_channel;
    public static final int notify_scene_channel;
    public static final int permission_cancel = 2131822674;
    public static final int permission_full_screen_rationale = 2131822682;
    public static final int permission_full_screen_show = 2131822683;
    public static final int permission_full_screen_title = 2131822684;
    public static final int permission_new_user_name = 2131822687;
    public static final int permission_rationale_message = 2131822689;
    public static final int permission_rationale_title = 2131822690;
    public static final int permissions_title = 2131822694;
    public static final int privacy_content = 2131822931;
    public static final int refuse = 2131823060;
    public static final int search_menu_title = 2131823183;
    public static final int status_bar_notification_info_overflow = 2131823320;
    public static final int system_alter_permissions_msg;
    public static final int write_setting_permissions_msg;

    static {
        // Java requires each blank final to be assigned exactly once here; a missing assignment
        // fails to compile. The values keep the rising order, fitting between allow_grant and
        // permission_cancel.
        notify_application_update_channel = 2131822498;
        notify_order_channel = 2131822500;
        notify_projection_screen_channel = 2131822501;
        notify_scene_channel = 2131822502;
        system_alter_permissions_msg = 2131823350;
        write_setting_permissions_msg = 2131823643;
    }
}
