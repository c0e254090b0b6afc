/*
 * Maps view and menu item names to integer resource ids through public static final int fields,
 * one per name. The values rise in declaration order from 2131296333 to 2131299695. Each field is
 * either a constant variable with an inline initializer or a blank final assigned in the static
 * block at the end, which runs once at class initialization. Only the inline ones are usable where
 * Java demands a constant expression, such as a switch case label.
 */
package com.rennenia.editor.core;

/**
 * View and menu item resource ids.
 */
public final class ViewIdResources {
    /**
     * The first seven action_bar ids run one apart from 2131296333 to 2131296339. The next id,
     * action_container, jumps to 2131296346, so neighboring fields need not be one apart.
     */
    public static final int action_bar = 2131296333;
    public static final int action_bar_activity_content = 2131296334;
    public static final int action_bar_container = 2131296335;
    public static final int action_bar_root = 2131296336;
    public static final int action_bar_spinner = 2131296337;
    public static final int action_bar_subtitle = 2131296338;
    public static final int action_bar_title = 2131296339;
    public static final int action_container = 2131296346;
    public static final int action_context_bar = 2131296347;
    public static final int action_divider = 2131296348;
    public static final int action_image = 2131296349;
    public static final int action_menu_divider = 2131296351;
    public static final int action_menu_presenter = 2131296352;
    /**
     * First of the action_mode_ fields left blank; the static block sets it to 2131296353. From
     * here to action_mode_select_all_title the ids run one apart, 2131296353 through 2131296373.
     * Inline values fill slots between the static-block ones: action_mode_bar (2131296355),
     * action_mode_bar_stub (2131296356), action_mode_close_button (2131296358) and
     * action_mode_select_all_title (2131296373).
     */
    public static final int action_mode_back_btn;
    public static final int action_mode_back_btn_icon;
    public static final int action_mode_bar = 2131296355;
    public static final int action_mode_bar_stub = 2131296356;
    public static final int action_mode_bottom_title;
    public static final int action_mode_close_button = 2131296358;
    /**
     * action_mode_copy, its _icon and its _title get 2131296359, 2131296360 and 2131296361 in the
     * static block. The base, _icon and _title pattern repeats for paste and select_all. Cut,
     * more_btn and search have only base and _icon names, and select_all_title alone has an inline
     * value.
     */
    public static final int action_mode_copy;
    public static final int action_mode_copy_icon;
    public static final int action_mode_copy_title;
    public static final int action_mode_cut;
    public static final int action_mode_cut_icon;
    public static final int action_mode_more_btn;
    public static final int action_mode_more_btn_icon;
    public static final int action_mode_paste;
    public static final int action_mode_paste_icon;
    public static final int action_mode_paste_title;
    public static final int action_mode_search;
    public static final int action_mode_search_icon;
    public static final int action_mode_select_all;
    public static final int action_mode_select_all_icon;
    public static final int action_mode_select_all_title = 2131296373;
    public static final int action_text = 2131296377;
    public static final int actions = 2131296378;
    public static final int activity_chooser_view_content = 2131296380;
    /**
     * Names throughout the class are declared in ASCII order, where uppercase letters sort before
     * the underscore and the underscore before lowercase letters, and ids rise with them. So a
     * field's place by name also brackets its number. For example, add at 2131296409 sits between
     * activity_chooser_view_content at 2131296380 and alertTitle at 2131296434.
     */
    public static final int add = 2131296409;
    public static final int alertTitle = 2131296434;
    public static final int async = 2131296596;
    public static final int auto = 2131296607;
    public static final int blocking = 2131296647;
    public static final int bottom = 2131296653;
    /**
     * ASCII order puts bottom (2131296653), bottomDrawer (2131296654) and bottom_drawer_layout
     * (2131296656) in that sequence. Only the first of the three is inline.
     */
    public static final int bottomDrawer;
    public static final int bottom_drawer_layout;
    public static final int browserBtn;
    public static final int btnLayout;
    public static final int buttonPanel = 2131296720;
    public static final int case_sensitive_check_box;
    public static final int center = 2131296759;
    public static final int char_count_textView;
    public static final int checkbox = 2131296781;
    public static final int chronometer = 2131296806;
    public static final int close = 2131296829;
    public static final int close_image_view;
    public static final int container = 2131296859;
    /**
     * content is a blank final set to 2131296867, while its neighbors contentCustomView
     * (2131296868, blank) and contentPanel (2131296869, inline) alternate forms. Moving a field
     * between the two forms changes whether it counts as a constant expression, not its value.
     */
    public static final int content;
    public static final int contentCustomView;
    public static final int contentPanel = 2131296869;
    public static final int contentRecyclerView;
    public static final int contentRootView;
    public static final int contentScrollView;
    public static final int contentTv;
    public static final int coordinator = 2131296894;
    public static final int cursorView;
    public static final int custom = 2131296908;
    public static final int customPanel = 2131296909;
    public static final int decor_content_parent = 2131296940;
    public static final int default_activity_button = 2131296941;
    public static final int design_bottom_sheet = 2131296957;
    /**
     * This is 2131296958, a different number from the LayoutResources field of the same name
     * (2131493075). The class qualifier decides which id a caller gets.
     */
    public static final int design_menu_item_action_area = 2131296958;
    public static final int design_menu_item_action_area_stub = 2131296959;
    public static final int design_menu_item_text = 2131296960;
    public static final int design_navigation_view = 2131296961;
    public static final int dialogContainerView;
    public static final int dialog_edit_text;
    public static final int dialog_layout = 2131297051;
    public static final int drawer_layout;
    public static final int edit_query = 2131297271;
    public static final int edit_text;
    public static final int editor_select_bar = 2131297281;
    public static final int empty_root_view = 2131297294;
    public static final int encoding_textView;
    public static final int end = 2131297301;
    public static final int expand_activities_button = 2131297335;
    public static final int expanded_menu = 2131297336;
    public static final int file_text_view;
    public static final int fill = 2131297401;
    public static final int filled = 2131297404;
    /**
     * The find_action_mode_ ids run one apart from 2131297405 to 2131297417, all inline. They
     * follow a base name plus _icon and _title for down, replace, replace_all and up.
     * find_edit_text and find_edit_text_spinner_view then take 2131297422 and 2131297423 in the
     * static block, and find_replace_divider resumes inline at 2131297424.
     */
    public static final int find_action_mode_bottom_title = 2131297405;
    public static final int find_action_mode_down = 2131297406;
    public static final int find_action_mode_down_icon = 2131297407;
    public static final int find_action_mode_down_title = 2131297408;
    public static final int find_action_mode_replace = 2131297409;
    public static final int find_action_mode_replace_all = 2131297410;
    public static final int find_action_mode_replace_all_icon = 2131297411;
    public static final int find_action_mode_replace_all_title = 2131297412;
    public static final int find_action_mode_replace_icon = 2131297413;
    public static final int find_action_mode_replace_title = 2131297414;
    public static final int find_action_mode_up = 2131297415;
    public static final int find_action_mode_up_icon = 2131297416;
    public static final int find_action_mode_up_title = 2131297417;
    public static final int find_edit_text;
    public static final int find_edit_text_spinner_view;
    public static final int find_replace_divider = 2131297424;
    public static final int find_replace_word = 2131297425;
    public static final int fixed = 2131297443;
    public static final int forever = 2131297466;
    public static final int ghost_view = 2131297492;
    public static final int go_btn = 2131297517;
    public static final int group_divider = 2131297543;
    public static final int home = 2131297589;
    public static final int icon;
    public static final int icon_group = 2131297625;
    public static final int image = 2131297638;
    public static final int in_path_check_box;
    public static final int indicator;
    public static final int info = 2131297672;
    public static final int italic = 2131297692;
    public static final int item_checkbox;
    public static final int item_content = 2131297704;
    public static final int item_icon_iv;
    public static final int item_radio_btn;
    public static final int item_root_view;
    public static final int item_text_tv;
    public static final int item_touch_helper_previous_elevation = 2131297741;
    /**
     * The je_m_ ids are one run of 32 values, 2131297845 to 2131297876. Five of them are inline
     * constants: je_m_copy, je_m_cut, je_m_paste, je_m_select_all and je_m_symbol. The other 27
     * come from the static block, so only those five can appear as switch case labels.
     */
    public static final int je_m_back;
    public static final int je_m_color;
    public static final int je_m_convert_to_lowercase;
    public static final int je_m_convert_to_uppercase;
    public static final int je_m_copy = 2131297849;
    public static final int je_m_cut = 2131297850;
    public static final int je_m_duplication;
    public static final int je_m_edit;
    public static final int je_m_encoding;
    public static final int je_m_find_replace;
    public static final int je_m_forward;
    public static final int je_m_goto_end;
    public static final int je_m_goto_line;
    public static final int je_m_goto_top;
    public static final int je_m_highlight;
    public static final int je_m_history;
    public static final int je_m_info;
    public static final int je_m_menu;
    public static final int je_m_new;
    public static final int je_m_open;
    public static final int je_m_paste = 2131297865;
    public static final int je_m_redo;
    public static final int je_m_run;
    public static final int je_m_save;
    public static final int je_m_save_all;
    public static final int je_m_save_as;
    public static final int je_m_select_all = 2131297871;
    public static final int je_m_settings;
    public static final int je_m_symbol = 2131297873;
    public static final int je_m_theme;
    public static final int je_m_undo;
    public static final int je_m_wrap;
    public static final int labeled = 2131297917;
    public static final int largeLabel = 2131297919;
    public static final int left = 2131297936;
    public static final int left_header = 2131297940;
    public static final int line1 = 2131297955;
    public static final int line3 = 2131297956;
    public static final int line_count_textView;
    public static final int listMode = 2131297960;
    public static final int list_item = 2131297964;
    /**
     * loading_layout (blank, 2131298030) and loading_text_view (inline, 2131298031) are adjacent
     * ids split across the two forms. Neither shares a value with
     * LayoutResources.je_loading_layout, which is 2131493384.
     */
    public static final int loading_layout;
    public static final int loading_text_view = 2131298031;
    public static final int ltr = 2131298085;
    public static final int mainLayout = 2131298087;
    public static final int masked = 2131298102;
    public static final int message = 2131298208;
    public static final int messageTextView = 2131298209;
    public static final int mini = 2131298231;
    public static final int mtrl_child_content_container = 2131298315;
    public static final int mtrl_internal_children_alpha_tag = 2131298316;
    public static final int multiply = 2131298333;
    public static final int nameTextView;
    public static final int navigation_header_container = 2131298351;
    public static final int negativeBtn;
    public static final int neutralBtn;
    public static final int newflagTv;
    public static final int none = 2131298405;
    public static final int normal = 2131298407;
    public static final int notification_background = 2131298418;
    public static final int notification_main_column = 2131298419;
    public static final int notification_main_column_container = 2131298420;
    public static final int outline = 2131298472;
    public static final int parallax = 2131298482;
    public static final int parentPanel = 2131298484;
    public static final int parent_matrix = 2131298486;
    public static final int pathLayout;
    public static final int path_edit_text;
    public static final int path_textView;
    public static final int pay_flag_img;
    public static final int pin = 2131298552;
    public static final int popupMenuRecyclerView;
    public static final int positiveBtn;
    public static final int progress_circular = 2131298622;
    public static final int progress_horizontal = 2131298626;
    public static final int progress_view;
    public static final int radio = 2131298700;
    public static final int recursively_check_box;
    public static final int regex_check_box;
    /**
     * replaceTextView is inline at 2131298738, and the four replace_ fields after it are blank
     * finals filled with 2131298739 through 2131298742. Because uppercase T sorts before the
     * underscore, replaceTextView comes first in both name and number.
     */
    public static final int replaceTextView = 2131298738;
    public static final int replace_check_box;
    public static final int replace_edit_text;
    public static final int replace_edit_text_fl;
    public static final int replace_edit_text_spinner_view;
    public static final int right = 2131298750;
    public static final int right_icon = 2131298755;
    public static final int right_menus = 2131298757;
    public static final int right_side = 2131298759;
    public static final int rtl = 2131298797;
    public static final int save_non_transition_alpha = 2131298811;
    public static final int screen = 2131298838;
    public static final int scrollIndicatorDown = 2131298841;
    public static final int scrollIndicatorUp = 2131298842;
    public static final int scrollView = 2131298843;
    public static final int scrollable = 2131298847;
    public static final int searchTextView = 2131298872;
    public static final int search_badge = 2131298874;
    public static final int search_bar = 2131298875;
    public static final int search_button = 2131298876;
    public static final int search_close_btn = 2131298891;
    public static final int search_edit_frame = 2131298896;
    public static final int search_go_btn = 2131298899;
    public static final int search_mag_icon = 2131298902;
    public static final int search_plate = 2131298903;
    public static final int search_src_text = 2131298913;
    public static final int search_voice_btn = 2131298914;
    public static final int select_dialog_listview = 2131298929;
    public static final int selected = 2131298931;
    public static final int shortcut = 2131299053;
    public static final int smallLabel = 2131299073;
    public static final int snackbar_action = 2131299074;
    public static final int snackbar_text = 2131299075;
    public static final int spacer = 2131299093;
    public static final int split_action_bar = 2131299111;
    public static final int src_atop = 2131299115;
    public static final int src_in = 2131299116;
    public static final int src_over = 2131299117;
    public static final int start = 2131299120;
    public static final int stretch = 2131299132;
    public static final int submenuarrow = 2131299134;
    public static final int submit_area = 2131299136;
    public static final int symbolBarDividedLine = 2131299150;
    /**
     * symbolBarLayout and symbolBarToggle (2131299151, 2131299152) are blank finals. They sit
     * between the inline symbolBarDividedLine (2131299150) and tabMode (2131299155).
     */
    public static final int symbolBarLayout;
    public static final int symbolBarToggle;
    public static final int tabMode = 2131299155;
    public static final int tabNavView = 2131299156;
    public static final int tabRecyclerView;
    public static final int tab_pager;
    public static final int tag_transition_group = 2131299170;
    public static final int tag_unhandled_key_event_manager = 2131299171;
    public static final int tag_unhandled_key_listeners = 2131299172;
    public static final int text = 2131299192;
    public static final int text2 = 2131299194;
    public static final int textSpacerNoButtons = 2131299197;
    public static final int textSpacerNoTitle = 2131299198;
    public static final int textView;
    public static final int textinput_counter = 2131299229;
    public static final int textinput_error = 2131299230;
    public static final int textinput_helper_text = 2131299231;
    public static final int time = 2131299270;
    /**
     * title is blank (2131299283) while titleDividerNoCustom is inline (2131299285). The title
     * names show ASCII order mixing camelCase and underscores: title, titleDividerNoCustom,
     * titleTv, title_template, title_text_view at 2131299283, 2131299285, 2131299286, 2131299295
     * and 2131299296.
     */
    public static final int title;
    public static final int titleDividerNoCustom = 2131299285;
    public static final int titleTv;
    public static final int title_template = 2131299295;
    public static final int title_text_view;
    public static final int toolbar;
    public static final int top = 2131299344;
    public static final int topPanel = 2131299345;
    public static final int touch_outside = 2131299361;
    public static final int transition_current_scene = 2131299373;
    public static final int transition_layout_save = 2131299374;
    public static final int transition_position = 2131299375;
    public static final int transition_scene_layoutid_cache = 2131299376;
    public static final int transition_transform = 2131299377;
    public static final int uniform = 2131299570;
    public static final int unlabeled = 2131299572;
    public static final int up = 2131299590;
    public static final int view_offset_helper = 2131299645;
    public static final int visible = 2131299657;
    /**
     * whole_words_only_check_box and word_count_textView are blank finals set to 2131299677 and
     * 2131299692. They fall between visible (2131299657) and wrap_content (2131299695), the
     * largest value in the class.
     */
    public static final int whole_words_only_check_box;
    public static final int word_count_textView;
    public static final int wrap_content = 2131299695;

