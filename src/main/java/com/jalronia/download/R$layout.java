/*
 * Maps each layout name of the app to its Android resource id, held as a compile-time int constant
 * so code can pass a field such as activity_main to layout-taking platform calls like
 * setContentView or LayoutInflater.inflate instead of a raw number. Every value shares the upper
 * half 0x7f0c, and the lower half rises by one per field from 0x0000 to 0x0124 in the order the
 * names are listed, giving 293 distinct ids. The class has no state or logic: it is final, its
 * constructor is private, and the static fields are its only other members.
 */
package com.jalronia.download;

/**
 * Each field is static final and set from a literal, so it is a constant expression. Java copies
 * the number into every class that reads it at compile time. That lets the fields serve as switch
 * case labels, but a changed value reaches only callers that are recompiled together with this
 * class.
 */
public final class R$layout {
    /**
     * Under the Android resource id layout 0xPPTTEEEE, the top byte 0x7f is the app's own package,
     * the next byte 0x0c is the type shared by all fields here, and the low 16 bits are the entry
     * index, which is 0 for this first field.
     */
    public static final int _xpopup_adapter_text = 0x7f0c0000;
    public static final int _xpopup_adapter_text_match = 0x7f0c0001;
    public static final int _xpopup_attach_impl_list = 0x7f0c0002;
    public static final int _xpopup_attach_popup_view = 0x7f0c0003;
    public static final int _xpopup_bottom_impl_list = 0x7f0c0004;
    public static final int _xpopup_bottom_popup_view = 0x7f0c0005;
    public static final int _xpopup_center_impl_confirm = 0x7f0c0006;
    public static final int _xpopup_center_impl_list = 0x7f0c0007;
    public static final int _xpopup_center_impl_loading = 0x7f0c0008;
    public static final int _xpopup_center_popup_view = 0x7f0c0009;
    public static final int _xpopup_divider = 0x7f0c000a;
    public static final int _xpopup_drawer_popup_view = 0x7f0c000b;
    public static final int _xpopup_fullscreen_popup_view = 0x7f0c000c;
    public static final int _xpopup_image_viewer_popup_view = 0x7f0c000d;
    /**
     * This and the next field are distinct names with distinct ids, 0x0e and 0x0f; in name order
     * the underscore after part sorts ahead of the letter s, which puts
     * _xpopup_part_shadow_popup_view first.
     */
    public static final int _xpopup_part_shadow_popup_view = 0x7f0c000e;
    public static final int _xpopup_partshadow_popup_view = 0x7f0c000f;
    /**
     * Names are listed in ascending character order, with the underscore ranking before any
     * letter. So the sixteen names that start with an underscore hold indices 0x00 to 0x0f, and
     * the first abc_ name comes next at 0x10, that is 16.
     */
    public static final int abc_action_bar_title_item = 0x7f0c0010;
    public static final int abc_action_bar_up_container = 0x7f0c0011;
    public static final int abc_action_menu_item_layout = 0x7f0c0012;
    public static final int abc_action_menu_layout = 0x7f0c0013;
    public static final int abc_action_mode_bar = 0x7f0c0014;
    public static final int abc_action_mode_close_item_material = 0x7f0c0015;
    public static final int abc_activity_chooser_view = 0x7f0c0016;
    public static final int abc_activity_chooser_view_list_item = 0x7f0c0017;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0c0018;
    public static final int abc_alert_dialog_material = 0x7f0c0019;
    public static final int abc_alert_dialog_title_material = 0x7f0c001a;
    public static final int abc_cascading_menu_item_layout = 0x7f0c001b;
    public static final int abc_dialog_title_material = 0x7f0c001c;
    public static final int abc_expanded_menu_layout = 0x7f0c001d;
    public static final int abc_list_menu_item_checkbox = 0x7f0c001e;
    public static final int abc_list_menu_item_icon = 0x7f0c001f;
    public static final int abc_list_menu_item_layout = 0x7f0c0020;
    public static final int abc_list_menu_item_radio = 0x7f0c0021;
    public static final int abc_popup_menu_header_item_layout = 0x7f0c0022;
    public static final int abc_popup_menu_item_layout = 0x7f0c0023;
    public static final int abc_screen_content_include = 0x7f0c0024;
    public static final int abc_screen_simple = 0x7f0c0025;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0026;
    public static final int abc_screen_toolbar = 0x7f0c0027;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0028;
    public static final int abc_search_view = 0x7f0c0029;
    public static final int abc_select_dialog_material = 0x7f0c002a;
    public static final int abc_tooltip = 0x7f0c002b;
    /**
     * Worked example: subtracting the shared base 0x7f0c0000 from 0x7f0c002c leaves 0x2c, which is
     * 44, so activity_add_folder is the 45th field counting from 1; the same subtraction gives the
     * position of any field here.
     */
    public static final int activity_add_folder = 0x7f0c002c;
    public static final int activity_add_note = 0x7f0c002d;
    public static final int activity_add_search_url = 0x7f0c002e;
    public static final int activity_add_task = 0x7f0c002f;
    /**
     * A name that is a prefix of another sorts first, so activity_add_task takes 0x2f and
     * activity_add_task_v2 directly follows at 0x30. Both exist as separate ids, and only the
     * field a caller names decides which of the two layouts it gets.
     */
    public static final int activity_add_task_v2 = 0x7f0c0030;
    public static final int activity_agentweb = 0x7f0c0031;
    public static final int activity_aplayer = 0x7f0c0032;
    public static final int activity_browser_collect = 0x7f0c0033;
    public static final int activity_browser_history = 0x7f0c0034;
    public static final int activity_bt_sub_task = 0x7f0c0035;
    public static final int activity_buy_vip = 0x7f0c0036;
    public static final int activity_capture = 0x7f0c0037;
    public static final int activity_cast_screen = 0x7f0c0038;
    public static final int activity_debug = 0x7f0c0039;
    public static final int activity_downloading_not_speed = 0x7f0c003a;
    public static final int activity_invitation = 0x7f0c003b;
    public static final int activity_invite_award = 0x7f0c003c;
    public static final int activity_launch = 0x7f0c003d;
    public static final int activity_law = 0x7f0c003e;
    public static final int activity_login = 0x7f0c003f;
    public static final int activity_main = 0x7f0c0040;
    public static final int activity_my_invitation = 0x7f0c0041;
    public static final int activity_note = 0x7f0c0042;
    public static final int activity_note_sub = 0x7f0c0043;
    public static final int activity_player_v2 = 0x7f0c0044;
    public static final int activity_privacy = 0x7f0c0045;
    public static final int activity_qrcode_share = 0x7f0c0046;
    public static final int activity_recommend_site = 0x7f0c0047;
    public static final int activity_settings_v2 = 0x7f0c0048;
    public static final int activity_show_note = 0x7f0c0049;
    public static final int activity_torrent_info = 0x7f0c004a;
    public static final int activity_update = 0x7f0c004b;
    public static final int activity_wallet = 0x7f0c004c;
    public static final int activity_wechat_qr_code = 0x7f0c004d;
    public static final int adverts_broswer = 0x7f0c004e;
    public static final int adverts_img_dialog_1 = 0x7f0c004f;
    public static final int adverts_img_dialog_2 = 0x7f0c0050;
    public static final int adverts_img_dialog_3 = 0x7f0c0051;
    public static final int adverts_img_tag = 0x7f0c0052;
    public static final int agentweb_error_page = 0x7f0c0053;
    /**
     * bb_bottom_bar_item_container and its _tablet variant take 0x54 and 0x55, and the fixed pair
     * below takes 0x56 and 0x57. Each variant is its own id, and this class holds no rule for
     * choosing between them.
     */
    public static final int bb_bottom_bar_item_container = 0x7f0c0054;
    public static final int bb_bottom_bar_item_container_tablet = 0x7f0c0055;
    public static final int bb_bottom_bar_item_fixed = 0x7f0c0056;
    public static final int bb_bottom_bar_item_fixed_tablet = 0x7f0c0057;
    public static final int bb_bottom_bar_item_shifting = 0x7f0c0058;
    public static final int bb_bottom_bar_item_titleless = 0x7f0c0059;
    public static final int brvah_quick_view_load_more = 0x7f0c005a;
    public static final int custom_dialog = 0x7f0c005b;
    public static final int custom_storage_list = 0x7f0c005c;
    public static final int design_bottom_navigation_item = 0x7f0c005d;
    public static final int design_bottom_sheet_dialog = 0x7f0c005e;
    public static final int design_layout_snackbar = 0x7f0c005f;
    public static final int design_layout_snackbar_include = 0x7f0c0060;
    public static final int design_layout_tab_icon = 0x7f0c0061;
    public static final int design_layout_tab_text = 0x7f0c0062;
    public static final int design_menu_item_action_area = 0x7f0c0063;
    public static final int design_navigation_item = 0x7f0c0064;
    public static final int design_navigation_item_header = 0x7f0c0065;
    public static final int design_navigation_item_separator = 0x7f0c0066;
    public static final int design_navigation_item_subheader = 0x7f0c0067;
    public static final int design_navigation_menu = 0x7f0c0068;
    public static final int design_navigation_menu_item = 0x7f0c0069;
    public static final int design_text_input_end_icon = 0x7f0c006a;
    public static final int design_text_input_start_icon = 0x7f0c006b;
    public static final int dialog_agreement = 0x7f0c006c;
    public static final int dialog_disagree = 0x7f0c006d;
    public static final int dialog_loading = 0x7f0c006e;
    public static final int dialog_update = 0x7f0c006f;
    /**
     * The nine dkplayer_layout_ fields run without gaps from 0x70 to 0x78. Consecutive ids here
     * come only from the shared prefix under name ordering, so no field or method in this class
     * marks them as a group or lets code enumerate them.
     */
    public static final int dkplayer_layout_complete_view = 0x7f0c0070;
    public static final int dkplayer_layout_error_view = 0x7f0c0071;
    public static final int dkplayer_layout_gesture_control_view = 0x7f0c0072;
    public static final int dkplayer_layout_live_control_view = 0x7f0c0073;
    public static final int dkplayer_layout_prepare_view = 0x7f0c0074;
    public static final int dkplayer_layout_seconds_view = 0x7f0c0075;
    public static final int dkplayer_layout_standard_controller = 0x7f0c0076;
    public static final int dkplayer_layout_title_view = 0x7f0c0077;
    public static final int dkplayer_layout_vod_control_view = 0x7f0c0078;
    /**
     * en_floating_view at 0x79 and floating_view at 0x7a are unrelated entries as far as this
     * class goes; they sit next to each other only because e precedes f.
     */
    public static final int en_floating_view = 0x7f0c0079;
    public static final int floating_view = 0x7f0c007a;
    public static final int fragment_add_task = 0x7f0c007b;
    public static final int fragment_add_task_v2 = 0x7f0c007c;
    public static final int fragment_agentweb = 0x7f0c007d;
    public static final int fragment_cloud_file = 0x7f0c007e;
    public static final int fragment_download = 0x7f0c007f;
    public static final int fragment_download_list = 0x7f0c0080;
    public static final int fragment_download_notice = 0x7f0c0081;
    public static final int fragment_download_v2 = 0x7f0c0082;
    public static final int fragment_find = 0x7f0c0083;
    public static final int fragment_function = 0x7f0c0084;
    public static final int fragment_offline_download = 0x7f0c0085;
    public static final int fragment_thunder_download = 0x7f0c0086;
    /**
     * fragment_thunder_download2 follows fragment_thunder_download, at 0x87 and 0x86, again
     * because a prefix sorts first; the trailing digit is part of the name, not an index into
     * these ids.
     */
    public static final int fragment_thunder_download2 = 0x7f0c0087;
    public static final int fragment_user = 0x7f0c0088;
    public static final int fragment_user_v2 = 0x7f0c0089;
    public static final int item_browser_collect = 0x7f0c008a;
    public static final int item_browser_history = 0x7f0c008b;
    public static final int item_cat_screen = 0x7f0c008c;
    public static final int item_download_file = 0x7f0c008d;
    public static final int item_download_folder = 0x7f0c008e;
    public static final int item_download_notice = 0x7f0c008f;
    public static final int item_file_browser = 0x7f0c0090;
    public static final int item_find = 0x7f0c0091;
    public static final int item_function = 0x7f0c0092;
    public static final int item_goods = 0x7f0c0093;
    public static final int item_hot_search_words = 0x7f0c0094;
    public static final int item_invitation_user = 0x7f0c0095;
    public static final int item_note = 0x7f0c0096;
    public static final int item_offline_download = 0x7f0c0097;
    public static final int item_offline_file = 0x7f0c0098;
    public static final int item_offline_file_download = 0x7f0c0099;
    public static final int item_pay_mode = 0x7f0c009a;
    public static final int item_preparing = 0x7f0c009b;
    public static final int item_search_url = 0x7f0c009c;
    public static final int item_select_file_index = 0x7f0c009d;
    public static final int item_sniffing = 0x7f0c009e;
    public static final int item_thunder_download = 0x7f0c009f;
    public static final int item_torrent_info = 0x7f0c00a0;
    public static final int item_user_action_v2 = 0x7f0c00a1;
    public static final int item_vip_privilege = 0x7f0c00a2;
    public static final int item_web_action = 0x7f0c00a3;
    public static final int item_web_site = 0x7f0c00a4;
    public static final int layout_cloud_file_empty = 0x7f0c00a5;
    public static final int layout_cloud_file_loading = 0x7f0c00a6;
    public static final int layout_cloud_sub_folder_empty = 0x7f0c00a7;
    public static final int layout_downloading_not_speed_title = 0x7f0c00a8;
    public static final int layout_function = 0x7f0c00a9;
    /**
     * layout_goods2_desc gets 0xaa, one below layout_goods_error at 0xab, because the digit 2
     * sorts before the underscore; reading the names by eye may suggest the opposite order.
     */
    public static final int layout_goods2_desc = 0x7f0c00aa;
    public static final int layout_goods_error = 0x7f0c00ab;
    public static final int layout_goods_loading = 0x7f0c00ac;
    public static final int layout_goods_proxy_desc = 0x7f0c00ad;
    public static final int layout_my_invitation_empty = 0x7f0c00ae;
    public static final int layout_my_invitation_error = 0x7f0c00af;
    public static final int layout_my_invitation_loading = 0x7f0c00b0;
    public static final int layout_new_folder_iv = 0x7f0c00b1;
    public static final int layout_note_loading = 0x7f0c00b2;
    public static final int layout_offline_download_empty = 0x7f0c00b3;
    public static final int layout_pay_mode_error = 0x7f0c00b4;
    public static final int layout_pay_mode_loading = 0x7f0c00b5;
    /**
     * The empty, error and loading suffixes, here at 0xb6, 0xb7 and 0xb8 for
     * layout_recommend_site_, are each a separate id rather than a flag on one shared id, so every
     * state needs its own field reference.
     */
    public static final int layout_recommend_site_empty = 0x7f0c00b6;
    public static final int layout_recommend_site_error = 0x7f0c00b7;
    public static final int layout_recommend_site_loading = 0x7f0c00b8;
    public static final int layout_recyclerview = 0x7f0c00b9;
    public static final int layout_tab = 0x7f0c00ba;
    public static final int layout_tab_bottom = 0x7f0c00bb;
    public static final int layout_tab_left = 0x7f0c00bc;
    public static final int layout_tab_right = 0x7f0c00bd;
    public static final int layout_tab_segment = 0x7f0c00be;
    public static final int layout_tab_top = 0x7f0c00bf;
    public static final int material_chip_input_combo = 0x7f0c00c0;
    public static final int material_clock_display = 0x7f0c00c1;
    public static final int material_clock_display_divider = 0x7f0c00c2;
    public static final int material_clock_period_toggle = 0x7f0c00c3;
    public static final int material_clock_period_toggle_land = 0x7f0c00c4;
    public static final int material_clockface_textview = 0x7f0c00c5;
    public static final int material_clockface_view = 0x7f0c00c6;
    public static final int material_radial_view_group = 0x7f0c00c7;
    public static final int material_textinput_timepicker = 0x7f0c00c8;
    public static final int material_time_chip = 0x7f0c00c9;
    public static final int material_time_input = 0x7f0c00ca;
    public static final int material_timepicker = 0x7f0c00cb;
    public static final int material_timepicker_dialog = 0x7f0c00cc;
    public static final int material_timepicker_textinput_display = 0x7f0c00cd;
    /**
     * The mtrl_ fields occupy 0xce to 0xea, 29 ids; they come after the material_ fields because
     * ma sorts before mt, not because of any grouping in the numbers.
     */
    public static final int mtrl_alert_dialog = 0x7f0c00ce;
    public static final int mtrl_alert_dialog_actions = 0x7f0c00cf;
    public static final int mtrl_alert_dialog_title = 0x7f0c00d0;
    public static final int mtrl_alert_select_dialog_item = 0x7f0c00d1;
    public static final int mtrl_alert_select_dialog_multichoice = 0x7f0c00d2;
    public static final int mtrl_alert_select_dialog_singlechoice = 0x7f0c00d3;
    public static final int mtrl_calendar_day = 0x7f0c00d4;
    public static final int mtrl_calendar_day_of_week = 0x7f0c00d5;
    public static final int mtrl_calendar_days_of_week = 0x7f0c00d6;
    public static final int mtrl_calendar_horizontal = 0x7f0c00d7;
    public static final int mtrl_calendar_month = 0x7f0c00d8;
    public static final int mtrl_calendar_month_labeled = 0x7f0c00d9;
    public static final int mtrl_calendar_month_navigation = 0x7f0c00da;
    public static final int mtrl_calendar_months = 0x7f0c00db;
    public static final int mtrl_calendar_vertical = 0x7f0c00dc;
    public static final int mtrl_calendar_year = 0x7f0c00dd;
    public static final int mtrl_layout_snackbar = 0x7f0c00de;
    public static final int mtrl_layout_snackbar_include = 0x7f0c00df;
    public static final int mtrl_navigation_rail_item = 0x7f0c00e0;
    public static final int mtrl_picker_actions = 0x7f0c00e1;
    public static final int mtrl_picker_dialog = 0x7f0c00e2;
    public static final int mtrl_picker_fullscreen = 0x7f0c00e3;
    public static final int mtrl_picker_header_dialog = 0x7f0c00e4;
    public static final int mtrl_picker_header_fullscreen = 0x7f0c00e5;
    public static final int mtrl_picker_header_selection_text = 0x7f0c00e6;
    public static final int mtrl_picker_header_title_text = 0x7f0c00e7;
    public static final int mtrl_picker_header_toggle = 0x7f0c00e8;
    public static final int mtrl_picker_text_input_date = 0x7f0c00e9;
    public static final int mtrl_picker_text_input_date_range = 0x7f0c00ea;
    public static final int notification_action = 0x7f0c00eb;
    public static final int notification_action_tombstone = 0x7f0c00ec;
    public static final int notification_template_custom_big = 0x7f0c00ed;
    public static final int notification_template_icon_group = 0x7f0c00ee;
    public static final int notification_template_part_chronometer = 0x7f0c00ef;
    public static final int notification_template_part_time = 0x7f0c00f0;
    /**
     * offline_download at 0xf1, fragment_offline_download at 0x85 and item_offline_download at
     * 0x97 are three separate ids; a shared word in the names creates no link between their
     * values.
     */
    public static final int offline_download = 0x7f0c00f1;
    public static final int offline_file_list = 0x7f0c00f2;
    public static final int pay_succeed = 0x7f0c00f3;
    public static final int permission_dialog_wait = 0x7f0c00f4;
    public static final int popup_add_link = 0x7f0c00f5;
    public static final int popup_add_note = 0x7f0c00f6;
    public static final int popup_add_task = 0x7f0c00f7;
    public static final int popup_add_web_site = 0x7f0c00f8;
    public static final int popup_invitation_code = 0x7f0c00f9;
    public static final int popup_invitation_share = 0x7f0c00fa;
    public static final int popup_open_torrent = 0x7f0c00fb;
    public static final int popup_parse_down_url = 0x7f0c00fc;
    public static final int popup_parse_succeed = 0x7f0c00fd;
    public static final int popup_pay_result = 0x7f0c00fe;
    public static final int popup_proxy = 0x7f0c00ff;
    public static final int popup_select_file_index = 0x7f0c0100;
    public static final int popup_select_search_url = 0x7f0c0101;
    public static final int popup_select_storage = 0x7f0c0102;
    public static final int popup_sniffing = 0x7f0c0103;
    /**
     * popup_thunder_palyer_loading at 0x104 and popup_thunder_player_error at 0x105 differ in
     * spelling as well as suffix. References must use each name exactly as declared, since the
     * spelling alone fixes which id a caller gets.
     */
    public static final int popup_thunder_palyer_loading = 0x7f0c0104;
    public static final int popup_thunder_player_error = 0x7f0c0105;
    public static final int row_custom_paths = 0x7f0c0106;
    public static final int row_paths = 0x7f0c0107;
    public static final int row_storage = 0x7f0c0108;
    public static final int select_dialog_item_material = 0x7f0c0109;
    public static final int select_dialog_multichoice_material = 0x7f0c010a;
    public static final int select_dialog_singlechoice_material = 0x7f0c010b;
    public static final int srl_classics_footer = 0x7f0c010c;
    public static final int srl_classics_header = 0x7f0c010d;
    public static final int storage_list = 0x7f0c010e;
    public static final int support_simple_spinner_dropdown_item = 0x7f0c010f;
    /**
     * The ten test_ fields from 0x110 to 0x119 are ordinary entries in the same numbering; nothing
     * in this class sets them apart from the layouts around them.
     */
    public static final int test_action_chip = 0x7f0c0110;
    public static final int test_chip_zero_corner_radius = 0x7f0c0111;
    public static final int test_design_checkbox = 0x7f0c0112;
    public static final int test_design_radiobutton = 0x7f0c0113;
    public static final int test_navigation_bar_item_layout = 0x7f0c0114;
    public static final int test_reflow_chipgroup = 0x7f0c0115;
    public static final int test_toolbar = 0x7f0c0116;
    public static final int test_toolbar_custom_background = 0x7f0c0117;
    public static final int test_toolbar_elevation = 0x7f0c0118;
    public static final int test_toolbar_surface = 0x7f0c0119;
    /**
     * text_view_without_line_height comes last of these five, at 0x11e. After the shared
     * text_view_with, the underscore in the other names sorts before the o of without.
     */
    public static final int text_view_with_line_height_from_appearance = 0x7f0c011a;
    public static final int text_view_with_line_height_from_layout = 0x7f0c011b;
    public static final int text_view_with_line_height_from_style = 0x7f0c011c;
    public static final int text_view_with_theme_line_height = 0x7f0c011d;
    public static final int text_view_without_line_height = 0x7f0c011e;
    public static final int toolbar_main = 0x7f0c011f;
    public static final int utils_toast_view = 0x7f0c0120;
    /**
     * xpopup_adapter_text at 0x121 is a separate id from _xpopup_adapter_text at 0x0000. Since
     * both are plain ints, passing one where the other is meant compiles without complaint and
     * shows up only as the other layout at run time.
     */
    public static final int xpopup_adapter_text = 0x7f0c0121;
    public static final int xpopup_adapter_text_match = 0x7f0c0122;
    public static final int xpopup_attach_impl_list = 0x7f0c0123;
    /**
     * The last field, index 0x124 or 292, makes 293 fields in all. Because the numbers follow name
     * order across the whole list, a literal copy of any value is correct only for this exact set
     * of names, so code should reference the field.
     */
    public static final int xpopup_bottom_impl_list = 0x7f0c0124;

    /**
     * Private, so no code outside the class can create an instance; none is needed because every
     * other member is static.
     */
    private R$layout() {
    }
}
