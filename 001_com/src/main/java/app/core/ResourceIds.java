/*
 * Holds integer layout resource IDs as static constants, grouped by name prefix. Most take their
 * value inline and are compile-time constants; the rest are blank finals assigned once in the
 * static block, so their values are read from this class at run time. PermissionRequester inflates
 * durec_emoji_dialog_layout from here for its rationale dialog. Within the abc_, picker, design_
 * and durec_ groups the values rise by one in declaration order, but declaration order does not
 * follow value order across groups.
 */
package app.core;

/** Auto-generated resource ID constants. */
public final class ResourceIds {

    // drawable IDs are in DrawableIds.java

    // layout IDs
    public static final int abc_action_bar_title_item = 2131492873;
    /**
     * The abc_ entries run from 2131492873 for abc_action_bar_title_item to 2131492900 for
     * abc_tooltip, one apart in declaration order.
     */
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
     * These picker IDs are blank finals: with no initializer here, each must be assigned exactly
     * once in the static block or the class will not compile. Not being constant variables, they
     * cannot serve as switch case labels or annotation values, and reading one triggers
     * initialization of this class.
     */
    public static final int __picker_activity_photo_picker;
    public static final int __picker_audio_item;
    public static final int __picker_fragment_photo_picker;
    public static final int __picker_item_directory;
    public static final int __picker_item_photo;
    public static final int __picker_picker_fragment_image_pager;
    public static final int __picker_picker_item_pager;
    /**
     * __picker_toolbar is inline, yet its value 2131492871 sits between __picker_picker_item_pager
     * at 2131492870 and __picker_video_item at 2131492872 from the static block, so both kinds of
     * declaration share one sequence. The picker values, 2131492864 to 2131492872, are lower than
     * the abc_ values declared above them.
     */
    public static final int __picker_toolbar = 2131492871;
    public static final int __picker_video_item;
    /**
     * The design_ entries run one apart from 2131493069 to 2131493081, thirteen IDs in declaration
     * order.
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
     * The durec_ group spans 2131493145 to 2131493231, eighty-seven consecutive values in
     * declaration order, mixing inline constants with static-block assignments. Example:
     * durec_dialog at 2131493146 and durec_emoji_dialog_layout at 2131493147 come from the static
     * block, durec_empty_for_stub at 2131493148 is inline, and durec_empty_view at 2131493149
     * returns to the static block.
     */
    public static final int durec_cut_seekbar_container = 2131493145;
    public static final int durec_dialog;
    /**
     * Inflated by PermissionRequester.createRationaleView; as a blank final its value, 2131493147,
     * is fetched from this class at run time, so that caller picks up a change here without being
     * recompiled.
     */
    public static final int durec_emoji_dialog_layout;
    /**
     * Inline constant: its value is copied into each class that uses it when that class is
     * compiled, so a change here does not reach callers until they are recompiled.
     */
    public static final int durec_empty_for_stub = 2131493148;
    public static final int durec_empty_view;
    public static final int durec_exo_gl_controller;
    public static final int durec_exo_gl_player;
    public static final int durec_gif_convert_activity;
    public static final int durec_gif_convert_view;
    public static final int durec_gif_delay_quality_dialog = 2131493154;
    public static final int durec_gif_float_half = 2131493155;
    public static final int durec_gif_float_view = 2131493156;
    public static final int durec_gif_recording_pb = 2131493157;
    public static final int durec_gif_saved_pb = 2131493158;
    public static final int durec_guide_item_layout;
    public static final int durec_list_head_item;
    public static final int durec_longimage_entry_item;
    public static final int durec_longimage_middle_item;
    public static final int durec_media_picker_image_item;
    public static final int durec_media_picker_video_item;
    public static final int durec_mege_video_and_image_add_item_layout;
    public static final int durec_mege_video_and_image_item_layout;
    public static final int durec_merge_image_tools_layout;
    public static final int durec_merge_video_and_image_activity;
    public static final int durec_merge_video_and_image_controller;
    public static final int durec_merge_video_and_image_preview_activity;
    public static final int durec_merge_video_tools_layout;
    public static final int durec_new_media_picker_layout;
    public static final int durec_new_media_picker_toolbar = 2131493173;
    public static final int durec_no_permission_for_stub = 2131493174;
    public static final int durec_no_permission_view;
    public static final int durec_picture_display_duration_edit_dialog;
    public static final int durec_picture_edit;
    public static final int durec_picture_list;
    public static final int durec_picture_list_item;
    public static final int durec_picture_list_title_list_item;
    public static final int durec_picture_preview;
    public static final int durec_picture_stitch;
    public static final int durec_player_activity;
    public static final int durec_select_part_picture_dialog_layout;
    public static final int durec_share_cutting_layout;
    public static final int durec_share_item_layout;
    public static final int durec_share_layout;
    public static final int durec_single_picture_preview;
    public static final int durec_snitch_item;
    public static final int durec_switch_btn_layout;
    public static final int durec_time_picker_dialog_layout;
    public static final int durec_time_picker_layout;
    public static final int durec_toast_layout;
    /**
     * The two toolbar layouts, 2131493194 and 2131493195, are inline, so they can be used as
     * switch case labels, unlike the blank finals around them.
     */
    public static final int durec_toolbar_icon_layout = 2131493194;
    public static final int durec_toolbar_layout = 2131493195;
    public static final int durec_video_edit_add_background_picture_layout;
    public static final int durec_video_edit_add_caption_layout;
    public static final int durec_video_edit_add_intro_outro_layout;
    public static final int durec_video_edit_add_music_layout;
    public static final int durec_video_edit_add_picture_layout;
    public static final int durec_video_edit_bg_picture_panel;
    public static final int durec_video_edit_bgm_dialog;
    public static final int durec_video_edit_bgm_range_pick_view;
    public static final int durec_video_edit_caption_editor_view;
    public static final int durec_video_edit_caption_text_color_picker_layout;
    public static final int durec_video_edit_controller;
    public static final int durec_video_edit_crop_video_layout;
    public static final int durec_video_edit_intro_outro_closable_edit_text_panel;
    public static final int durec_video_edit_intro_outro_panel;
    public static final int durec_video_edit_intro_outro_select_part_picture_layout;
    public static final int durec_video_edit_music_category_item;
    public static final int durec_video_edit_music_list_layout;
    public static final int durec_video_edit_music_picker_layout;
    public static final int durec_video_edit_no_find_music_layout;
    public static final int durec_video_edit_pictures_recycler_item;
    public static final int durec_video_edit_player;
    public static final int durec_video_edit_player_base_controller;
    public static final int durec_video_edit_player_preview_controller;
    public static final int durec_video_edit_preivew;
    public static final int durec_video_edit_preview_controller_layout;
    public static final int durec_video_edit_preview_player;
    public static final int durec_video_edit_result;
    public static final int durec_video_edit_result_share_item_layout;
    public static final int durec_video_edit_rotate_video_layout;
    public static final int durec_video_edit_speed_dialog;
    public static final int durec_video_edit_speed_layout;
    public static final int durec_video_edit_tab_item;
    public static final int durec_video_edit_trim_layout;
    /**
     * durec_video_edit_videoview, 2131493229, is the only inline entry among the video edit
     * layouts; its neighbours 2131493228 and 2131493230 come from the static block.
     */
    public static final int durec_video_edit_videoview = 2131493229;
    public static final int durec_video_edit_volume_dialog;
    public static final int durec_video_edit_with_player_activity;
    /**
     * From here on every entry is inline and the values no longer run one apart: mtrl_ ends at
     * 2131493529 and notification_ starts at 2131493562.
     */
    public static final int mtrl_layout_snackbar = 2131493528;
    public static final int mtrl_layout_snackbar_include = 2131493529;
    public static final int notification_action = 2131493562;
    public static final int notification_action_tombstone = 2131493563;
    /**
     * Within the notification_ group the sequence jumps from 2131493563 to 2131493582, and again
     * from 2131493583 to 2131493587.
     */
    public static final int notification_template_custom_big = 2131493582;
    public static final int notification_template_icon_group = 2131493583;
    public static final int notification_template_part_chronometer = 2131493587;
    public static final int notification_template_part_time = 2131493588;
    /**
     * The select_dialog_ entries are consecutive, 2131493663 to 2131493665, and the last entry,
     * support_simple_spinner_dropdown_item, stands alone at 2131493674.
     */
    public static final int select_dialog_item_material = 2131493663;
    public static final int select_dialog_multichoice_material = 2131493664;
    public static final int select_dialog_singlechoice_material = 2131493665;
    public static final int support_simple_spinner_dropdown_item = 2131493674;

