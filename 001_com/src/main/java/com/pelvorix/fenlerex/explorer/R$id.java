/*
 * Maps 855 identifier names to fixed int values that Android code passes wherever the framework
 * takes a resource id, for example findViewById. Every member is a public static final int set
 * from a literal, so each reference is a compile-time constant that javac copies into the calling
 * class, and it may serve as a switch case label. The values form one unbroken ascending run in
 * the same order as the names, from bottomDrawer at 0x7f09018e to gif_float_half_textview at
 * 0x7f0904e4. Each field is exactly one above the field before it. There are no methods and no
 * mutable state, so there is no call order to respect; callers only read the constants.
 */
package com.pelvorix.fenlerex.explorer;

/**
 * Holds only constants, and final blocks subclassing. No constructor is declared, so the implicit
 * public one exists, but an instance would carry no state of its own. Every field is a constant
 * variable set by a literal, so another class that reads one resolves it at compile time and does
 * not load or initialise this class. A changed value here therefore reaches only classes that are
 * compiled again against it; classes built earlier keep the old number.
 */
public final class R$id {
	/**
	 * First value of the run. Any later entry can be checked against it, because each field equals
	 * 0x7f09018e plus its zero-based position in the table. In the platform's resource id layout
	 * the top byte names the package and the next byte the type. Every value here shares the upper
	 * half 0x7f09, so entries differ only in their low sixteen bits, which climb from 0x018e.
	 */
	public static final int bottomDrawer = 0x7f09018e;
	public static final int bottom_container = 0x7f09018f;
	/**
	 * bottomDrawer and bottom_drawer_layout are separate fields with separate values, 0x7f09018e
	 * and 0x7f090190. Java names are case-sensitive and the underscores count. Code that picks the
	 * wrong spelling still compiles and simply targets a different id, so a mix-up only shows at
	 * runtime.
	 */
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
	/**
	 * browserBtn sorts before browser_actions_header_text because names follow plain
	 * character-code order. An uppercase letter (B is 0x42) comes before the underscore (0x5f),
	 * which comes before any lowercase letter. The same rule puts btnCharset, btnLayout, btnSort
	 * and btnUp ahead of btn_action further down.
	 */
	public static final int browserBtn = 0x7f09019f;
	public static final int browser_actions_header_text = 0x7f0901a0;
	public static final int browser_actions_menu_item_icon = 0x7f0901a1;
	public static final int browser_actions_menu_item_text = 0x7f0901a2;
	public static final int browser_actions_menu_items = 0x7f0901a3;
	public static final int browser_actions_menu_view = 0x7f0901a4;
	public static final int brush_drag = 0x7f0901a5;
	/**
	 * Worked check of the one-step rule: 0x7f0901a6 minus 0x7f09018e is 0x18, which is 24. That
	 * makes btn the twenty-fifth field counting bottomDrawer as the first, with no value skipped
	 * or reused between them.
	 */
	public static final int btn = 0x7f0901a6;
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
	/**
	 * btn_ok (0x7f0901bd) and btn_cancel (0x7f0901af) can be case labels in one switch because
	 * both are compile-time constants with different values. A switch holding two labels of equal
	 * value would not compile. No two fields in this table share a value, because the sequence
	 * strictly rises, so any set of them can share one switch.
	 */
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
	/**
	 * button, button1 and btn are three ids: 0x7f0901ce, 0x7f0901cf and 0x7f0901a6. button1 sits
	 * straight after button because a name that is a prefix of a longer one sorts first.
	 */
	public static final int button = 0x7f0901ce;
	public static final int button1 = 0x7f0901cf;
	/**
	 * buttonPanel (0x7f0901d0) and button_panel (0x7f0901d6) differ only by case and an
	 * underscore, yet they hold unrelated values six apart. findViewById with an id whose view is
	 * absent from the current hierarchy returns null rather than throwing. Choosing the other
	 * spelling therefore compiles and fails only when the null result is used.
	 */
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
	/**
	 * cache_measures is a plain int in the same run as every other entry, as are
	 * center_horizontal, chain, clip_vertical and similar word-like names. Nothing in this class
	 * marks one kind of name apart from another; how a value is used is set entirely by the code
	 * that reads it.
	 */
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
	/**
	 * center comes before center_horizontal, center_img and the rest of that family because a
	 * shorter prefix sorts first. center_vertical lands last at 0x7f0901fc, after center_text at
	 * 0x7f0901fb, because v follows t.
	 */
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
	/**
	 * checkBox, check_box and checkbox hold 0x7f090206, 0x7f090209 and 0x7f09020d, three distinct
	 * ids. Sorting puts them in that order: B is below the underscore, and the underscore is below
	 * b. checkBox1 and checkBox2 slot in directly after checkBox at 0x7f090207 and 0x7f090208.
	 */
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
	/**
	 * clear, clearAll and clear_file_also run 0x7f09022f, 0x7f090230, 0x7f090231. clearAll
	 * precedes clear_file_also because A (0x41) is lower than the underscore at the same position.
	 */
	public static final int clear = 0x7f09022f;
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
	/**
	 * close, close_ad, close_btn, close_image_view, close_img and close_tv take the six
	 * consecutive values 0x7f09023d to 0x7f090242. A view registered under one of them cannot be
	 * found by looking it up under another.
	 */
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
	 * content, contentPanel and content_panel are three separate fields: 0x7f090263, 0x7f090265
	 * and 0x7f090277. Every camel-case content name, up to contentTv, sorts ahead of every
	 * content_ name, which is why the gap between the last two is eighteen.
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
	/**
	 * The daily_ entries, from daily_ad_icon_iv at 0x7f090291 to daily_title_tv at 0x7f0902a3, are
	 * nineteen consecutive values. Character-code sorting keeps every name with the same prefix
	 * together, so a shared prefix always yields one contiguous block of ids.
	 */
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
	/**
	 * The block from device to device_wrapper_top_rl runs 0x7f0902d9 to 0x7f0902f4. That
	 * difference is 0x1b, or 27, which gives 28 fields, one per name and none repeated.
	 */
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
	/**
	 * dialogContainerView precedes every dialog_ name because C (0x43) is below the underscore.
	 * The camel-case name therefore takes the lowest value of the dialog group, 0x7f0902f5.
	 */
	public static final int dialogContainerView = 0x7f0902f5;
	public static final int dialog_ad_adunlock_img_close = 0x7f0902f6;
	public static final int dialog_adunlock_card_btn = 0x7f0902f7;
	/**
	 * The length of a name has no bearing on its value. The eight long
	 * dialog_analysis_sensitive_permisssion_ names still take the consecutive values 0x7f0902f8 to
	 * 0x7f0902ff, exactly as short names do.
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
	/**
	 * Each disk_usage_graphic_ category gets an adjacent pair, _ind then _size, because d sorts
	 * before s. For example, apk takes 0x7f09032e and 0x7f09032f. disk_usage_graphic_title falls
	 * between pic_size and video_ind because t sits between p and v.
	 */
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
	/**
	 * The diskusage_ names come after every disk_ name. At the fifth character, u (0x75) is above
	 * the underscore (0x5f), so diskusage_avail_size takes 0x7f09033b, after
	 * disk_usage_graphic_video_size at 0x7f09033a.
	 */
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
	 * Last value written in hexadecimal, 0x7f090347. The next field continues the same run in
	 * decimal notation, and the notation has no effect on the int stored.
	 */
	public static final int divider_tag_three = 0x7f090347;

