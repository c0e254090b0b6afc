/*
 * Maps string resource names to fixed int identifiers, one public static final int constant per
 * name. Callers pass these numbers wherever a string resource identifier is expected instead of
 * spelling out the raw value. Each value has three parts: the top byte 0x7f, the next byte 0x11
 * shared by every entry here, and a low 16-bit entry index that starts at zero and rises by one
 * down the list. The class has no methods, no instance state and no required call order. All of
 * its content is this name-to-number table.
 */
package com.pelvorix.fenlerex.explorer;

/**
 * Holds only compile-time constants, so nothing runs when the class is loaded and no
 * initialization order matters. Being final, it cannot be subclassed. Any other class that
 * references a field here gets the number written into its own compiled code, not read from this
 * class at run time.
 */
public final class R$string {
    /**
     * First entry, index 0. These names begin with underscores, and underscore (0x5F) sorts before
     * every lowercase letter (0x61 and up), so they lead the list. For any line, value =
     * 0x7f110000 + index. Here 0x7f110000 + 0 = 0x7f110000.
     */
    public static final int __picker_done=0x7f110000;
    public static final int __picker_image_count=0x7f110001;
    public static final int __picker_image_one_count=0x7f110002;
    public static final int __picker_over_max_count_tips=0x7f110003;
    public static final int __picker_video_count=0x7f110004;
    public static final int __picker_video_one_count=0x7f110005;
    /**
     * Index 6 gives 0x7f110000 + 6 = 0x7f110006. Entries with the same prefix stay adjacent
     * because the list follows ascending name order. A new name with this prefix would land among
     * them and push up the index of every later entry.
     */
    public static final int abc_action_bar_home_description=0x7f110006;
    public static final int abc_action_bar_up_description=0x7f110007;
    public static final int abc_action_menu_overflow_description=0x7f110008;
    public static final int abc_action_mode_done=0x7f110009;
    /**
     * The index runs in hexadecimal. Entry 10 is 0x0a, not 0x10, so 0x7f11000a follows 0x7f110009.
     * Converting one of these numbers by eye needs hex, not decimal.
     */
    public static final int abc_activity_chooser_view_see_all=0x7f11000a;
    public static final int abc_activitychooserview_choose_application=0x7f11000b;
    public static final int abc_capital_off=0x7f11000c;
    public static final int abc_capital_on=0x7f11000d;
    public static final int abc_menu_alt_shortcut_label=0x7f11000e;
    public static final int abc_menu_ctrl_shortcut_label=0x7f11000f;
    public static final int abc_menu_delete_shortcut_label=0x7f110010;
    public static final int abc_menu_enter_shortcut_label=0x7f110011;
    public static final int abc_menu_function_shortcut_label=0x7f110012;
    public static final int abc_menu_meta_shortcut_label=0x7f110013;
    public static final int abc_menu_shift_shortcut_label=0x7f110014;
    public static final int abc_menu_space_shortcut_label=0x7f110015;
    public static final int abc_menu_sym_shortcut_label=0x7f110016;
    public static final int abc_prepend_shortcut_label=0x7f110017;
    public static final int abc_search_hint=0x7f110018;
    public static final int abc_searchview_description_clear=0x7f110019;
    public static final int abc_searchview_description_query=0x7f11001a;
    public static final int abc_searchview_description_search=0x7f11001b;
    public static final int abc_searchview_description_submit=0x7f11001c;
    public static final int abc_searchview_description_voice=0x7f11001d;
    public static final int abc_shareactionprovider_share_with=0x7f11001e;
    public static final int abc_shareactionprovider_share_with_application=0x7f11001f;
    public static final int abc_toolbar_collapse_description=0x7f110020;
    /**
     * "about" comes after the abc_ names. The two names split at their third character, and 'c'
     * (0x63) sorts before 'o' (0x6F). It is entry 33, which is 0x21, giving 0x7f110021.
     */
    public static final int about=0x7f110021;
    public static final int about_feedback=0x7f110022;
    public static final int about_more=0x7f110023;
    public static final int about_rating=0x7f110024;
    public static final int about_share_content=0x7f110025;
    public static final int above_version=0x7f110026;
    public static final int access_failed=0x7f110027;
    public static final int account_email=0x7f110028;
    public static final int account_info=0x7f110029;
    public static final int account_not_activate=0x7f11002a;
    public static final int account_setting=0x7f11002b;
    /**
     * These fields are constant variables, so they can serve as case labels in a switch over an
     * int id. A switch such as case action_add: compiles against the number 0x7f11002c, entry 44.
     */
    public static final int action_add=0x7f11002c;
    public static final int action_apply_to_all=0x7f11002d;
    public static final int action_associate_app=0x7f11002e;
    public static final int action_back=0x7f11002f;
    public static final int action_backup=0x7f110030;
    public static final int action_backward=0x7f110031;
    public static final int action_cancel_share=0x7f110032;
    public static final int action_cancel_sticky=0x7f110033;
    public static final int action_chg_account=0x7f110034;
    public static final int action_clean_more=0x7f110035;
    public static final int action_clear=0x7f110036;
    public static final int action_clear_all=0x7f110037;
    public static final int action_close=0x7f110038;
    public static final int action_compress=0x7f110039;
    public static final int action_connect=0x7f11003a;
    public static final int action_copy=0x7f11003b;
    public static final int action_copy_full=0x7f11003c;
    public static final int action_copy_to=0x7f11003d;
    public static final int action_create=0x7f11003e;
    public static final int action_cut=0x7f11003f;
    public static final int action_decrypt=0x7f110040;
    public static final int action_default=0x7f110041;
    public static final int action_delete=0x7f110042;
    public static final int action_disable=0x7f110043;
    public static final int action_download=0x7f110044;
    public static final int action_edit=0x7f110045;
    public static final int action_enable=0x7f110046;
    public static final int action_encrypt=0x7f110047;
    public static final int action_exit=0x7f110048;
    public static final int action_extract=0x7f110049;
    public static final int action_extract_to=0x7f11004a;
    public static final int action_finder_title=0x7f11004b;
    public static final int action_forward=0x7f11004c;
    public static final int action_go_up=0x7f11004d;
    public static final int action_hide=0x7f11004e;
    public static final int action_install_to_remotetv=0x7f11004f;
    public static final int action_join_now=0x7f110050;
    public static final int action_later=0x7f110051;
    public static final int action_launch=0x7f110052;
    public static final int action_lock_app=0x7f110053;
    public static final int action_login=0x7f110054;
    public static final int action_message_box=0x7f110055;
    public static final int action_move=0x7f110056;
    public static final int action_move_to=0x7f110057;
    public static final int action_new=0x7f110058;
    public static final int action_open=0x7f110059;
    public static final int action_open_location=0x7f11005a;
    public static final int action_openas=0x7f11005b;
    public static final int action_paste=0x7f11005c;
    /**
     * A name that is a prefix of another sorts first. action_paste (0x7f11005c) comes before
     * action_paste_all (0x7f11005d), the same way action_copy precedes action_copy_full and
     * action_copy_to.
     */
    public static final int action_paste_all=0x7f11005d;
    public static final int action_pause=0x7f11005e;
    public static final int action_play=0x7f11005f;
    public static final int action_play_to=0x7f110060;
    public static final int action_post=0x7f110061;
    public static final int action_receive=0x7f110062;
    public static final int action_recycle=0x7f110063;
    public static final int action_redownload=0x7f110064;
    public static final int action_refresh=0x7f110065;
    public static final int action_remote_play_to=0x7f110066;
    public static final int action_rename=0x7f110067;
    public static final int action_restore=0x7f110068;
    public static final int action_save=0x7f110069;
    public static final int action_save_to=0x7f11006a;
    public static final int action_scan=0x7f11006b;
    public static final int action_search=0x7f11006c;
    public static final int action_select=0x7f11006d;
    public static final int action_select_all=0x7f11006e;
    public static final int action_select_file=0x7f11006f;
    public static final int action_select_interval=0x7f110070;
    public static final int action_select_none=0x7f110071;
    public static final int action_send=0x7f110072;
    public static final int action_set_name=0x7f110073;
    public static final int action_share=0x7f110074;
    public static final int action_share_via=0x7f110075;
    public static final int action_show_password=0x7f110076;
    public static final int action_sort=0x7f110077;
    public static final int action_start=0x7f110078;
    public static final int action_sticky=0x7f110079;
    public static final int action_stop=0x7f11007a;
    public static final int action_uninstall=0x7f11007b;
    public static final int action_unlock_app=0x7f11007c;
    public static final int action_unmount=0x7f11007d;
    public static final int action_upgrade_now=0x7f11007e;
    public static final int action_view=0x7f11007f;
    /**
     * Entry 128 is 0x80, so the value is 0x7f110080. In decimal, 0x7f110000 is 127 × 16777216 + 17
     * × 65536 = 2131820544, and adding 128 gives 2131820672. The top byte 0x7f keeps the sign bit
     * clear, so every value in the table is a positive int.
     */
    public static final int ad_dismiss_btn_desc=0x7f110080;
    public static final int ad_str=0x7f110081;
    public static final int ad_unlock_all_unlock=0x7f110082;
    public static final int ad_unlock_btn_text=0x7f110083;
    public static final int ad_unlock_success=0x7f110084;
    public static final int adb_auth_description=0x7f110085;
    public static final int adb_install_es_description=0x7f110086;
    public static final int adb_install_es_description_alert=0x7f110087;
    public static final int adb_install_failed_description=0x7f110088;
    public static final int adb_install_task_description=0x7f110089;
    public static final int adb_launch_task_description=0x7f11008a;
    public static final int adb_list_empty=0x7f11008b;
    public static final int adb_server_not_exist=0x7f11008c;
    public static final int adb_uninstall_task_description=0x7f11008d;
    public static final int add_document_format=0x7f11008e;
    public static final int add_my_cloud_drive=0x7f11008f;
    public static final int add_server=0x7f110090;
    public static final int add_server_title=0x7f110091;
    public static final int add_song_to_list_failed=0x7f110092;
    public static final int add_song_to_list_success=0x7f110093;
    public static final int add_to_server_success_message=0x7f110094;
    public static final int added_text=0x7f110095;
    public static final int addressbar_analysi_btn_text=0x7f110096;
    public static final int addressbar_file_number_text=0x7f110097;
    public static final int admob_appid=0x7f110098;
    public static final int advanced_settings=0x7f110099;
    public static final int again_encrypt_no_password=0x7f11009a;
    public static final int agree_delete_account_notice=0x7f11009b;
    public static final int agree_permission=0x7f11009c;
    public static final int album_custom=0x7f11009d;
    public static final int album_setting=0x7f11009e;
    public static final int alipay=0x7f11009f;
    public static final int all_premium_features=0x7f1100a0;
    public static final int all_songs=0x7f1100a1;
    public static final int all_tools=0x7f1100a2;
    public static final int allow_grant=0x7f1100a3;
    public static final int already_bind=0x7f1100a4;
    public static final int amazing_price=0x7f1100a5;
    /**
     * Names that share a prefix but differ later are ordered character by character. analysis_all
     * (0x7f1100a6) comes before analysis_all_file_description (0x7f1100a7), which comes before
     * analysis_allsdcard_hint (0x7f1100a8), because '_' sorts before 's'.
     */
    public static final int analysis_all=0x7f1100a6;
    public static final int analysis_all_file_description=0x7f1100a7;
    public static final int analysis_allsdcard_hint=0x7f1100a8;
    public static final int analysis_app=0x7f1100a9;
    public static final int analysis_appcatalog_description=0x7f1100aa;
    public static final int analysis_card_action_detail=0x7f1100ab;
    public static final int analysis_dir=0x7f1100ac;
    public static final int analysis_document=0x7f1100ad;
    public static final int analysis_duplicate_description=0x7f1100ae;
    public static final int analysis_file_memory=0x7f1100af;
    public static final int analysis_file_number=0x7f1100b0;
    public static final int analysis_flag=0x7f1100b1;
    public static final int analysis_free_up=0x7f1100b2;
    public static final int analysis_install_app_sensitive_notification_content=0x7f1100b3;
    public static final int analysis_install_app_sensitive_notification_title=0x7f1100b4;
    public static final int analysis_junk_file_title=0x7f1100b5;
    public static final int analysis_left_title_0=0x7f1100b6;
    public static final int analysis_loading_floatview_pop_txt=0x7f1100b7;
    public static final int analysis_loading_tip_desc=0x7f1100b8;
    public static final int analysis_loading_tip_title=0x7f1100b9;
    public static final int analysis_loading_warning=0x7f1100ba;
    public static final int analysis_move_to_recycle_prompt=0x7f1100bb;
    public static final int analysis_music=0x7f1100bc;
    public static final int analysis_page_loading_path=0x7f1100bd;
    public static final int analysis_path_hint=0x7f1100be;
    public static final int analysis_permission_carddec=0x7f1100bf;
    public static final int analysis_permission_dialog_permission_cus_des=0x7f1100c0;
    public static final int analysis_permission_dialog_permission_des=0x7f1100c1;
    public static final int analysis_permission_dialog_permission_level=0x7f1100c2;
    public static final int analysis_permission_dialog_permission_name=0x7f1100c3;
    public static final int analysis_permission_dialog_title=0x7f1100c4;
    public static final int analysis_photos=0x7f1100c5;
    public static final int analysis_process_result=0x7f1100c6;
    public static final int analysis_recyclebin_description=0x7f1100c7;
    public static final int analysis_redundancy_description=0x7f1100c8;
    public static final int analysis_redundancy_description_other=0x7f1100c9;
    public static final int analysis_result_detail_big_file_notice_text=0x7f1100ca;
    public static final int analysis_result_detail_new_file_notice_text=0x7f1100cb;
    public static final int analysis_result_redundancy_unit=0x7f1100cc;
    public static final int analysis_scene_dialog_button=0x7f1100cd;
    public static final int analysis_scene_dialog_desc=0x7f1100ce;
    public static final int analysis_scene_dialog_title=0x7f1100cf;
    public static final int analysis_single_app_hint=0x7f1100d0;
    public static final int analysis_single_app_path_hint=0x7f1100d1;
    public static final int analysis_snakbar_txt=0x7f1100d2;
    public static final int analysis_video=0x7f1100d3;
    public static final int analysis_warning=0x7f1100d4;
    public static final int anyone=0x7f1100d5;
    /**
     * The shared type byte can be read back from any entry. (0x7f1100d6 >>> 16) & 0xff gives 0x11,
     * and 0x7f1100d6 & 0xffff gives 0xd6, which is 214, the position of this name counted from
     * zero.
     */
    public static final int apk_delete_suc=0x7f1100d6;
    public static final int apk_dialog_check_file=0x7f1100d7;
    public static final int apk_falsified_message=0x7f1100d8;
    public static final int apk_install_confirm=0x7f1100d9;
    public static final int apk_install_failed_already_exist=0x7f1100da;
    public static final int apk_install_failed_insufficient_storage=0x7f1100db;
    public static final int apk_install_failed_invalid_apk=0x7f1100dc;
    public static final int apk_install_failed_update_couldnt_delete=0x7f1100dd;
    public static final int apk_notify_in_fail=0x7f1100de;
    public static final int apk_notify_in_finish=0x7f1100df;
    public static final int apk_notify_in_num_fail=0x7f1100e0;
    public static final int apk_notify_in_num_succ=0x7f1100e1;
    public static final int apk_notify_in_succ=0x7f1100e2;
    public static final int apk_notify_installing=0x7f1100e3;
    public static final int apk_notify_un_fail=0x7f1100e4;
    public static final int apk_notify_un_finish=0x7f1100e5;
    public static final int apk_notify_un_num_fail=0x7f1100e6;
    public static final int apk_notify_un_num_succ=0x7f1100e7;
    public static final int apk_notify_un_succ=0x7f1100e8;
    public static final int apk_notify_uninstalling=0x7f1100e9;
    public static final int apk_notify_updating=0x7f1100ea;
    public static final int apk_uninstall_confirm=0x7f1100eb;
    public static final int app_add_check_list=0x7f1100ec;
    public static final int app_app_locker=0x7f1100ed;
    public static final int app_app_manager=0x7f1100ee;
    public static final int app_association_folder_empty=0x7f1100ef;
    public static final int app_auto_update=0x7f1100f0;
    public static final int app_backup_directory=0x7f1100f1;
    public static final int app_baidu_update=0x7f1100f2;
    public static final int app_battery_title=0x7f1100f3;
    public static final int app_cache_title=0x7f1100f4;
    public static final int app_check_list_clear_all=0x7f1100f5;
    public static final int app_check_update=0x7f1100f6;
    public static final int app_download_manager=0x7f1100f7;
    public static final int app_downloader=0x7f1100f8;
    public static final int app_folder=0x7f1100f9;
    public static final int app_folder_category_all=0x7f1100fa;
    public static final int app_ftp_sever=0x7f1100fb;
    public static final int app_image_browser=0x7f1100fc;
    public static final int app_install_and_restore=0x7f1100fd;
    public static final int app_installed=0x7f1100fe;
    /**
     * Last entry whose index fits in one byte: 255 = 0xff, value 0x7f1100ff. The next line carries
     * into the third byte.
     */
    public static final int app_list_header_refresh_down=0x7f1100ff;
    /**
     * Index 256 becomes 0x0100, so the value is 0x7f110100. The entry index uses the full low 16
     * bits, and code that masks it should use & 0xffff, not & 0xff, or this entry would read as 0.
     */
    public static final int app_list_header_refresh_up=0x7f110100;
    public static final int app_list_header_refreshing=0x7f110101;
    public static final int app_locker=0x7f110102;
    public static final int app_locker_install=0x7f110103;
    public static final int app_malicious_title=0x7f110104;
    public static final int app_manager_backup_backuped=0x7f110105;
    public static final int app_manager_backup_old_version=0x7f110106;
    public static final int app_manager_backup_title=0x7f110107;
    public static final int app_manager_backup_unbackuped=0x7f110108;
    public static final int app_manager_category=0x7f110109;
    public static final int app_manager_category_all_apk=0x7f11010a;
    public static final int app_manager_category_phone=0x7f11010b;
    public static final int app_manager_category_sdcard=0x7f11010c;
    public static final int app_manager_category_system=0x7f11010d;
    public static final int app_manager_category_update=0x7f11010e;
    public static final int app_manager_category_user=0x7f11010f;
    public static final int app_manager_delete_backed_file_tips=0x7f110110;
    public static final int app_manager_delete_backed_files_tips=0x7f110111;
    public static final int app_manager_reinstall_tips=0x7f110112;
    public static final int app_manager_replace_cache_suc=0x7f110113;
    public static final int app_manager_replace_cache_tips=0x7f110114;
    public static final int app_media_player=0x7f110115;
    public static final int app_memory_title=0x7f110116;
    public static final int app_music_player=0x7f110117;
    /**
     * Entry 280 = 0x118, giving 0x7f110118. Other classes that reference this field carry that
     * number in their own compiled code. If a value here changes, those classes keep the old
     * number until they are compiled again.
     */
    public static final int app_name=0x7f110118;
    public static final int app_net_manager=0x7f110119;
    public static final int app_note_editor=0x7f11011a;
    public static final int app_recommend_label_local=0x7f11011b;
    public static final int app_recommend_label_local_noad=0x7f11011c;
    public static final int app_recommend_label_recommend=0x7f11011d;
    public static final int app_restore_cache_data=0x7f11011e;
    public static final int app_restoring_cache_data=0x7f11011f;
    public static final int app_sensitive_title=0x7f110120;
    public static final int app_type_error=0x7f110121;
    public static final int app_update=0x7f110122;
    public static final int app_update_info=0x7f110123;
    public static final int app_update_notfound=0x7f110124;
    public static final int app_update_setttings_title=0x7f110125;
    public static final int app_update_setttings_title_summary=0x7f110126;
    public static final int app_update_title=0x7f110127;
    public static final int app_video_editor=0x7f110128;
    public static final int app_zip_viewer=0x7f110129;
    /**
     * app_zip_viewer sorts before appbar_scrolling_view_behavior. At the fourth character, '_'
     * (0x5F) comes before 'b' (0x62), so the whole app_ group ends before appbar starts.
     */
    public static final int appbar_scrolling_view_behavior=0x7f11012a;
    public static final int application_download=0x7f11012b;
    public static final int applocker_need_update=0x7f11012c;
    public static final int associate_app_dialog_title=0x7f11012d;
    public static final int associate_app_tip=0x7f11012e;
    public static final int at_least_one_folder=0x7f11012f;
    public static final int audio_add_to_list=0x7f110130;
    public static final int audio_delete_file=0x7f110131;
    public static final int audio_delete_list=0x7f110132;
    public static final int audio_error_no_playlist=0x7f110133;
    public static final int audio_player_artist_unknown=0x7f110134;
    public static final int audio_player_song_added=0x7f110135;
    public static final int audio_player_song_added_editable_error=0x7f110136;
    public static final int audio_rename_list=0x7f110137;
    public static final int audio_save_list=0x7f110138;
    public static final int audio_visiable_more_than_500=0x7f110139;
    public static final int auth_failed=0x7f11013a;
    public static final int authorization_expired=0x7f11013b;
    public static final int auto_back_change_account_message=0x7f11013c;
    /**
     * Entry 317 = 0x13d, giving 0x7f11013d. A new auto_backup_ name added to this group would move
     * every later value up by one. Those values are inlined as constants, so every class using
     * them must be compiled again to stay in step.
     */
    public static final int auto_backup_add_folder=0x7f11013d;
    public static final int auto_backup_add_more_folder=0x7f11013e;
    public static final int auto_backup_audio_path=0x7f11013f;
    public static final int auto_backup_choose_folder=0x7f110140;
    public static final int auto_backup_confirm_remove=0x7f110141;
    public static final int auto_backup_desc=0x7f110142;
    public static final int auto_backup_dialog_tips=0x7f110143;
    public static final int auto_backup_enabled=0x7f110144;
    public static final int auto_backup_error_account_invalid=0x7f110145;
    public static final int auto_backup_error_folder_invalid=0x7f110146;
    public static final int auto_backup_error_network_disconnect=0x7f110147;
    public static final int auto_backup_error_no_per_or_cont_connect_server=0x7f110148;
    public static final int auto_backup_error_not_enough_space=0x7f110149;
    public static final int auto_backup_error_wifi_disconnect=0x7f11014a;
    public static final int auto_backup_file_text=0x7f11014b;
    public static final int auto_backup_file_text2=0x7f11014c;
    public static final int auto_backup_folder_add_paths_fail=0x7f11014d;
    public static final int auto_backup_folder_add_paths_success=0x7f11014e;
    public static final int auto_backup_folder_add_paths_tips=0x7f11014f;
    public static final int auto_backup_folder_add_paths_unneed=0x7f110150;
    public static final int auto_backup_folder_path=0x7f110151;
    public static final int auto_backup_guide_desc=0x7f110152;
    public static final int auto_backup_guide_msg=0x7f110153;
    public static final int auto_backup_image_path=0x7f110154;
    public static final int auto_backup_image_text=0x7f110155;
    public static final int auto_backup_image_text2=0x7f110156;
    public static final int auto_backup_img=0x7f110157;
    public static final int auto_backup_is_coming=0x7f110158;
    public static final int auto_backup_last_backup_time=0x7f110159;
    public static final int auto_backup_music_text=0x7f11015a;
    public static final int auto_backup_music_text2=0x7f11015b;
    public static final int auto_backup_net_disk_size=0x7f11015c;
    public static final int auto_backup_no_folder=0x7f11015d;
    public static final int auto_backup_num_of_audio=0x7f11015e;
    public static final int auto_backup_operate_tips=0x7f11015f;
    public static final int auto_backup_other_account=0x7f110160;
    public static final int auto_backup_path=0x7f110161;
    public static final int auto_backup_path_not_found=0x7f110162;
    public static final int auto_backup_path_tips=0x7f110163;
    public static final int auto_backup_pay_dialog_msg=0x7f110164;
    public static final int auto_backup_pay_dialog_sale_msg=0x7f110165;
    public static final int auto_backup_running_tips=0x7f110166;
    public static final int auto_backup_select_path_text=0x7f110167;
    public static final int auto_backup_selected_folder_tips=0x7f110168;
    public static final int auto_backup_setting_account_text=0x7f110169;
    public static final int auto_backup_setting_add_account=0x7f11016a;
    public static final int auto_backup_setting_gdrive_tips=0x7f11016b;
    public static final int auto_backup_setting_path_text=0x7f11016c;
    public static final int auto_backup_state_scanning=0x7f11016d;
    public static final int auto_backup_state_tv_folder_tip=0x7f11016e;
    public static final int auto_backup_state_tv_image_tip=0x7f11016f;
    public static final int auto_backup_state_tv_music_tip=0x7f110170;
    public static final int auto_backup_state_tv_video_tip=0x7f110171;
    /**
     * The numbered step names sort by their final digit: step1 through step4 take 0x7f110172 to
     * 0x7f110175. A two-digit name such as step10 would sort between step1 and step2, because the
     * digits are compared as characters.
     */
    public static final int auto_backup_step1=0x7f110172;
    public static final int auto_backup_step2=0x7f110173;
    public static final int auto_backup_step3=0x7f110174;
    public static final int auto_backup_step4=0x7f110175;
    public static final int auto_backup_switch_account=0x7f110176;
    public static final int auto_backup_txt=0x7f110177;
    public static final int auto_backup_unabled=0x7f110178;
    public static final int auto_backup_up_to_n_folders=0x7f110179;
    public static final int auto_backup_video_path=0x7f11017a;
    public static final int auto_backup_video_text=0x7f11017b;
    public static final int auto_backup_video_text2=0x7f11017c;
    /**
     * Sorting goes by spelling as written. auto_buckup_select_account_tips follows every
     * auto_backup_ name because 'u' sorts after 'a' at that position. It takes entry 376 = 0x178
     * and the value 0x7f11017d? No: entry 381 = 0x17d, giving 0x7f11017d.
     */
    public static final int auto_buckup_select_account_tips=0x7f11017d;
    public static final int auto_renewing_with_price_m=0x7f11017e;
    public static final int auto_renewing_with_price_y=0x7f11017f;
    public static final int auto_sub_tips=0x7f110180;
    public static final int available_space=0x7f110181;
    public static final int avatar=0x7f110182;
    /**
     * Entry 387 = 0x183, giving 0x7f110183. The backup_ names follow avatar because 'b' sorts
     * after 'a'.
     */
    public static final int backup_application=0x7f110183;
    public static final int backup_interval=0x7f110184;
    public static final int backup_only_wifi=0x7f110185;
    public static final int backup_settings=0x7f110186;
    public static final int backup_to_pcs_reg_msg=0x7f110187;
    public static final int backup_to_pcs_title=0x7f110188;
    public static final int baidu_disk_upgrade_pcs_message=0x7f110189;
    /**
     * Highest entry, index 394 = 0x18a. Indices 0 through 394 mean the class holds 395 constants.
     * A name added after this one, sorting last, would take 0x7f11018b.
     */
    public static final int baidu_login_baidu=0x7f11018a;
}
