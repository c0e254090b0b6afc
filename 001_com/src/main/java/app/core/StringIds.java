/*
 * Holds one int constant per named entry and has no methods, so other code reads a field to get
 * the number for that name. Fields with an initializer on their declaration are compile-time
 * constants: the Java compiler copies their values into each class that reads them, and those
 * reads never touch this class at runtime. The others are blank finals filled in by the static
 * block, so reading one of them initializes this class and yields the value set there. Across the
 * whole table the values rise in declaration order, and the declarations follow the ASCII order of
 * the names, with underscore sorting before lowercase letters.
 */
package app.core;

/**
 * 字符串资源 id
 */
public final class StringIds {
    /**
     * Lowest value in the table; the five picker fields after it continue one by one in the static
     * block, 2131820545 up to 2131820549, so the six picker entries form one unbroken run.
     */
    public final static int __picker_done = 2131820544;
    /**
     * A blank final like this must be assigned exactly once before the static block ends, or the
     * class fails to compile; because it is not a constant expression it cannot serve as a switch
     * case label or an annotation value, unlike __picker_done.
     */
    public final static int __picker_image_count;
    public final static int __picker_image_one_count;
    public final static int __picker_over_max_count_tips;
    public final static int __picker_video_count;
    public final static int __picker_video_one_count;
    /**
     * Start of the abc_ run: the twenty-seven entries down to abc_toolbar_collapse_description
     * take every value from 2131820550 to 2131820576 in order, continuing right after the last
     * picker value, 2131820549, with no gap.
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
     * Assigned 2131820824 in the static block, which opens the first gap in the table: no field in
     * this class uses any value from 2131820577 through 2131820823.
     */
    public final static int app_name;
    /**
     * From here to character_counter_pattern the values are sparse, for example 2131821050 and
     * then 2131821052, so neighbouring names need not have neighbouring numbers, and no entry's
     * value can be computed from another's by adding an offset.
     */
    public final static int appbar_scrolling_view_behavior = 2131820842;
    public final static int bottom_sheet_behavior = 2131820963;
    public final static int character_counter_content_description = 2131821050;
    public final static int character_counter_pattern = 2131821052;
    /**
     * Start of the durec_ run, the largest block: from 2131821368 here through 2131821544 for
     * durec_window_permission_location_setting every value is used exactly once, 177 entries in
     * all, with inline and static-block assignments interleaved in the order of the names.
     */
    public final static int durec_access_camera_permission_fail_toast;
    public final static int durec_access_camera_permission_message;
    public final static int durec_access_record_audio_permission_fail_toast;
    public final static int durec_access_storage_permission_fail_toast;
    public final static int durec_access_storage_permission_message;
    public final static int durec_add_image;
    public final static int durec_add_music;
    public final static int durec_add_subtitle;
    /**
     * An inline constant among static-block fields: durec_add_subtitle gets 2131821375 and
     * durec_all_images 2131821377 in the static block, so this declaration fills 2131821376
     * between them, and a new value here would clash with one of its neighbours unless the run is
     * renumbered.
     */
    public final static int durec_adjust_time = 2131821376;
    public final static int durec_all_images;
    public final static int durec_all_music;
    public final static int durec_all_videos;
    public final static int durec_apply_to_all_images = 2131821380;
    public final static int durec_background_image;
    public final static int durec_background_music;
    public final static int durec_cannot_stitch_gifs;
    /**
     * First of three inline constants in a row, 2131821384 to 2131821386, which fill the values
     * between durec_cannot_stitch_gifs and durec_common_cancel, both set in the static block.
     */
    public final static int durec_choose_music_from_file_manager = 2131821384;
    public final static int durec_close_loop_music_prompt = 2131821385;
    public final static int durec_common_audio = 2131821386;
    public final static int durec_common_cancel;
    public final static int durec_common_confirm;
    public final static int durec_common_crop;
    public final static int durec_common_delete;
    public final static int durec_common_duration;
    public final static int durec_common_edit;
    public final static int durec_common_gif;
    public final static int durec_common_gifs;
    public final static int durec_common_location;
    public final static int durec_common_music = 2131821396;
    public final static int durec_common_none = 2131821397;
    public final static int durec_common_ok;
    public final static int durec_common_preview;
    public final static int durec_common_progress;
    public final static int durec_common_reset = 2131821401;
    public final static int durec_common_resolution;
    public final static int durec_common_rotate;
    public final static int durec_common_save;
    public final static int durec_common_save_as = 2131821405;
    public final static int durec_common_share;
    public final static int durec_common_size;
    public final static int durec_common_stop;
    public final static int durec_common_trim;
    public final static int durec_common_video_fail;
    public final static int durec_common_volume;
    public final static int durec_countdown_no = 2131821412;
    public final static int durec_current_language;
    public final static int durec_cut_save_query;
    public final static int durec_cut_save_query_giveup;
    public final static int durec_cut_toast_success = 2131821416;
    public final static int durec_cut_video_max_file_size_tip;
    public final static int durec_cut_video_no_space;
    public final static int durec_del_fail;
    public final static int durec_del_success;
    public final static int durec_delete_image_success;
    public final static int durec_delete_local_video_prompt;
    public final static int durec_delete_picture_prompt;
    public final static int durec_deleted_all_prompt;
    public final static int durec_dialog_delete_title;
    public final static int durec_dollar_low_to_high = 2131821426;
    public final static int durec_download_music_cancel;
    public final static int durec_download_online_music_toast;
    public final static int durec_edit_change_speed;
    public final static int durec_edit_contact;
    public final static int durec_edit_description;
    public final static int durec_edit_intro;
    public final static int durec_edit_intro_and_outro;
    public final static int durec_edit_intro_and_outro_error;
    public final static int durec_edit_intro_and_outro_invalid;
    public final static int durec_edit_intro_tips;
    public final static int durec_edit_music;
    public final static int durec_edit_outro;
    public final static int durec_edit_outro_tips;
    public final static int durec_edit_speed;
    public final static int durec_edit_thanks;
    public final static int durec_edit_video_maker;
    public final static int durec_edit_video_save_type_selection_alert = 2131821443;
    public final static int durec_edit_video_title;
    public final static int durec_end_time = 2131821445;
    public final static int durec_fail_add_background_image;
    public final static int durec_fail_download_music;
    public final static int durec_fail_play_music;
    public final static int durec_failed_to_edit_video;
    public final static int durec_feed_video_more;
    public final static int durec_gif = 2131821451;
    public final static int durec_gif_lenght_exceed;
    public final static int durec_gif_limit_lenght;
    public final static int durec_gif_saving;
    public final static int durec_guide_cut_video_slider;
    public final static int durec_guide_remove_middle_video_slider;
    public final static int durec_image_info;
    public final static int durec_image_info_error;
    public final static int durec_launch_access_storage_permission_fail_toast;
    public final static int durec_launch_access_storage_permission_message;
    public final static int durec_local_image;
    public final static int durec_local_music;
    public final static int durec_long_press_to_adjust_position;
    public final static int durec_loop_music = 2131821464;
    public final static int durec_media_picker_done_with_count;
    public final static int durec_media_picker_done_without_count;
    public final static int durec_merge_video_fail_by_not_available;
    public final static int durec_merge_videos_and_images;
    public final static int durec_mobile_network_download_prompt;
    public final static int durec_mobile_network_play_prompt;
    public final static int durec_music_duration_limit_prompt;
    public final static int durec_music_type_calm;
    public final static int durec_music_type_dark;
    public final static int durec_music_type_electronic;
    public final static int durec_music_type_happy;
    public final static int durec_music_type_jazz;
    public final static int durec_music_type_pop;
    public final static int durec_music_type_rock;
    public final static int durec_music_type_romantic;
    public final static int durec_music_type_sad;
    public final static int durec_no_available_img;
    public final static int durec_no_available_music;
    public final static int durec_no_available_video;
    public final static int durec_no_thanks;
    public final static int durec_no_translate_app_name;
    public final static int durec_nonsupport_music;
    /**
     * durec_normal_video and durec_percent_low_to_high are inline constants two apart, 2131821487
     * and 2131821490; the two values between them go to durec_not_support_horizontal_videos and
     * durec_online_music in the static block.
     */
    public final static int durec_normal_video = 2131821487;
    public final static int durec_not_support_horizontal_videos;
    public final static int durec_online_music;
    public final static int durec_percent_low_to_high = 2131821490;
    public final static int durec_picture_display_duration_dialog_title;
    public final static int durec_picture_edit_mosaics = 2131821492;
    public final static int durec_picture_edit_prompt;
    public final static int durec_picture_list_count;
    public final static int durec_picture_list_counts;
    public final static int durec_picture_list_edit_counts;
    public final static int durec_picture_list_edit_empty;
    public final static int durec_picture_list_empty;
    public final static int durec_picture_list_origin_count;
    public final static int durec_picture_list_origin_counts;
    public final static int durec_picture_list_stitch;
    public final static int durec_picture_not_found;
    public final static int durec_picture_save_fail;
    public final static int durec_picture_save_success;
    public final static int durec_picture_share_enable;
    public final static int durec_picture_snitch;
    public final static int durec_picture_stitch_enable;
    public final static int durec_picture_stitch_img_too_tiny;
    public final static int durec_picture_stitch_oom_error;
    public final static int durec_play_audio_error;
    public final static int durec_play_music_cancel;
    public final static int durec_play_select = 2131821512;
    public final static int durec_precise_cut_tip;
    public final static int durec_recommended;
    public final static int durec_remove_background_warn;
    public final static int durec_remove_middle;
    public final static int durec_remove_middle_confirm_warn;
    public final static int durec_restart;
    public final static int durec_scene_share_more_apps;
    public final static int durec_select_part_image;
    public final static int durec_select_part_image_explain = 2131821521;
    public final static int durec_settings_brush = 2131821522;
    public final static int durec_share_record_video_message;
    public final static int durec_share_saving;
    public final static int durec_share_video_content;
    public final static int durec_start_time = 2131821526;
    public final static int durec_stitch_picture_guidance;
    public final static int durec_subtitle_duration_limit_prompt;
    public final static int durec_subtitles_time_warn;
    public final static int durec_tab_to_add_subtitle;
    public final static int durec_trim_confirm_warn;
    public final static int durec_turn_it_on;
    public final static int durec_update_text = 2131821533;
    public final static int durec_video_edit;
    public final static int durec_video_merge_enable;
    public final static int durec_video_not_found;
    public final static int durec_video_size;
    public final static int durec_video_size_different_dialog_msg;
    public final static int durec_video_to_gif;
    public final static int durec_videos_and_images;
    /**
     * These four entries are all inline constants, 2131821541 to 2131821544, and close the durec_
     * run; the next value used, 2131821618 for fab_transformation_scrim_behavior, leaves a gap.
     */
    public final static int durec_window_permission_location_i_manager = 2131821541;
    public final static int durec_window_permission_location_phone_manager = 2131821542;
    public final static int durec_window_permission_location_security = 2131821543;
    public final static int durec_window_permission_location_setting = 2131821544;
    /**
     * From here to the end every field is an inline constant except sender_default_path, and the
     * values spread out again: the two fab_ entries are adjacent, while the next ones jump by
     * about a hundred or more each.
     */
    public final static int fab_transformation_scrim_behavior = 2131821618;
    public final static int fab_transformation_sheet_behavior = 2131821619;
    public final static int hide_bottom_view_on_scroll_behavior = 2131821797;
    public final static int iap_service_disconnected = 2131821892;
    public final static int mtrl_chip_close_icon_content_description = 2131822336;
    public final static int password_toggle_content_description = 2131822567;
    /**
     * The four path_ entries form a short consecutive run, 2131822571 to 2131822574, four above
     * password_toggle_content_description at 2131822567.
     */
    public final static int path_password_eye = 2131822571;
    public final static int path_password_eye_mask_strike_through = 2131822572;
    public final static int path_password_eye_mask_visible = 2131822573;
    public final static int path_password_strike_through = 2131822574;
    public final static int search_menu_title = 2131823183;
    /**
     * A blank final among inline constants: its value, 2131823212, set at the end of the static
     * block, lies between search_menu_title at 2131823183 and
     * status_bar_notification_info_overflow at 2131823320, so the rising order holds across both
     * kinds of assignment.
     */
    public final static int sender_default_path;
    public final static int status_bar_notification_info_overflow = 2131823320;
    public final static int text_for_xml_preview_long = 2131823369;
    /**
     * Highest value in the table, 2131823464, still below Integer.MAX_VALUE of 2147483647, so
     * every entry fits in an int and stays positive.
     */
    public final static int toolbox_json = 2131823464;

