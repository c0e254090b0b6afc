/*
 * Holds a flat table of named int constants that other code reads as identifiers. Nothing here
 * computes or looks anything up. Every field is public, static and final, so its value is fixed
 * once it is set. Some fields get their number in the declaration, which makes them compile-time
 * constants that javac copies into each class that reads them. The rest are blank finals assigned
 * by the static block at the end, and callers read those from this class at run time. The class
 * has no methods, and that static block, run once when the class is initialized, is its only
 * executable code.
 */
package app.core;

/**
 * The class is final, so it cannot be subclassed, and no subclass can hide one of these names with
 * a static field of its own. Reflection cannot rewrite the values either: Field.set on a static
 * final field throws IllegalAccessException even after setAccessible(true). The class keeps no
 * instance state; everything is reached through the static fields.
 */
public final class ViewIds {
    /**
     * BLOCK's initializer is a constant expression, so under the Java rules it is a constant
     * variable. javac copies 2131296259 into every class that reads ViewIds.BLOCK. If this number
     * is edited, a caller keeps the old value until that caller is itself recompiled.
     */
    public static final int BLOCK=2131296259;
    /**
     * BOTH (2131296260) and BOTTOM (2131296261) are neighbours, but the numbering has gaps. BOTTOM
     * + 1 gives 2131296262, which no constant in this table carries, and NONE two lines on jumps
     * to 2131296267. Code that finds one constant by adding an offset to another therefore breaks,
     * so each constant has to be named directly.
     */
    public static final int BOTH=2131296260;
    public static final int BOTTOM=2131296261;
    /**
     * NONE (2131296267) and the lower-case none (2131298405) further down are separate fields with
     * different values, because Java names are case-sensitive. A lookup by name that folds case
     * would merge the two.
     */
    public static final int NONE=2131296267;
    /**
     * NORMAL (2131296268) likewise is a different field from normal (2131298407), and their values
     * are unrelated.
     */
    public static final int NORMAL=2131296268;
    public static final int SELECT=2131296271;
    /**
     * TOP (2131296277) and top (2131299344) are another pair that differ only in case, as are
     * BOTTOM (2131296261) and bottom (2131296653). Each holds its own unrelated number.
     */
    public static final int TOP=2131296277;
    public static final int TRIANGLE=2131296280;
    /**
     * Declared without a value, __picker_back is a blank final rather than a constant variable.
     * Its number, 2131296281, comes from the static block, and readers fetch it from this field at
     * run time. Leaving a blank final unassigned in that block, or assigning it twice, is a
     * compile error.
     */
    public static final int __picker_back;
    /**
     * __picker_btn (2131296282) lies numerically between __picker_back (2131296281) and
     * __picker_cover (2131296283), and both of those are block-assigned. The inline and
     * block-assigned constants therefore share one numbering, and where a value is written says
     * nothing about its range.
     */
    public static final int __picker_btn=2131296282;
    public static final int __picker_cover;
    /**
     * Because __picker_done is not a constant variable, a case label of ViewIds.__picker_done does
     * not compile. Code that dispatches on it needs an if chain or an equality test. An inline
     * constant such as __picker_btn can be used as a case label or as an annotation value.
     */
    public static final int __picker_done;
    public static final int __picker_info;
    public static final int __picker_selected;
    public static final int __picker_title;
    /**
     * The action_* group, from action_bar down to actions, runs from 2131296333 to 2131296378 with
     * gaps, and every member carries its value inline. For example, action_image is 2131296349 but
     * the next one, action_menu_divider, is 2131296351.
     */
    public static final int action_bar=2131296333;
    public static final int action_bar_activity_content=2131296334;
    public static final int action_bar_container=2131296335;
    public static final int action_bar_root=2131296336;
    public static final int action_bar_spinner=2131296337;
    public static final int action_bar_subtitle=2131296338;
    public static final int action_bar_title=2131296339;
    public static final int action_container=2131296346;
    public static final int action_context_bar=2131296347;
    public static final int action_divider=2131296348;
    public static final int action_image=2131296349;
    public static final int action_menu_divider=2131296351;
    public static final int action_menu_presenter=2131296352;
    public static final int action_mode_bar=2131296355;
    public static final int action_mode_bar_stub=2131296356;
    public static final int action_mode_close_button=2131296358;
    public static final int action_text=2131296377;
    public static final int actions=2131296378;
    public static final int activity_chooser_view_content=2131296380;
    /**
     * Reading a blank final such as ad_container is an access to a non-constant static field, so
     * the JVM initializes ViewIds first and runs the static block. Code that reads only inline
     * constants never triggers that initialization, because the values are already compiled into
     * the caller.
     */
    public static final int ad_container;
    public static final int add=2131296409;
    /**
     * add_icon (2131296410, set in the static block) comes right after add (2131296409, inline).
     * Being adjacent in value does not put two constants in the same form, and only the form
     * decides whether callers inline the number.
     */
    public static final int add_icon;
    /**
     * The eight add_music_* and add_speed_* constants run without a gap from 2131296413 to
     * 2131296420, in the order written. All eight are assigned in the static block.
     */
    public static final int add_music_delete_mp3;
    public static final int add_music_info_container;
    public static final int add_music_left_btn;
    public static final int add_music_mp3_name;
    public static final int add_music_preview_btn;
    public static final int add_speed_delete;
    public static final int add_speed_info;
    public static final int add_speed_info_container;
    public static final int alertTitle=2131296434;
    public static final int always=2131296437;
    public static final int async=2131296596;
    /**
     * The six audio_* constants hold 2131296597 to 2131296602 in name order, and all of them are
     * assigned in the static block.
     */
    public static final int audio_add;
    public static final int audio_add_loading;
    public static final int audio_download;
    public static final int audio_name;
    public static final int audio_play;
    public static final int audio_play_loading;
    public static final int auto=2131296607;
    public static final int besides=2131296629;
    public static final int bgm_audio_item;
    public static final int bgm_audio_seekbar;
    /**
     * bgm_audio_text (2131296634) is inline, while its neighbours bgm_audio_seekbar (2131296633)
     * and bgm_loop_switch (2131296635) are block-assigned. Moving a constant from one form to the
     * other keeps its value but changes whether callers inline it. Of the seven bgm_* constants,
     * only bgm_audio_text and bgm_music_text can appear as case labels.
     */
    public static final int bgm_audio_text=2131296634;
    public static final int bgm_loop_switch;
    public static final int bgm_music_seekbar;
    public static final int bgm_music_text=2131296637;
    public static final int bgm_range_panel;
    public static final int blocking=2131296647;
    public static final int bottom=2131296653;
    public static final int brush_drag=2131296677;
    public static final int btn_panel;
    /**
     * buttonPanel (2131296720, inline) and btn_panel (2131296702, set in the static block) are
     * separate fields with different numbers.
     */
    public static final int buttonPanel=2131296720;
    public static final int caption_editor_duration;
    /**
     * In the caption_editor_* group, the two *_time_picker constants (2131296738 and 2131296740)
     * are block-assigned. Each is immediately followed by an inline *_time_text (2131296739 and
     * 2131296741). The values alternate between the two forms.
     */
    public static final int caption_editor_end_time_picker;
    public static final int caption_editor_end_time_text=2131296739;
    public static final int caption_editor_start_time_picker;
    public static final int caption_editor_start_time_text=2131296741;
    public static final int center=2131296759;
    public static final int changing=2131296772;
    public static final int checkbox=2131296781;
    public static final int chronometer=2131296806;
    public static final int closable_close_button;
    public static final int closable_edittext;
    public static final int color_picker;
    public static final int color_picker_cursor;
    public static final int container;
    public static final int content=2131296867;
    public static final int contentPanel=2131296869;
    /**
     * content_panel (2131296887, set in the static block) and contentPanel (2131296869, inline)
     * are distinct fields. A name match that ignores case and underscores would conflate them.
     */
    public static final int content_panel;
    public static final int coordinator=2131296894;
    public static final int crop_preview_btn;
    public static final int cur_position;
    public static final int cur_speed;
    public static final int custom=2131296908;
    public static final int customPanel=2131296909;
    public static final int cut_seekbar_infobar;
    public static final int cutting_progress_text;
    public static final int decor_content_parent=2131296940;
    public static final int default_activity_button=2131296941;
    /**
     * The five design_* constants are consecutive inline values, from 2131296957 to 2131296961.
     */
    public static final int design_bottom_sheet=2131296957;
    public static final int design_menu_item_action_area=2131296958;
    public static final int design_menu_item_action_area_stub=2131296959;
    public static final int design_menu_item_text=2131296960;
    public static final int design_navigation_view=2131296961;
    public static final int dialog_close;
    public static final int dir_select_btn;
    public static final int dugame_quickaction_line;
    public static final int duration;
    /**
     * durec_add_intro_outro_loading (2131297142) is the only inline member of the durec_add_*
     * names. The six that follow, 2131297143 to 2131297148, are assigned in the static block.
     */
    public static final int durec_add_intro_outro_loading=2131297142;
    public static final int durec_add_intro_outro_preview_btn;
    public static final int durec_add_intro_outro_tab_layout;
    public static final int durec_add_intro_outro_view_pager;
    public static final int durec_add_picture_preview_btn;
    public static final int durec_add_picture_tab_layout;
    public static final int durec_add_picture_view_pager;
    /**
     * durec_back together with all the durec_caption_* names forms an unbroken block-assigned run,
     * 2131297149 to 2131297165, in declaration order.
     */
    public static final int durec_back;
    public static final int durec_caption_add;
    public static final int durec_caption_editor_add_caption_et;
    public static final int durec_caption_editor_color_typeface;
    public static final int durec_caption_editor_container;
    public static final int durec_caption_editor_duration;
    public static final int durec_caption_editor_tool_bar;
    public static final int durec_caption_editor_tool_bar_close_icon;
    public static final int durec_caption_editor_tool_bar_color_confirm_icon;
    public static final int durec_caption_editor_tool_bar_color_duration_icon;
    public static final int durec_caption_editor_tool_bar_color_typeface_icon;
    public static final int durec_caption_editor_tool_bar_keyboard_icon;
    public static final int durec_caption_snippetbar_container;
    public static final int durec_caption_snippetbar_pointer;
    public static final int durec_caption_snippetbar_pointer_line;
    public static final int durec_caption_snippetbar_right_time;
    public static final int durec_caption_snippetbar_time;
    /**
     * The six durec_crop_ratio_* constants take 2131297166 to 2131297171 in the order they are
     * written here.
     */
    public static final int durec_crop_ratio_16_9_btn;
    public static final int durec_crop_ratio_1_1_btn;
    public static final int durec_crop_ratio_3_4_btn;
    public static final int durec_crop_ratio_4_3_btn;
    public static final int durec_crop_ratio_9_16_btn;
    public static final int durec_crop_ratio_free_btn;
    public static final int durec_empty_icon;
    public static final int durec_empty_message;
    public static final int durec_empty_view;
    public static final int durec_fun=2131297175;
    public static final int durec_gif_left_pb=2131297176;
    /**
     * durec_gif_mark (2131297177) is block-assigned, yet it sits between the inline
     * durec_gif_left_pb (2131297176) and durec_gif_pb (2131297178). The four durec_gif_* values
     * are consecutive but mixed in form.
     */
    public static final int durec_gif_mark;
    public static final int durec_gif_pb=2131297178;
    public static final int durec_gif_right_pb=2131297179;
    public static final int durec_head_item_count;
    public static final int durec_icon=2131297181;
    public static final int durec_list_divider;
    public static final int durec_list_select_dir;
    public static final int durec_list_select_dir_name;
    /**
     * durec_loading_vew (2131297185) and durec_loading_view (2131297186) are two separate fields
     * with consecutive values. Each needs its own assignment in the static block, and a caller
     * that names one does not get the other.
     */
    public static final int durec_loading_vew;
    public static final int durec_loading_view;
    public static final int durec_local_video_empty_view=2131297187;
    public static final int durec_music_snippetbar_container;
    public static final int durec_music_snippetbar_left_time;
    public static final int durec_music_snippetbar_right_time;
    public static final int durec_music_snippetbar_time;
    public static final int durec_music_tab_bar;
    /**
     * durec_music_tab_bar_line (2131297193) is inline, but the five durec_music_* entries before
     * it, 2131297188 to 2131297192, are block-assigned.
     */
    public static final int durec_music_tab_bar_line=2131297193;
    public static final int durec_option_layout;
    public static final int durec_part_loading;
    public static final int durec_part_msg;
    /**
     * From durec_part_picture to durec_picture_stitch_recycler, 27 block-assigned constants take
     * 2131297197 to 2131297223 with no gap, in declaration order.
     */
    public static final int durec_part_picture;
    public static final int durec_picture_add;
    public static final int durec_picture_crop_view;
    public static final int durec_picture_delete;
    public static final int durec_picture_edit;
    public static final int durec_picture_edit_brush_view;
    public static final int durec_picture_edit_crop_view;
    public static final int durec_picture_edit_mosaics_view;
    public static final int durec_picture_edit_reset_view;
    public static final int durec_picture_list_delete;
    public static final int durec_picture_list_image;
    public static final int durec_picture_list_order;
    public static final int durec_picture_list_recycle_view;
    public static final int durec_picture_list_share;
    public static final int durec_picture_list_stitch;
    public static final int durec_picture_list_tick;
    public static final int durec_picture_mosaic_view;
    public static final int durec_picture_no_permission_view;
    public static final int durec_picture_preview;
    public static final int durec_picture_share;
    public static final int durec_picture_snippetbar_container;
    public static final int durec_picture_snippetbar_left_time;
    public static final int durec_picture_snippetbar_right_time;
    public static final int durec_picture_snippetbar_time;
    public static final int durec_picture_snitch_container;
    public static final int durec_picture_snitch_loading;
    public static final int durec_picture_stitch_recycler;
    public static final int durec_preview_image_gif;
    public static final int durec_preview_image_jpg;
    public static final int durec_preview_toolbar;
    public static final int durec_save;
    public static final int durec_share_icon;
    public static final int durec_share_item_layout;
    public static final int durec_share_label;
    public static final int durec_share_list_recycle_view;
    public static final int durec_speed_dialog_title;
    public static final int durec_speed_snippetbar_container;
    public static final int durec_speed_snippetbar_left_time;
    public static final int durec_speed_snippetbar_right_time;
    public static final int durec_speed_snippetbar_time;
    public static final int durec_stitch_cancel;
    public static final int durec_stitch_reset;
    public static final int durec_stitch_scissors1;
    public static final int durec_stitch_scissors1_container;
    public static final int durec_stitch_scissors2;
    public static final int durec_stitch_scissors2_container;
    public static final int durec_switch_thumb;
    public static final int durec_switch_track;
    public static final int durec_title;
    /**
     * durec_title_bar (2131297246) is inline and falls between durec_title (2131297245) and
     * durec_toast_msg (2131297247), both set in the static block. durec_toolbar (2131297248) is
     * inline again.
     */
    public static final int durec_title_bar=2131297246;
    public static final int durec_toast_msg;
    public static final int durec_toolbar=2131297248;
    public static final int durec_video_bg_container;
    public static final int durec_video_duration;
    public static final int durec_video_edit_preview_player;
    public static final int durec_video_name;
    public static final int durec_video_selected;
    public static final int durec_video_thumb;
    public static final int durec_view_pager;
    /**
     * durecord_appbar (2131297256, inline) directly follows durec_view_pager (2131297255), which
     * is set in the static block.
     */
    public static final int durecord_appbar=2131297256;
    public static final int edit_media_controller_cur_time;
    public static final int edit_media_controller_full_screen;
    public static final int edit_media_controller_play_btn;
    public static final int edit_media_controller_progress;
    public static final int edit_media_controller_total_time;
    /**
     * Between edit_media_controller_total_time (2131297266) and edit_player_controller_container
     * (2131297269) the numbering skips two values. edit_query, further down, is the only inline
     * member of the edit_* names.
     */
    public static final int edit_player_controller_container;
    public static final int edit_preview_player_controller_container;
    public static final int edit_query=2131297271;
    public static final int edit_video_extra_container;
    public static final int edit_video_loading;
    public static final int edit_video_player;
    public static final int edit_video_preview_controller;
    public static final int edit_video_render_controller;
    public static final int edit_video_tools_panel;
    public static final int emoji_icon;
    public static final int emoji_message;
    public static final int emoji_title;
    public static final int end=2131297301;
    public static final int end_time_picker;
    /**
     * The four exo_gl_controller_* constants are block-assigned, 2131297331 to 2131297334. The
     * inline expand_activities_button continues the count at 2131297335.
     */
    public static final int exo_gl_controller_cur_time;
    public static final int exo_gl_controller_play_btn;
    public static final int exo_gl_controller_progress;
    public static final int exo_gl_controller_total_time;
    public static final int expand_activities_button=2131297335;
    public static final int expanded_menu=2131297336;
    public static final int fb_live_target_item_avatar=2131297346;
    public static final int file_dir;
    public static final int fill=2131297401;
    public static final int filled=2131297404;
    public static final int fixed=2131297443;
    /**
     * The four float_window_*_button_id constants are consecutive inline values, 2131297452 to
     * 2131297455.
     */
    public static final int float_window_live_button_id=2131297452;
    public static final int float_window_record_button_id=2131297453;
    public static final int float_window_tools_button_id=2131297454;
    public static final int float_window_video_button_id=2131297455;
    public static final int fontPicker;
    public static final int font_typeface_image_view_id;
    public static final int forever=2131297466;
    public static final int frame_layout;
    public static final int ghost_view=2131297492;
    public static final int gif_convert_btn;
    public static final int gif_convert_loading;
    public static final int gif_convert_preview_btn;
    public static final int gif_convert_progress;
    public static final int gif_convert_range_seek_bar;
    public static final int gif_convert_seekbar_infobar;
    public static final int gif_converter_player;
    public static final int gif_converter_view;
    /**
     * Every gif_delay_*, gif_draggable_*, gif_float_*, gif_full_*, gif_half_* and gif_quality_*
     * constant is inline, 2131297502 to 2131297514. The gif_convert* constants just before them,
     * 2131297494 to 2131297501, are assigned in the static block. No naming prefix decides which
     * form a constant takes.
     */
    public static final int gif_delay_increase=2131297502;
    public static final int gif_delay_reduce=2131297503;
    public static final int gif_delay_seekbar=2131297504;
    public static final int gif_delay_seekbar_value=2131297505;
    public static final int gif_draggable_halfview=2131297506;
    public static final int gif_draggable_view=2131297507;
    public static final int gif_float_half_textview=2131297508;
    public static final int gif_full_view=2131297509;
    public static final int gif_half_view=2131297510;
    public static final int gif_quality_increase=2131297511;
    public static final int gif_quality_reduce=2131297512;
    public static final int gif_quality_seekbar=2131297513;
    public static final int gif_quality_seekbar_value=2131297514;
    /**
     * gif_range_seek_bar_container (2131297515) is block-assigned and directly follows the inline
     * gif_quality_seekbar_value (2131297514).
     */
    public static final int gif_range_seek_bar_container;
    public static final int glide_custom_view_target_tag=2131297516;
    public static final int gone=2131297518;
    public static final int group_divider=2131297543;
    public static final int guide_item_text=2131297548;
    /**
     * h_desc, h_part_loading and h_part_picture hold 2131297564 to 2131297566. The v_* fields with
     * the same suffixes hold 2131299604, 2131299607 and 2131299608. The gaps between matching
     * pairs are 2040, 2042 and 2042, so neither group can be derived from the other by one offset.
     */
    public static final int h_desc;
    public static final int h_part_loading;
    public static final int h_part_picture;
    public static final int header_view;
    public static final int home=2131297589;
    public static final int horizontal=2131297611;
    public static final int horizontal_layout;
    /**
     * icon (2131297622, set in the static block) and icon_group (2131297625, inline) are three
     * apart. icon_premium_mark (2131297630) is block-assigned.
     */
    public static final int icon;
    public static final int icon_group=2131297625;
    public static final int icon_premium_mark;
    public static final int image=2131297638;
    public static final int info=2131297672;
    public static final int intro_outro_container;
    public static final int intro_outro_delete_icon;
    public static final int intro_outro_frame_container;
    public static final int intro_outro_image;
    public static final int invisible=2131297689;
    public static final int italic=2131297692;
    public static final int item_touch_helper_previous_elevation=2131297741;
    public static final int iv_dir_cover;
    public static final int iv_photo;
    public static final int labeled=2131297917;
    public static final int largeLabel=2131297919;
    public static final int left=2131297936;
    /**
     * left (2131297936) is inline but left_btn (2131297939) is block-assigned. The same split
     * holds for right (2131298750) and right_btn (2131298753).
     */
    public static final int left_btn;
    public static final int light=2131297948;
    public static final int line1=2131297955;
    public static final int line3=2131297956;
    public static final int listMode=2131297960;
    public static final int list_item=2131297964;
    /**
     * The live_setting_*, live_tool_* and live_video_feed_click_position constants are 19
     * consecutive inline values, 2131297970 to 2131297988.
     */
    public static final int live_setting_item_choose_channel_info=2131297970;
    public static final int live_setting_item_delay_time=2131297971;
    public static final int live_setting_item_logout=2131297972;
    public static final int live_setting_item_receive_gift=2131297973;
    public static final int live_setting_item_rtmp_server_manager=2131297974;
    public static final int live_setting_item_share_video=2131297975;
    public static final int live_setting_item_user_info=2131297976;
    public static final int live_setting_item_video_resolution=2131297977;
    public static final int live_setting_set_cover=2131297978;
    public static final int live_setting_set_pause=2131297979;
    public static final int live_tool_item_donate_info=2131297980;
    public static final int live_tool_item_donate_rank=2131297981;
    public static final int live_tool_item_goal=2131297982;
    public static final int live_tool_item_location=2131297983;
    public static final int live_tool_item_location_broadcaster=2131297984;
    public static final int live_tool_item_location_viewers=2131297985;
    public static final int live_tool_item_msg_robot=2131297986;
    public static final int live_tool_item_news_noti=2131297987;
    public static final int live_video_feed_click_position=2131297988;
    /**
     * local_player_container (2131298033) is inline, while local_player_controller and
     * local_player_video_view (2131298034 and 2131298035) come from the static block.
     */
    public static final int local_player_container=2131298033;
    public static final int local_player_controller;
    public static final int local_player_video_view;
    public static final int longimage_entry_container;
    public static final int longimage_entry_empty_space;
    public static final int longimage_entry_item_container;
    public static final int longimage_entry_middle_container;
    public static final int masked=2131298102;
    public static final int max_speed;
    /**
     * The media_controller_* values skip 2131298127: media_controller_back is 2131298126 and
     * media_controller_cur_time is 2131298128. The run then continues unbroken to media_player at
     * 2131298138, all block-assigned.
     */
    public static final int media_controller_back;
    public static final int media_controller_cur_time;
    public static final int media_controller_cut;
    public static final int media_controller_delete;
    public static final int media_controller_info;
    public static final int media_controller_loading;
    public static final int media_controller_pause;
    public static final int media_controller_progress;
    public static final int media_controller_save;
    public static final int media_controller_share;
    public static final int media_controller_total_time;
    public static final int media_player;
    public static final int merge_controller;
    /**
     * Inline and block-assigned constants interleave throughout the merge_* names. For example,
     * merge_display_area (2131298159) and merge_function_area (2131298161) are inline, while
     * merge_editor_progress_view (2131298160) between them is set in the static block.
     */
    public static final int merge_display_area=2131298159;
    public static final int merge_editor_progress_view;
    public static final int merge_function_area=2131298161;
    public static final int merge_function_icon;
    public static final int merge_function_text;
    public static final int merge_function_view;
    public static final int merge_iamge_checkbox_desc=2131298165;
    public static final int merge_image;
    public static final int merge_image_area_top=2131298167;
    public static final int merge_image_checkbox;
    public static final int merge_image_checkbox_view=2131298169;
    public static final int merge_image_close;
    public static final int merge_image_confirm;
    public static final int merge_image_cur_duration;
    public static final int merge_image_end_duration=2131298173;
    public static final int merge_image_progress_view=2131298174;
    public static final int merge_image_seek_bar;
    public static final int merge_image_start_duration=2131298176;
    public static final int merge_image_title=2131298177;
    public static final int merge_image_tools_view;
    public static final int merge_media_add_icon;
    /**
     * The bare merge_media_controller (2131298180) is inline. The five suffixed
     * merge_media_controller_* names that follow (2131298181 to 2131298185) are block-assigned, so
     * only the bare one can be used as a case label.
     */
    public static final int merge_media_controller=2131298180;
    public static final int merge_media_controller_cur_time;
    public static final int merge_media_controller_full_screen;
    public static final int merge_media_controller_play_btn;
    public static final int merge_media_controller_progress;
    public static final int merge_media_controller_total_time;
    public static final int merge_media_delete;
    public static final int merge_media_duration;
    public static final int merge_media_icon;
    public static final int merge_media_thumb;
    public static final int merge_media_thumb_draggable_bg;
    public static final int merge_media_thumb_selected_view;
    public static final int merge_player;
    public static final int merge_preview_controller;
    public static final int merge_preview_image;
    public static final int merge_preview_image_cover;
    public static final int merge_preview_player;
    public static final int merge_preview_progress_view;
    public static final int merge_recycle_view;
    public static final int merge_recycle_view_layout=2131298199;
    public static final int merge_toolbar=2131298200;
    public static final int merge_video_area_top=2131298201;
    public static final int merge_video_close;
    public static final int merge_video_confirm;
    /**
     * merge_video_tools_info_bar (2131298204) is inline. The merge_video_* entries on either side
     * of it are block-assigned.
     */
    public static final int merge_video_tools_info_bar=2131298204;
    public static final int merge_video_tools_seekbar;
    public static final int merge_video_tools_seekbar_container;
    public static final int merge_video_tools_view;
    public static final int message;
    public static final int min_speed;
    public static final int mini=2131298231;
    public static final int mtrl_child_content_container=2131298315;
    public static final int mtrl_internal_children_alpha_tag=2131298316;
    /**
     * The four multicast_live_setting_* constants are consecutive inline values, 2131298329 to
     * 2131298332.
     */
    public static final int multicast_live_setting_choose_ytb_channel=2131298329;
    public static final int multicast_live_setting_item_video_resolution=2131298330;
    public static final int multicast_live_setting_logout=2131298331;
    public static final int multicast_live_setting_share_live_address=2131298332;
    public static final int multiply=2131298333;
    public static final int music_category_name;
    public static final int navigation_header_container=2131298351;
    public static final int neg_btn;
    public static final int never=2131298362;
    public static final int new_media_picker_content;
    public static final int new_media_picker_cover;
    public static final int new_media_picker_filter_layout;
    public static final int new_media_picker_filter_text;
    /**
     * In the new_media_picker_* and new_picker_toolbar* names, the form changes almost entry by
     * entry. The toolbar, new_picker_toolbar and new_picker_toolbar_layout constants are inline,
     * and the rest are block-assigned.
     */
    public static final int new_media_picker_toolbar=2131298370;
    public static final int new_picker_toolbar=2131298373;
    public static final int new_picker_toolbar_back;
    public static final int new_picker_toolbar_done_btn;
    public static final int new_picker_toolbar_layout=2131298376;
    public static final int new_picker_toolbar_title;
    /**
     * Of the six no_permission_* constants (2131298399 to 2131298404), arrow_icon, guideline and
     * view are inline. function_btn, icon and message are set in the static block.
     */
    public static final int no_permission_arrow_icon=2131298399;
    public static final int no_permission_function_btn;
    public static final int no_permission_guideline=2131298401;
    public static final int no_permission_icon;
    public static final int no_permission_message;
    public static final int no_permission_view=2131298404;
    public static final int none=2131298405;
    public static final int normal=2131298407;
    /**
     * The three notification_* constants are consecutive inline values, 2131298418 to 2131298420.
     */
    public static final int notification_background=2131298418;
    public static final int notification_main_column=2131298419;
    public static final int notification_main_column_container=2131298420;
    public static final int outline=2131298472;
    public static final int overlay_container;
    public static final int packed=2131298477;
    public static final int parallax=2131298482;
    public static final int parent=2131298483;
    public static final int parentPanel=2131298484;
    public static final int parent_matrix=2131298486;
    public static final int percent=2131298519;
    public static final int picked_color;
    public static final int picker_image_select;
    public static final int picker_image_thumb;
    public static final int picker_video_duration;
    public static final int picker_video_name;
    public static final int picker_video_select;
    public static final int picker_video_thumb;
    /**
     * picker_video_thumb_layout (2131298551) is inline. The six picker_image_* and picker_video_*
     * constants before it, 2131298545 to 2131298550, are block-assigned.
     */
    public static final int picker_video_thumb_layout=2131298551;
    public static final int pin=2131298552;
    public static final int play_btn;
    public static final int player_bg;
    public static final int player_bg_delete_icon;
    public static final int pos_btn;
    public static final int preview_btn;
    public static final int preview_video_loading;
    /**
     * progress_circular (2131298622) and progress_horizontal (2131298626) are both inline and four
     * apart.
     */
    public static final int progress_circular=2131298622;
    public static final int progress_horizontal=2131298626;
    public static final int radio=2131298700;
    /**
     * range_seek (2131298703) and the three rangebar_container_* constants (2131298704 to
     * 2131298706) are block-assigned and consecutive.
     */
    public static final int range_seek;
    public static final int rangebar_container_centertext;
    public static final int rangebar_container_lefttext;
    public static final int rangebar_container_righttext;
    public static final int recommended_picture;
    public static final int recommended_picture_container;
    public static final int red_dot;
    public static final int regular=2131298732;
    public static final int right=2131298750;
    public static final int right_btn;
    public static final int right_icon=2131298755;
    public static final int right_side=2131298759;
    public static final int root;
    public static final int rotate_btn;
    public static final int rv_list;
    public static final int rv_photos;
    public static final int save_non_transition_alpha=2131298811;
    public static final int screen=2131298838;
    public static final int screenshot_draggable_view=2131298839;
    public static final int scrollIndicatorDown=2131298841;
    public static final int scrollIndicatorUp=2131298842;
    public static final int scrollView=2131298843;
    public static final int scrollable=2131298847;
    /**
     * All the search_* constants are inline, but their values are sparse. search_button is
     * 2131298876, and the next one, search_close_btn, is 2131298891.
     */
    public static final int search_badge=2131298874;
    public static final int search_bar=2131298875;
    public static final int search_button=2131298876;
    public static final int search_close_btn=2131298891;
    public static final int search_edit_frame=2131298896;
    public static final int search_go_btn=2131298899;
    public static final int search_mag_icon=2131298902;
    public static final int search_plate=2131298903;
    public static final int search_src_text=2131298913;
    public static final int search_voice_btn=2131298914;
    public static final int seekbar;
    public static final int select_dialog_listview=2131298929;
    /**
     * select_icon (2131298930) is block-assigned, while select_dialog_listview (2131298929) just
     * before it and selected (2131298931) just after it are inline.
     */
    public static final int select_icon;
    public static final int selected=2131298931;
    /**
     * The setting_item_* run is 78 inline constants with no gap, from 2131298945 to 2131299022, in
     * declaration order. All 78 can be used directly as case labels.
     */
    public static final int setting_item_about=2131298945;
    public static final int setting_item_audioon=2131298946;
    public static final int setting_item_bitrate=2131298947;
    public static final int setting_item_brush=2131298948;
    public static final int setting_item_callerPauseRecording=2131298949;
    public static final int setting_item_camera=2131298950;
    public static final int setting_item_controlsettings=2131298951;
    public static final int setting_item_countdown=2131298952;
    public static final int setting_item_debug=2131298953;
    public static final int setting_item_debug_billing=2131298954;
    public static final int setting_item_debug_clear_receive_ad_download=2131298955;
    public static final int setting_item_debug_country=2131298956;
    public static final int setting_item_debug_country_code=2131298957;
    public static final int setting_item_debug_encodelevel=2131298958;
    public static final int setting_item_debug_entrance=2131298959;
    public static final int setting_item_debug_exit_platform=2131298960;
    public static final int setting_item_debug_firebase_token=2131298961;
    public static final int setting_item_debug_flavor=2131298962;
    public static final int setting_item_debug_flavor_version=2131298963;
    public static final int setting_item_debug_fps=2131298964;
    public static final int setting_item_debug_gifconfig=2131298965;
    public static final int setting_item_debug_h264_log_switch=2131298966;
    public static final int setting_item_debug_input_op_manually=2131298967;
    public static final int setting_item_debug_installreport=2131298968;
    public static final int setting_item_debug_kill_my_pid=2131298969;
    public static final int setting_item_debug_live_duration_show_rate=2131298970;
    public static final int setting_item_debug_max_live_time=2131298971;
    public static final int setting_item_debug_newmsg_alert=2131298972;
    public static final int setting_item_debug_rtmp_log_switch=2131298973;
    public static final int setting_item_debug_show_live_encode_parmas=2131298974;
    public static final int setting_item_debug_show_toast=2131298975;
    public static final int setting_item_debug_start_activity=2131298976;
    public static final int setting_item_debug_tiemshow_database=2131298977;
    public static final int setting_item_debug_whatsnew=2131298978;
    public static final int setting_item_debug_whitebox=2131298979;
    public static final int setting_item_debug_window_type=2131298980;
    public static final int setting_item_debug_ytb_login=2131298981;
    public static final int setting_item_debug_ytb_web_login=2131298982;
    public static final int setting_item_editshortcut=2131298983;
    public static final int setting_item_faq=2131298984;
    public static final int setting_item_feedback=2131298985;
    public static final int setting_item_feedshortcut=2131298986;
    public static final int setting_item_framerate=2131298987;
    public static final int setting_item_gifrec=2131298988;
    public static final int setting_item_hidefloatwhenrec=2131298989;
    public static final int setting_item_homerec=2131298990;
    public static final int setting_item_invertcolor=2131298991;
    public static final int setting_item_language=2131298992;
    public static final int setting_item_notification_read_permission=2131298993;
    public static final int setting_item_notify_permission=2131298994;
    public static final int setting_item_onlyclosefloat=2131298995;
    public static final int setting_item_others=2131298996;
    public static final int setting_item_praisefacebook=2131298997;
    public static final int setting_item_promotion=2131298998;
    public static final int setting_item_rateus=2131298999;
    public static final int setting_item_record_orientation=2131299000;
    public static final int setting_item_recordmode=2131299001;
    public static final int setting_item_recordtools=2131299002;
    public static final int setting_item_resolution=2131299003;
    public static final int setting_item_screenshot=2131299004;
    public static final int setting_item_screenshotnotnoti=2131299005;
    public static final int setting_item_shakestop=2131299006;
    public static final int setting_item_share=2131299007;
    public static final int setting_item_show_touch_prompt=2131299008;
    public static final int setting_item_showtouch=2131299009;
    public static final int setting_item_srceenoffcontinue=2131299010;
    public static final int setting_item_sysuicrash=2131299011;
    public static final int setting_item_update=2131299012;
    public static final int setting_item_usage=2131299013;
    public static final int setting_item_user_experience=2131299014;
    public static final int setting_item_videolocation=2131299015;
    public static final int setting_item_videosettings=2131299016;
    public static final int setting_item_watermark=2131299017;
    public static final int setting_item_watermark_live=2131299018;
    public static final int setting_item_watermark_record=2131299019;
    public static final int setting_item_window_permission=2131299020;
    public static final int setting_item_youtubetunnel=2131299021;
    public static final int setting_item_ytb_logout=2131299022;
    public static final int shadow_cover;
    public static final int share_content_line_1;
    /**
     * share_content_line_2 (2131299044) is inline, while share_content_line_1 (2131299043) is
     * block-assigned. Matching names do not guarantee a matching form.
     */
    public static final int share_content_line_2=2131299044;
    public static final int share_cutting_cancel;
    public static final int share_cutting_progress;
    public static final int share_line_bottom=2131299048;
    public static final int share_line_left=2131299049;
    public static final int share_line_right=2131299050;
    public static final int share_title=2131299051;
    public static final int shortcut=2131299053;
    public static final int smallLabel=2131299073;
    public static final int snackbar_action=2131299074;
    public static final int snackbar_text=2131299075;
    /**
     * The three snitch_* constants are block-assigned and consecutive, 2131299078 to 2131299080.
     */
    public static final int snitch_imageview;
    public static final int snitch_imageview_frame;
    public static final int snitch_rangeseekbar;
    public static final int spacer=2131299093;
    public static final int speed_seek_bar;
    public static final int split_action_bar=2131299111;
    public static final int spread=2131299112;
    public static final int spread_inside=2131299113;
    public static final int src_atop=2131299115;
    public static final int src_in=2131299116;
    public static final int src_over=2131299117;
    /**
     * start (2131299120) is inline but start_time_picker (2131299125) is block-assigned. The same
     * holds for end (2131297301) and end_time_picker (2131297308).
     */
    public static final int start=2131299120;
    public static final int start_time_picker;
    public static final int stretch=2131299132;
    public static final int submenuarrow=2131299134;
    public static final int submit_area=2131299136;
    public static final int tabMode=2131299155;
    public static final int tag_transition_group=2131299170;
    public static final int tag_unhandled_key_event_manager=2131299171;
    public static final int tag_unhandled_key_listeners=2131299172;
    public static final int text=2131299192;
    public static final int text2=2131299194;
    public static final int textSpacerNoButtons=2131299197;
    public static final int textSpacerNoTitle=2131299198;
    /**
     * The three textinput_* constants are consecutive inline values, 2131299229 to 2131299231.
     */
    public static final int textinput_counter=2131299229;
    public static final int textinput_error=2131299230;
    public static final int textinput_helper_text=2131299231;
    public static final int time=2131299270;
    /**
     * The time_* values are not evenly spaced. time is 2131299270, time_100ms 2131299271,
     * time_hour 2131299274, time_minute 2131299275, time_picker_view 2131299276 and time_second
     * 2131299280. Code stepping from one to another by +1 would miss.
     */
    public static final int time_100ms;
    public static final int time_hour;
    public static final int time_minute;
    public static final int time_picker_view;
    public static final int time_second;
    /**
     * title (2131299283) and title_panel (2131299292) are block-assigned. titleDividerNoCustom
     * (2131299285) and title_template (2131299295) are inline.
     */
    public static final int title;
    public static final int titleDividerNoCustom=2131299285;
    public static final int title_panel;
    public static final int title_template=2131299295;
    public static final int tool_bar=2131299307;
    /**
     * toolbar (2131299338, block-assigned) is a separate field from tool_bar (2131299307, inline)
     * and from toolbar_layout (2131299340, inline).
     */
    public static final int toolbar;
    public static final int toolbar_layout=2131299340;
    public static final int top=2131299344;
    public static final int topPanel=2131299345;
    public static final int touch_outside=2131299361;
    /**
     * The five transition_* constants are consecutive inline values, 2131299373 to 2131299377.
     */
    public static final int transition_current_scene=2131299373;
    public static final int transition_layout_save=2131299374;
    public static final int transition_position=2131299375;
    public static final int transition_scene_layoutid_cache=2131299376;
    public static final int transition_transform=2131299377;
    /**
     * The three trim_* constants are block-assigned and consecutive, 2131299379 to 2131299381.
     */
    public static final int trim_preview_btn;
    public static final int trim_range_seek_bar;
    public static final int trim_range_seek_bar_container;
    public static final int tv_dir_count;
    public static final int tv_dir_name;
    public static final int uniform=2131299570;
    public static final int unlabeled=2131299572;
    public static final int up=2131299590;
    public static final int v_desc;
    public static final int v_part_loading;
    public static final int v_part_picture;
    public static final int v_selected;
    public static final int vertical=2131299618;
    public static final int vertical_layout;
    /**
     * video_card (2131299626) is inline. The other video_* constants are block-assigned with gaps:
     * video_duration is 2131299629, then video_size 2131299632, and then 2131299633 to 2131299638
     * run through video_view_root.
     */
    public static final int video_card=2131299626;
    public static final int video_duration;
    public static final int video_size;
    public static final int video_thumb_view;
    public static final int video_title;
    public static final int video_view;
    public static final int video_view_container;
    public static final int video_view_panel;
    public static final int video_view_root;
    public static final int view_offset_helper=2131299645;
    public static final int visible=2131299657;
    public static final int vp_photos;
    public static final int wrap=2131299693;
    /**
     * Values here are above 2.13 billion, close to Integer.MAX_VALUE (2147483647), so adding two
     * of them overflows int. BLOCK + BOTH is 4262592519, which wraps to -32374777.
     */
    public static final int wrap_content=2131299695;

