/*
 * Holds a flat table of named int constants and nothing else: no methods, no state and no logic.
 * Each constant is a compile-time constant, so other classes copy its value in when they are
 * compiled rather than reading this class at run time. The values strictly increase down the list
 * and follow the alphabetical order of the names, so no two constants share a value.
 */
package app.core;

/**
 * Only static constants are declared, so nothing here changes during a run. Because every field is
 * a primitive constant variable, javac inlines its value into each class that names it. Editing a
 * value here leaves already-compiled callers holding the old number until they are rebuilt too.
 * The largest value, 2131233289, is positive and stays below Integer.MAX_VALUE (2147483647) by
 * 16250358, so every value fits in an int without overflow.
 */
public final class DrawableIds {
	/**
	 * The __picker names come first because the leading underscores sort before letters. Their
	 * values run without a gap from 2131230727 to 2131230740: 14 constants across 14 consecutive
	 * numbers. The next group continues directly at 2131230741.
	 */
	public static final int __picker_bg_material_item = 2131230727;
	public static final int __picker_camera = 2131230728;
	public static final int __picker_checkbox_bg = 2131230729;
	public static final int __picker_common_ok_btn_normal = 2131230730;
	public static final int __picker_common_ok_btn_press = 2131230731;
	public static final int __picker_common_ok_btn_selector = 2131230732;
	public static final int __picker_common_ok_btn_unable = 2131230733;
	public static final int __picker_divider = 2131230734;
	public static final int __picker_ic_camera_n = 2131230735;
	public static final int __picker_ic_camera_p = 2131230736;
	public static final int __picker_item_bg = 2131230737;
	public static final int __picker_picture_select_icon = 2131230738;
	public static final int __picker_video_duration_bg = 2131230739;
	public static final int __picker_video_no_thumb = 2131230740;
	/**
	 * The abc group spans 2131230741 to 2131230821. That range holds 81 numbers but only 72
	 * constants, so nine values inside the range belong to no name here. Code that loops over this
	 * range and treats every number as one of these constants would meet values with no matching
	 * field.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230741;
	public static final int abc_action_bar_item_background_material = 2131230742;
	public static final int abc_btn_borderless_material = 2131230743;
	public static final int abc_btn_check_material = 2131230744;
	/**
	 * Here the sequence skips one value: abc_btn_check_material is 2131230744, but the next
	 * constant is 2131230746. No field in the class holds 2131230745.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230746;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230747;
	public static final int abc_btn_colored_material = 2131230748;
	public static final int abc_btn_default_mtrl_shape = 2131230749;
	public static final int abc_btn_radio_material = 2131230750;
	/**
	 * Another single skip: abc_btn_radio_material is 2131230750, and this constant is 2131230752,
	 * so 2131230751 has no name here.
	 */
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230752;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230753;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230754;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230755;
	public static final int abc_cab_background_internal_bg = 2131230756;
	public static final int abc_cab_background_top_material = 2131230757;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230758;
	public static final int abc_control_background_material = 2131230759;
	public static final int abc_dialog_material_background = 2131230760;
	public static final int abc_edit_text_material = 2131230761;
	public static final int abc_ic_ab_back_material = 2131230762;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230763;
	public static final int abc_ic_clear_material = 2131230764;
	/**
	 * The step from abc_ic_clear_material (2131230764) to this constant (2131230766) leaves
	 * 2131230765 without a name in this class.
	 */
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230766;
	public static final int abc_ic_go_search_api_material = 2131230767;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230768;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230769;
	/**
	 * A one-value skip again: abc_ic_menu_cut_mtrl_alpha is 2131230769, and this one is
	 * 2131230771, leaving 2131230770 unnamed.
	 */
	public static final int abc_ic_menu_overflow_material = 2131230771;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230772;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230773;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230774;
	public static final int abc_ic_search_api_material = 2131230775;
	public static final int abc_ic_voice_search_api_material = 2131230776;
	public static final int abc_item_background_holo_dark = 2131230777;
	public static final int abc_item_background_holo_light = 2131230778;
	public static final int abc_list_divider_material = 2131230779;
	public static final int abc_list_divider_mtrl_alpha = 2131230780;
	public static final int abc_list_focused_holo = 2131230781;
	public static final int abc_list_longpressed_holo = 2131230782;
	public static final int abc_list_pressed_holo_dark = 2131230783;
	public static final int abc_list_pressed_holo_light = 2131230784;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230785;
	public static final int abc_list_selector_background_transition_holo_light = 2131230786;
	public static final int abc_list_selector_disabled_holo_dark = 2131230787;
	public static final int abc_list_selector_disabled_holo_light = 2131230788;
	public static final int abc_list_selector_holo_dark = 2131230789;
	public static final int abc_list_selector_holo_light = 2131230790;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230791;
	public static final int abc_popup_background_mtrl_mult = 2131230792;
	public static final int abc_ratingbar_indicator_material = 2131230793;
	public static final int abc_ratingbar_material = 2131230794;
	public static final int abc_ratingbar_small_material = 2131230795;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230796;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230797;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230798;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230799;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230800;
	public static final int abc_seekbar_thumb_material = 2131230801;
	public static final int abc_seekbar_tick_mark_material = 2131230802;
	public static final int abc_seekbar_track_material = 2131230803;
	public static final int abc_spinner_mtrl_am_alpha = 2131230804;
	public static final int abc_spinner_textfield_background_material = 2131230805;
	/**
	 * Two values are skipped here: abc_spinner_textfield_background_material is 2131230805, and
	 * this constant jumps to 2131230808, so neither 2131230806 nor 2131230807 appears.
	 */
	public static final int abc_switch_thumb_material = 2131230808;
	public static final int abc_switch_track_mtrl_alpha = 2131230809;
	public static final int abc_tab_indicator_material = 2131230810;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230811;
	public static final int abc_text_cursor_material = 2131230812;
	/**
	 * This is the widest skip in the abc group. abc_text_cursor_material is 2131230812 and this
	 * constant is 2131230816, so 2131230813 through 2131230815 (three values) have no field.
	 * Adding the 1, 1, 1, 1, 2 and 3 skipped values of this group gives the nine unused numbers
	 * noted at its start.
	 */
	public static final int abc_textfield_activated_mtrl_alpha = 2131230816;
	public static final int abc_textfield_default_mtrl_alpha = 2131230817;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230818;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230819;
	public static final int abc_textfield_search_material = 2131230820;
	public static final int abc_vector_test = 2131230821;
	/**
	 * Between abc_vector_test (2131230821) and avd_hide_password (2131230932) the values jump by
	 * 111. So the constants are not one continuous block, and no position or count can be worked
	 * out from the difference between two values.
	 */
	public static final int avd_hide_password = 2131230932;
	public static final int avd_show_password = 2131230933;
	/**
	 * The design group sits in its own consecutive run from 2131231257 to 2131231262: six names on
	 * six adjacent values. It follows a jump of 324 after avd_show_password (2131230933).
	 */
	public static final int design_bottom_navigation_item_background = 2131231257;
	public static final int design_fab_background = 2131231258;
	public static final int design_ic_visibility = 2131231259;
	public static final int design_ic_visibility_off = 2131231260;
	public static final int design_password_eye = 2131231261;
	public static final int design_snackbar_background = 2131231262;
	/**
	 * A continuous run starts here at 2131231299 and ends at durec_white_question_mark_pressed
	 * (2131231655). It has 357 constants on 357 adjacent values with no skip, so within this run
	 * each name's value is exactly one more than the name above it.
	 */
	public static final int dure_background_picture_1 = 2131231299;
	/**
	 * The order is by string, not by the number in the name. That is why picture_10 (2131231300)
	 * sits between picture_1 (2131231299) and picture_2 (2131231301). Code that takes these ten
	 * values to be in numeric order of their suffix would pick the wrong constant: adding 1 to
	 * picture_1 gives picture_10, not picture_2.
	 */
	public static final int dure_background_picture_10 = 2131231300;
	public static final int dure_background_picture_2 = 2131231301;
	public static final int dure_background_picture_3 = 2131231302;
	public static final int dure_background_picture_4 = 2131231303;
	public static final int dure_background_picture_5 = 2131231304;
	public static final int dure_background_picture_6 = 2131231305;
	public static final int dure_background_picture_7 = 2131231306;
	public static final int dure_background_picture_8 = 2131231307;
	public static final int dure_background_picture_9 = 2131231308;
	/**
	 * The durec names carry on the dure run without a break. dure_background_picture_9 is
	 * 2131231308, and this first durec constant is 2131231309.
	 */
	public static final int durec_audio_category_btn_normal = 2131231309;
	public static final int durec_audio_category_btn_selected = 2131231310;
	public static final int durec_audio_category_btn_selector = 2131231311;
	public static final int durec_audio_download_progressbar = 2131231312;
	public static final int durec_bgm_pause_normal = 2131231313;
	public static final int durec_bgm_pause_press = 2131231314;
	public static final int durec_bgm_pause_selector = 2131231315;
	public static final int durec_bgm_play_disabled = 2131231316;
	public static final int durec_bgm_play_normal = 2131231317;
	public static final int durec_bgm_play_press = 2131231318;
	public static final int durec_bgm_play_selector = 2131231319;
	public static final int durec_bgm_rangebar_cursor_needle_selector = 2131231320;
	public static final int durec_bgm_rangebar_cursor_thumb_disabled = 2131231321;
	public static final int durec_bgm_rangebar_cursor_thumb_normal = 2131231322;
	public static final int durec_bgm_rangebar_cursor_thumb_selected = 2131231323;
	public static final int durec_bgm_rangebar_cursor_thumb_selector = 2131231324;
	public static final int durec_bubble_center = 2131231325;
	public static final int durec_bubble_down_left = 2131231326;
	public static final int durec_bubble_down_right = 2131231327;
	public static final int durec_bubble_left = 2131231328;
	public static final int durec_bubble_right = 2131231329;
	public static final int durec_bubble_up_left = 2131231330;
	public static final int durec_bubble_up_right = 2131231331;
	public static final int durec_cannot_find_audio_arrow = 2131231332;
	public static final int durec_cannot_find_audio_arrow_pressed = 2131231333;
	public static final int durec_cannot_find_audio_arrow_selector = 2131231334;
	public static final int durec_caption_edit_icon_clicked = 2131231335;
	public static final int durec_caption_edit_icon_normal = 2131231336;
	public static final int durec_caption_editor_add_icon_bg = 2131231337;
	public static final int durec_caption_editor_add_icon_disable = 2131231338;
	public static final int durec_caption_editor_add_icon_enable = 2131231339;
	public static final int durec_caption_editor_close_icon_clicked = 2131231340;
	public static final int durec_caption_editor_close_icon_normal = 2131231341;
	public static final int durec_caption_editor_close_selector = 2131231342;
	public static final int durec_caption_editor_color_tab_selected = 2131231343;
	public static final int durec_caption_editor_color_tab_unselected = 2131231344;
	public static final int durec_caption_editor_confirm_clicked = 2131231345;
	public static final int durec_caption_editor_confirm_normal = 2131231346;
	public static final int durec_caption_editor_confirm_selector = 2131231347;
	public static final int durec_caption_editor_duration_selected = 2131231348;
	public static final int durec_caption_editor_duration_unselected = 2131231349;
	public static final int durec_caption_editor_key_board_selected = 2131231350;
	public static final int durec_caption_editor_key_board_unselected = 2131231351;
	public static final int durec_caption_editor_pointer_bg = 2131231352;
	public static final int durec_caption_pointer_icon_disable = 2131231353;
	public static final int durec_caption_pointer_icon_enable = 2131231354;
	public static final int durec_common_back_btn_normal = 2131231355;
	public static final int durec_common_back_btn_press = 2131231356;
	public static final int durec_common_back_btn_selector = 2131231357;
	public static final int durec_common_btn_bg = 2131231358;
	public static final int durec_common_btn_bg_pressed = 2131231359;
	public static final int durec_common_btn_cover_normal = 2131231360;
	public static final int durec_common_btn_cover_pressed = 2131231361;
	public static final int durec_common_btn_cover_selector = 2131231362;
	public static final int durec_common_btn_selector_reverse = 2131231363;
	public static final int durec_common_cancel_btn_normal = 2131231364;
	public static final int durec_common_cancel_btn_press = 2131231365;
	public static final int durec_common_cancel_btn_selector = 2131231366;
	public static final int durec_common_ok_btn_disable = 2131231367;
	public static final int durec_common_ok_btn_disable_reverse = 2131231368;
	public static final int durec_common_ok_btn_normal = 2131231369;
	public static final int durec_common_ok_btn_normal_reverse = 2131231370;
	public static final int durec_common_ok_btn_press = 2131231371;
	public static final int durec_common_ok_btn_press_reverse = 2131231372;
	public static final int durec_common_ok_btn_selector = 2131231373;
	public static final int durec_common_ok_btn_selector_reverse = 2131231374;
	public static final int durec_common_white_btn_bg = 2131231375;
	public static final int durec_common_white_stroke_2px_bg = 2131231376;
	/**
	 * The crop_ratio names come in normal/selected pairs, and each selected value is its normal
	 * value plus one. For example, 16_9 is 2131231377 and 2131231378, and free is 2131231387 and
	 * 2131231388. Within the run this holds only because the names sort next to each other, not
	 * because of any rule in the code.
	 */
	public static final int durec_crop_ratio_16_9_normal = 2131231377;
	public static final int durec_crop_ratio_16_9_selected = 2131231378;
	/**
	 * 1_1 sorts after 16_9 because the names are compared as strings, and "1_" comes after "16" in
	 * that order. So the numbers in these names say nothing about their values.
	 */
	public static final int durec_crop_ratio_1_1_normal = 2131231379;
	public static final int durec_crop_ratio_1_1_selected = 2131231380;
	public static final int durec_crop_ratio_3_4_normal = 2131231381;
	public static final int durec_crop_ratio_3_4_selected = 2131231382;
	public static final int durec_crop_ratio_4_3_normal = 2131231383;
	public static final int durec_crop_ratio_4_3_selected = 2131231384;
	public static final int durec_crop_ratio_9_16_normal = 2131231385;
	public static final int durec_crop_ratio_9_16_selected = 2131231386;
	public static final int durec_crop_ratio_free_normal = 2131231387;
	public static final int durec_crop_ratio_free_selected = 2131231388;
	public static final int durec_cut_rangebar_cursor_normal = 2131231389;
	public static final int durec_cut_rangebar_cursor_press = 2131231390;
	public static final int durec_delete_dialog_icon = 2131231391;
	public static final int durec_dialog_close_btn_selector = 2131231392;
	public static final int durec_dialog_close_normal = 2131231393;
	public static final int durec_dialog_close_pressed = 2131231394;
	public static final int durec_dir_no_img = 2131231395;
	public static final int durec_dir_no_video = 2131231396;
	public static final int durec_edit_full_screen_btn_normal = 2131231397;
	public static final int durec_edit_full_screen_btn_press = 2131231398;
	public static final int durec_edit_media_duration_normal = 2131231399;
	public static final int durec_edit_media_duration_press = 2131231400;
	public static final int durec_edit_media_duration_selector = 2131231401;
	public static final int durec_edit_pause_btn_normal = 2131231402;
	public static final int durec_edit_pause_btn_press = 2131231403;
	public static final int durec_edit_play_btn_normal = 2131231404;
	public static final int durec_edit_play_btn_press = 2131231405;
	public static final int durec_edit_player_delete_icon_normal = 2131231406;
	public static final int durec_edit_player_delete_icon_press = 2131231407;
	public static final int durec_edit_player_delete_icon_selector = 2131231408;
	public static final int durec_edit_player_intro_outro_element_delete_icon_selector = 2131231409;
	public static final int durec_edit_video_add_background_image_normal = 2131231410;
	public static final int durec_edit_video_add_background_image_pressed = 2131231411;
	public static final int durec_edit_video_add_background_image_selector = 2131231412;
	public static final int durec_edit_video_add_caption_normal = 2131231413;
	public static final int durec_edit_video_add_caption_pressed = 2131231414;
	public static final int durec_edit_video_add_caption_selector = 2131231415;
	public static final int durec_edit_video_add_music_normal = 2131231416;
	public static final int durec_edit_video_add_music_pressed = 2131231417;
	public static final int durec_edit_video_add_music_selector = 2131231418;
	public static final int durec_edit_video_add_picture_normal = 2131231419;
	public static final int durec_edit_video_add_picture_pressed = 2131231420;
	public static final int durec_edit_video_add_picture_selector = 2131231421;
	public static final int durec_edit_video_crop_normal = 2131231422;
	public static final int durec_edit_video_crop_pressed = 2131231423;
	public static final int durec_edit_video_crop_selector = 2131231424;
	public static final int durec_edit_video_delete_music_normal = 2131231425;
	public static final int durec_edit_video_delete_music_press = 2131231426;
	public static final int durec_edit_video_delete_music_selector = 2131231427;
	public static final int durec_edit_video_intro_outro_normal = 2131231428;
	public static final int durec_edit_video_intro_outro_pressed = 2131231429;
	public static final int durec_edit_video_intro_outro_selector = 2131231430;
	public static final int durec_edit_video_music_icon = 2131231431;
	public static final int durec_edit_video_remove_middle_normal = 2131231432;
	public static final int durec_edit_video_remove_middle_pressed = 2131231433;
	public static final int durec_edit_video_remove_middle_selector = 2131231434;
	public static final int durec_edit_video_rotate_normal = 2131231435;
	public static final int durec_edit_video_rotate_pressed = 2131231436;
	public static final int durec_edit_video_rotate_selector = 2131231437;
	public static final int durec_edit_video_speed_icon = 2131231438;
	public static final int durec_edit_video_speed_normal = 2131231439;
	public static final int durec_edit_video_speed_pressed = 2131231440;
	public static final int durec_edit_video_speed_selector = 2131231441;
	public static final int durec_edit_video_trim_normal = 2131231442;
	public static final int durec_edit_video_trim_pressed = 2131231443;
	public static final int durec_edit_video_trim_selector = 2131231444;
	public static final int durec_edit_white_n = 2131231445;
	public static final int durec_edit_white_p = 2131231446;
	public static final int durec_emoji_smile = 2131231447;
	public static final int durec_focused_decor_handle_close = 2131231448;
	public static final int durec_focused_decor_handle_close_pressed = 2131231449;
	public static final int durec_focused_decor_handle_scale = 2131231450;
	public static final int durec_focused_decor_handle_scale_pressed = 2131231451;
	public static final int durec_focused_decor_handle_time_edit = 2131231452;
	public static final int durec_focused_decor_handle_time_edit_pressed = 2131231453;
	public static final int durec_gif_bg = 2131231454;
	public static final int durec_gif_float_anim_icon = 2131231455;
	public static final int durec_gif_float_record_on = 2131231456;
	public static final int durec_gif_float_record_on_half = 2131231457;
	public static final int durec_gif_icon_normal = 2131231458;
	public static final int durec_gif_icon_pressed = 2131231459;
	public static final int durec_gif_icon_selector = 2131231460;
	public static final int durec_gif_recording_left_progressbar = 2131231461;
	public static final int durec_gif_recording_right_progressbar = 2131231462;
	public static final int durec_gif_saved_progressbar = 2131231463;
	public static final int durec_gif_setting_adjust_bar_thumb = 2131231464;
	public static final int durec_gif_setting_dialog_item_bg_normal = 2131231465;
	public static final int durec_gif_setting_dialog_item_bg_pressed = 2131231466;
	public static final int durec_icon_share_more = 2131231467;
	public static final int durec_image_white_icon = 2131231468;
	public static final int durec_intro_outro_edittext_bg_line_normal = 2131231469;
	public static final int durec_intro_outro_edittext_bg_line_selected = 2131231470;
	public static final int durec_intro_outro_edittext_bg_selector = 2131231471;
	public static final int durec_intro_outro_element_close = 2131231472;
	public static final int durec_intro_outro_element_close_pressed = 2131231473;
	public static final int durec_list_select_dir_icon = 2131231474;
	public static final int durec_list_select_dir_icon_normal = 2131231475;
	public static final int durec_list_select_dir_icon_press = 2131231476;
	public static final int durec_live_createpage_promotion_normal = 2131231477;
	public static final int durec_local_video_icon_normal = 2131231478;
	public static final int durec_local_video_icon_press = 2131231479;
	public static final int durec_local_video_placeholder = 2131231480;
	public static final int durec_medai_picker_indicator_arrow = 2131231481;
	public static final int durec_medai_picker_indicator_arrow_normal = 2131231482;
	public static final int durec_medai_picker_indicator_arrow_press = 2131231483;
	public static final int durec_media_controller_cut_normal = 2131231484;
	public static final int durec_media_controller_cut_press = 2131231485;
	public static final int durec_media_controller_cut_selector = 2131231486;
	public static final int durec_media_controller_delete_icon_normal = 2131231487;
	public static final int durec_media_controller_pause_normal = 2131231488;
	public static final int durec_media_controller_pause_press = 2131231489;
	public static final int durec_media_controller_pause_selector = 2131231490;
	public static final int durec_media_controller_play_normal = 2131231491;
	public static final int durec_media_controller_play_press = 2131231492;
	public static final int durec_media_controller_play_selector = 2131231493;
	public static final int durec_media_controller_reload_normal = 2131231494;
	public static final int durec_media_controller_reload_press = 2131231495;
	public static final int durec_media_controller_reload_selector = 2131231496;
	public static final int durec_media_controller_tool_bg = 2131231497;
	public static final int durec_media_preview_info_icon_noramal = 2131231498;
	public static final int durec_media_preview_info_icon_press = 2131231499;
	public static final int durec_media_preview_info_icon_selector = 2131231500;
	public static final int durec_mege_video_and_image_thumb_mongolia = 2131231501;
	public static final int durec_menu_icon_normal = 2131231502;
	public static final int durec_menu_icon_press = 2131231503;
	public static final int durec_menu_icon_selector = 2131231504;
	public static final int durec_merge_add_bg = 2131231505;
	public static final int durec_merge_video_and_image_close_normal = 2131231506;
	public static final int durec_merge_video_and_image_close_press = 2131231507;
	public static final int durec_merge_video_and_image_close_selector = 2131231508;
	public static final int durec_merge_video_and_image_confirm_normal = 2131231509;
	public static final int durec_merge_video_and_image_confirm_press = 2131231510;
	public static final int durec_merge_video_and_image_confirm_selector = 2131231511;
	public static final int durec_music_add = 2131231512;
	public static final int durec_music_add_press = 2131231513;
	public static final int durec_music_pause = 2131231514;
	public static final int durec_music_pause_press = 2131231515;
	public static final int durec_music_play = 2131231516;
	public static final int durec_music_play_press = 2131231517;
	public static final int durec_music_select_add_selector = 2131231518;
	public static final int durec_music_select_pause_selector = 2131231519;
	public static final int durec_music_select_play_selector = 2131231520;
	/**
	 * Five names share the durec_new_media_picker_done_btn prefix, on consecutive values
	 * 2131231521 through 2131231525. The last one, ending in text_color, is in the same table and
	 * the same run as the others.
	 */
	public static final int durec_new_media_picker_done_btn_disabled = 2131231521;
	public static final int durec_new_media_picker_done_btn_normal = 2131231522;
	public static final int durec_new_media_picker_done_btn_press = 2131231523;
	public static final int durec_new_media_picker_done_btn_selector = 2131231524;
	public static final int durec_new_media_picker_done_btn_text_color = 2131231525;
	public static final int durec_no_music = 2131231526;
	public static final int durec_no_screenshots = 2131231527;
	public static final int durec_no_video_icon = 2131231528;
	public static final int durec_noti_share = 2131231529;
	public static final int durec_noti_share_icon_selector = 2131231530;
	public static final int durec_noti_share_press = 2131231531;
	public static final int durec_picker_image_placeholder = 2131231532;
	public static final int durec_picture_add_bg_normal = 2131231533;
	public static final int durec_picture_add_bg_press = 2131231534;
	public static final int durec_picture_add_bg_selector = 2131231535;
	public static final int durec_picture_add_icon_normal = 2131231536;
	public static final int durec_picture_add_icon_press = 2131231537;
	public static final int durec_picture_add_icon_selector = 2131231538;
	public static final int durec_picture_edit_brush_icon_normal = 2131231539;
	public static final int durec_picture_edit_brush_icon_press = 2131231540;
	public static final int durec_picture_edit_brush_icon_selector = 2131231541;
	public static final int durec_picture_edit_btn_bg = 2131231542;
	public static final int durec_picture_edit_crop_icon_normal = 2131231543;
	public static final int durec_picture_edit_crop_icon_press = 2131231544;
	public static final int durec_picture_edit_crop_icon_selector = 2131231545;
	public static final int durec_picture_edit_mosaics_icon_normal = 2131231546;
	public static final int durec_picture_edit_mosaics_icon_press = 2131231547;
	public static final int durec_picture_edit_mosaics_icon_selector = 2131231548;
	public static final int durec_picture_edit_reset_icon_normal = 2131231549;
	public static final int durec_picture_edit_reset_icon_press = 2131231550;
	public static final int durec_picture_edit_reset_icon_selector = 2131231551;
	public static final int durec_picture_list_delete_enable = 2131231552;
	public static final int durec_picture_list_delete_icon_bg = 2131231553;
	public static final int durec_picture_list_delete_normal = 2131231554;
	public static final int durec_picture_list_icon_normal = 2131231555;
	public static final int durec_picture_list_icon_press = 2131231556;
	public static final int durec_picture_list_icon_selector = 2131231557;
	public static final int durec_picture_list_share_enable = 2131231558;
	public static final int durec_picture_list_share_icon_bg = 2131231559;
	public static final int durec_picture_list_share_normal = 2131231560;
	public static final int durec_picture_list_stitch_enable = 2131231561;
	public static final int durec_picture_list_stitch_icon_bg = 2131231562;
	public static final int durec_picture_list_stitch_normal = 2131231563;
	public static final int durec_picture_select_background = 2131231564;
	public static final int durec_picture_select_icon_selected = 2131231565;
	public static final int durec_picture_tools_edit_picture = 2131231566;
	public static final int durec_picture_tools_icon_normal = 2131231567;
	public static final int durec_picture_tools_icon_press = 2131231568;
	public static final int durec_picture_tools_icon_selector = 2131231569;
	public static final int durec_picture_tools_item_normal = 2131231570;
	public static final int durec_picture_tools_item_press = 2131231571;
	public static final int durec_picture_tools_stitch_video = 2131231572;
	public static final int durec_picture_tools_video_to_gif = 2131231573;
	public static final int durec_picture_tools_video_video = 2131231574;
	public static final int durec_picture_tools_wifi_transfer = 2131231575;
	public static final int durec_popup_menu_listview_divider = 2131231576;
	public static final int durec_premium_features_mark = 2131231577;
	public static final int durec_preview_delete_n = 2131231578;
	public static final int durec_preview_delete_p = 2131231579;
	public static final int durec_preview_delete_selector = 2131231580;
	public static final int durec_preview_edit_selector = 2131231581;
	public static final int durec_preview_share_n = 2131231582;
	public static final int durec_preview_share_p = 2131231583;
	public static final int durec_preview_share_selector = 2131231584;
	public static final int durec_recyclerview_vertical_thumb = 2131231585;
	public static final int durec_rename_icon_normal = 2131231586;
	public static final int durec_rename_icon_press = 2131231587;
	public static final int durec_righttop_save_btn_disable = 2131231588;
	public static final int durec_righttop_save_btn_normal = 2131231589;
	public static final int durec_righttop_save_btn_pressed = 2131231590;
	public static final int durec_righttop_save_btn_selector = 2131231591;
	public static final int durec_select_part_image_bg = 2131231592;
	public static final int durec_selected_icon = 2131231593;
	public static final int durec_setting_watermark = 2131231594;
	public static final int durec_share_dialog_item_more_normal = 2131231595;
	public static final int durec_share_dialog_item_more_press = 2131231596;
	public static final int durec_share_dialog_item_more_selector = 2131231597;
	public static final int durec_share_guide_dialog_img = 2131231598;
	public static final int durec_small_red_dot = 2131231599;
	public static final int durec_snippet_seekbar_needle = 2131231600;
	public static final int durec_snippet_slider_normal = 2131231601;
	public static final int durec_snippet_slider_press = 2131231602;
	public static final int durec_stitch_bottom_slider_normal = 2131231603;
	public static final int durec_stitch_bottom_slider_press = 2131231604;
	public static final int durec_stitch_cancel_normal = 2131231605;
	public static final int durec_stitch_cancel_press = 2131231606;
	public static final int durec_stitch_cancel_selector = 2131231607;
	public static final int durec_stitch_cuting_selector = 2131231608;
	public static final int durec_stitch_item_bottom_frame = 2131231609;
	public static final int durec_stitch_item_middle_frame = 2131231610;
	public static final int durec_stitch_item_top_frame = 2131231611;
	public static final int durec_stitch_line = 2131231612;
	public static final int durec_stitch_reset_normal = 2131231613;
	public static final int durec_stitch_reset_pressed = 2131231614;
	public static final int durec_stitch_reset_selector = 2131231615;
	public static final int durec_stitch_scissors_cuting_normal = 2131231616;
	public static final int durec_stitch_scissors_cuting_press = 2131231617;
	public static final int durec_stitch_scissors_to_cut = 2131231618;
	public static final int durec_stitch_top_slider_normal = 2131231619;
	public static final int durec_stitch_top_slider_press = 2131231620;
	public static final int durec_switch_btn_thumb_checked = 2131231621;
	public static final int durec_switch_btn_thumb_normal = 2131231622;
	public static final int durec_switch_btn_track_checked = 2131231623;
	public static final int durec_switch_btn_track_normal = 2131231624;
	public static final int durec_system_lacked_dialog_warn = 2131231625;
	public static final int durec_toast_bg = 2131231626;
	public static final int durec_un_select_icon = 2131231627;
	public static final int durec_video_duration_bg = 2131231628;
	public static final int durec_video_edit_controller_full_screen_selector = 2131231629;
	public static final int durec_video_edit_controller_pause_selector = 2131231630;
	public static final int durec_video_edit_controller_play_selector = 2131231631;
	public static final int durec_video_edit_controller_progress_thumb = 2131231632;
	public static final int durec_video_edit_controller_progressbar = 2131231633;
	public static final int durec_video_edit_promotion_arrow_normal = 2131231634;
	public static final int durec_video_edit_promotion_arrow_press = 2131231635;
	public static final int durec_video_edit_promotion_arrow_selector = 2131231636;
	public static final int durec_video_merge_size_different_dialog_icon = 2131231637;
	public static final int durec_video_picture_select_icon_selector = 2131231638;
	public static final int durec_video_pop_promotion_normal = 2131231639;
	public static final int durec_video_pop_promotion_press = 2131231640;
	public static final int durec_video_pop_promotion_selector = 2131231641;
	public static final int durec_video_save_btn_bg = 2131231642;
	public static final int durec_video_save_btn_bg_disable = 2131231643;
	public static final int durec_video_save_btn_bg_normal = 2131231644;
	public static final int durec_video_save_btn_bg_pressed = 2131231645;
	public static final int durec_video_white_icon = 2131231646;
	public static final int durec_volume_btn_normal = 2131231647;
	public static final int durec_volume_btn_press = 2131231648;
	public static final int durec_volume_btn_selector = 2131231649;
	public static final int durec_volume_dialog_progress_thumb = 2131231650;
	public static final int durec_volume_dialog_progressbar = 2131231651;
	public static final int durec_volume_dialog_progressbar_disable = 2131231652;
	public static final int durec_white_question_mark = 2131231653;
	public static final int durec_white_question_mark_normal = 2131231654;
	public static final int durec_white_question_mark_pressed = 2131231655;
	/**
	 * After the durec run ends at 2131231655, values jump to 2131231909. From here to the end of
	 * the class the constants form short runs with jumps between them, not one block.
	 */
	public static final int ic_launcher_background = 2131231909;
	public static final int ic_launcher_foreground = 2131231910;
	/**
	 * The three ic_mtrl_chip constants are consecutive, from 2131232051 to 2131232053. They follow
	 * ic_launcher_foreground (2131231910) after a jump of 141.
	 */
	public static final int ic_mtrl_chip_checked_black = 2131232051;
	public static final int ic_mtrl_chip_checked_circle = 2131232052;
	public static final int ic_mtrl_chip_close_circle = 2131232053;
	public static final int mtrl_tabs_default_indicator = 2131232608;
	public static final int navigation_empty_icon = 2131232624;
	/**
	 * The three no_permission_arrow names take consecutive values 2131232658 to 2131232660. The
	 * plain, press and selector names follow the same alphabetical order as their values.
	 */
	public static final int no_permission_arrow = 2131232658;
	public static final int no_permission_arrow_press = 2131232659;
	public static final int no_permission_arrow_selector = 2131232660;
	/**
	 * The notification names are not contiguous. 2131232671 is followed by 2131232673, then a run
	 * from 2131232675 to 2131232679, then 2131232689. So 2131232672, 2131232674 and 2131232680
	 * through 2131232688 have no field here.
	 */
	public static final int notification_action_background = 2131232671;
	public static final int notification_bg = 2131232673;
	public static final int notification_bg_low = 2131232675;
	public static final int notification_bg_low_normal = 2131232676;
	public static final int notification_bg_low_pressed = 2131232677;
	public static final int notification_bg_normal = 2131232678;
	public static final int notification_bg_normal_pressed = 2131232679;
	public static final int notification_icon_background = 2131232689;
	/**
	 * The three notification_template and notification_tile values are consecutive, from
	 * 2131232706 to 2131232708. notify_panel_notification_icon_bg follows at 2131232712.
	 */
	public static final int notification_template_icon_bg = 2131232706;
	public static final int notification_template_icon_low_bg = 2131232707;
	public static final int notification_tile_bg = 2131232708;
	public static final int notify_panel_notification_icon_bg = 2131232712;
	/**
	 * The two tooltip constants hold the highest values in the class, 2131233288 and 2131233289.
	 * Since the list strictly increases, these two are also the last in numeric order.
	 */
	public static final int tooltip_frame_dark = 2131233288;
	/**
	 * As the final and largest value, 2131233289 is the upper bound of every constant here. A new
	 * name with a larger value placed after it in alphabetical order would keep the list
	 * increasing, but any repeated value would break the uniqueness that switch case labels over
	 * these constants need to compile.
	 */
	public static final int tooltip_frame_light = 2131233289;
}