    /**
     * 2131297096 equals 0x7f090348, one above divider_tag_three. To read any decimal entry in hex,
     * subtract 2131296256, which is 0x7f090000, and write the remainder in hex: here 2131297096
     * minus 2131296256 is 840, which is 0x348. Writing final static instead of static final, and
     * the changed indentation, mean the same to the compiler.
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
    /**
     * drag is followed by dragDown, dragEnd, dragLeft, dragRight, dragStart and dragUp (2131297116
     * to 2131297121), all before drag_action_image. The camel-case names come first because their
     * uppercase letters are below the underscore, and among themselves they sort D, E, L, R, S, U.
     */
    public final static int drag = 2131297115;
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
    /**
     * The durec_ names form the longest single-prefix block in this table:
     * durec_add_intro_outro_loading at 2131297142 through durec_view_pager at 2131297255. The
     * difference is 113, which gives 114 consecutive fields. durecord_appbar follows at 2131297256
     * because o is above the underscore.
     */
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
    /**
     * durec_crop_ratio_16_9_btn sorts ahead of durec_crop_ratio_1_1_btn because, at the character
     * after the shared 1, the digit 6 (0x36) is below the underscore (0x5f). The 3_4, 4_3 and 9_16
     * names follow in order of their first digit, and free comes last because a lowercase letter
     * is above every digit.
     */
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
     * durec_loading_vew (2131297185) and durec_loading_view (2131297186) are two distinct fields
     * one apart. A lookup with one never matches a view registered under the other, so the
     * spellings cannot be treated as interchangeable.
     */
    public final static int durec_loading_vew = 2131297185;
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
     * easeIn, easeInOut and easeOut take 2131297257, 2131297258 and 2131297259. easeIn leads as a
     * prefix of easeInOut, and easeInOut precedes easeOut because I (0x49) is below O (0x4f).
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
     * Worked conversion: 2131297301 minus 2131296256 is 1045, which is 0x415, so end is
     * 0x7f090415. That sits 205 above divider_tag_two's 0x348, matching its place 205 fields
     * further down the table.
     */
    public final static int end = 2131297301;
    public final static int endToStart = 2131297302;
    public final static int end_desc_text = 2131297303;
    public final static int end_drawer = 2131297304;
    public final static int end_img = 2131297305;
    public final static int end_mem_text = 2131297306;
    public final static int end_padder = 2131297307;
    public final static int end_time_picker = 2131297308;
    public final static int enterAlways = 2131297309;
    public final static int enterAlwaysCollapsed = 2131297310;
    public final static int enter_home = 2131297311;
    public final static int es_basic_info_rl = 2131297312;
    public final static int es_guestrue_drawer = 2131297313;
    /**
     * etPassword sorts before et_ap_name and the other et_ names because P is below the
     * underscore. That gives it 2131297314, while et_ap_name follows at 2131297315.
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
    /**
     * feature_tv1 through feature_tv8 are eight consecutive values, 2131297348 to 2131297355. A
     * single digit suffix sorts in numeric order, so tv1 gets the lowest value and tv8 the
     * highest.
     */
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
     * fileName (2131297366), file_name (2131297377) and filename (2131297398) are three unrelated
     * ids. Sorting spreads them apart: N, then the underscore, then n. The gaps between them are
     * filled by every file_ name that falls in between.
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
    public final static int file_name = 2131297377;
    public final static int file_name_tv = 2131297378;
    public final static int file_path_tv = 2131297379;
    public final static int file_send_classify_view = 2131297380;
    public final static int file_send_home_view = 2131297381;
    public final static int file_size_tv = 2131297382;
    public final static int file_text_view = 2131297383;
    /**
     * file_tranfer_group_item_lin_first and its sibling sort ahead of every file_transfer_ name
     * because, after the shared file_tran, f (0x66) is below s (0x73). Both spellings are kept
     * exactly as declared; each is its own field.
     */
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
    /**
     * The thirteen find_action_mode_ names run 2131297405 to 2131297417. Each direction or action
     * has a base name followed by its _icon and _title forms, because a prefix sorts before its
     * extensions: replace_all, replace_all_icon and replace_all_title come before replace_icon.
     */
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
    /**
     * If a value from this class is used as a key for View.setTag(int, Object), the framework
     * rejects keys whose top byte marks them as framework-owned or package-less by throwing
     * IllegalArgumentException. Every value here has 0x7f in its top byte, which satisfies that
     * check; a hand-written small constant would not.
     */
    public final static int fragment_container_view_tag = 2131297467;
    public final static int frame_choose = 2131297468;
    public final static int frame_layout = 2131297469;
    public final static int frame_waiting = 2131297470;
    /**
     * from (2131297471) and from_ (2131297472) differ only by a trailing underscore and are still
     * distinct fields. The bare prefix sorts first, and every from_ name with more characters
     * follows.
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
     * ftps_encryption and the other ftps_ names come after ftp_mode_table_row because, at the
     * fourth character, s is above the underscore. The ftp_ block therefore ends at 2131297482
     * before ftps_encryption starts at 2131297483.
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
    public final static int ghost_view = 2131297492;
    public final static int ghost_view_holder = 2131297493;
    public final static int gif_convert_btn = 2131297494;
    public final static int gif_convert_loading = 2131297495;
    public final static int gif_convert_preview_btn = 2131297496;
    public final static int gif_convert_progress = 2131297497;
    public final static int gif_convert_range_seek_bar = 2131297498;
    public final static int gif_convert_seekbar_infobar = 2131297499;
    /**
     * gif_converter_player (2131297500) follows every gif_convert_ name, ending with
     * gif_convert_seekbar_infobar at 2131297499. After gif_convert the underscore is below e, so
     * the shorter stem and all its extensions come first.
     */
    public final static int gif_converter_player = 2131297500;
    public final static int gif_converter_view = 2131297501;
    public final static int gif_delay_increase = 2131297502;
    public final static int gif_delay_reduce = 2131297503;
    public final static int gif_delay_seekbar = 2131297504;
    public final static int gif_delay_seekbar_value = 2131297505;
    public final static int gif_draggable_halfview = 2131297506;
    public final static int gif_draggable_view = 2131297507;
    /**
     * Last and highest value: 2131297508 minus 2131296256 is 1252, which is 0x4e4, so this is
     * 0x7f0904e4. The distance from bottomDrawer's 0x18e is 854, which confirms 855 fields with no
     * gap or repeat. All values stay below 0x7fffffff, so each is a positive int and none equals
     * View.NO_ID, which is -1.
     */
    public final static int gif_float_half_textview = 2131297508;
}
