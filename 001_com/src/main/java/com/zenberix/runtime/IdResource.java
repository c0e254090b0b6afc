/*
 * Holds integer view ids as static final ints so other classes can look up views by id. In the
 * requesters below, dialog_content, txt_grant and txt_cancel are passed to findViewById on the
 * inflated rationale dialog layout. Most fields are initialized inline, which makes them
 * compile-time constants that Java copies into every class reading them. Four fields are instead
 * assigned in the static initializer, so readers take their values from this class when it is
 * initialized. Each value must equal the id of the matching view in the inflated layout, or
 * findViewById returns null.
 */
package com.zenberix.runtime;

/**
 * Final class with only static fields; nothing in it creates instances, and no value changes after
 * class initialization.
 */
public final class IdResource {

    /**
     * Inline literal initializers make these constant variables, so a changed value reaches other
     * classes only once they are recompiled, because the compiler copies the literal into each use
     * site.
     */
    public static final int action_bar = 2131296333;

    public static final int action_bar_activity_content = 2131296334;

    public static final int action_bar_container = 2131296335;

    public static final int action_bar_root = 2131296336;

    public static final int action_bar_spinner = 2131296337;

    public static final int action_bar_subtitle = 2131296338;

    public static final int action_bar_title = 2131296339;

    public static final int action_container = 2131296346;

    public static final int action_context_bar = 2131296347;

    public static final int action_divider = 2131296348;

    public static final int action_image = 2131296349;

    public static final int action_menu_divider = 2131296351;

    public static final int action_menu_presenter = 2131296352;

    public static final int action_mode_bar = 2131296355;

    public static final int action_mode_bar_stub = 2131296356;

    public static final int action_mode_close_button = 2131296358;

    public static final int action_text = 2131296377;

    public static final int actions = 2131296378;

    public static final int activity_chooser_view_content = 2131296380;

    public static final int add = 2131296409;

    public static final int alertTitle = 2131296434;

    public static final int async = 2131296596;

    public static final int blocking = 2131296647;

    public static final int bottom = 2131296653;

    public static final int buttonPanel = 2131296720;

    public static final int checkbox = 2131296781;

    public static final int chronometer = 2131296806;

    public static final int content = 2131296867;

    public static final int contentPanel = 2131296869;

    public static final int custom = 2131296908;

    public static final int customPanel = 2131296909;

    public static final int decor_content_parent = 2131296940;

    public static final int default_activity_button = 2131296941;

    /**
     * Blank final, assigned in the static block below. All three requesters use it to find the
     * TextView that shows the rationale message. A value missing from the inflated layout makes
     * findViewById return null, and the setText call that follows would then throw
     * NullPointerException.
     */
    public static final int dialog_content;

    public static final int dialog_title = 2131297055;

    public static final int edit_query = 2131297271;

    public static final int end = 2131297301;

    public static final int expand_activities_button = 2131297335;

    public static final int expanded_menu = 2131297336;

    public static final int forever = 2131297466;

    public static final int group_divider = 2131297543;

    public static final int home = 2131297589;

    public static final int icon = 2131297622;

    public static final int icon_group = 2131297625;

    public static final int image = 2131297638;

    public static final int img_ikon = 2131297660;

    public static final int info = 2131297672;

    public static final int italic = 2131297692;

    public static final int left = 2131297936;

    public static final int line1 = 2131297955;

    public static final int line3 = 2131297956;

    public static final int listMode = 2131297960;

    public static final int list_item = 2131297964;

    public static final int message = 2131298208;

    public static final int multiply = 2131298333;

    public static final int name = 2131298346;

    public static final int none = 2131298405;

    public static final int normal = 2131298407;

    public static final int notification_background = 2131298418;

    public static final int notification_main_column = 2131298419;

    public static final int notification_main_column_container = 2131298420;

    public static final int parentPanel = 2131298484;

    public static final int progress_circular = 2131298622;

    public static final int progress_horizontal = 2131298626;

    public static final int radio = 2131298700;

    public static final int rationale = 2131298709;

    public static final int right = 2131298750;

    public static final int right_icon = 2131298755;

    public static final int right_side = 2131298759;

    public static final int screen = 2131298838;

    public static final int scrollIndicatorDown = 2131298841;

    public static final int scrollIndicatorUp = 2131298842;

    public static final int scrollView = 2131298843;

    public static final int search_badge = 2131298874;

    public static final int search_bar = 2131298875;

    public static final int search_button = 2131298876;

    public static final int search_close_btn = 2131298891;

    public static final int search_edit_frame = 2131298896;

    public static final int search_go_btn = 2131298899;

    public static final int search_mag_icon = 2131298902;

    public static final int search_plate = 2131298903;

    public static final int search_src_text = 2131298913;

    public static final int search_voice_btn = 2131298914;

    public static final int select_dialog_listview = 2131298929;

    public static final int shortcut = 2131299053;

    public static final int spacer = 2131299093;

    public static final int split_action_bar = 2131299111;

    public static final int src_atop = 2131299115;

    public static final int src_in = 2131299116;

    public static final int src_over = 2131299117;

    public static final int start = 2131299120;

    public static final int submenuarrow = 2131299134;

    public static final int submit_area = 2131299136;

    public static final int tabMode = 2131299155;

    public static final int tag_transition_group = 2131299170;

    public static final int tag_unhandled_key_event_manager = 2131299171;

    public static final int tag_unhandled_key_listeners = 2131299172;

    public static final int text = 2131299192;

    public static final int text2 = 2131299194;

    public static final int textSpacerNoButtons = 2131299197;

    public static final int textSpacerNoTitle = 2131299198;

    public static final int time = 2131299270;

    public static final int title = 2131299283;

    public static final int titleDividerNoCustom = 2131299285;

    public static final int title_template = 2131299295;

    public static final int top = 2131299344;

    public static final int topPanel = 2131299345;

    public static final int tv_des = 2131299435;

    /**
     * Blank final, assigned in the static block. The requesters attach their cancel handler to the
     * view with this id, so the rationale layout must contain it.
     */
    public static final int txt_cancel;

    /**
     * Blank final, assigned in the static block. The requesters attach their grant handler, which
     * is either the runtime request or the settings screen, to the view with this id.
     */
    public static final int txt_grant;

    public static final int txt_reject;

    public static final int uniform = 2131299570;

    public static final int up = 2131299590;

    public static final int wrap_content = 2131299695;

    static {
        // Java requires each blank static final field to be assigned exactly once in a static
        // initializer. Removing any of these four assignments, or adding a second one, is a
        // compile error.
        dialog_content = 2131297028;
        txt_cancel = 2131299556;
        txt_grant = 2131299557;
        txt_reject = 2131299559;
    }
}
