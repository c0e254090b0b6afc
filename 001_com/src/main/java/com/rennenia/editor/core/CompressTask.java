/*
 * Holds a flat table of public integer constants and nothing else: no methods, no instance state,
 * and no code apart from the static initializer. Values rise strictly in declaration order, which
 * also follows the alphabetical order of the names, so no two fields share a number. Fields given
 * a value on their own declaration are compile-time constants that other classes copy into their
 * own bytecode. The remaining blank finals get their value in the static block below, are read at
 * run time, and cause this class to be initialized on first access.
 */
package com.rennenia.editor.core;

/**
 * Declared final with only static members; the implicit public constructor still exists, but an
 * instance carries no state, so callers read the fields through the class name.
 */
public final class CompressTask {
    /**
     * The abc_ fields step by one from 2131820550 to 2131820576, one value per declaration, and
     * 2131820577 to 2131820599 go unused before action_close.
     */
    public final static int abc_action_bar_home_description = 2131820550;
    public final static int abc_action_bar_up_description = 2131820551;
    public final static int abc_action_menu_overflow_description = 2131820552;
    public final static int abc_action_mode_done = 2131820553;
    public final static int abc_activity_chooser_view_see_all = 2131820554;
    public final static int abc_activitychooserview_choose_application = 2131820555;
    public final static int abc_capital_off = 2131820556;
    public final static int abc_capital_on = 2131820557;
    public final static int abc_menu_alt_shortcut_label = 2131820558;
    public final static int abc_menu_ctrl_shortcut_label = 2131820559;
    public final static int abc_menu_delete_shortcut_label = 2131820560;
    public final static int abc_menu_enter_shortcut_label = 2131820561;
    public final static int abc_menu_function_shortcut_label = 2131820562;
    public final static int abc_menu_meta_shortcut_label = 2131820563;
    public final static int abc_menu_shift_shortcut_label = 2131820564;
    public final static int abc_menu_space_shortcut_label = 2131820565;
    public final static int abc_menu_sym_shortcut_label = 2131820566;
    public final static int abc_prepend_shortcut_label = 2131820567;
    public final static int abc_search_hint = 2131820568;
    public final static int abc_searchview_description_clear = 2131820569;
    public final static int abc_searchview_description_query = 2131820570;
    public final static int abc_searchview_description_search = 2131820571;
    public final static int abc_searchview_description_submit = 2131820572;
    public final static int abc_searchview_description_voice = 2131820573;
    public final static int abc_shareactionprovider_share_with = 2131820574;
    public final static int abc_shareactionprovider_share_with_application = 2131820575;
    public final static int abc_toolbar_collapse_description = 2131820576;
    /**
     * Blank final with no initializer: Java requires exactly one assignment to it in the static
     * block, so deleting that assignment or adding a second one is a compile error. Its value
     * there, 2131820600, leaves a gap after the abc_ run, which ends at 2131820576.
     */
    public final static int action_close;
    /**
     * The inline initializer makes this a compile-time constant, so a class that uses it keeps its
     * own copy of 2131820842, and changing the number here only reaches callers once they are
     * recompiled as well.
     */
    public final static int appbar_scrolling_view_behavior = 2131820842;
    public final static int bottom_sheet_behavior = 2131820963;
    /**
     * The next field jumps from 2131821050 to 2131821052, so the numbers are not contiguous
     * outside the je_ run.
     */
    public final static int character_counter_content_description = 2131821050;
    public final static int character_counter_pattern = 2131821052;
    public final static int fab_transformation_scrim_behavior = 2131821618;
    public final static int fab_transformation_sheet_behavior = 2131821619;
    public final static int hide_bottom_view_on_scroll_behavior = 2131821797;
    /**
     * Assigned 2131821892 in the static block; because it is not a compile-time constant, it
     * cannot appear as a case label in a switch or as an annotation element value, unlike the
     * inline fields.
     */
    public final static int iap_service_disconnected;
    /**
     * The je_ fields cover every value from 2131821925 to 2131822057 exactly once, with inline and
     * static-block fields interleaved in declaration order rather than grouped by how they are
     * initialized.
     */
    public final static int je_addToDictionary = 2131821925;
    public final static int je_app_name = 2131821926;
    public final static int je_auto_capitalize = 2131821927;
    public final static int je_auto_indent = 2131821928;
    public final static int je_auto_save = 2131821929;
    /**
     * First je_ field set in the static block, to 2131821930, which directly follows
     * je_auto_save's inline 2131821929.
     */
    public final static int je_back;
    public final static int je_cancel;
    public final static int je_cannot_be_empty;
    public final static int je_cannt_access_file;
    public final static int je_cannt_handle_intent_x;
    public final static int je_cannt_read_file;
    /**
     * Inline 2131821936 sits between je_cannt_read_file (2131821935, static block) and
     * je_change_theme (2131821937, static block), so the two initialization styles share one
     * numbering sequence.
     */
    public final static int je_case_sensitive = 2131821936;
    public final static int je_change_theme;
    public final static int je_char_x;
    public final static int je_chooser_application;
    public final static int je_chooser_browser;
    public final static int je_clear_history;
    public final static int je_close;
    public final static int je_confirm_change_theme_message;
    public final static int je_confirm_save;
    public final static int je_confirm_save_msg;
    public final static int je_convert_to_lowercase;
    public final static int je_convert_to_uppercase;
    public final static int je_convert_wrap_char;
    /**
     * Starts an inline stretch of ten fields, 2131821949 through 2131821958 and ending at
     * je_directory; je_document_changed then resumes the static-block values at 2131821959.
     */
    public final static int je_copy = 2131821949;
    public final static int je_cursor_width = 2131821950;
    public final static int je_custom_symbol_list = 2131821951;
    public final static int je_cut = 2131821952;
    public final static int je_dark_theme = 2131821953;
    public final static int je_default_theme = 2131821954;
    public final static int je_default_value = 2131821955;
    public final static int je_delete = 2131821956;
    public final static int je_deleteText = 2131821957;
    public final static int je_directory = 2131821958;
    public final static int je_document_changed;
    public final static int je_document_info;
    public final static int je_duplication_line;
    public final static int je_duplication_text;
    public final static int je_edit;
    /**
     * Inline 2131821964 falls between je_edit (2131821963) and je_editor_initialing (2131821965),
     * both of which are assigned in the static block.
     */
    public final static int je_editor = 2131821964;
    public final static int je_editor_initialing;
    public final static int je_enable_highlight = 2131821966;
    public final static int je_encoding;
    public final static int je_encoding_x;
    public final static int je_file;
    public final static int je_file_not_exists;
    public final static int je_find;
    /**
     * Inline values 2131821972 and 2131821973, for this field and je_find_label, sit inside a run
     * of static-block fields from je_find (2131821971) to je_find_title (2131821978).
     */
    public final static int je_find_keyword_is_empty = 2131821972;
    public final static int je_find_label = 2131821973;
    public final static int je_find_log;
    public final static int je_find_not_found;
    public final static int je_find_or_replace;
    public final static int je_find_replace;
    public final static int je_find_title;
    public final static int je_font_size = 2131821979;
    public final static int je_forward;
    public final static int je_give_up_document_changed_message;
    public final static int je_goto_line;
    public final static int je_handle_intent_x_error;
    public final static int je_highlight_and_theme = 2131821984;
    public final static int je_highlight_language;
    public final static int je_highlight_the_file_size_limit = 2131821986;
    public final static int je_hint_grant_auth_msg;
    public final static int je_illegal_filename;
    public final static int je_in_path = 2131821989;
    public final static int je_insert_color = 2131821990;
    public final static int je_insert_space_for_tab = 2131821991;
    public final static int je_jump_to_end;
    public final static int je_jump_to_start;
    public final static int je_line_number_x;
    public final static int je_line_separator;
    public final static int je_message_hint = 2131821996;
    public final static int je_more_menu;
    public final static int je_need_lollipop_sd_permission_msg = 2131821998;
    public final static int je_need_to_enable_read_storage_permissions;
    public final static int je_new_file;
    public final static int je_new_filename;
    /**
     * Inline 2131822002 comes just after je_new_filename (2131822001, static block) and just
     * before je_no (2131822003).
     */
    public final static int je_next_occurrence = 2131822002;
    public final static int je_no;
    public final static int je_ok;
    public final static int je_open;
    public final static int je_other;
    public final static int je_other_application;
    public final static int je_out_of_memory_error;
    /**
     * Reading an inline field like this one does not trigger initialization of this class, whereas
     * reading a static-block field such as je_path_not_exists runs the entire static block first.
     */
    public final static int je_paste = 2131822009;
    public final static int je_path_not_exists;
    public final static int je_path_x;
    public final static int je_please_save_as_file_first;
    public final static int je_preview_in_browser;
    public final static int je_previous_occurrence = 2131822014;
    public final static int je_read_file_exception;
    public final static int je_readonly_mode_not_support_this_action;
    public final static int je_recent_files;
    public final static int je_recursively = 2131822018;
    public final static int je_redo;
    public final static int je_regex = 2131822020;
    public final static int je_remember_last_opened_files = 2131822021;
    public final static int je_remember_last_opened_files_summary = 2131822022;
    public final static int je_reopen_with_encoding;
    public final static int je_replace = 2131822024;
    public final static int je_replace_all = 2131822025;
    public final static int je_replace_label = 2131822026;
    public final static int je_replace_log;
    public final static int je_reset = 2131822028;
    public final static int je_run;
    public final static int je_run_fail_message;
    public final static int je_save;
    public final static int je_save_all;
    public final static int je_save_all_without_new_document_message;
    public final static int je_save_as;
    public final static int je_save_success;
    public final static int je_screen_orientation = 2131822036;
    public final static int je_searching;
    public final static int je_select_all = 2131822038;
    public final static int je_select_lang_to_highlight;
    public final static int je_settings;
    public final static int je_show_linenumber = 2131822041;
    public final static int je_show_whitespace = 2131822042;
    public final static int je_tab;
    public final static int je_tab_size = 2131822044;
    public final static int je_textSelectionCABTitle = 2131822045;
    public final static int je_touch_to_adjust_text_size = 2131822046;
    public final static int je_undo;
    public final static int je_use_regex_to_find_tip;
    public final static int je_use_sl4a_in_background_run_script;
    public final static int je_use_sl4a_in_terminal_run_script;
    public final static int je_view;
    public final static int je_whole_words_only = 2131822052;
    public final static int je_word_wrap_in_editor = 2131822053;
    public final static int je_word_x;
    public final static int je_writing;
    public final static int je_yes;
    /**
     * Last je_ field, at 2131822057; the next declaration jumps to 2131822336.
     */
    public final static int je_zero_matches = 2131822057;
    public final static int mtrl_chip_close_icon_content_description = 2131822336;
    /**
     * The static-block value 2131822554 keeps the ascending order between the inline 2131822336
     * above and 2131822567 below.
     */
    public final static int operation_failed;
    public final static int password_toggle_content_description = 2131822567;
    /**
     * The four path_password_ fields take 2131822571 to 2131822574 consecutively, leaving
     * 2131822568 to 2131822570 unused after the preceding field.
     */
    public final static int path_password_eye = 2131822571;
    public final static int path_password_eye_mask_strike_through = 2131822572;
    public final static int path_password_eye_mask_visible = 2131822573;
    public final static int path_password_strike_through = 2131822574;
    public final static int premium_support_highlight_current_lan = 2131822923;
    /**
     * The static-block value 2131822963 lies between premium_support_highlight_current_lan
     * (2131822923) and search_menu_title (2131823183), keeping the order without being adjacent to
     * either.
     */
    public final static int progress_loading;
    public final static int search_menu_title = 2131823183;
    public final static int status_bar_notification_info_overflow = 2131823320;
    /**
     * Largest value in the class, 2131823333; every other field is smaller.
     */
    public final static int subscription_now = 2131823333;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Assignments here follow declaration order, so their values ascend from 2131820600 to
        // 2131822963, and each blank final above has exactly one line in this block.
        action_close = 2131820600;
        iap_service_disconnected = 2131821892;
        je_back = 2131821930;
        je_cancel = 2131821931;
        je_cannot_be_empty = 2131821932;
        je_cannt_access_file = 2131821933;
        je_cannt_handle_intent_x = 2131821934;
        je_cannt_read_file = 2131821935;
        je_change_theme = 2131821937;
        je_char_x = 2131821938;
        je_chooser_application = 2131821939;
        je_chooser_browser = 2131821940;
        je_clear_history = 2131821941;
        je_close = 2131821942;
        je_confirm_change_theme_message = 2131821943;
        je_confirm_save = 2131821944;
        je_confirm_save_msg = 2131821945;
        je_convert_to_lowercase = 2131821946;
        je_convert_to_uppercase = 2131821947;
        je_convert_wrap_char = 2131821948;
        // The jump from 2131821948 to 2131821959 here skips the inline je_copy through
        // je_directory values declared between them.
        je_document_changed = 2131821959;
        je_document_info = 2131821960;
        je_duplication_line = 2131821961;
        je_duplication_text = 2131821962;
        je_edit = 2131821963;
        je_editor_initialing = 2131821965;
        je_encoding = 2131821967;
        je_encoding_x = 2131821968;
        je_file = 2131821969;
        je_file_not_exists = 2131821970;
        je_find = 2131821971;
        je_find_log = 2131821974;
        je_find_not_found = 2131821975;
        je_find_or_replace = 2131821976;
        je_find_replace = 2131821977;
        je_find_title = 2131821978;
        je_forward = 2131821980;
        je_give_up_document_changed_message = 2131821981;
        je_goto_line = 2131821982;
        je_handle_intent_x_error = 2131821983;
        je_highlight_language = 2131821985;
        je_hint_grant_auth_msg = 2131821987;
        je_illegal_filename = 2131821988;
        je_jump_to_end = 2131821992;
        je_jump_to_start = 2131821993;
        je_line_number_x = 2131821994;
        je_line_separator = 2131821995;
        je_more_menu = 2131821997;
        je_need_to_enable_read_storage_permissions = 2131821999;
        je_new_file = 2131822000;
        je_new_filename = 2131822001;
        je_no = 2131822003;
        je_ok = 2131822004;
        je_open = 2131822005;
        je_other = 2131822006;
        je_other_application = 2131822007;
        je_out_of_memory_error = 2131822008;
        je_path_not_exists = 2131822010;
        je_path_x = 2131822011;
        je_please_save_as_file_first = 2131822012;
        je_preview_in_browser = 2131822013;
        je_read_file_exception = 2131822015;
        je_readonly_mode_not_support_this_action = 2131822016;
        je_recent_files = 2131822017;
        je_redo = 2131822019;
        je_reopen_with_encoding = 2131822023;
        je_replace_log = 2131822027;
        je_run = 2131822029;
        je_run_fail_message = 2131822030;
        je_save = 2131822031;
        je_save_all = 2131822032;
        je_save_all_without_new_document_message = 2131822033;
        je_save_as = 2131822034;
        je_save_success = 2131822035;
        je_searching = 2131822037;
        je_select_lang_to_highlight = 2131822039;
        je_settings = 2131822040;
        je_tab = 2131822043;
        je_undo = 2131822047;
        je_use_regex_to_find_tip = 2131822048;
        je_use_sl4a_in_background_run_script = 2131822049;
        je_use_sl4a_in_terminal_run_script = 2131822050;
        je_view = 2131822051;
        je_word_x = 2131822054;
        je_writing = 2131822055;
        je_yes = 2131822056;
        // The last two assignments reach outside the je_ range, to 2131822554 and 2131822963,
        // matching where operation_failed and progress_loading are declared among the later
        // fields.
        operation_failed = 2131822554;
        progress_loading = 2131822963;
    }
}