    static {
        // Gives each field declared without an initializer its single value, in the same order as
        // the declarations. Java rejects the class if any of them is left unassigned or assigned
        // twice. The first read of any blank final here triggers this block if it has not yet run.
        // Reading an inline field does not, because its value is a constant expression.
        action_mode_back_btn = 2131296353;
        action_mode_back_btn_icon = 2131296354;
        action_mode_bottom_title = 2131296357;
        action_mode_copy = 2131296359;
        action_mode_copy_icon = 2131296360;
        action_mode_copy_title = 2131296361;
        action_mode_cut = 2131296362;
        action_mode_cut_icon = 2131296363;
        action_mode_more_btn = 2131296364;
        action_mode_more_btn_icon = 2131296365;
        action_mode_paste = 2131296366;
        action_mode_paste_icon = 2131296367;
        action_mode_paste_title = 2131296368;
        action_mode_search = 2131296369;
        action_mode_search_icon = 2131296370;
        action_mode_select_all = 2131296371;
        action_mode_select_all_icon = 2131296372;
        // bottomDrawer and bottom_drawer_layout take 2131296654 and 2131296656. No field in this
        // class uses 2131296655, so static-block values are not always one apart either.
        bottomDrawer = 2131296654;
        bottom_drawer_layout = 2131296656;
        browserBtn = 2131296671;
        btnLayout = 2131296680;
        case_sensitive_check_box = 2131296745;
        char_count_textView = 2131296773;
        close_image_view = 2131296832;
        content = 2131296867;
        contentCustomView = 2131296868;
        contentRecyclerView = 2131296870;
        contentRootView = 2131296871;
        contentScrollView = 2131296872;
        contentTv = 2131296873;
        cursorView = 2131296907;
        dialogContainerView = 2131297013;
        dialog_edit_text = 2131297042;
        drawer_layout = 2131297136;
        edit_text = 2131297272;
        encoding_textView = 2131297299;
        file_text_view = 2131297383;
        find_edit_text = 2131297422;
        find_edit_text_spinner_view = 2131297423;
        icon = 2131297622;
        in_path_check_box = 2131297666;
        indicator = 2131297667;
        item_checkbox = 2131297696;
        item_icon_iv = 2131297718;
        item_radio_btn = 2131297735;
        item_root_view = 2131297737;
        item_text_tv = 2131297740;
        // Assigns the 27 blank je_m_ menu ids. The skipped values 2131297849, 2131297850,
        // 2131297865, 2131297871 and 2131297873 belong to the five je_m_ fields given inline
        // values above.
        je_m_back = 2131297845;
        je_m_color = 2131297846;
        je_m_convert_to_lowercase = 2131297847;
        je_m_convert_to_uppercase = 2131297848;
        je_m_duplication = 2131297851;
        je_m_edit = 2131297852;
        je_m_encoding = 2131297853;
        je_m_find_replace = 2131297854;
        je_m_forward = 2131297855;
        je_m_goto_end = 2131297856;
        je_m_goto_line = 2131297857;
        je_m_goto_top = 2131297858;
        je_m_highlight = 2131297859;
        je_m_history = 2131297860;
        je_m_info = 2131297861;
        je_m_menu = 2131297862;
        je_m_new = 2131297863;
        je_m_open = 2131297864;
        je_m_redo = 2131297866;
        je_m_run = 2131297867;
        je_m_save = 2131297868;
        je_m_save_all = 2131297869;
        je_m_save_as = 2131297870;
        je_m_settings = 2131297872;
        je_m_theme = 2131297874;
        je_m_undo = 2131297875;
        je_m_wrap = 2131297876;
        line_count_textView = 2131297958;
        loading_layout = 2131298030;
        nameTextView = 2131298347;
        negativeBtn = 2131298354;
        neutralBtn = 2131298361;
        newflagTv = 2131298379;
        pathLayout = 2131298497;
        path_edit_text = 2131298500;
        path_textView = 2131298505;
        pay_flag_img = 2131298508;
        popupMenuRecyclerView = 2131298575;
        positiveBtn = 2131298593;
        progress_view = 2131298633;
        recursively_check_box = 2131298721;
        regex_check_box = 2131298731;
        replace_check_box = 2131298739;
        replace_edit_text = 2131298740;
        replace_edit_text_fl = 2131298741;
        replace_edit_text_spinner_view = 2131298742;
        symbolBarLayout = 2131299151;
        symbolBarToggle = 2131299152;
        tabRecyclerView = 2131299157;
        tab_pager = 2131299159;
        textView = 2131299201;
        title = 2131299283;
        titleTv = 2131299286;
        title_text_view = 2131299296;
        toolbar = 2131299338;
        whole_words_only_check_box = 2131299677;
        // Last assignment. word_count_textView at 2131299692 sits three below the inline
        // wrap_content, which closes the class at 2131299695.
        word_count_textView = 2131299692;
    }
}