    static {
        // Runs once, when the class is first initialized, for instance on the first read of a
        // blank final; reading only inline constants such as __picker_done does not trigger it,
        // because those reads are compiled to the literal value. The assignments follow
        // declaration order and set each blank final exactly once.
        __picker_image_count = 2131820545;
        __picker_image_one_count = 2131820546;
        __picker_over_max_count_tips = 2131820547;
        __picker_video_count = 2131820548;
        __picker_video_one_count = 2131820549;
        // The jump from 2131820549 on the line above comes from the inline abc_ entries and the
        // other inline entries declared between these two fields, plus the gap after them.
        app_name = 2131820824;
        durec_access_camera_permission_fail_toast = 2131821368;
        durec_access_camera_permission_message = 2131821369;
        durec_access_record_audio_permission_fail_toast = 2131821370;
        durec_access_storage_permission_fail_toast = 2131821371;
        durec_access_storage_permission_message = 2131821372;
        durec_add_image = 2131821373;
        durec_add_music = 2131821374;
        durec_add_subtitle = 2131821375;
        // Skips 2131821376, which durec_adjust_time takes in its own declaration; each skipped
        // value inside this block belongs to an inline constant declared between the two fields.
        durec_all_images = 2131821377;
        durec_all_music = 2131821378;
        durec_all_videos = 2131821379;
        durec_background_image = 2131821381;
        durec_background_music = 2131821382;
        durec_cannot_stitch_gifs = 2131821383;
        durec_common_cancel = 2131821387;
        durec_common_confirm = 2131821388;
        durec_common_crop = 2131821389;
        durec_common_delete = 2131821390;
        durec_common_duration = 2131821391;
        durec_common_edit = 2131821392;
        durec_common_gif = 2131821393;
        durec_common_gifs = 2131821394;
        durec_common_location = 2131821395;
        durec_common_ok = 2131821398;
        durec_common_preview = 2131821399;
        durec_common_progress = 2131821400;
        durec_common_resolution = 2131821402;
        durec_common_rotate = 2131821403;
        durec_common_save = 2131821404;
        durec_common_share = 2131821406;
        durec_common_size = 2131821407;
        durec_common_stop = 2131821408;
        durec_common_trim = 2131821409;
        durec_common_video_fail = 2131821410;
        durec_common_volume = 2131821411;
        durec_current_language = 2131821413;
        durec_cut_save_query = 2131821414;
        durec_cut_save_query_giveup = 2131821415;
        durec_cut_video_max_file_size_tip = 2131821417;
        durec_cut_video_no_space = 2131821418;
        durec_del_fail = 2131821419;
        durec_del_success = 2131821420;
        durec_delete_image_success = 2131821421;
        durec_delete_local_video_prompt = 2131821422;
        durec_delete_picture_prompt = 2131821423;
        durec_deleted_all_prompt = 2131821424;
        durec_dialog_delete_title = 2131821425;
        durec_download_music_cancel = 2131821427;
        durec_download_online_music_toast = 2131821428;
        durec_edit_change_speed = 2131821429;
        durec_edit_contact = 2131821430;
        durec_edit_description = 2131821431;
        durec_edit_intro = 2131821432;
        durec_edit_intro_and_outro = 2131821433;
        durec_edit_intro_and_outro_error = 2131821434;
        durec_edit_intro_and_outro_invalid = 2131821435;
        durec_edit_intro_tips = 2131821436;
        durec_edit_music = 2131821437;
        durec_edit_outro = 2131821438;
        durec_edit_outro_tips = 2131821439;
        durec_edit_speed = 2131821440;
        durec_edit_thanks = 2131821441;
        durec_edit_video_maker = 2131821442;
        durec_edit_video_title = 2131821444;
        durec_fail_add_background_image = 2131821446;
        durec_fail_download_music = 2131821447;
        durec_fail_play_music = 2131821448;
        durec_failed_to_edit_video = 2131821449;
        durec_feed_video_more = 2131821450;
        durec_gif_lenght_exceed = 2131821452;
        durec_gif_limit_lenght = 2131821453;
        durec_gif_saving = 2131821454;
        durec_guide_cut_video_slider = 2131821455;
        durec_guide_remove_middle_video_slider = 2131821456;
        durec_image_info = 2131821457;
        durec_image_info_error = 2131821458;
        durec_launch_access_storage_permission_fail_toast = 2131821459;
        durec_launch_access_storage_permission_message = 2131821460;
        durec_local_image = 2131821461;
        durec_local_music = 2131821462;
        durec_long_press_to_adjust_position = 2131821463;
        durec_media_picker_done_with_count = 2131821465;
        durec_media_picker_done_without_count = 2131821466;
        durec_merge_video_fail_by_not_available = 2131821467;
        durec_merge_videos_and_images = 2131821468;
        durec_mobile_network_download_prompt = 2131821469;
        durec_mobile_network_play_prompt = 2131821470;
        durec_music_duration_limit_prompt = 2131821471;
        durec_music_type_calm = 2131821472;
        durec_music_type_dark = 2131821473;
        durec_music_type_electronic = 2131821474;
        durec_music_type_happy = 2131821475;
        durec_music_type_jazz = 2131821476;
        durec_music_type_pop = 2131821477;
        durec_music_type_rock = 2131821478;
        durec_music_type_romantic = 2131821479;
        durec_music_type_sad = 2131821480;
        durec_no_available_img = 2131821481;
        durec_no_available_music = 2131821482;
        durec_no_available_video = 2131821483;
        durec_no_thanks = 2131821484;
        durec_no_translate_app_name = 2131821485;
        durec_nonsupport_music = 2131821486;
        durec_not_support_horizontal_videos = 2131821488;
        durec_online_music = 2131821489;
        durec_picture_display_duration_dialog_title = 2131821491;
        durec_picture_edit_prompt = 2131821493;
        durec_picture_list_count = 2131821494;
        durec_picture_list_counts = 2131821495;
        durec_picture_list_edit_counts = 2131821496;
        durec_picture_list_edit_empty = 2131821497;
        durec_picture_list_empty = 2131821498;
        durec_picture_list_origin_count = 2131821499;
        durec_picture_list_origin_counts = 2131821500;
        durec_picture_list_stitch = 2131821501;
        durec_picture_not_found = 2131821502;
        durec_picture_save_fail = 2131821503;
        durec_picture_save_success = 2131821504;
        durec_picture_share_enable = 2131821505;
        durec_picture_snitch = 2131821506;
        durec_picture_stitch_enable = 2131821507;
        durec_picture_stitch_img_too_tiny = 2131821508;
        durec_picture_stitch_oom_error = 2131821509;
        durec_play_audio_error = 2131821510;
        durec_play_music_cancel = 2131821511;
        durec_precise_cut_tip = 2131821513;
        durec_recommended = 2131821514;
        durec_remove_background_warn = 2131821515;
        durec_remove_middle = 2131821516;
        durec_remove_middle_confirm_warn = 2131821517;
        durec_restart = 2131821518;
        durec_scene_share_more_apps = 2131821519;
        durec_select_part_image = 2131821520;
        durec_share_record_video_message = 2131821523;
        durec_share_saving = 2131821524;
        durec_share_video_content = 2131821525;
        durec_stitch_picture_guidance = 2131821527;
        durec_subtitle_duration_limit_prompt = 2131821528;
        durec_subtitles_time_warn = 2131821529;
        durec_tab_to_add_subtitle = 2131821530;
        durec_trim_confirm_warn = 2131821531;
        durec_turn_it_on = 2131821532;
        durec_video_edit = 2131821534;
        durec_video_merge_enable = 2131821535;
        durec_video_not_found = 2131821536;
        durec_video_size = 2131821537;
        durec_video_size_different_dialog_msg = 2131821538;
        durec_video_to_gif = 2131821539;
        durec_videos_and_images = 2131821540;
        // Last assignment and the only one here outside the picker, app_name and durec_ names; no
        // assignment in this block reads another field, so its position does not change any value.
        sender_default_path = 2131823212;
    }
}
