/*
 * Holds a flat table of named int constants for colors, each public static final with a literal
 * value, so the compiler copies the number into every class that reads it and a changed value
 * reaches that class only after it is recompiled. The class keeps no state and has no methods;
 * callers only read its fields. Each value is larger than the one above it, so no two names share
 * a number.
 */
package app.core;

/**
 * Declared final with no constructor of its own, so it cannot be subclassed, but the compiler
 * still supplies a public no-argument constructor; an instance adds nothing, since every member is
 * static.
 */
public final class ColorRes {
   /**
    * The first four names begin with a double underscore and must be written exactly as spelled;
    * their values, 2131099648 to 2131099651, are consecutive, and 2131099648 is the smallest value
    * in the class.
    */
   public static final int __picker_bg = 2131099648;
   public static final int __picker_common_primary = 2131099649;
   public static final int __picker_text_80 = 2131099650;
   public static final int __picker_tool_bar_btn_text_color = 2131099651;
   /**
    * The abc_ group starts right after the __picker_ group, at 2131099652, so inserting a name
    * here with the next free-looking number would collide with a value already used below.
    */
   public static final int abc_background_cache_hint_selector_material_dark = 2131099652;
   public static final int abc_background_cache_hint_selector_material_light = 2131099653;
   public static final int abc_btn_colored_borderless_text_material = 2131099654;
   public static final int abc_btn_colored_text_material = 2131099655;
   public static final int abc_color_highlight_material = 2131099656;
   /**
    * Values jump from 2131099656 to 2131099659 here, so code that steps from one constant to the
    * next by adding 1 would land on 2131099657 or 2131099658, numbers that no name in this class
    * holds.
    */
   public static final int abc_hint_foreground_material_dark = 2131099659;
   public static final int abc_hint_foreground_material_light = 2131099660;
   public static final int abc_primary_text_disable_only_material_dark = 2131099661;
   public static final int abc_primary_text_disable_only_material_light = 2131099662;
   public static final int abc_primary_text_material_dark = 2131099663;
   public static final int abc_primary_text_material_light = 2131099664;
   public static final int abc_search_url_text = 2131099665;
   public static final int abc_search_url_text_normal = 2131099666;
   public static final int abc_search_url_text_pressed = 2131099667;
   public static final int abc_search_url_text_selected = 2131099668;
   public static final int abc_secondary_text_material_dark = 2131099669;
   public static final int abc_secondary_text_material_light = 2131099670;
   public static final int abc_tint_btn_checkable = 2131099671;
   public static final int abc_tint_default = 2131099672;
   public static final int abc_tint_edittext = 2131099673;
   public static final int abc_tint_seek_thumb = 2131099674;
   public static final int abc_tint_spinner = 2131099675;
   public static final int abc_tint_switch_track = 2131099676;
   /**
    * In every pair whose names end in _dark and _light, the light value is the dark value plus 1,
    * for example 2131099677 and 2131099678 here; a lookup should still read the named field rather
    * than add or subtract 1 from its partner.
    */
   public static final int accent_material_dark = 2131099677;
   public static final int accent_material_light = 2131099678;
   /**
    * Between accent_material_light at 2131099678 and this field at 2131099753 the values skip 74
    * numbers, so the numbering is not dense and a field's position in the list does not give its
    * value.
    */
   public static final int background_floating_material_dark = 2131099753;
   public static final int background_floating_material_light = 2131099754;
   public static final int background_material_dark = 2131099755;
   public static final int background_material_light = 2131099756;
   public static final int bright_foreground_disabled_material_dark = 2131099761;
   public static final int bright_foreground_disabled_material_light = 2131099762;
   public static final int bright_foreground_inverse_material_dark = 2131099763;
   public static final int bright_foreground_inverse_material_light = 2131099764;
   public static final int bright_foreground_material_dark = 2131099765;
   public static final int bright_foreground_material_light = 2131099766;
   public static final int button_material_dark = 2131099772;
   public static final int button_material_light = 2131099773;
   /**
    * The cardview pair keeps dark before light at 2131099980 and 2131099981, and the two shadow
    * colors follow at 2131099982 and 2131099983, after a gap of more than 200 from
    * button_material_light at 2131099773.
    */
   public static final int cardview_dark_background = 2131099980;
   public static final int cardview_light_background = 2131099981;
   public static final int cardview_shadow_end_color = 2131099982;
   public static final int cardview_shadow_start_color = 2131099983;
   /**
    * The color_picker_ values follow the text order of the names, not their numeric suffix:
    * color_picker_1 is 2131100000, color_picker_10 is 2131100001, and color_picker_2 only comes at
    * 2131100011, so a picker index n cannot be turned into a value by adding n to a base.
    */
   public static final int color_picker_1 = 2131100000;
   public static final int color_picker_10 = 2131100001;
   public static final int color_picker_11 = 2131100002;
   public static final int color_picker_12 = 2131100003;
   public static final int color_picker_13 = 2131100004;
   public static final int color_picker_14 = 2131100005;
   public static final int color_picker_15 = 2131100006;
   public static final int color_picker_16 = 2131100007;
   public static final int color_picker_17 = 2131100008;
   public static final int color_picker_18 = 2131100009;
   public static final int color_picker_19 = 2131100010;
   /**
    * color_picker_2 sits after color_picker_19 because "19" sorts before "2" as text; its value
    * 2131100011 is one past that of color_picker_19.
    */
   public static final int color_picker_2 = 2131100011;
   public static final int color_picker_20 = 2131100012;
   public static final int color_picker_21 = 2131100013;
   public static final int color_picker_22 = 2131100014;
   public static final int color_picker_23 = 2131100015;
   public static final int color_picker_3 = 2131100016;
   /**
    * color_picker_3 at 2131100016 is followed directly by color_picker_6 at 2131100017; the class
    * defines no color_picker_4 or color_picker_5, so a loop over suffixes 1 to 23 must not expect
    * a field for every number.
    */
   public static final int color_picker_6 = 2131100017;
   public static final int color_picker_7 = 2131100018;
   public static final int color_picker_8 = 2131100019;
   public static final int color_picker_9 = 2131100020;
   /**
    * The design_ group is spread out: design_bottom_navigation_shadow_color is 2131100044 while
    * design_default_color_primary is 2131100066, and design_snackbar_background_color at
    * 2131100081 comes two past the stroke colors ending at 2131100079, with 2131100080 held by no
    * name here.
    */
   public static final int design_bottom_navigation_shadow_color = 2131100044;
   public static final int design_default_color_primary = 2131100066;
   public static final int design_default_color_primary_dark = 2131100067;
   public static final int design_error = 2131100072;
   public static final int design_fab_shadow_end_color = 2131100073;
   public static final int design_fab_shadow_mid_color = 2131100074;
   public static final int design_fab_shadow_start_color = 2131100075;
   public static final int design_fab_stroke_end_inner_color = 2131100076;
   public static final int design_fab_stroke_end_outer_color = 2131100077;
   public static final int design_fab_stroke_top_inner_color = 2131100078;
   public static final int design_fab_stroke_top_outer_color = 2131100079;
   public static final int design_snackbar_background_color = 2131100081;
   public static final int dim_foreground_disabled_material_dark = 2131100082;
   public static final int dim_foreground_disabled_material_light = 2131100083;
   public static final int dim_foreground_material_dark = 2131100084;
   public static final int dim_foreground_material_light = 2131100085;
   /**
    * donation_golden at 2131100091 is followed without a gap by the durec_ group, which then runs
    * without holes up to 2131100200.
    */
   public static final int donation_golden = 2131100091;
   /**
    * Several durec_ names end in hex-like text, for example durec_0067d5; that text is only part
    * of the identifier, and the int stored, 2131100092, is not that hex number.
    */
   public static final int durec_0067d5 = 2131100092;
   public static final int durec_00A1E0 = 2131100093;
   public static final int durec_30b2f2 = 2131100094;
   public static final int durec_555555 = 2131100095;
   public static final int durec_alpha_10_primary = 2131100096;
   public static final int durec_alpha_50_30b2f2 = 2131100097;
   public static final int durec_alpha_50_ffffff = 2131100098;
   public static final int durec_alpha_50_primary = 2131100099;
   public static final int durec_alpha_60_ffffff = 2131100100;
   public static final int durec_alpha_70_primary = 2131100101;
   public static final int durec_alpha_90_30b2f2 = 2131100102;
   public static final int durec_alpha_90_cccccc = 2131100103;
   public static final int durec_alpha_90_ffffff = 2131100104;
   public static final int durec_alpha_90_primary = 2131100105;
   public static final int durec_audio_category_text_color = 2131100106;
   public static final int durec_background = 2131100107;
   public static final int durec_bgm_rangebar_label_color = 2131100108;
   public static final int durec_black = 2131100109;
   public static final int durec_bottom_menu_dialog_item_bg_selector = 2131100110;
   public static final int durec_caption_no_space_to_add_anchor_line_color = 2131100111;
   public static final int durec_caption_no_space_to_add_center_time_color = 2131100112;
   public static final int durec_caption_piece_long_press_bg_color = 2131100113;
   public static final int durec_caption_piece_normal_bg_color = 2131100114;
   public static final int durec_caption_typeface_normal_color = 2131100115;
   public static final int durec_ccc = 2131100116;
   public static final int durec_cloud_video_desc_color = 2131100117;
   public static final int durec_cloud_video_item_disabled_color = 2131100118;
   /**
    * durec_colorAccent, durec_colorPrimary and durec_colorPrimaryDark mix capital letters into
    * otherwise lower-case names; Java field names are case-sensitive, so callers must match that
    * case exactly.
    */
   public static final int durec_colorAccent = 2131100119;
   public static final int durec_colorPrimary = 2131100120;
   public static final int durec_colorPrimaryDark = 2131100121;
   public static final int durec_common_cancel_btn_text_color = 2131100122;
   public static final int durec_common_divide_line_color = 2131100123;
   public static final int durec_common_ok_btn_text_color = 2131100124;
   public static final int durec_common_ok_btn_text_color_reverse = 2131100125;
   public static final int durec_create_live_title_hint_color = 2131100126;
   public static final int durec_create_live_title_text_color = 2131100127;
   public static final int durec_cust_notification_btn_text_color = 2131100128;
   public static final int durec_dialog_title = 2131100129;
   public static final int durec_disable_text_color = 2131100130;
   public static final int durec_divide_line_color = 2131100131;
   public static final int durec_donation_goal_progress_bg = 2131100132;
   public static final int durec_draggable_crop_cover_color = 2131100133;
   public static final int durec_e5e5e5 = 2131100134;
   public static final int durec_edit_video_tool_text_color = 2131100135;
   public static final int durec_fragment_background = 2131100136;
   public static final int durec_gray_bright_dark = 2131100137;
   public static final int durec_head_item_background = 2131100138;
   public static final int durec_head_item_text_color = 2131100139;
   public static final int durec_list_select_dir_name_text_color = 2131100140;
   public static final int durec_live_btn_text_color = 2131100141;
   public static final int durec_live_comment_stoke_color = 2131100142;
   public static final int durec_live_comment_user_name_color = 2131100143;
   public static final int durec_live_guide_background = 2131100144;
   public static final int durec_live_guide_indicator_color = 2131100145;
   public static final int durec_live_info_display_setting_btn_text_color = 2131100146;
   public static final int durec_live_pause_bg_end_color = 2131100147;
   public static final int durec_live_pause_bg_start_color = 2131100148;
   public static final int durec_live_video_feed_category_color = 2131100149;
   public static final int durec_live_video_feed_category_normal_color = 2131100150;
   public static final int durec_local_video_item_selected_color = 2131100151;
   public static final int durec_main_text_color = 2131100152;
   public static final int durec_media_picker_filter_text_color = 2131100153;
   public static final int durec_menu_text_color = 2131100154;
   public static final int durec_multi_live_panel_bg_color = 2131100155;
   public static final int durec_multi_live_panel_fb_icon_color = 2131100156;
   public static final int durec_multi_live_panel_twitch_icon_color = 2131100157;
   public static final int durec_multi_live_panel_ytb_icon_color = 2131100158;
   public static final int durec_nativead_text_desc = 2131100159;
   public static final int durec_new_media_picker_done_btn_text_color = 2131100160;
   public static final int durec_noti_action_bg = 2131100161;
   public static final int durec_picture_edit_text_color = 2131100162;
   public static final int durec_picture_list_btn_text_color = 2131100163;
   public static final int durec_popup_menu_text_color = 2131100164;
   public static final int durec_premium_bg_color = 2131100165;
   public static final int durec_preview_toolbar_bg = 2131100166;
   public static final int durec_radio_dialog_item_text_selector = 2131100167;
   public static final int durec_radio_item_disabled_text = 2131100168;
   public static final int durec_rate_btn_text_color = 2131100169;
   public static final int durec_receivead_revenue_amount = 2131100170;
   public static final int durec_receiver_ad_detail_text_color = 2131100171;
   public static final int durec_revenue_tab_solid = 2131100172;
   public static final int durec_revenue_tab_stroke = 2131100173;
   public static final int durec_scene_share_more_text_color = 2131100174;
   public static final int durec_settings_item_subtitle_color = 2131100175;
   public static final int durec_settings_item_title_color = 2131100176;
   public static final int durec_shadow_color = 2131100177;
   public static final int durec_shake_sensitivity_text_color = 2131100178;
   public static final int durec_share_item_app_label_color = 2131100179;
   public static final int durec_star_circle_start_color = 2131100180;
   public static final int durec_subhead_text_color = 2131100181;
   public static final int durec_subscription_corner_bg = 2131100182;
   public static final int durec_subscription_price_color = 2131100183;
   public static final int durec_tip_text_color = 2131100184;
   public static final int durec_translucent_colorAccent = 2131100185;
   public static final int durec_transparent = 2131100186;
   public static final int durec_transparent_background = 2131100187;
   public static final int durec_transparent_colorPrimary = 2131100188;
   public static final int durec_user_guidance_got_it_color_selector = 2131100189;
   public static final int durec_video_card_text_color = 2131100190;
   public static final int durec_white = 2131100191;
   /**
    * The three withdraw history status colors take consecutive values 2131100192 to 2131100194,
    * one per status name; code that picks a color by status should map each status to its field by
    * name rather than by offset.
    */
   public static final int durec_withdraw_history_status_completed = 2131100192;
   public static final int durec_withdraw_history_status_pending = 2131100193;
   public static final int durec_withdraw_history_status_rejected = 2131100194;
   public static final int durec_withdraw_text_color = 2131100195;
   public static final int durec_youtube_live_player_common_textbtn_text_color_reverse = 2131100196;
   public static final int durec_ytb_ads_invalid_revenue_record_color = 2131100197;
   public static final int durec_ytb_ads_prompt_bg_color = 2131100198;
   public static final int durec_ytb_ads_total_income_bg_color = 2131100199;
   public static final int durec_ytb_ads_total_income_bg_stroke_color = 2131100200;
   /**
    * After the last durec_ field at 2131100200, the error_color_ pair continues directly at
    * 2131100201, with no gap between the groups.
    */
   public static final int error_color_material_dark = 2131100201;
   public static final int error_color_material_light = 2131100202;
   public static final int foreground_material_dark = 2131100215;
   public static final int foreground_material_light = 2131100216;
   public static final int highlighted_text_material_dark = 2131100219;
   public static final int highlighted_text_material_light = 2131100220;
   /**
    * Numeric shade suffixes again follow text order: material_grey_100 at 2131100289 and
    * material_grey_300 at 2131100290 come before material_grey_50 at 2131100291, so a higher
    * suffix does not mean a higher value; 2131100286, between the blue_grey and deep_teal names,
    * is held by no name here.
    */
   public static final int material_blue_grey_800 = 2131100283;
   public static final int material_blue_grey_900 = 2131100284;
   public static final int material_blue_grey_950 = 2131100285;
   public static final int material_deep_teal_200 = 2131100287;
   public static final int material_deep_teal_500 = 2131100288;
   public static final int material_grey_100 = 2131100289;
   public static final int material_grey_300 = 2131100290;
   public static final int material_grey_50 = 2131100291;
   public static final int material_grey_600 = 2131100292;
   public static final int material_grey_800 = 2131100293;
   public static final int material_grey_850 = 2131100294;
   public static final int material_grey_900 = 2131100295;
   /**
    * The mtrl_ values have holes, for example 2131100336 then 2131100338, and 2131100347 then
    * 2131100352, so these fields cannot be treated as one contiguous range.
    */
   public static final int mtrl_bottom_nav_colored_item_tint = 2131100336;
   public static final int mtrl_bottom_nav_item_tint = 2131100338;
   public static final int mtrl_btn_bg_color_selector = 2131100340;
   public static final int mtrl_btn_ripple_color = 2131100341;
   public static final int mtrl_btn_stroke_color_selector = 2131100342;
   public static final int mtrl_btn_text_btn_ripple_color = 2131100344;
   public static final int mtrl_btn_text_color_disabled = 2131100345;
   public static final int mtrl_btn_text_color_selector = 2131100346;
   public static final int mtrl_btn_transparent_bg_color = 2131100347;
   public static final int mtrl_chip_background_color = 2131100352;
   public static final int mtrl_chip_close_icon_tint = 2131100353;
   public static final int mtrl_chip_text_color = 2131100355;
   public static final int mtrl_fab_ripple_color = 2131100362;
   public static final int mtrl_scrim_color = 2131100375;
   public static final int mtrl_tabs_colored_ripple_color = 2131100376;
   public static final int mtrl_tabs_icon_color_selector = 2131100377;
   public static final int mtrl_tabs_icon_color_selector_colored = 2131100378;
   public static final int mtrl_tabs_legacy_text_color_selector = 2131100379;
   public static final int mtrl_tabs_ripple_color = 2131100380;
   public static final int mtrl_text_btn_text_color_selector = 2131100381;
   public static final int mtrl_textinput_default_box_stroke_color = 2131100382;
   public static final int mtrl_textinput_disabled_color = 2131100383;
   public static final int mtrl_textinput_filled_box_default_background_color = 2131100384;
   public static final int mtrl_textinput_hovered_box_stroke_color = 2131100386;
   /**
    * The two notification colors take 2131100400 and 2131100401, right after a gap that follows
    * the last mtrl_ value, 2131100386.
    */
   public static final int notification_action_color_filter = 2131100400;
   public static final int notification_icon_bg_color = 2131100401;
   /**
    * The primary_ fields run without gaps from 2131100424 to 2131100431, eight names forming four
    * dark and light pairs.
    */
   public static final int primary_dark_material_dark = 2131100424;
   public static final int primary_dark_material_light = 2131100425;
   public static final int primary_material_dark = 2131100426;
   public static final int primary_material_light = 2131100427;
   public static final int primary_text_default_material_dark = 2131100428;
   public static final int primary_text_default_material_light = 2131100429;
   public static final int primary_text_disabled_material_dark = 2131100430;
   public static final int primary_text_disabled_material_light = 2131100431;
   public static final int ripple_material_dark = 2131100439;
   public static final int ripple_material_light = 2131100440;
   public static final int secondary_text_default_material_dark = 2131100451;
   public static final int secondary_text_default_material_light = 2131100452;
   public static final int secondary_text_disabled_material_dark = 2131100453;
   public static final int secondary_text_disabled_material_light = 2131100454;
   public static final int subscribe_brown = 2131100462;
   public static final int switch_thumb_disabled_material_dark = 2131100465;
   public static final int switch_thumb_disabled_material_light = 2131100466;
   public static final int switch_thumb_material_dark = 2131100467;
   public static final int switch_thumb_material_light = 2131100468;
   public static final int switch_thumb_normal_material_dark = 2131100469;
   public static final int switch_thumb_normal_material_light = 2131100470;
   /**
    * text_light_gray at 2131100480 stands alone between the switch_thumb_ values, which end at
    * 2131100470, and the tooltip pair.
    */
   public static final int text_light_gray = 2131100480;
   /**
    * The tooltip pair ends the class; 2131100499 is the largest value here, so a range check
    * spanning this table runs from 2131099648 in __picker_bg up to this upper bound.
    */
   public static final int tooltip_background_dark = 2131100498;
   public static final int tooltip_background_light = 2131100499;
}
