package com.pelvorix.fenlerex.explorer;

/**
 * Holds one int constant per view id name, used with calls such as findViewById and compared
 * against View.getId(). Each value must match the id for the same name in the resource table
 * packaged with the app. A mismatch makes a lookup return a different view, or null when no view
 * in the searched hierarchy has that id. The fields are static final compile-time constants, so
 * Java copies their values into every class that reads them. Changing a value here therefore has
 * no effect on callers until those callers are recompiled. All 442 values are distinct, which lets
 * one switch statement branch on any of them without duplicate case labels.
 */
public final class R$id {
	/**
	 * The values follow Android's resource id layout. The top byte 0x7f marks the application's
	 * own package. The next byte is the resource type, and it is the same 0x09 for every constant
	 * in this class. The low 16 bits are the entry index, here 0x018e, which is 398. Within that
	 * 16-bit field a type can hold at most 0xffff + 1 entries.
	 */
	public static final int bottomDrawer = 0x7f09018e;
	/**
	 * Entry indices rise by exactly one per name, in plain character-code order. That is why
	 * "bottomDrawer" (0x018e) comes before "bottom_container" (0x018f): uppercase 'D' (0x44) sorts
	 * below '_' (0x5f). Adding or removing a name shifts the index of every name that sorts after
	 * it. So these numbers are valid only as one matched set, and none can be written by hand.
	 */
	public static final int bottom_container = 0x7f09018f;
	public static final int bottom_drawer_layout = 0x7f090190;
	public static final int bottom_layout = 0x7f090191;
	public static final int bottom_menu_playing = 0x7f090192;
	public static final int bottom_player_author_tv = 0x7f090193;
	public static final int bottom_player_icon_iv = 0x7f090194;
	public static final int bottom_player_name_ll = 0x7f090195;
	public static final int bottom_player_name_tv = 0x7f090196;
	public static final int bottom_player_next_iv = 0x7f090197;
	public static final int bottom_player_play_iv = 0x7f090198;
	public static final int bottom_player_play_ll = 0x7f090199;
	public static final int bottom_player_pre_iv = 0x7f09019a;
	public static final int bottom_player_top_divider_view = 0x7f09019b;
	public static final int bottom_player_view = 0x7f09019c;
	public static final int bottom_separator = 0x7f09019d;
	public static final int bounce = 0x7f09019e;
	public static final int browserBtn = 0x7f09019f;
	public static final int browser_actions_header_text = 0x7f0901a0;
	public static final int browser_actions_menu_item_icon = 0x7f0901a1;
	public static final int browser_actions_menu_item_text = 0x7f0901a2;
	public static final int browser_actions_menu_items = 0x7f0901a3;
	public static final int browser_actions_menu_view = 0x7f0901a4;
	public static final int brush_drag = 0x7f0901a5;
	public static final int btn = 0x7f0901a6;
	/**
	 * Same ordering rule as above. 'C' sorts below '_', so "btnCharset" (0x01a7) precedes
	 * "btn_action" (0x01ab), with the other camel-case "btn" names in between.
	 */
	public static final int btnCharset = 0x7f0901a7;
	public static final int btnLayout = 0x7f0901a8;
	public static final int btnSort = 0x7f0901a9;
	public static final int btnUp = 0x7f0901aa;
	public static final int btn_action = 0x7f0901ab;
	public static final int btn_add = 0x7f0901ac;
	public static final int btn_agree = 0x7f0901ad;
	public static final int btn_analyze = 0x7f0901ae;
	public static final int btn_cancel = 0x7f0901af;
	public static final int btn_close = 0x7f0901b0;
	public static final int btn_confirm = 0x7f0901b1;
	public static final int btn_continue_send = 0x7f0901b2;
	public static final int btn_download = 0x7f0901b3;
	public static final int btn_ignore = 0x7f0901b4;
	public static final int btn_join_a_network = 0x7f0901b5;
	public static final int btn_layout = 0x7f0901b6;
	public static final int btn_listitem_creative = 0x7f0901b7;
	public static final int btn_ll = 0x7f0901b8;
	public static final int btn_login = 0x7f0901b9;
	public static final int btn_music_more = 0x7f0901ba;
	public static final int btn_network_scan = 0x7f0901bb;
	public static final int btn_network_settings = 0x7f0901bc;
	public static final int btn_ok = 0x7f0901bd;
	public static final int btn_panel = 0x7f0901be;
	public static final int btn_play = 0x7f0901bf;
	public static final int btn_play_next = 0x7f0901c0;
	public static final int btn_play_pre = 0x7f0901c1;
	public static final int btn_playlist = 0x7f0901c2;
	public static final int btn_playlist_add = 0x7f0901c3;
	public static final int btn_receive = 0x7f0901c4;
	public static final int btn_register = 0x7f0901c5;
	public static final int btn_rescan = 0x7f0901c6;
	public static final int btn_retry = 0x7f0901c7;
	public static final int btn_rl = 0x7f0901c8;
	public static final int btn_save = 0x7f0901c9;
	public static final int btn_search = 0x7f0901ca;
	public static final int btn_send = 0x7f0901cb;
	public static final int btn_sure = 0x7f0901cc;
	public static final int btn_update = 0x7f0901cd;
	public static final int button = 0x7f0901ce;
	/**
	 * Digits sort below letters. "button1" (0x01cf) therefore comes before "buttonPanel" (0x01d0),
	 * and both come before "button_action_text" (0x01d1).
	 */
	public static final int button1 = 0x7f0901cf;
	public static final int buttonPanel = 0x7f0901d0;
	public static final int button_action_text = 0x7f0901d1;
	public static final int button_bg = 0x7f0901d2;
	public static final int button_continue = 0x7f0901d3;
	public static final int button_exit = 0x7f0901d4;
	public static final int button_menu_bottom = 0x7f0901d5;
	public static final int button_panel = 0x7f0901d6;
	public static final int button_try = 0x7f0901d7;
	public static final int button_wraper = 0x7f0901d8;
	public static final int buttons_container = 0x7f0901d9;
	public static final int buy_btn = 0x7f0901da;
	public static final int buy_layout = 0x7f0901db;
	public static final int cache_measures = 0x7f0901dc;
	public static final int cancel_action = 0x7f0901dd;
	public static final int cancel_button = 0x7f0901de;
	public static final int cancel_sub = 0x7f0901df;
	public static final int cancel_tv = 0x7f0901e0;
	public static final int caption_editor_duration = 0x7f0901e1;
	public static final int caption_editor_end_time_picker = 0x7f0901e2;
	public static final int caption_editor_end_time_text = 0x7f0901e3;
	public static final int caption_editor_start_time_picker = 0x7f0901e4;
	public static final int caption_editor_start_time_text = 0x7f0901e5;
	public static final int card_content = 0x7f0901e6;
	public static final int card_content_layout = 0x7f0901e7;
	public static final int card_description_layout = 0x7f0901e8;
	public static final int case_sensitive_check_box = 0x7f0901e9;
	public static final int cast_extra_edit_panel = 0x7f0901ea;
	public static final int cast_extra_edit_scroll = 0x7f0901eb;
	public static final int cast_notification_id = 0x7f0901ec;
	public static final int cast_text = 0x7f0901ed;
	public static final int cast_view = 0x7f0901ee;
	public static final int cb_checkbox = 0x7f0901ef;
	public static final int cbxApplyToAll = 0x7f0901f0;
	public static final int cbxAskMore = 0x7f0901f1;
	public static final int cbxEncryptFilename = 0x7f0901f2;
	public static final int cbxNotShowAlert = 0x7f0901f3;
	public static final int cbxRemember = 0x7f0901f4;
	public static final int cbxShowPassword = 0x7f0901f5;
	public static final int cbxViewPwd = 0x7f0901f6;
	public static final int center = 0x7f0901f7;
	public static final int center_horizontal = 0x7f0901f8;
	public static final int center_img = 0x7f0901f9;
	public static final int center_img_round = 0x7f0901fa;
	public static final int center_text = 0x7f0901fb;
	public static final int center_vertical = 0x7f0901fc;
	public static final int chain = 0x7f0901fd;
	public static final int chains = 0x7f0901fe;
	public static final int change = 0x7f0901ff;
	public static final int change_log = 0x7f090200;
	public static final int change_log_text = 0x7f090201;
	public static final int change_log_time = 0x7f090202;
	public static final int change_theme = 0x7f090203;
	public static final int changing = 0x7f090204;
	public static final int char_count_textView = 0x7f090205;
	public static final int checkBox = 0x7f090206;
	public static final int checkBox1 = 0x7f090207;
	public static final int checkBox2 = 0x7f090208;
	public static final int check_box = 0x7f090209;
	public static final int check_row = 0x7f09020a;
	public static final int check_row_divider = 0x7f09020b;
	public static final int check_title = 0x7f09020c;
	public static final int checkbox = 0x7f09020d;
	public static final int checkbox_email = 0x7f09020e;
	public static final int checkbox_executable = 0x7f09020f;
	public static final int checkbox_ll = 0x7f090210;
	public static final int checkbox_readable = 0x7f090211;
	public static final int checkbox_setgid = 0x7f090212;
	public static final int checkbox_setstk = 0x7f090213;
	public static final int checkbox_setuid = 0x7f090214;
	public static final int checkbox_wrapper = 0x7f090215;
	public static final int checkbox_writable = 0x7f090216;
	public static final int checked = 0x7f090217;
	public static final int chile_view = 0x7f090218;
	public static final int chip = 0x7f090219;
	public static final int chip1 = 0x7f09021a;
	public static final int chip2 = 0x7f09021b;
	public static final int chip3 = 0x7f09021c;
	public static final int chip_group = 0x7f09021d;
	public static final int choice = 0x7f09021e;
	public static final int choose_checkbox = 0x7f09021f;
	public static final int choose_device_name_value = 0x7f090220;
	public static final int choose_device_wifi_name_value = 0x7f090221;
	public static final int choose_divider = 0x7f090222;
	public static final int choose_message = 0x7f090223;
	public static final int choose_type_ll = 0x7f090224;
	public static final int chrome_cast = 0x7f090225;
	public static final int chronometer = 0x7f090226;
	public static final int circle_center = 0x7f090227;
	public static final int cl_options = 0x7f090228;
	public static final int cl_purchases_container = 0x7f090229;
	public static final int classify_header_divider = 0x7f09022a;
	public static final int classify_header_divider1 = 0x7f09022b;
	public static final int clean_now_layout = 0x7f09022c;
	public static final int cleaner_btn_ll = 0x7f09022d;
	public static final int cleaner_toolbar = 0x7f09022e;
	public static final int clear = 0x7f09022f;
	/**
	 * A name that is a strict prefix of another sorts first. "clear" (0x022f) is one below
	 * "clearAll" (0x0230), and "clearAll" precedes "clear_file_also" (0x0231) because 'A' sorts
	 * below '_'.
	 */
	public static final int clearAll = 0x7f090230;
	public static final int clear_file_also = 0x7f090231;
	public static final int clear_text = 0x7f090232;
	public static final int clip_horizontal = 0x7f090233;
	public static final int clip_vertical = 0x7f090234;
	public static final int clipboard_button_delete = 0x7f090235;
	public static final int clipboard_button_paste = 0x7f090236;
	public static final int clipboard_clear = 0x7f090237;
	public static final int clipboard_listview = 0x7f090238;
	public static final int clipboard_paste = 0x7f090239;
	public static final int clockwise = 0x7f09023a;
	public static final int closable_close_button = 0x7f09023b;
	public static final int closable_edittext = 0x7f09023c;
	public static final int close = 0x7f09023d;
	public static final int close_ad = 0x7f09023e;
	public static final int close_btn = 0x7f09023f;
	public static final int close_image_view = 0x7f090240;
	public static final int close_img = 0x7f090241;
	public static final int close_tv = 0x7f090242;
	public static final int cms_container = 0x7f090243;
	public static final int code = 0x7f090244;
	public static final int collapseActionView = 0x7f090245;
	public static final int color_animation_view = 0x7f090246;
	public static final int color_picker = 0x7f090247;
	public static final int color_picker_cursor = 0x7f090248;
	public static final int common_bkg = 0x7f090249;
	public static final int common_dialog_blank_area = 0x7f09024a;
	public static final int common_dialog_body = 0x7f09024b;
	public static final int common_dialog_item_action = 0x7f09024c;
	public static final int common_dialog_item_checkbox = 0x7f09024d;
	public static final int common_dialog_item_icon = 0x7f09024e;
	public static final int common_dialog_item_radio = 0x7f09024f;
	public static final int common_dialog_item_text = 0x7f090250;
	public static final int common_dialog_width = 0x7f090251;
	public static final int completed = 0x7f090252;
	/**
	 * The camel-case name sorts ahead of the underscore forms that share its prefix.
	 * "confirmEtPassword" gets 0x0253, just below "confirm_btn" at 0x0254.
	 */
	public static final int confirmEtPassword = 0x7f090253;
	public static final int confirm_btn = 0x7f090254;
	public static final int confirm_button = 0x7f090255;
	public static final int confirm_msg = 0x7f090256;
	public static final int connect_ask_tv = 0x7f090257;
	public static final int connect_device_details_rl = 0x7f090258;
	public static final int connect_device_icon = 0x7f090259;
	public static final int connect_device_wifi = 0x7f09025a;
	public static final int container = 0x7f09025b;
	public static final int container_body = 0x7f09025c;
	public static final int container_buttons = 0x7f09025d;
	public static final int container_progress = 0x7f09025e;
	public static final int container_switcher = 0x7f09025f;
	public static final int container_tools_bottom = 0x7f090260;
	public static final int container_top = 0x7f090261;
	public static final int container_window = 0x7f090262;
	/**
	 * "content" (0x0263) is followed by its camel-case forms, 0x0264 through 0x0269, and only then
	 * by the "content_" names starting at 0x026a.
	 */
	public static final int content = 0x7f090263;
	public static final int contentCustomView = 0x7f090264;
	public static final int contentPanel = 0x7f090265;
	public static final int contentRecyclerView = 0x7f090266;
	public static final int contentRootView = 0x7f090267;
	public static final int contentScrollView = 0x7f090268;
	public static final int contentTv = 0x7f090269;
	public static final int content_bottom_rl = 0x7f09026a;
	public static final int content_btn_sign_in = 0x7f09026b;
	public static final int content_container = 0x7f09026c;
	public static final int content_container_common_dialog = 0x7f09026d;
	public static final int content_dec = 0x7f09026e;
	public static final int content_dec2 = 0x7f09026f;
	public static final int content_detail_f = 0x7f090270;
	public static final int content_empty_iv = 0x7f090271;
	public static final int content_empty_tv = 0x7f090272;
	public static final int content_iv = 0x7f090273;
	public static final int content_layout = 0x7f090274;
	public static final int content_main = 0x7f090275;
	public static final int content_mutiwindow = 0x7f090276;
	public static final int content_panel = 0x7f090277;
	public static final int content_title = 0x7f090278;
	public static final int contiguous = 0x7f090279;
	public static final int controller_tool_back = 0x7f09027a;
	public static final int controller_tool_edit = 0x7f09027b;
	public static final int controller_tool_more = 0x7f09027c;
	public static final int controller_tool_title = 0x7f09027d;
	public static final int coordinator = 0x7f09027e;
	public static final int coordinator_layout = 0x7f09027f;
	public static final int copy_file_tv = 0x7f090280;
	public static final int copy_source = 0x7f090281;
	public static final int cos = 0x7f090282;
	public static final int count_size_progress = 0x7f090283;
	public static final int counterclockwise = 0x7f090284;
	public static final int crop_preview_btn = 0x7f090285;
	public static final int cur_position = 0x7f090286;
	public static final int cur_speed = 0x7f090287;
	public static final int curr_message = 0x7f090288;
	public static final int current = 0x7f090289;
	public static final int current_time = 0x7f09028a;
	public static final int cursorView = 0x7f09028b;
	public static final int custom = 0x7f09028c;
	public static final int customPanel = 0x7f09028d;
	public static final int cut = 0x7f09028e;
	public static final int cut_seekbar_infobar = 0x7f09028f;
	public static final int cutting_progress_text = 0x7f090290;
	public static final int daily_ad_icon_iv = 0x7f090291;
	public static final int daily_ad_install_btn = 0x7f090292;
	public static final int daily_ad_iv = 0x7f090293;
	public static final int daily_ad_rl = 0x7f090294;
	public static final int daily_ad_summary_tv = 0x7f090295;
	public static final int daily_ad_title_ll = 0x7f090296;
	public static final int daily_ad_title_tv = 0x7f090297;
	public static final int daily_app_list_view = 0x7f090298;
	public static final int daily_chart_ll = 0x7f090299;
	public static final int daily_chart_view = 0x7f09029a;
	public static final int daily_des_tv = 0x7f09029b;
	public static final int daily_fb_label_iv = 0x7f09029c;
	public static final int daily_find_now_tv = 0x7f09029d;
	public static final int daily_item_icon_iv = 0x7f09029e;
	public static final int daily_item_index_tv = 0x7f09029f;
	public static final int daily_item_name_tv = 0x7f0902a0;
	public static final int daily_item_size_tv = 0x7f0902a1;
	public static final int daily_loading_pb = 0x7f0902a2;
	public static final int daily_title_tv = 0x7f0902a3;
	public static final int dark = 0x7f0902a4;
	public static final int dash_line1 = 0x7f0902a5;
	public static final int dash_line2 = 0x7f0902a6;
	public static final int date = 0x7f0902a7;
	public static final int date_container = 0x7f0902a8;
	public static final int date_picker_actions = 0x7f0902a9;
	public static final int decelerate = 0x7f0902aa;
	public static final int decelerateAndComplete = 0x7f0902ab;
	public static final int decor_content_parent = 0x7f0902ac;
	public static final int default_activity_button = 0x7f0902ad;
	public static final int default_icon = 0x7f0902ae;
	public static final int del_cur_item = 0x7f0902af;
	public static final int del_txt = 0x7f0902b0;
	public static final int delete = 0x7f0902b1;
	public static final int delete_account = 0x7f0902b2;
	public static final int deltaRelative = 0x7f0902b3;
	public static final int dependency_ordering = 0x7f0902b4;
	public static final int des_msg = 0x7f0902b5;
	public static final int des_title = 0x7f0902b6;
	public static final int des_tv = 0x7f0902b7;
	public static final int desc = 0x7f0902b8;
	public static final int desc_img = 0x7f0902b9;
	public static final int desc_rl = 0x7f0902ba;
	public static final int desc_tv = 0x7f0902bb;
	public static final int description = 0x7f0902bc;
	public static final int design_bottom_sheet = 0x7f0902bd;
	public static final int design_menu_item_action_area = 0x7f0902be;
	public static final int design_menu_item_action_area_stub = 0x7f0902bf;
	public static final int design_menu_item_text = 0x7f0902c0;
	public static final int design_navigation_view = 0x7f0902c1;
	public static final int dest_last_modified = 0x7f0902c2;
	public static final int dest_modified_title = 0x7f0902c3;
	public static final int dest_path = 0x7f0902c4;
	public static final int dest_size = 0x7f0902c5;
	public static final int dest_size_title = 0x7f0902c6;
	public static final int dest_title = 0x7f0902c7;
	public static final int detail = 0x7f0902c8;
	public static final int detail_title_rl = 0x7f0902c9;
	public static final int details_date_taken_row = 0x7f0902ca;
	public static final int details_date_taken_title = 0x7f0902cb;
	public static final int details_date_taken_value = 0x7f0902cc;
	public static final int details_file_size_value = 0x7f0902cd;
	public static final int details_image_make_title = 0x7f0902ce;
	public static final int details_image_model_title = 0x7f0902cf;
	public static final int details_image_resolution_title = 0x7f0902d0;
	public static final int details_image_title = 0x7f0902d1;
	public static final int details_make_row = 0x7f0902d2;
	public static final int details_make_value = 0x7f0902d3;
	public static final int details_model_row = 0x7f0902d4;
	public static final int details_model_value = 0x7f0902d5;
	public static final int details_resolution_row = 0x7f0902d6;
	public static final int details_resolution_value = 0x7f0902d7;
	public static final int details_thumbnail_image = 0x7f0902d8;
	public static final int device = 0x7f0902d9;
	public static final int device_detail_info = 0x7f0902da;
	public static final int device_discovery = 0x7f0902db;
	public static final int device_divider_tag = 0x7f0902dc;
	public static final int device_function_rl = 0x7f0902dd;
	public static final int device_grid_view = 0x7f0902de;
	public static final int device_icon_bg = 0x7f0902df;
	public static final int device_install_gp_rl = 0x7f0902e0;
	public static final int device_install_rl = 0x7f0902e1;
	public static final int device_install_web_rl = 0x7f0902e2;
	public static final int device_list = 0x7f0902e3;
	public static final int device_list_exlayout = 0x7f0902e4;
	public static final int device_playing_on = 0x7f0902e5;
	public static final int device_playing_on_desc = 0x7f0902e6;
	public static final int device_progressBar = 0x7f0902e7;
	public static final int device_recom_bg = 0x7f0902e8;
	public static final int device_rl = 0x7f0902e9;
	public static final int device_select_file = 0x7f0902ea;
	public static final int device_select_rl = 0x7f0902eb;
	public static final int device_state_on_image = 0x7f0902ec;
	public static final int device_title_bg = 0x7f0902ed;
	public static final int device_tv_icon = 0x7f0902ee;
	public static final int device_tv_name = 0x7f0902ef;
	public static final int device_type = 0x7f0902f0;
	public static final int device_wifi_name = 0x7f0902f1;
	public static final int device_wrapper_top_icon_iv = 0x7f0902f2;
	public static final int device_wrapper_top_notice_tv = 0x7f0902f3;
	public static final int device_wrapper_top_rl = 0x7f0902f4;
	public static final int dialogContainerView = 0x7f0902f5;
	public static final int dialog_ad_adunlock_img_close = 0x7f0902f6;
	public static final int dialog_adunlock_card_btn = 0x7f0902f7;
	/**
	 * These eight names share a long prefix and are told apart only by their endings. Their ids
	 * run consecutively from 0x02f8 to 0x02ff, so each one names a separate view despite the
	 * near-identical spelling.
	 */
	public static final int dialog_analysis_sensitive_permisssion_cus_des_title_tv = 0x7f0902f8;
	public static final int dialog_analysis_sensitive_permisssion_cus_des_tv = 0x7f0902f9;
	public static final int dialog_analysis_sensitive_permisssion_des_title_tv = 0x7f0902fa;
	public static final int dialog_analysis_sensitive_permisssion_des_tv = 0x7f0902fb;
	public static final int dialog_analysis_sensitive_permisssion_level_title_tv = 0x7f0902fc;
	public static final int dialog_analysis_sensitive_permisssion_level_tv = 0x7f0902fd;
	public static final int dialog_analysis_sensitive_permisssion_name_title_tv = 0x7f0902fe;
	public static final int dialog_analysis_sensitive_permisssion_name_tv = 0x7f0902ff;
	public static final int dialog_button = 0x7f090300;
	public static final int dialog_choose_device_close = 0x7f090301;
	public static final int dialog_choose_device_more = 0x7f090302;
	public static final int dialog_close = 0x7f090303;
	public static final int dialog_content = 0x7f090304;
	public static final int dialog_device_gp_address = 0x7f090305;
	public static final int dialog_device_gp_icon = 0x7f090306;
	public static final int dialog_device_img_close = 0x7f090307;
	public static final int dialog_device_intro_img_close = 0x7f090308;
	public static final int dialog_device_more_on_image = 0x7f090309;
	public static final int dialog_device_name = 0x7f09030a;
	public static final int dialog_device_name_value = 0x7f09030b;
	public static final int dialog_device_tv_icon = 0x7f09030c;
	public static final int dialog_device_web_address = 0x7f09030d;
	public static final int dialog_device_web_icon = 0x7f09030e;
	public static final int dialog_device_wifi = 0x7f09030f;
	public static final int dialog_device_wifi_name_value = 0x7f090310;
	public static final int dialog_download_url = 0x7f090311;
	public static final int dialog_edit_text = 0x7f090312;
	public static final int dialog_home_device_detail_title = 0x7f090313;
	/**
	 * Names are compared case-sensitively. "..._function_Desc" (0x0314) sorts before
	 * "..._function_name" (0x0315) because uppercase 'D' is below lowercase 'n'. Renaming it to
	 * lowercase "desc" would still sort first, since 'd' is also below 'n'. But any rename can
	 * shift neighbours, depending on where the new name lands.
	 */
	public static final int dialog_home_device_function_Desc = 0x7f090314;
	public static final int dialog_home_device_function_name = 0x7f090315;
	public static final int dialog_home_device_install_desc = 0x7f090316;
	public static final int dialog_home_device_install_name = 0x7f090317;
	public static final int dialog_home_device_reco_desc = 0x7f090318;
	public static final int dialog_home_device_reco_img = 0x7f090319;
	public static final int dialog_home_device_reco_name = 0x7f09031a;
	public static final int dialog_layout = 0x7f09031b;
	public static final int dialog_none_scroll_body = 0x7f09031c;
	public static final int dialog_orcode_install_icon = 0x7f09031d;
	public static final int dialog_orcode_scan_tv = 0x7f09031e;
	public static final int dialog_title = 0x7f09031f;
	public static final int dialog_update_msg_lin_content = 0x7f090320;
	public static final int dimensions = 0x7f090321;
	public static final int dir_select_btn = 0x7f090322;
	public static final int direct = 0x7f090323;
	public static final int disableHome = 0x7f090324;
	public static final int disablePostScroll = 0x7f090325;
	public static final int disableScroll = 0x7f090326;
	public static final int disable_ap = 0x7f090327;
	public static final int disable_wifi = 0x7f090328;
	public static final int discard = 0x7f090329;
	public static final int disjoint = 0x7f09032a;
	public static final int disk_analyzer_dialog_img_close = 0x7f09032b;
	public static final int disk_graphic_disk_view = 0x7f09032c;
	public static final int disk_graphic_left_panel = 0x7f09032d;
	public static final int disk_usage_graphic_apk_ind = 0x7f09032e;
	public static final int disk_usage_graphic_apk_size = 0x7f09032f;
	public static final int disk_usage_graphic_doc_ind = 0x7f090330;
	public static final int disk_usage_graphic_doc_size = 0x7f090331;
	public static final int disk_usage_graphic_music_ind = 0x7f090332;
	public static final int disk_usage_graphic_music_size = 0x7f090333;
	public static final int disk_usage_graphic_other_ind = 0x7f090334;
	public static final int disk_usage_graphic_other_size = 0x7f090335;
	public static final int disk_usage_graphic_pic_ind = 0x7f090336;
	public static final int disk_usage_graphic_pic_size = 0x7f090337;
	public static final int disk_usage_graphic_title = 0x7f090338;
	public static final int disk_usage_graphic_video_ind = 0x7f090339;
	public static final int disk_usage_graphic_video_size = 0x7f09033a;
	public static final int diskusage_avail_size = 0x7f09033b;
	public static final int diskusage_total_size = 0x7f09033c;
	public static final int diskusage_used_size = 0x7f09033d;
	public static final int display = 0x7f09033e;
	public static final int display_page = 0x7f09033f;
	public static final int divider = 0x7f090340;
	public static final int divider1 = 0x7f090341;
	public static final int divider2 = 0x7f090342;
	public static final int divider_bottom = 0x7f090343;
	public static final int divider_modify_email = 0x7f090344;
	public static final int divider_tag = 0x7f090345;
	public static final int divider_tag_one = 0x7f090346;
	/**
	 * This is the last entry in the block. 0x7f090347 − 0x7f09018e = 0x1b9, which is 441 steps
	 * above the first entry, so this class holds 442 contiguous ids with no gaps.
	 */
	public static final int divider_tag_three = 0x7f090347;

}