    static {
        // Only literal assignments follow, so this block calls no other code and starts no other
        // class's initialization. The JVM runs it once, under its class-initialization lock. A
        // thread that reads a blank final after initialization completes sees the assigned number,
        // never the default 0.
        __picker_back=2131296281;
        __picker_cover=2131296283;
        __picker_done=2131296284;
        __picker_info=2131296285;
        __picker_selected=2131296286;
        __picker_title=2131296287;
        // The assignments appear in the same order as the declarations above, but the order has no
        // effect because each assigns a literal and none reads another field.
        ad_container=2131296384;
        add_icon=2131296410;
        add_music_delete_mp3=2131296413;
        add_music_info_container=2131296414;
        add_music_left_btn=2131296415;
        add_music_mp3_name=2131296416;
        add_music_preview_btn=2131296417;
        add_speed_delete=2131296418;
        add_speed_info=2131296419;
        add_speed_info_container=2131296420;
        audio_add=2131296597;
        audio_add_loading=2131296598;
        audio_download=2131296599;
        audio_name=2131296600;
        audio_play=2131296601;
        audio_play_loading=2131296602;
        bgm_audio_item=2131296632;
        bgm_audio_seekbar=2131296633;
        bgm_loop_switch=2131296635;
        bgm_music_seekbar=2131296636;
        bgm_range_panel=2131296638;
        btn_panel=2131296702;
        caption_editor_duration=2131296737;
        caption_editor_end_time_picker=2131296738;
        caption_editor_start_time_picker=2131296740;
        closable_close_button=2131296827;
        closable_edittext=2131296828;
        color_picker=2131296839;
        color_picker_cursor=2131296840;
        container=2131296859;
        content_panel=2131296887;
        crop_preview_btn=2131296901;
        cur_position=2131296902;
        cur_speed=2131296903;
        cut_seekbar_infobar=2131296911;
        cutting_progress_text=2131296912;
        dialog_close=2131297027;
        dir_select_btn=2131297058;
        dugame_quickaction_line=2131297140;
        // duration (2131297141) is its own field. It is distinct from prefixed ones such as
        // caption_editor_duration (2131296737), durec_video_duration (2131297250) and
        // video_duration (2131299629).
        duration=2131297141;
        durec_add_intro_outro_preview_btn=2131297143;
        durec_add_intro_outro_tab_layout=2131297144;
        durec_add_intro_outro_view_pager=2131297145;
        durec_add_picture_preview_btn=2131297146;
        durec_add_picture_tab_layout=2131297147;
        durec_add_picture_view_pager=2131297148;
        durec_back=2131297149;
        durec_caption_add=2131297150;
        durec_caption_editor_add_caption_et=2131297151;
        durec_caption_editor_color_typeface=2131297152;
        durec_caption_editor_container=2131297153;
        durec_caption_editor_duration=2131297154;
        durec_caption_editor_tool_bar=2131297155;
        durec_caption_editor_tool_bar_close_icon=2131297156;
        durec_caption_editor_tool_bar_color_confirm_icon=2131297157;
        durec_caption_editor_tool_bar_color_duration_icon=2131297158;
        durec_caption_editor_tool_bar_color_typeface_icon=2131297159;
        durec_caption_editor_tool_bar_keyboard_icon=2131297160;
        durec_caption_snippetbar_container=2131297161;
        durec_caption_snippetbar_pointer=2131297162;
        durec_caption_snippetbar_pointer_line=2131297163;
        durec_caption_snippetbar_right_time=2131297164;
        durec_caption_snippetbar_time=2131297165;
        durec_crop_ratio_16_9_btn=2131297166;
        durec_crop_ratio_1_1_btn=2131297167;
        durec_crop_ratio_3_4_btn=2131297168;
        durec_crop_ratio_4_3_btn=2131297169;
        durec_crop_ratio_9_16_btn=2131297170;
        durec_crop_ratio_free_btn=2131297171;
        durec_empty_icon=2131297172;
        durec_empty_message=2131297173;
        durec_empty_view=2131297174;
        durec_gif_mark=2131297177;
        durec_head_item_count=2131297180;
        durec_list_divider=2131297182;
        durec_list_select_dir=2131297183;
        durec_list_select_dir_name=2131297184;
        durec_loading_vew=2131297185;
        durec_loading_view=2131297186;
        durec_music_snippetbar_container=2131297188;
        durec_music_snippetbar_left_time=2131297189;
        durec_music_snippetbar_right_time=2131297190;
        durec_music_snippetbar_time=2131297191;
        durec_music_tab_bar=2131297192;
        durec_option_layout=2131297194;
        durec_part_loading=2131297195;
        durec_part_msg=2131297196;
        durec_part_picture=2131297197;
        durec_picture_add=2131297198;
        durec_picture_crop_view=2131297199;
        durec_picture_delete=2131297200;
        durec_picture_edit=2131297201;
        durec_picture_edit_brush_view=2131297202;
        durec_picture_edit_crop_view=2131297203;
        durec_picture_edit_mosaics_view=2131297204;
        durec_picture_edit_reset_view=2131297205;
        durec_picture_list_delete=2131297206;
        durec_picture_list_image=2131297207;
        durec_picture_list_order=2131297208;
        durec_picture_list_recycle_view=2131297209;
        durec_picture_list_share=2131297210;
        durec_picture_list_stitch=2131297211;
        durec_picture_list_tick=2131297212;
        durec_picture_mosaic_view=2131297213;
        durec_picture_no_permission_view=2131297214;
        durec_picture_preview=2131297215;
        durec_picture_share=2131297216;
        durec_picture_snippetbar_container=2131297217;
        durec_picture_snippetbar_left_time=2131297218;
        durec_picture_snippetbar_right_time=2131297219;
        durec_picture_snippetbar_time=2131297220;
        durec_picture_snitch_container=2131297221;
        durec_picture_snitch_loading=2131297222;
        durec_picture_stitch_recycler=2131297223;
        durec_preview_image_gif=2131297224;
        durec_preview_image_jpg=2131297225;
        durec_preview_toolbar=2131297226;
        durec_save=2131297227;
        durec_share_icon=2131297228;
        durec_share_item_layout=2131297229;
        durec_share_label=2131297230;
        durec_share_list_recycle_view=2131297231;
        durec_speed_dialog_title=2131297232;
        durec_speed_snippetbar_container=2131297233;
        durec_speed_snippetbar_left_time=2131297234;
        durec_speed_snippetbar_right_time=2131297235;
        durec_speed_snippetbar_time=2131297236;
        durec_stitch_cancel=2131297237;
        durec_stitch_reset=2131297238;
        durec_stitch_scissors1=2131297239;
        durec_stitch_scissors1_container=2131297240;
        durec_stitch_scissors2=2131297241;
        durec_stitch_scissors2_container=2131297242;
        durec_switch_thumb=2131297243;
        durec_switch_track=2131297244;
        durec_title=2131297245;
        durec_toast_msg=2131297247;
        durec_video_bg_container=2131297249;
        durec_video_duration=2131297250;
        durec_video_edit_preview_player=2131297251;
        durec_video_name=2131297252;
        durec_video_selected=2131297253;
        durec_video_thumb=2131297254;
        durec_view_pager=2131297255;
        edit_media_controller_cur_time=2131297262;
        edit_media_controller_full_screen=2131297263;
        edit_media_controller_play_btn=2131297264;
        edit_media_controller_progress=2131297265;
        edit_media_controller_total_time=2131297266;
        edit_player_controller_container=2131297269;
        edit_preview_player_controller_container=2131297270;
        edit_video_extra_container=2131297275;
        edit_video_loading=2131297276;
        edit_video_player=2131297277;
        edit_video_preview_controller=2131297278;
        edit_video_render_controller=2131297279;
        edit_video_tools_panel=2131297280;
        emoji_icon=2131297289;
        emoji_message=2131297290;
        emoji_title=2131297291;
        end_time_picker=2131297308;
        exo_gl_controller_cur_time=2131297331;
        exo_gl_controller_play_btn=2131297332;
        exo_gl_controller_progress=2131297333;
        exo_gl_controller_total_time=2131297334;
        file_dir=2131297373;
        fontPicker=2131297459;
        font_typeface_image_view_id=2131297460;
        frame_layout=2131297469;
        gif_convert_btn=2131297494;
        gif_convert_loading=2131297495;
        gif_convert_preview_btn=2131297496;
        gif_convert_progress=2131297497;
        gif_convert_range_seek_bar=2131297498;
        gif_convert_seekbar_infobar=2131297499;
        gif_converter_player=2131297500;
        gif_converter_view=2131297501;
        gif_range_seek_bar_container=2131297515;
        h_desc=2131297564;
        h_part_loading=2131297565;
        h_part_picture=2131297566;
        header_view=2131297575;
        horizontal_layout=2131297612;
        icon=2131297622;
        icon_premium_mark=2131297630;
        intro_outro_container=2131297685;
        intro_outro_delete_icon=2131297686;
        intro_outro_frame_container=2131297687;
        intro_outro_image=2131297688;
        iv_dir_cover=2131297781;
        iv_photo=2131297823;
        left_btn=2131297939;
        local_player_controller=2131298034;
        local_player_video_view=2131298035;
        longimage_entry_container=2131298080;
        longimage_entry_empty_space=2131298081;
        longimage_entry_item_container=2131298082;
        longimage_entry_middle_container=2131298083;
        max_speed=2131298122;
        media_controller_back=2131298126;
        media_controller_cur_time=2131298128;
        media_controller_cut=2131298129;
        media_controller_delete=2131298130;
        media_controller_info=2131298131;
        media_controller_loading=2131298132;
        media_controller_pause=2131298133;
        media_controller_progress=2131298134;
        media_controller_save=2131298135;
        media_controller_share=2131298136;
        media_controller_total_time=2131298137;
        media_player=2131298138;
        merge_controller=2131298158;
        merge_editor_progress_view=2131298160;
        merge_function_icon=2131298162;
        merge_function_text=2131298163;
        merge_function_view=2131298164;
        merge_image=2131298166;
        merge_image_checkbox=2131298168;
        merge_image_close=2131298170;
        merge_image_confirm=2131298171;
        merge_image_cur_duration=2131298172;
        merge_image_seek_bar=2131298175;
        merge_image_tools_view=2131298178;
        merge_media_add_icon=2131298179;
        merge_media_controller_cur_time=2131298181;
        merge_media_controller_full_screen=2131298182;
        merge_media_controller_play_btn=2131298183;
        merge_media_controller_progress=2131298184;
        merge_media_controller_total_time=2131298185;
        merge_media_delete=2131298186;
        merge_media_duration=2131298187;
        merge_media_icon=2131298188;
        merge_media_thumb=2131298189;
        merge_media_thumb_draggable_bg=2131298190;
        merge_media_thumb_selected_view=2131298191;
        merge_player=2131298192;
        merge_preview_controller=2131298193;
        merge_preview_image=2131298194;
        merge_preview_image_cover=2131298195;
        merge_preview_player=2131298196;
        merge_preview_progress_view=2131298197;
        merge_recycle_view=2131298198;
        merge_video_close=2131298202;
        merge_video_confirm=2131298203;
        merge_video_tools_seekbar=2131298205;
        merge_video_tools_seekbar_container=2131298206;
        merge_video_tools_view=2131298207;
        message=2131298208;
        min_speed=2131298230;
        music_category_name=2131298339;
        neg_btn=2131298353;
        new_media_picker_content=2131298366;
        new_media_picker_cover=2131298367;
        new_media_picker_filter_layout=2131298368;
        new_media_picker_filter_text=2131298369;
        new_picker_toolbar_back=2131298374;
        new_picker_toolbar_done_btn=2131298375;
        new_picker_toolbar_title=2131298377;
        no_permission_function_btn=2131298400;
        no_permission_icon=2131298402;
        no_permission_message=2131298403;
        overlay_container=2131298475;
        picked_color=2131298539;
        picker_image_select=2131298545;
        picker_image_thumb=2131298546;
        picker_video_duration=2131298547;
        picker_video_name=2131298548;
        picker_video_select=2131298549;
        picker_video_thumb=2131298550;
        play_btn=2131298565;
        player_bg=2131298567;
        player_bg_delete_icon=2131298568;
        pos_btn=2131298591;
        preview_btn=2131298604;
        preview_video_loading=2131298606;
        range_seek=2131298703;
        rangebar_container_centertext=2131298704;
        rangebar_container_lefttext=2131298705;
        rangebar_container_righttext=2131298706;
        recommended_picture=2131298718;
        recommended_picture_container=2131298719;
        red_dot=2131298729;
        right_btn=2131298753;
        root=2131298782;
        rotate_btn=2131298786;
        rv_list=2131298803;
        rv_photos=2131298804;
        seekbar=2131298923;
        select_icon=2131298930;
        shadow_cover=2131299041;
        share_content_line_1=2131299043;
        share_cutting_cancel=2131299045;
        share_cutting_progress=2131299046;
        snitch_imageview=2131299078;
        snitch_imageview_frame=2131299079;
        snitch_rangeseekbar=2131299080;
        speed_seek_bar=2131299103;
        start_time_picker=2131299125;
        time_100ms=2131299271;
        time_hour=2131299274;
        time_minute=2131299275;
        time_picker_view=2131299276;
        time_second=2131299280;
        title=2131299283;
        title_panel=2131299292;
        toolbar=2131299338;
        trim_preview_btn=2131299379;
        trim_range_seek_bar=2131299380;
        trim_range_seek_bar_container=2131299381;
        tv_dir_count=2131299438;
        tv_dir_name=2131299439;
        v_desc=2131299604;
        v_part_loading=2131299607;
        v_part_picture=2131299608;
        v_selected=2131299610;
        vertical_layout=2131299619;
        video_duration=2131299629;
        video_size=2131299632;
        video_thumb_view=2131299633;
        video_title=2131299634;
        video_view=2131299635;
        video_view_container=2131299636;
        video_view_panel=2131299637;
        video_view_root=2131299638;
        // vp_photos is the last assignment. When the block ends, every blank final declared above
        // holds its number. A blank final added to the field list also needs its own line here, or
        // the class will not compile.
        vp_photos=2131299660;
    }
}