    static {
        // Assigns each blank final declared above exactly once, in declaration order; leaving one
        // out or assigning it twice would stop compilation. The block runs once, when the class is
        // first initialized, before code outside the class can read these fields.
        __picker_activity_photo_picker = 2131492864;
        __picker_audio_item = 2131492865;
        __picker_fragment_photo_picker = 2131492866;
        __picker_item_directory = 2131492867;
        __picker_item_photo = 2131492868;
        __picker_picker_fragment_image_pager = 2131492869;
        __picker_picker_item_pager = 2131492870;
        // __picker_toolbar is skipped here because it already has its value inline.
        __picker_video_item = 2131492872;
        durec_dialog = 2131493146;
        durec_emoji_dialog_layout = 2131493147;
        durec_empty_view = 2131493149;
        durec_exo_gl_controller = 2131493150;
        durec_exo_gl_player = 2131493151;
        durec_gif_convert_activity = 2131493152;
        durec_gif_convert_view = 2131493153;
        durec_guide_item_layout = 2131493159;
        durec_list_head_item = 2131493160;
        durec_longimage_entry_item = 2131493161;
        durec_longimage_middle_item = 2131493162;
        durec_media_picker_image_item = 2131493163;
        durec_media_picker_video_item = 2131493164;
        durec_mege_video_and_image_add_item_layout = 2131493165;
        durec_mege_video_and_image_item_layout = 2131493166;
        durec_merge_image_tools_layout = 2131493167;
        durec_merge_video_and_image_activity = 2131493168;
        durec_merge_video_and_image_controller = 2131493169;
        durec_merge_video_and_image_preview_activity = 2131493170;
        durec_merge_video_tools_layout = 2131493171;
        durec_new_media_picker_layout = 2131493172;
        durec_no_permission_view = 2131493175;
        durec_picture_display_duration_edit_dialog = 2131493176;
        durec_picture_edit = 2131493177;
        durec_picture_list = 2131493178;
        durec_picture_list_item = 2131493179;
        durec_picture_list_title_list_item = 2131493180;
        durec_picture_preview = 2131493181;
        durec_picture_stitch = 2131493182;
        durec_player_activity = 2131493183;
        durec_select_part_picture_dialog_layout = 2131493184;
        durec_share_cutting_layout = 2131493185;
        durec_share_item_layout = 2131493186;
        durec_share_layout = 2131493187;
        durec_single_picture_preview = 2131493188;
        durec_snitch_item = 2131493189;
        durec_switch_btn_layout = 2131493190;
        durec_time_picker_dialog_layout = 2131493191;
        durec_time_picker_layout = 2131493192;
        durec_toast_layout = 2131493193;
        durec_video_edit_add_background_picture_layout = 2131493196;
        durec_video_edit_add_caption_layout = 2131493197;
        durec_video_edit_add_intro_outro_layout = 2131493198;
        durec_video_edit_add_music_layout = 2131493199;
        durec_video_edit_add_picture_layout = 2131493200;
        durec_video_edit_bg_picture_panel = 2131493201;
        durec_video_edit_bgm_dialog = 2131493202;
        durec_video_edit_bgm_range_pick_view = 2131493203;
        durec_video_edit_caption_editor_view = 2131493204;
        durec_video_edit_caption_text_color_picker_layout = 2131493205;
        durec_video_edit_controller = 2131493206;
        durec_video_edit_crop_video_layout = 2131493207;
        durec_video_edit_intro_outro_closable_edit_text_panel = 2131493208;
        durec_video_edit_intro_outro_panel = 2131493209;
        durec_video_edit_intro_outro_select_part_picture_layout = 2131493210;
        durec_video_edit_music_category_item = 2131493211;
        durec_video_edit_music_list_layout = 2131493212;
        durec_video_edit_music_picker_layout = 2131493213;
        durec_video_edit_no_find_music_layout = 2131493214;
        durec_video_edit_pictures_recycler_item = 2131493215;
        durec_video_edit_player = 2131493216;
        durec_video_edit_player_base_controller = 2131493217;
        durec_video_edit_player_preview_controller = 2131493218;
        durec_video_edit_preivew = 2131493219;
        durec_video_edit_preview_controller_layout = 2131493220;
        durec_video_edit_preview_player = 2131493221;
        durec_video_edit_result = 2131493222;
        durec_video_edit_result_share_item_layout = 2131493223;
        durec_video_edit_rotate_video_layout = 2131493224;
        durec_video_edit_speed_dialog = 2131493225;
        durec_video_edit_speed_layout = 2131493226;
        durec_video_edit_tab_item = 2131493227;
        durec_video_edit_trim_layout = 2131493228;
        durec_video_edit_volume_dialog = 2131493230;
        // durec_video_edit_with_player_activity takes 2131493231, the highest durec_ value.
        durec_video_edit_with_player_activity = 2131493231;
    }

    // string IDs are in StringIds.java
}
