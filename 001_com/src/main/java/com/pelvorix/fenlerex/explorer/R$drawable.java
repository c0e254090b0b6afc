/*
 * Maps drawable resource names to fixed int IDs, one public static final int per name, so code can
 * use a named field instead of a raw number. The class has no methods and no mutable state, so
 * there is no call order to keep. Each ID shown starts with 0x7f08. The low bits rise by exactly
 * one from each field to the next, in declaration order, and declaration order is ascending
 * character order of the names. These are compile-time constants, so javac copies their values
 * into every class that reads them, and a class compiled against older values keeps those values
 * until it is recompiled.
 */
package com.pelvorix.fenlerex.explorer;

/**
 * The dollar sign is an ordinary identifier character in Java, so this declares a top-level final
 * class literally named R$drawable, not a nested member of a class R. Being final, it cannot be
 * subclassed.
 */
public final class R$drawable {
      /**
       * Lowest ID here, 0x7f08072a, which is 2131232554 in decimal. In the standard Android
       * resource ID layout, the top byte 0x7f is the application package, the next byte 0x08 is
       * the resource type shared by every field here, and the low 16 bits, 0x072a = 1834, are the
       * entry index within that type.
       */
      public static final int material_ic_keyboard_arrow_previous_black_24dp=0x7f08072a;
      /**
       * Worked step: 0x7f08072a + 1 = 0x7f08072b. The value has no meaning beyond being unique and
       * matching the packaged resource table, so callers should compare against this field, never
       * against the literal.
       */
      public static final int material_ic_keyboard_arrow_right_black_24dp=0x7f08072b;
      public static final int material_ic_menu_arrow_down_black_24dp=0x7f08072c;
      public static final int material_ic_menu_arrow_up_black_24dp=0x7f08072d;
      /**
       * "material_..." sorts before "menu_..." because 'a' < 'e' at the second character, which is
       * why these IDs continue upward without a gap.
       */
      public static final int menu_item_selected=0x7f08072e;
      public static final int menu_operating=0x7f08072f;
      public static final int menu_property=0x7f080730;
      public static final int menu_red_dot=0x7f080731;
      public static final int message_box_bg=0x7f080732;
      public static final int message_box_bg_view_mode=0x7f080733;
      public static final int message_box_notification_top_bg=0x7f080734;
      /**
       * "connected" sorts before "connecting" because 'e' < 'i' at the eighth character. So the
       * two connected variants take 0x735 and 0x736, and the two connecting variants take 0x737
       * and 0x738.
       */
      public static final int mr_button_connected_dark=0x7f080735;
      public static final int mr_button_connected_light=0x7f080736;
      public static final int mr_button_connecting_dark=0x7f080737;
      public static final int mr_button_connecting_light=0x7f080738;
      /**
       * A name that is a prefix of another sorts first. mr_button_dark gets 0x739 and
       * mr_button_dark_static gets the next value, 0x73a.
       */
      public static final int mr_button_dark=0x7f080739;
      public static final int mr_button_dark_static=0x7f08073a;
      public static final int mr_button_light=0x7f08073b;
      public static final int mr_button_light_static=0x7f08073c;
      /**
       * After the mr_button_ group the cast-prefixed names continue the count at 0x73d, because
       * "mr_c" sorts after "mr_b".
       */
      public static final int mr_cast_checkbox=0x7f08073d;
      public static final int mr_cast_group_seekbar_track=0x7f08073e;
      public static final int mr_cast_mute_button=0x7f08073f;
      public static final int mr_cast_route_seekbar_track=0x7f080740;
      public static final int mr_cast_stop=0x7f080741;
      public static final int mr_cast_thumb=0x7f080742;
      public static final int mr_dialog_close_dark=0x7f080743;
      public static final int mr_dialog_close_light=0x7f080744;
      public static final int mr_dialog_material_background_dark=0x7f080745;
      public static final int mr_dialog_material_background_light=0x7f080746;
      public static final int mr_group_collapse=0x7f080747;
      public static final int mr_group_expand=0x7f080748;
      public static final int mr_media_pause_dark=0x7f080749;
      public static final int mr_media_pause_light=0x7f08074a;
      public static final int mr_media_play_dark=0x7f08074b;
      public static final int mr_media_play_light=0x7f08074c;
      public static final int mr_media_stop_dark=0x7f08074d;
      public static final int mr_media_stop_light=0x7f08074e;
      public static final int mr_vol_type_audiotrack_dark=0x7f08074f;
      public static final int mr_vol_type_audiotrack_light=0x7f080750;
      /**
       * "msg_" follows "mr_" because 's' > 'r' at the second character. The count simply
       * continues, so this entry is 0x751.
       */
      public static final int msg_box_activity=0x7f080751;
      public static final int msg_box_badge_bg=0x7f080752;
      public static final int msg_box_issue=0x7f080753;
      public static final int msg_box_item_back_has_read=0x7f080754;
      public static final int msg_box_item_back_normal=0x7f080755;
      public static final int msg_box_new=0x7f080756;
      public static final int msg_box_notification=0x7f080757;
      /**
       * "mtrl_" follows "msg_" because 't' > 's', so this name lands at 0x758, right after the
       * last msg_box entry at 0x757.
       */
      public static final int mtrl_dialog_background=0x7f080758;
      public static final int mtrl_dropdown_arrow=0x7f080759;
      public static final int mtrl_ic_arrow_drop_down=0x7f08075a;
      public static final int mtrl_ic_arrow_drop_up=0x7f08075b;
      public static final int mtrl_ic_cancel=0x7f08075c;
      public static final int mtrl_ic_error=0x7f08075d;
      public static final int mtrl_popupmenu_background=0x7f08075e;
      public static final int mtrl_popupmenu_background_dark=0x7f08075f;
      public static final int mtrl_tabs_default_indicator=0x7f080760;
      /**
       * The underscore (0x5F) sorts below every lowercase letter. So both "multi_" names (0x761,
       * 0x762) come before the "multiwindow" names that start at 0x763.
       */
      public static final int multi_files=0x7f080761;
      public static final int multi_window_remove_bg=0x7f080762;
      public static final int multiwindow_current_bg=0x7f080763;
      public static final int multiwindow_default_bg=0x7f080764;
      public static final int multiwindow_remove=0x7f080765;
      public static final int multiwindow_remove_focused=0x7f080766;
      public static final int music_list_item_right_handle_btn=0x7f080767;
      public static final int music_player_button_focus_selector=0x7f080768;
      public static final int music_player_default_bg=0x7f080769;
      public static final int music_player_normal_focus_bg=0x7f08076a;
      /**
       * "my_" follows "mu..." since 'y' > 'u'. This gives 0x76b, and native_... continues at
       * 0x76c.
       */
      public static final int my_msg_empty=0x7f08076b;
      public static final int native_button_rounded_corners_shape=0x7f08076c;
      public static final int native_flag_rounded_corners_shape=0x7f08076d;
      public static final int nav_autobackup=0x7f08076e;
      public static final int nav_es_logo=0x7f08076f;
      public static final int navigation_empty_icon=0x7f080770;
      public static final int net_flashair=0x7f080771;
      public static final int net_folder=0x7f080772;
      public static final int net_ic=0x7f080773;
      public static final int net_wireless_aerocast=0x7f080774;
      public static final int net_wireless_ssd=0x7f080775;
      public static final int net_wirelessadapter=0x7f080776;
      public static final int network_cricle_bg=0x7f080777;
      public static final int networkdisk_add=0x7f080778;
      /**
       * In this group a base name is usually followed at +1 by its "_corner" variant, as here:
       * 0x779, then 0x77a. That pairing only comes from sort order and is not a rule; see the
       * entries at 0x786 and 0x787.
       */
      public static final int networkdisk_baidu=0x7f080779;
      public static final int networkdisk_baidu_corner=0x7f08077a;
      public static final int networkdisk_box=0x7f08077b;
      public static final int networkdisk_box_corner=0x7f08077c;
      public static final int networkdisk_dropbox=0x7f08077d;
      public static final int networkdisk_dropbox_corner=0x7f08077e;
      public static final int networkdisk_flashair=0x7f08077f;
      public static final int networkdisk_gdrive=0x7f080780;
      public static final int networkdisk_gdrive_corner=0x7f080781;
      public static final int networkdisk_jianguoyun=0x7f080782;
      public static final int networkdisk_jianguoyun_corner=0x7f080783;
      public static final int networkdisk_mediafire=0x7f080784;
      public static final int networkdisk_mediafire_corner=0x7f080785;
      /**
       * This base name has no "_corner" sibling, so the next value, 0x787, belongs to a different
       * base name. Deriving a corner ID by adding one to a base ID would give a wrong resource
       * here.
       */
      public static final int networkdisk_mega=0x7f080786;
      public static final int networkdisk_s3=0x7f080787;
      public static final int networkdisk_s3_corner=0x7f080788;
      public static final int networkdisk_skydrive=0x7f080789;
      public static final int networkdisk_skydrive_corner=0x7f08078a;
      public static final int networkdisk_sugarsync=0x7f08078b;
      public static final int networkdisk_sugarsync_corner=0x7f08078c;
      public static final int networkdisk_vdisk=0x7f08078d;
      public static final int networkdisk_yandex=0x7f08078e;
      public static final int networkdisk_yandex_corner=0x7f08078f;
      public static final int new_file_reminder_img=0x7f080790;
      public static final int newfile_daily_list_item_bg_selector=0x7f080791;
      public static final int no_permission_arrow=0x7f080792;
      public static final int no_permission_arrow_press=0x7f080793;
      public static final int no_permission_arrow_selector=0x7f080794;
      /**
       * The none_ entries follow the no_permission_ entries because "non" > "no_" ('n' > '_').
       * They run consecutively from 0x795 to 0x79d.
       */
      public static final int none_app=0x7f080795;
      public static final int none_clipboard=0x7f080796;
      public static final int none_device=0x7f080797;
      public static final int none_document=0x7f080798;
      public static final int none_folder=0x7f080799;
      public static final int none_image=0x7f08079a;
      public static final int none_music=0x7f08079b;
      public static final int none_screen=0x7f08079c;
      public static final int none_video=0x7f08079d;
      public static final int noselected_focus_selector=0x7f08079e;
      public static final int notification_action_background=0x7f08079f;
      public static final int notification_backup=0x7f0807a0;
      /**
       * The _bg variants sort as written: plain notification_bg (0x7a1), then _black, _low,
       * _low_normal, _low_pressed, _normal, _normal_pressed, _orange and _red, up to 0x7a9.
       */
      public static final int notification_bg=0x7f0807a1;
      public static final int notification_bg_black=0x7f0807a2;
      public static final int notification_bg_low=0x7f0807a3;
      public static final int notification_bg_low_normal=0x7f0807a4;
      public static final int notification_bg_low_pressed=0x7f0807a5;
      public static final int notification_bg_normal=0x7f0807a6;
      public static final int notification_bg_normal_pressed=0x7f0807a7;
      public static final int notification_bg_orange=0x7f0807a8;
      public static final int notification_bg_red=0x7f0807a9;
      public static final int notification_compress=0x7f0807aa;
      public static final int notification_copy=0x7f0807ab;
      public static final int notification_delete=0x7f0807ac;
      public static final int notification_done=0x7f0807ad;
      public static final int notification_eslogo=0x7f0807ae;
      public static final int notification_extract=0x7f0807af;
      public static final int notification_fail=0x7f0807b0;
      public static final int notification_icon_background=0x7f0807b1;
      public static final int notification_item_bg=0x7f0807b2;
      public static final int notification_lock=0x7f0807b3;
      public static final int notification_move=0x7f0807b4;
      public static final int notification_ongoing=0x7f0807b5;
      public static final int notification_play_to=0x7f0807b6;
      public static final int notification_player=0x7f0807b7;
      public static final int notification_receive=0x7f0807b8;
      public static final int notification_rename=0x7f0807b9;
      public static final int notification_sdcard=0x7f0807ba;
      public static final int notification_sdcard_bg=0x7f0807bb;
      public static final int notification_search=0x7f0807bc;
      public static final int notification_send=0x7f0807bd;
      public static final int notification_sensitive_icon=0x7f0807be;
      public static final int notification_sensitive_permission_go_icon=0x7f0807bf;
      public static final int notification_sensitive_small_icon=0x7f0807c0;
      public static final int notification_syn=0x7f0807c1;
      public static final int notification_template_icon_bg=0x7f0807c2;
      public static final int notification_template_icon_low_bg=0x7f0807c3;
      public static final int notification_tile_bg=0x7f0807c4;
      public static final int notification_unlock=0x7f0807c5;
      public static final int notification_update=0x7f0807c6;
      public static final int notification_video=0x7f0807c7;
      /**
       * "notify" sorts after "notification" because the two names first differ at the sixth
       * character, where 'i' < 'y'. That puts this entry after every notification_ entry, at
       * 0x7c8.
       */
      public static final int notify_panel_notification_icon_bg=0x7f0807c8;
      public static final int open_recomm_title_recomm_img_gray=0x7f0807c9;
      public static final int orange_radius_rectangle_bg=0x7f0807ca;
      /**
       * Digits (0x30–0x39) sort below lowercase letters. So p20, p24, p25 and p26 (0x7cb–0x7ce)
       * come before pay_dialog_bt at 0x7cf.
       */
      public static final int p20=0x7f0807cb;
      public static final int p24=0x7f0807cc;
      public static final int p25=0x7f0807cd;
      public static final int p26=0x7f0807ce;
      /**
       * A base name is followed by its _normal and _pressed variants in sort order: 0x7cf, 0x7d0,
       * 0x7d1.
       */
      public static final int pay_dialog_bt=0x7f0807cf;
      public static final int pay_dialog_bt_normal=0x7f0807d0;
      public static final int pay_dialog_bt_pressed=0x7f0807d1;
      public static final int pcs_download=0x7f0807d2;
      public static final int pcs_folder=0x7f0807d3;
      public static final int pcs_home_content_button=0x7f0807d4;
      public static final int pcs_home_content_button_click=0x7f0807d5;
      public static final int pcs_hot_folder=0x7f0807d6;
      public static final int pcs_icon_share=0x7f0807d7;
      public static final int pcs_instruction=0x7f0807d8;
      public static final int pcs_login_qq=0x7f0807d9;
      public static final int pcs_login_renren=0x7f0807da;
      public static final int pcs_login_weibo=0x7f0807db;
      public static final int pcs_message_one=0x7f0807dc;
      public static final int permission_full_screen_rationale_icon=0x7f0807dd;
      public static final int permission_ikon=0x7f0807de;
      public static final int permission_ikon_land=0x7f0807df;
      public static final int pic_folder=0x7f0807e0;
      public static final int player_next=0x7f0807e1;
      public static final int player_pause=0x7f0807e2;
      public static final int player_play=0x7f0807e3;
      public static final int point_off=0x7f0807e4;
      public static final int point_on=0x7f0807e5;
      public static final int pop_box_b_list=0x7f0807e6;
      public static final int popbox_moveto_content_bg=0x7f0807e7;
      public static final int popbox_moveto_path_bg=0x7f0807e8;
      /**
       * The four arrow directions sort as down, left, right, up, which gives 0x7e9, 0x7ea, 0x7eb
       * and 0x7ec in that order.
       */
      public static final int popupbox_arrow_down=0x7f0807e9;
      public static final int popupbox_arrow_left=0x7f0807ea;
      public static final int popupbox_arrow_right=0x7f0807eb;
      public static final int popupbox_arrow_up=0x7f0807ec;
      public static final int popupbox_bg=0x7f0807ed;
      public static final int popupbox_button_action_bg=0x7f0807ee;
      public static final int popupbox_button_action_bg_click=0x7f0807ef;
      public static final int popupbox_button_action_selector=0x7f0807f0;
      public static final int popupbox_button_back_bg=0x7f0807f1;
      public static final int popupbox_button_back_bg_click=0x7f0807f2;
      public static final int popupbox_button_cancel_left_selector=0x7f0807f3;
      public static final int popupbox_button_cancel_middle_selector=0x7f0807f4;
      public static final int popupbox_button_cancel_right_selector=0x7f0807f5;
      public static final int popupbox_button_cancel_single_selector=0x7f0807f6;
      public static final int popupbox_button_cancel_window_left=0x7f0807f7;
      public static final int popupbox_button_cancel_window_left_click=0x7f0807f8;
      public static final int popupbox_button_cancel_window_middle=0x7f0807f9;
      public static final int popupbox_button_cancel_window_middle_click=0x7f0807fa;
      public static final int popupbox_button_cancel_window_right=0x7f0807fb;
      public static final int popupbox_button_cancel_window_right_click=0x7f0807fc;
      /**
       * The confirm names are ordered by the character after "confirm_": c, l, m, r, s, w. So
       * plain confirm (0x7fd) and confirm_click come first, confirm_selector sits at 0x802, and
       * the window_ forms run from 0x803 to 0x808.
       */
      public static final int popupbox_button_confirm=0x7f0807fd;
      public static final int popupbox_button_confirm_click=0x7f0807fe;
      public static final int popupbox_button_confirm_left_selector=0x7f0807ff;
      public static final int popupbox_button_confirm_middle_selector=0x7f080800;
      public static final int popupbox_button_confirm_right_selector=0x7f080801;
      public static final int popupbox_button_confirm_selector=0x7f080802;
      public static final int popupbox_button_confirm_window_left=0x7f080803;
      public static final int popupbox_button_confirm_window_left_click=0x7f080804;
      public static final int popupbox_button_confirm_window_middle=0x7f080805;
      public static final int popupbox_button_confirm_window_middle_click=0x7f080806;
      public static final int popupbox_button_confirm_window_right=0x7f080807;
      public static final int popupbox_button_confirm_window_right_click=0x7f080808;
      public static final int popupbox_button_copy_bg=0x7f080809;
      public static final int popupbox_button_copy_bg_click=0x7f08080a;
      public static final int popupbox_button_copy_selector=0x7f08080b;
      /**
       * The checkbox state names sort as checked, disabled, drawable, unchecked, giving 0x80c to
       * 0x80f. Their order follows spelling, not any state sequence.
       */
      public static final int popupbox_checkbox_checked=0x7f08080c;
      public static final int popupbox_checkbox_disabled=0x7f08080d;
      public static final int popupbox_checkbox_drawable=0x7f08080e;
      public static final int popupbox_checkbox_unchecked=0x7f08080f;
      public static final int popupbox_content_bg=0x7f080810;
      public static final int popupbox_content_selected=0x7f080811;
      public static final int popupbox_input_bg=0x7f080812;
      public static final int popupbox_input_bg_50=0x7f080813;
      public static final int popupbox_listview_bg_click=0x7f080814;
      public static final int popupbox_listview_selector=0x7f080815;
      public static final int popupbox_radio_button_checked=0x7f080816;
      public static final int popupbox_radio_button_checked_disabled=0x7f080817;
      public static final int popupbox_radio_button_unchecked=0x7f080818;
      public static final int popupbox_radio_button_unchecked_disabled=0x7f080819;
      public static final int popupbox_select_bg=0x7f08081a;
      public static final int popupbox_sublist_selector=0x7f08081b;
      /**
       * "poster_" sorts after "popupbox_" because 's' > 'p' at the fourth character, so this group
       * starts at 0x81c.
       */
      public static final int poster_autobackup=0x7f08081c;
      public static final int poster_editor=0x7f08081d;
      public static final int poster_hidesysfile=0x7f08081e;
      public static final int poster_manage_home_grid=0x7f08081f;
      public static final int poster_noad=0x7f080820;
      public static final int poster_smb=0x7f080821;
      public static final int poster_theme=0x7f080822;
      public static final int poster_video_convert_gif=0x7f080823;
      public static final int poster_video_edit=0x7f080824;
      public static final int poster_video_stitch=0x7f080825;
      public static final int power_analysis_button_normal=0x7f080826;
      public static final int power_analysis_button_pressed=0x7f080827;
      /**
       * "pref_" sorts before "preference_" because '_' (0x5F) is below 'e' (0x65). So
       * pref_category_bg (0x828) precedes preference_background (0x82a).
       */
      public static final int pref_category_bg=0x7f080828;
      public static final int pref_category_bg_bottom_divider=0x7f080829;
      public static final int preference_background=0x7f08082a;
      public static final int preference_checkbox_drawable=0x7f08082b;
      public static final int preference_list_divider_material=0x7f08082c;
      public static final int preference_radio_drawable=0x7f08082d;
      /**
       * The premium_ names continue the run from 0x82e to 0x83e without a gap, as every group does
       * here.
       */
      public static final int premium_all_features_left=0x7f08082e;
      public static final int premium_all_features_right=0x7f08082f;
      public static final int premium_bt_bkg=0x7f080830;
      public static final int premium_details_scrollbar_thumb=0x7f080831;
      public static final int premium_head_left=0x7f080832;
      public static final int premium_head_right=0x7f080833;
      public static final int premium_pay_bt_selector=0x7f080834;
      public static final int premium_pay_button_bg=0x7f080835;
      public static final int premium_plus_bt_shade=0x7f080836;
      public static final int premium_plus_pay_button=0x7f080837;
      public static final int premium_plus_sku_item_bg=0x7f080838;
      public static final int premium_sku_item_bg=0x7f080839;
      public static final int premium_splash_bg=0x7f08083a;
      public static final int premium_splash_buy_bg=0x7f08083b;
      public static final int premium_splash_shape=0x7f08083c;
      public static final int premium_splash_sku_item_bg=0x7f08083d;
      public static final int premium_upgrade_head_bg=0x7f08083e;
      /**
       * Every "progress_" name sorts before every "progressbar_" name because '_' is below 'b'. So
       * 0x83f to 0x841 come first and the progressbar_ entries start at 0x842.
       */
      public static final int progress_bar=0x7f08083f;
      public static final int progress_blue_drawable=0x7f080840;
      public static final int progress_drawable=0x7f080841;
      public static final int progressbar_adunlock_dialog=0x7f080842;
      public static final int progressbar_gray=0x7f080843;
      public static final int progressbar_green=0x7f080844;
      public static final int progressbar_notification_sdcard=0x7f080845;
      public static final int progressbar_notification_sdcard_black=0x7f080846;
      public static final int progressbar_recomm=0x7f080847;
      /**
       * "prompt" follows the progress names because 'm' > 'g' at the fifth character, which places
       * it at 0x848.
       */
      public static final int prompt=0x7f080848;
      public static final int property_big_view_bg=0x7f080849;
      public static final int pull_end=0x7f08084a;
      public static final int pull_normal=0x7f08084b;
      public static final int qr_code=0x7f08084c;
      public static final int radio_button_background=0x7f08084d;
      public static final int radio_button_drawable=0x7f08084e;
      public static final int rating_bar_large_bg=0x7f08084f;
      public static final int recommend_flag=0x7f080850;
      public static final int recommendation_content_button_download_bg=0x7f080851;
      public static final int recommendation_content_button_download_bg_click=0x7f080852;
      public static final int recommendation_content_button_run_bg=0x7f080853;
      public static final int recommendation_content_button_run_bg_click=0x7f080854;
      public static final int recycle_setting_icon=0x7f080855;
      /**
       * The remote_ names sort by their suffix. The base remote_button (0x857) precedes
       * remote_button_background and remote_button_click because the shorter prefix sorts first.
       */
      public static final int remote_address_bg=0x7f080856;
      public static final int remote_button=0x7f080857;
      public static final int remote_button_background=0x7f080858;
      public static final int remote_button_click=0x7f080859;
      public static final int remote_icon_wifioff=0x7f08085a;
      public static final int remote_icon_wifion=0x7f08085b;
      public static final int remote_setting_icon=0x7f08085c;
      public static final int remove_ad_btn_bg=0x7f08085d;
      public static final int room_rating_bar=0x7f08085e;
      /**
       * These four names follow their plain alphabetical suffixes: disabled, normal, pressed,
       * selector, giving 0x85f to 0x862.
       */
      public static final int sapi_btn_disabled=0x7f08085f;
      public static final int sapi_btn_normal=0x7f080860;
      public static final int sapi_btn_pressed=0x7f080861;
      public static final int sapi_btn_selector=0x7f080862;
      public static final int sapi_icon_connection_failed=0x7f080863;
      public static final int sapi_icon_network_unavailable=0x7f080864;
      public static final int scene_fs_style_02_bg=0x7f080865;
      public static final int scene_fs_style_02_middle_img=0x7f080866;
      /**
       * "sd_" sorts before "sdcard_" because '_' is below 'c', so this is 0x867 and sdcard_folder
       * follows at 0x868.
       */
      public static final int sd_operate_step=0x7f080867;
      public static final int sdcard_folder=0x7f080868;
      public static final int sdcard_notification_more_bg_selector=0x7f080869;
      public static final int sdcard_notification_more_black_bg_selector=0x7f08086a;
      /**
       * This numbered series is ordered by comparing characters, not numbers. So _0 is 0x86b and
       * _1 is 0x86c, but _10 and _100 come next, before _11.
       */
      public static final int sdcard_notification_status_0=0x7f08086b;
      public static final int sdcard_notification_status_1=0x7f08086c;
      public static final int sdcard_notification_status_10=0x7f08086d;
      /**
       * "_100" sorts between "_10" and "_11" because after the shared "10" the character '0' is
       * below '1'. This entry is therefore 0x86e, right after _10 at 0x86d.
       */
      public static final int sdcard_notification_status_100=0x7f08086e;
      public static final int sdcard_notification_status_11=0x7f08086f;
      public static final int sdcard_notification_status_12=0x7f080870;
      public static final int sdcard_notification_status_13=0x7f080871;
      public static final int sdcard_notification_status_14=0x7f080872;
      public static final int sdcard_notification_status_15=0x7f080873;
      public static final int sdcard_notification_status_16=0x7f080874;
      public static final int sdcard_notification_status_17=0x7f080875;
      public static final int sdcard_notification_status_18=0x7f080876;
      public static final int sdcard_notification_status_19=0x7f080877;
      /**
       * Worked trace: _1 is 0x86c, and the eleven names _10, _100 and _11 to _19 sit between it
       * and _2. So _2 is 0x86c + 12 = 0x878. A numeric suffix cannot be turned into an ID by
       * adding it to the ID of _0.
       */
      public static final int sdcard_notification_status_2=0x7f080878;
      public static final int sdcard_notification_status_20=0x7f080879;
      public static final int sdcard_notification_status_21=0x7f08087a;
      public static final int sdcard_notification_status_22=0x7f08087b;
      public static final int sdcard_notification_status_23=0x7f08087c;
      public static final int sdcard_notification_status_24=0x7f08087d;
      public static final int sdcard_notification_status_25=0x7f08087e;
      public static final int sdcard_notification_status_26=0x7f08087f;
      public static final int sdcard_notification_status_27=0x7f080880;
      public static final int sdcard_notification_status_28=0x7f080881;
      public static final int sdcard_notification_status_29=0x7f080882;
      /**
       * The same pattern repeats. The ten names _20 to _29 sit between _2 (0x878) and _3, so _3 is
       * 0x878 + 11 = 0x883.
       */
      public static final int sdcard_notification_status_3=0x7f080883;
      public static final int sdcard_notification_status_30=0x7f080884;
      public static final int sdcard_notification_status_31=0x7f080885;
      public static final int sdcard_notification_status_32=0x7f080886;
      public static final int sdcard_notification_status_33=0x7f080887;
      public static final int sdcard_notification_status_34=0x7f080888;
      public static final int sdcard_notification_status_35=0x7f080889;
      public static final int sdcard_notification_status_36=0x7f08088a;
      public static final int sdcard_notification_status_37=0x7f08088b;
      public static final int sdcard_notification_status_38=0x7f08088c;
      public static final int sdcard_notification_status_39=0x7f08088d;
      /**
       * _3 is 0x883 and ten names _30 to _39 follow it, so _4 is 0x883 + 11 = 0x88e. Code that
       * picks one of these by a computed number must map the number to the field, not do
       * arithmetic on the IDs.
       */
      public static final int sdcard_notification_status_4=0x7f08088e;
      public static final int sdcard_notification_status_40=0x7f08088f;
      public static final int sdcard_notification_status_41=0x7f080890;
      public static final int sdcard_notification_status_42=0x7f080891;
      public static final int sdcard_notification_status_43=0x7f080892;
      public static final int sdcard_notification_status_44=0x7f080893;
      public static final int sdcard_notification_status_45=0x7f080894;
      public static final int sdcard_notification_status_46=0x7f080895;
      public static final int sdcard_notification_status_47=0x7f080896;
      public static final int sdcard_notification_status_48=0x7f080897;
      public static final int sdcard_notification_status_49=0x7f080898;
      public static final int sdcard_notification_status_5=0x7f080899;
      public static final int sdcard_notification_status_50=0x7f08089a;
      public static final int sdcard_notification_status_51=0x7f08089b;
      public static final int sdcard_notification_status_52=0x7f08089c;
      public static final int sdcard_notification_status_53=0x7f08089d;
      public static final int sdcard_notification_status_54=0x7f08089e;
      public static final int sdcard_notification_status_55=0x7f08089f;
      public static final int sdcard_notification_status_56=0x7f0808a0;
      public static final int sdcard_notification_status_57=0x7f0808a1;
      public static final int sdcard_notification_status_58=0x7f0808a2;
      public static final int sdcard_notification_status_59=0x7f0808a3;
      /**
       * _5 is 0x899, and the ten names _50 to _59 follow it, so _6 is 0x899 + 11 = 0x8a4.
       */
      public static final int sdcard_notification_status_6=0x7f0808a4;
      public static final int sdcard_notification_status_60=0x7f0808a5;
      public static final int sdcard_notification_status_61=0x7f0808a6;
      public static final int sdcard_notification_status_62=0x7f0808a7;
      /**
       * Highest ID here, 0x7f0808a8 = 2131232936, which is still positive as a signed Java int
       * because the top byte is 0x7f. Its entry index is 0x8a8 − 0x72a = 382 above the first
       * field, which matches the 383 consecutive fields declared in this class.
       */
      public static final int sdcard_notification_status_63=0x7f0808a8;
}
