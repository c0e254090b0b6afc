package com.pelvorix.fenlerex.explorer;

/**
 * Every field here is a static final int set from a literal, so each is a compile-time constant.
 * Java copies the value into any class that reads it, which means a class compiled against an
 * older copy keeps the old number until it is rebuilt. These constants can also serve as switch
 * case labels, which only compile because they are constant.
 */
public final class R$id
{
    /**
     * The values run without gaps, one per name, in the order the names are listed. The first is
     * 2131297096 and the last, gif_float_half_textview, is 2131297508. The difference is 412, and
     * there are 413 fields, so every integer in that range is taken.
     */
    public final static int divider_tag_two = 2131297096;
    public final static int divider_top = 2131297097;
    public final static int divider_view = 2131297098;
    public final static int dlna_notifi_arrow_iv = 2131297099;
    public final static int dlna_notifi_btn = 2131297100;
    public final static int dlna_notifi_img = 2131297101;
    public final static int dlna_notifi_root = 2131297102;
    public final static int dlna_notifi_txt_desc = 2131297103;
    public final static int dlna_notifi_txt_title = 2131297104;
    public final static int done_panel = 2131297105;
    public final static int double_toolbar = 2131297106;
    public final static int download = 2131297107;
    public final static int download_disk_analyzer_btn = 2131297108;
    public final static int download_location = 2131297109;
    public final static int download_location_title = 2131297110;
    public final static int download_name = 2131297111;
    public final static int download_name_title = 2131297112;
    public final static int download_page = 2131297113;
    public final static int download_source = 2131297114;
    public final static int drag = 2131297115;
    /**
     * Names sort by character code, not alphabetically ignoring case. 'D' (68) is below '_' (95),
     * so dragDown through dragUp come before drag_action_image. That is why the camel-case entries
     * sit between drag and drag_action_image.
     */
    public final static int dragDown = 2131297116;
    public final static int dragEnd = 2131297117;
    public final static int dragLeft = 2131297118;
    public final static int dragRight = 2131297119;
    public final static int dragStart = 2131297120;
    public final static int dragUp = 2131297121;
    public final static int drag_action_image = 2131297122;
    public final static int drag_action_layer = 2131297123;
    public final static int drag_action_zone1 = 2131297124;
    public final static int drag_action_zone2 = 2131297125;
    public final static int drag_action_zone3 = 2131297126;
    public final static int drag_action_zone4 = 2131297127;
    public final static int drag_copy_flag = 2131297128;
    public final static int drag_image = 2131297129;
    public final static int drag_list_item_image = 2131297130;
    /**
     * A name that is a prefix of another sorts first and gets the lower value. drag_path
     * (2131297131) comes before drag_window_layer (2131297132) only because of their characters,
     * not because of any link between the views.
     */
    public final static int drag_path = 2131297131;
    public final static int drag_window_layer = 2131297132;
    public final static int drawer_content_container = 2131297133;
    public final static int drawer_hint_left = 2131297134;
    public final static int drawer_hint_right = 2131297135;
    public final static int drawer_layout = 2131297136;
    public final static int drop = 2131297137;
    public final static int dropdown_menu = 2131297138;
    public final static int du_media_view = 2131297139;
    public final static int dugame_quickaction_line = 2131297140;
    public final static int duration = 2131297141;
    public final static int durec_add_intro_outro_loading = 2131297142;
    public final static int durec_add_intro_outro_preview_btn = 2131297143;
    public final static int durec_add_intro_outro_tab_layout = 2131297144;
    public final static int durec_add_intro_outro_view_pager = 2131297145;
    public final static int durec_add_picture_preview_btn = 2131297146;
    public final static int durec_add_picture_tab_layout = 2131297147;
    public final static int durec_add_picture_view_pager = 2131297148;
    public final static int durec_back = 2131297149;
    public final static int durec_caption_add = 2131297150;
    public final static int durec_caption_editor_add_caption_et = 2131297151;
    public final static int durec_caption_editor_color_typeface = 2131297152;
    public final static int durec_caption_editor_container = 2131297153;
    public final static int durec_caption_editor_duration = 2131297154;
    public final static int durec_caption_editor_tool_bar = 2131297155;
    public final static int durec_caption_editor_tool_bar_close_icon = 2131297156;
    public final static int durec_caption_editor_tool_bar_color_confirm_icon = 2131297157;
    public final static int durec_caption_editor_tool_bar_color_duration_icon = 2131297158;
    public final static int durec_caption_editor_tool_bar_color_typeface_icon = 2131297159;
    public final static int durec_caption_editor_tool_bar_keyboard_icon = 2131297160;
    public final static int durec_caption_snippetbar_container = 2131297161;
    public final static int durec_caption_snippetbar_pointer = 2131297162;
    public final static int durec_caption_snippetbar_pointer_line = 2131297163;
    public final static int durec_caption_snippetbar_right_time = 2131297164;
    public final static int durec_caption_snippetbar_time = 2131297165;
    public final static int durec_crop_ratio_16_9_btn = 2131297166;
    public final static int durec_crop_ratio_1_1_btn = 2131297167;
    public final static int durec_crop_ratio_3_4_btn = 2131297168;
    public final static int durec_crop_ratio_4_3_btn = 2131297169;
    public final static int durec_crop_ratio_9_16_btn = 2131297170;
    public final static int durec_crop_ratio_free_btn = 2131297171;
    public final static int durec_empty_icon = 2131297172;
    public final static int durec_empty_message = 2131297173;
    public final static int durec_empty_view = 2131297174;
    public final static int durec_fun = 2131297175;
    public final static int durec_gif_left_pb = 2131297176;
    public final static int durec_gif_mark = 2131297177;
    public final static int durec_gif_pb = 2131297178;
    public final static int durec_gif_right_pb = 2131297179;
    public final static int durec_head_item_count = 2131297180;
    public final static int durec_icon = 2131297181;
    public final static int durec_list_divider = 2131297182;
    public final static int durec_list_select_dir = 2131297183;
    public final static int durec_list_select_dir_name = 2131297184;
    /**
     * durec_loading_vew and durec_loading_view are two separate ids, 2131297185 and 2131297186.
     * Code that sets one and looks up the other gets null back.
     */
    public final static int durec_loading_vew = 2131297185;
    /**
     * Names that differ only slightly still resolve to unrelated views. Check the exact spelling
     * against the layout before using either constant.
     */
    public final static int durec_loading_view = 2131297186;
    public final static int durec_local_video_empty_view = 2131297187;
    public final static int durec_music_snippetbar_container = 2131297188;
    public final static int durec_music_snippetbar_left_time = 2131297189;
    public final static int durec_music_snippetbar_right_time = 2131297190;
    public final static int durec_music_snippetbar_time = 2131297191;
    public final static int durec_music_tab_bar = 2131297192;
    public final static int durec_music_tab_bar_line = 2131297193;
    public final static int durec_option_layout = 2131297194;
    public final static int durec_part_loading = 2131297195;
    public final static int durec_part_msg = 2131297196;
    public final static int durec_part_picture = 2131297197;
    public final static int durec_picture_add = 2131297198;
    public final static int durec_picture_crop_view = 2131297199;
    public final static int durec_picture_delete = 2131297200;
    public final static int durec_picture_edit = 2131297201;
    public final static int durec_picture_edit_brush_view = 2131297202;
    public final static int durec_picture_edit_crop_view = 2131297203;
    public final static int durec_picture_edit_mosaics_view = 2131297204;
    public final static int durec_picture_edit_reset_view = 2131297205;
    public final static int durec_picture_list_delete = 2131297206;
    public final static int durec_picture_list_image = 2131297207;
    public final static int durec_picture_list_order = 2131297208;
    public final static int durec_picture_list_recycle_view = 2131297209;
    public final static int durec_picture_list_share = 2131297210;
    public final static int durec_picture_list_stitch = 2131297211;
    public final static int durec_picture_list_tick = 2131297212;
    public final static int durec_picture_mosaic_view = 2131297213;
    public final static int durec_picture_no_permission_view = 2131297214;
    public final static int durec_picture_preview = 2131297215;
    public final static int durec_picture_share = 2131297216;
    public final static int durec_picture_snippetbar_container = 2131297217;
    public final static int durec_picture_snippetbar_left_time = 2131297218;
    public final static int durec_picture_snippetbar_right_time = 2131297219;
    public final static int durec_picture_snippetbar_time = 2131297220;
    public final static int durec_picture_snitch_container = 2131297221;
    public final static int durec_picture_snitch_loading = 2131297222;
    public final static int durec_picture_stitch_recycler = 2131297223;
    public final static int durec_preview_image_gif = 2131297224;
    public final static int durec_preview_image_jpg = 2131297225;
    public final static int durec_preview_toolbar = 2131297226;
    public final static int durec_save = 2131297227;
    public final static int durec_share_icon = 2131297228;
    public final static int durec_share_item_layout = 2131297229;
    public final static int durec_share_label = 2131297230;
    public final static int durec_share_list_recycle_view = 2131297231;
    public final static int durec_speed_dialog_title = 2131297232;
    public final static int durec_speed_snippetbar_container = 2131297233;
    public final static int durec_speed_snippetbar_left_time = 2131297234;
    public final static int durec_speed_snippetbar_right_time = 2131297235;
    public final static int durec_speed_snippetbar_time = 2131297236;
    public final static int durec_stitch_cancel = 2131297237;
    public final static int durec_stitch_reset = 2131297238;
    public final static int durec_stitch_scissors1 = 2131297239;
    public final static int durec_stitch_scissors1_container = 2131297240;
    public final static int durec_stitch_scissors2 = 2131297241;
    public final static int durec_stitch_scissors2_container = 2131297242;
    public final static int durec_switch_thumb = 2131297243;
    public final static int durec_switch_track = 2131297244;
    public final static int durec_title = 2131297245;
    public final static int durec_title_bar = 2131297246;
    public final static int durec_toast_msg = 2131297247;
    public final static int durec_toolbar = 2131297248;
    public final static int durec_video_bg_container = 2131297249;
    public final static int durec_video_duration = 2131297250;
    public final static int durec_video_edit_preview_player = 2131297251;
    public final static int durec_video_name = 2131297252;
    public final static int durec_video_selected = 2131297253;
    public final static int durec_video_thumb = 2131297254;
    public final static int durec_view_pager = 2131297255;
    public final static int durecord_appbar = 2131297256;
    /**
     * Ids such as easeIn, easeInOut and easeOut look like setting values, but here they are
     * ordinary view ids. Each has its own unique number like every other field in this class.
     */
    public final static int easeIn = 2131297257;
    public final static int easeInOut = 2131297258;
    public final static int easeOut = 2131297259;
    public final static int edit = 2131297260;
    public final static int edit_extra_container = 2131297261;
    public final static int edit_media_controller_cur_time = 2131297262;
    public final static int edit_media_controller_full_screen = 2131297263;
    public final static int edit_media_controller_play_btn = 2131297264;
    public final static int edit_media_controller_progress = 2131297265;
    public final static int edit_media_controller_total_time = 2131297266;
    public final static int edit_menu_container = 2131297267;
    public final static int edit_path = 2131297268;
    public final static int edit_player_controller_container = 2131297269;
    public final static int edit_preview_player_controller_container = 2131297270;
    public final static int edit_query = 2131297271;
    public final static int edit_text = 2131297272;
    public final static int edit_text_account = 2131297273;
    public final static int edit_text_bg = 2131297274;
    public final static int edit_video_extra_container = 2131297275;
    public final static int edit_video_loading = 2131297276;
    public final static int edit_video_player = 2131297277;
    public final static int edit_video_preview_controller = 2131297278;
    public final static int edit_video_render_controller = 2131297279;
    public final static int edit_video_tools_panel = 2131297280;
    public final static int editor_select_bar = 2131297281;
    public final static int edittext_container = 2131297282;
    public final static int edittext_displayas_new_network = 2131297283;
    public final static int edittext_email_new_network = 2131297284;
    public final static int edittext_passwd_new_network = 2131297285;
    public final static int edittext_search_bar = 2131297286;
    public final static int elastic = 2131297287;
    public final static int email = 2131297288;
    public final static int emoji_icon = 2131297289;
    public final static int emoji_message = 2131297290;
    public final static int emoji_title = 2131297291;
    public final static int empty = 2131297292;
    public final static int empty_layout = 2131297293;
    public final static int empty_root_view = 2131297294;
    public final static int enable_ap = 2131297295;
    public final static int enable_ssl = 2131297296;
    public final static int enable_wifi = 2131297297;
    public final static int encoding_container = 2131297298;
    public final static int encoding_textView = 2131297299;
    public final static int encrypt_wrapper_top_icon_iv = 2131297300;
    /**
     * end and endToStart are separate ids, 2131297301 and 2131297302. The shorter name sorts first
     * because it is a prefix of the longer one.
     */
    public final static int end = 2131297301;
    public final static int endToStart = 2131297302;
    public final static int end_desc_text = 2131297303;
    public final static int end_drawer = 2131297304;
    public final static int end_img = 2131297305;
    public final static int end_mem_text = 2131297306;
    public final static int end_padder = 2131297307;
    public final static int end_time_picker = 2131297308;
    /**
     * enterAlways and enterAlwaysCollapsed follow the same prefix rule. The shorter name takes the
     * lower value, 2131297309 against 2131297310.
     */
    public final static int enterAlways = 2131297309;
    public final static int enterAlwaysCollapsed = 2131297310;
    public final static int enter_home = 2131297311;
    public final static int es_basic_info_rl = 2131297312;
    public final static int es_guestrue_drawer = 2131297313;
    /**
     * etPassword comes before et_ap_name because 'P' (80) is below '_' (95). Lowercase letters
     * sort after '_', so the camel-case entries are not grouped with the snake_case ones in every
     * case.
     */
    public final static int etPassword = 2131297314;
    public final static int et_ap_name = 2131297315;
    public final static int et_code = 2131297316;
    public final static int et_email = 2131297317;
    public final static int et_exchange_code = 2131297318;
    public final static int et_name = 2131297319;
    public final static int et_new_code = 2131297320;
    public final static int et_new_email = 2131297321;
    public final static int et_new_pwd = 2131297322;
    public final static int et_old_pwd = 2131297323;
    public final static int et_pwd = 2131297324;
    public final static int et_search_apk = 2131297325;
    public final static int et_verify_code = 2131297326;
    public final static int example = 2131297327;
    public final static int exitUntilCollapsed = 2131297328;
    public final static int exit_btn = 2131297329;
    public final static int exlayout = 2131297330;
    public final static int exo_gl_controller_cur_time = 2131297331;
    public final static int exo_gl_controller_play_btn = 2131297332;
    public final static int exo_gl_controller_progress = 2131297333;
    public final static int exo_gl_controller_total_time = 2131297334;
    public final static int expand_activities_button = 2131297335;
    public final static int expanded_menu = 2131297336;
    public final static int expend = 2131297337;
    public final static int extra_edit_bottom = 2131297338;
    public final static int extra_edit_bottom_image = 2131297339;
    public final static int extra_edit_bottom_stub_image = 2131297340;
    public final static int extra_edit_panel = 2131297341;
    public final static int extra_edit_scroll = 2131297342;
    public final static int fade = 2131297343;
    public final static int failed_to_load_image = 2131297344;
    public final static int fast_scroller = 2131297345;
    public final static int fb_live_target_item_avatar = 2131297346;
    public final static int feature_list = 2131297347;
    public final static int feature_tv1 = 2131297348;
    public final static int feature_tv2 = 2131297349;
    public final static int feature_tv3 = 2131297350;
    public final static int feature_tv4 = 2131297351;
    public final static int feature_tv5 = 2131297352;
    public final static int feature_tv6 = 2131297353;
    public final static int feature_tv7 = 2131297354;
    public final static int feature_tv8 = 2131297355;
    public final static int feedback_bottom_btn = 2131297356;
    public final static int feedback_close_iv = 2131297357;
    public final static int feedback_dialog_fmsg_tv = 2131297358;
    public final static int feedback_dialog_title_tv = 2131297359;
    public final static int feedback_hand_iv = 2131297360;
    public final static int feedback_rating_bar = 2131297361;
    public final static int feedback_top_heart_iv = 2131297362;
    public final static int feedback_top_ll = 2131297363;
    public final static int ffwd = 2131297364;
    public final static int fields = 2131297365;
    /**
     * fileName and fileProperty come before file_ab_flag for the same reason: uppercase letters
     * sort below '_'. Looking up file_name (2131297377) gives a different view from fileName
     * (2131297366).
     */
    public final static int fileName = 2131297366;
    public final static int fileProperty = 2131297367;
    public final static int file_ab_flag = 2131297368;
    public final static int file_backup_layout = 2131297369;
    public final static int file_card_title = 2131297370;
    public final static int file_compressing = 2131297371;
    public final static int file_compressing_message = 2131297372;
    public final static int file_dir = 2131297373;
    public final static int file_dir_f = 2131297374;
    public final static int file_icon = 2131297375;
    public final static int file_list_recycleriew = 2131297376;
    /**
     * file_name, file_name_tv and filename are three separate ids, 2131297377, 2131297378 and
     * 2131297398. filename comes later because 'n' (110) sorts after '_' (95).
     */
    public final static int file_name = 2131297377;
    public final static int file_name_tv = 2131297378;
    public final static int file_path_tv = 2131297379;
    public final static int file_send_classify_view = 2131297380;
    public final static int file_send_home_view = 2131297381;
    public final static int file_size_tv = 2131297382;
    public final static int file_text_view = 2131297383;
    public final static int file_tranfer_group_item_lin_first = 2131297384;
    public final static int file_tranfer_group_item_lin_first1 = 2131297385;
    public final static int file_transfer_account = 2131297386;
    public final static int file_transfer_group = 2131297387;
    public final static int file_transfer_group_name = 2131297388;
    public final static int file_transfer_icon = 2131297389;
    public final static int file_transfer_img_send = 2131297390;
    public final static int file_transfer_item_right_icon_iv = 2131297391;
    public final static int file_transfer_lin_arrow = 2131297392;
    public final static int file_transfer_lin_tip = 2131297393;
    public final static int file_transfer_recyclerview = 2131297394;
    public final static int file_transfer_scan_view = 2131297395;
    public final static int file_transfer_txt_date = 2131297396;
    public final static int file_type_title = 2131297397;
    public final static int filename = 2131297398;
    public final static int filename_cancel = 2131297399;
    public final static int filename_ok = 2131297400;
    public final static int fill = 2131297401;
    public final static int fill_horizontal = 2131297402;
    public final static int fill_vertical = 2131297403;
    public final static int filled = 2131297404;
    public final static int find_action_mode_bottom_title = 2131297405;
    public final static int find_action_mode_down = 2131297406;
    public final static int find_action_mode_down_icon = 2131297407;
    public final static int find_action_mode_down_title = 2131297408;
    public final static int find_action_mode_replace = 2131297409;
    public final static int find_action_mode_replace_all = 2131297410;
    public final static int find_action_mode_replace_all_icon = 2131297411;
    public final static int find_action_mode_replace_all_title = 2131297412;
    public final static int find_action_mode_replace_icon = 2131297413;
    public final static int find_action_mode_replace_title = 2131297414;
    public final static int find_action_mode_up = 2131297415;
    public final static int find_action_mode_up_icon = 2131297416;
    public final static int find_action_mode_up_title = 2131297417;
    public final static int find_device_desc_rl = 2131297418;
    public final static int find_device_desc_title = 2131297419;
    public final static int find_device_img_close = 2131297420;
    public final static int find_device_rl = 2131297421;
    public final static int find_edit_text = 2131297422;
    public final static int find_edit_text_spinner_view = 2131297423;
    public final static int find_replace_divider = 2131297424;
    public final static int find_replace_word = 2131297425;
    public final static int finder_bottom_cancel_tv = 2131297426;
    public final static int finder_bottom_ll = 2131297427;
    public final static int finder_bottom_ok_tv = 2131297428;
    public final static int finder_bottom_reset_tv = 2131297429;
    public final static int finder_floating_button = 2131297430;
    public final static int finder_popview_content_item_acb = 2131297431;
    public final static int finder_popview_content_item_image_checkbox = 2131297432;
    public final static int finder_popview_content_item_image_icon_iv = 2131297433;
    public final static int finder_popview_content_item_image_message = 2131297434;
    public final static int finder_popview_content_item_tv = 2131297435;
    public final static int finder_popview_content_root_ll = 2131297436;
    public final static int finder_popview_floating_button = 2131297437;
    public final static int finder_popview_item_title_tv = 2131297438;
    public final static int finder_popview_recycler_view = 2131297439;
    public final static int finder_root_layout = 2131297440;
    public final static int first_view = 2131297441;
    public final static int fitToContents = 2131297442;
    public final static int fixed = 2131297443;
    public final static int fl_address_bar_container = 2131297444;
    public final static int fl_root = 2131297445;
    public final static int flag_img = 2131297446;
    public final static int flag_new = 2131297447;
    public final static int flag_point_iv = 2131297448;
    public final static int flip = 2131297449;
    public final static int float_label = 2131297450;
    public final static int float_label_text = 2131297451;
    public final static int float_window_live_button_id = 2131297452;
    public final static int float_window_record_button_id = 2131297453;
    public final static int float_window_tools_button_id = 2131297454;
    public final static int float_window_video_button_id = 2131297455;
    public final static int floating = 2131297456;
    public final static int floating_button = 2131297457;
    public final static int folder_name = 2131297458;
    public final static int fontPicker = 2131297459;
    public final static int font_typeface_image_view_id = 2131297460;
    public final static int foot_panel = 2131297461;
    public final static int foot_percent = 2131297462;
    public final static int foot_speed = 2131297463;
    public final static int force_reco_try = 2131297464;
    public final static int foreground_bg = 2131297465;
    public final static int forever = 2131297466;
    public final static int fragment_container_view_tag = 2131297467;
    public final static int frame_choose = 2131297468;
    public final static int frame_layout = 2131297469;
    public final static int frame_waiting = 2131297470;
    /**
     * from and from_ are separate ids, 2131297471 and 2131297472. The trailing underscore is part
     * of the name, and dropping it in a lookup quietly gives the other view.
     */
    public final static int from = 2131297471;
    public final static int from_ = 2131297472;
    public final static int from_down_to_up = 2131297473;
    public final static int from_left_to_right = 2131297474;
    public final static int from_right_to_left = 2131297475;
    public final static int from_title = 2131297476;
    public final static int from_to_panel = 2131297477;
    public final static int from_up_to_down = 2131297478;
    /**
     * The ftp_*_table_row ids and their unsuffixed partners, such as ftp_mode and
     * ftp_mode_table_row, each have their own value. Hiding a row and reading its field use
     * different constants.
     */
    public final static int ftp_anonymous_table_row = 2131297479;
    public final static int ftp_encoding_table_row = 2131297480;
    public final static int ftp_mode = 2131297481;
    public final static int ftp_mode_table_row = 2131297482;
    public final static int ftps_encryption = 2131297483;
    public final static int ftps_encryption_table_row = 2131297484;
    public final static int ftps_mode_explicit = 2131297485;
    public final static int ftps_mode_implicit = 2131297486;
    public final static int full_screen_button = 2131297487;
    public final static int gallery = 2131297488;
    public final static int general_item_icon = 2131297489;
    public final static int general_item_text = 2131297490;
    public final static int gesture = 2131297491;
    /**
     * ghost_view and ghost_view_holder are distinct ids, 2131297492 and 2131297493. Only the exact
     * constant a view was tagged with will find it again.
     */
    public final static int ghost_view = 2131297492;
    public final static int ghost_view_holder = 2131297493;
    public final static int gif_convert_btn = 2131297494;
    public final static int gif_convert_loading = 2131297495;
    public final static int gif_convert_preview_btn = 2131297496;
    public final static int gif_convert_progress = 2131297497;
    public final static int gif_convert_range_seek_bar = 2131297498;
    public final static int gif_convert_seekbar_infobar = 2131297499;
    public final static int gif_converter_player = 2131297500;
    public final static int gif_converter_view = 2131297501;
    public final static int gif_delay_increase = 2131297502;
    public final static int gif_delay_reduce = 2131297503;
    public final static int gif_delay_seekbar = 2131297504;
    public final static int gif_delay_seekbar_value = 2131297505;
    public final static int gif_draggable_halfview = 2131297506;
    public final static int gif_draggable_view = 2131297507;
    /**
     * This is the highest value in the class. The next unused integer is 2131297509, but whether
     * it is free depends on the whole resource table, not just this file, so a new id should not
     * be numbered by hand from here.
     */
    public final static int gif_float_half_textview = 2131297508;
}
