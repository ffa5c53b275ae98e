/*
 * Holds integer identifiers for drawable resources, one public static final int per drawable name,
 * so other code can refer to an image, shape, selector or animated drawable by a checked Java name
 * instead of a raw number. The class has no state, no methods and no instances, and is only read
 * as a set of constants. Each field is a constant initialised with a literal, so the Java compiler
 * copies the value into every class that reads it. Editing a value here therefore leaves already
 * compiled readers holding the old number until they are rebuilt.
 */
package com.dueeeke.videocontroller;

/**
 * Declared final and given a private constructor below, so it can be neither subclassed nor
 * instantiated, and every member is reached through the class name. The dollar sign is an ordinary
 * identifier character in Java, so readers must spell the class name with it exactly as written.
 */
public final class R$drawable {
  /**
   * This is the smallest value in the class, 2131230727. Values rise strictly as the list goes
   * down and no two fields share one, so an identifier can be mapped back to exactly one name by
   * searching the fields.
   */
  public static final int _xpopup_shadow = 2131230727;

  /**
   * Names run in character order down the list and the values rise in step. The underscore sorts
   * before lowercase letters, which is why _xpopup_shadow comes ahead of this field.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230728;

  public static final int abc_action_bar_item_background_material = 2131230729;

  public static final int abc_btn_borderless_material = 2131230730;

  public static final int abc_btn_check_material = 2131230731;

  public static final int abc_btn_check_material_anim = 2131230732;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230733;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230734;

  public static final int abc_btn_colored_material = 2131230735;

  public static final int abc_btn_default_mtrl_shape = 2131230736;

  public static final int abc_btn_radio_material = 2131230737;

  public static final int abc_btn_radio_material_anim = 2131230738;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230739;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230740;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230741;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230742;

  public static final int abc_cab_background_internal_bg = 2131230743;

  public static final int abc_cab_background_top_material = 2131230744;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230745;

  public static final int abc_control_background_material = 2131230746;

  public static final int abc_dialog_material_background = 2131230747;

  public static final int abc_edit_text_material = 2131230748;

  public static final int abc_ic_ab_back_material = 2131230749;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230750;

  public static final int abc_ic_clear_material = 2131230751;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230752;

  public static final int abc_ic_go_search_api_material = 2131230753;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230754;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230755;

  public static final int abc_ic_menu_overflow_material = 2131230756;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230757;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230758;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230759;

  public static final int abc_ic_search_api_material = 2131230760;

  public static final int abc_ic_voice_search_api_material = 2131230761;

  public static final int abc_item_background_holo_dark = 2131230762;

  public static final int abc_item_background_holo_light = 2131230763;

  public static final int abc_list_divider_material = 2131230764;

  public static final int abc_list_divider_mtrl_alpha = 2131230765;

  public static final int abc_list_focused_holo = 2131230766;

  public static final int abc_list_longpressed_holo = 2131230767;

  public static final int abc_list_pressed_holo_dark = 2131230768;

  public static final int abc_list_pressed_holo_light = 2131230769;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230770;

  public static final int abc_list_selector_background_transition_holo_light = 2131230771;

  public static final int abc_list_selector_disabled_holo_dark = 2131230772;

  public static final int abc_list_selector_disabled_holo_light = 2131230773;

  public static final int abc_list_selector_holo_dark = 2131230774;

  public static final int abc_list_selector_holo_light = 2131230775;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230776;

  public static final int abc_popup_background_mtrl_mult = 2131230777;

  public static final int abc_ratingbar_indicator_material = 2131230778;

  public static final int abc_ratingbar_material = 2131230779;

  public static final int abc_ratingbar_small_material = 2131230780;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230781;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230782;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230783;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230784;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230785;

  public static final int abc_seekbar_thumb_material = 2131230786;

  public static final int abc_seekbar_tick_mark_material = 2131230787;

  public static final int abc_seekbar_track_material = 2131230788;

  public static final int abc_spinner_mtrl_am_alpha = 2131230789;

  public static final int abc_spinner_textfield_background_material = 2131230790;

  /**
   * The value jumps here from 2131230790 to 2131230793, so 2131230791 and 2131230792 belong to no
   * field in this class. Code must not assume that adding one to a field's value lands on the next
   * field.
   */
  public static final int abc_switch_thumb_material = 2131230793;

  public static final int abc_switch_track_mtrl_alpha = 2131230794;

  public static final int abc_tab_indicator_material = 2131230795;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

  public static final int abc_text_cursor_material = 2131230797;

  /**
   * Another gap: 2131230797 is followed by 2131230801, leaving three values with no field here.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230801;

  public static final int abc_textfield_default_mtrl_alpha = 2131230802;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230803;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230804;

  public static final int abc_textfield_search_material = 2131230805;

  public static final int abc_vector_test = 2131230806;

  /**
   * A gap of thirteen values opens here: 2131230807 through 2131230819 have no field in this
   * class.
   */
  public static final int avd_hide_password = 2131230820;

  public static final int avd_show_password = 2131230821;

  public static final int btn_checkbox_checked_mtrl = 2131230831;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230832;

  public static final int btn_checkbox_unchecked_mtrl = 2131230833;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230834;

  public static final int btn_radio_off_mtrl = 2131230835;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230836;

  public static final int btn_radio_on_mtrl = 2131230837;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230838;

  /**
   * Three values, 2131230839 to 2131230841, are skipped before this field.
   */
  public static final int design_fab_background = 2131230842;

  public static final int design_ic_visibility = 2131230843;

  public static final int design_ic_visibility_off = 2131230844;

  public static final int design_password_eye = 2131230845;

  public static final int design_snackbar_background = 2131230846;

  /**
   * One value, 2131230847, is skipped here. The dkplayer_ fields that follow form an unbroken run
   * from 2131230848 to 2131230888.
   */
  public static final int dkplayer_battery_level = 2131230848;

  public static final int dkplayer_cast = 2131230849;

  public static final int dkplayer_ic_action_arrow_back = 2131230850;

  public static final int dkplayer_ic_action_autorenew = 2131230851;

  public static final int dkplayer_ic_action_battery = 2131230852;

  /**
   * The nine fields from _10 to _90 take consecutive values 2131230853 through 2131230861. Within
   * this run, each step of ten in the name adds exactly one to the value, and the plain
   * dkplayer_ic_action_battery field sits one below the run at 2131230852.
   */
  public static final int dkplayer_ic_action_battery_10 = 2131230853;

  public static final int dkplayer_ic_action_battery_20 = 2131230854;

  public static final int dkplayer_ic_action_battery_30 = 2131230855;

  public static final int dkplayer_ic_action_battery_40 = 2131230856;

  public static final int dkplayer_ic_action_battery_50 = 2131230857;

  public static final int dkplayer_ic_action_battery_60 = 2131230858;

  public static final int dkplayer_ic_action_battery_70 = 2131230859;

  public static final int dkplayer_ic_action_battery_80 = 2131230860;

  public static final int dkplayer_ic_action_battery_90 = 2131230861;

  public static final int dkplayer_ic_action_brightness = 2131230862;

  public static final int dkplayer_ic_action_close = 2131230863;

  public static final int dkplayer_ic_action_fast_forward = 2131230864;

  public static final int dkplayer_ic_action_fast_rewind = 2131230865;

  public static final int dkplayer_ic_action_fullscreen = 2131230866;

  public static final int dkplayer_ic_action_fullscreen_exit = 2131230867;

  public static final int dkplayer_ic_action_lock_close = 2131230868;

  public static final int dkplayer_ic_action_lock_open = 2131230869;

  public static final int dkplayer_ic_action_pause = 2131230870;

  public static final int dkplayer_ic_action_play_arrow = 2131230871;

  public static final int dkplayer_ic_action_replay = 2131230872;

  public static final int dkplayer_ic_action_volume_off = 2131230873;

  public static final int dkplayer_ic_action_volume_up = 2131230874;

  public static final int dkplayer_layer_progress_bar = 2131230875;

  public static final int dkplayer_progress_loading = 2131230876;

  public static final int dkplayer_seekbar_thumb = 2131230877;

  public static final int dkplayer_seekbar_thumb_normal = 2131230878;

  public static final int dkplayer_seekbar_thumb_pressed = 2131230879;

  /**
   * Each field here is only an identifier. Nothing in this class records what the referenced
   * drawable contains, so a selector, a shape and a plain image are indistinguishable from Java.
   */
  public static final int dkplayer_selector_full_screen_button = 2131230880;

  public static final int dkplayer_selector_lock_button = 2131230881;

  public static final int dkplayer_selector_play_button = 2131230882;

  public static final int dkplayer_selector_seconds_play_button = 2131230883;

  public static final int dkplayer_shape_back_bg = 2131230884;

  public static final int dkplayer_shape_play_bg = 2131230885;

  public static final int dkplayer_shape_standard_controller_top_bg = 2131230886;

  /**
   * The name must be used exactly as spelled here, because any reader refers to the field by this
   * exact name and a rename would break those references.
   */
  public static final int dkplayer_shape_stardard_controller_bottom_bg = 2131230887;

  public static final int dkplayer_shape_status_view_btn = 2131230888;

  /**
   * The largest gap in the class falls here: 2131230889 through 2131231004, 116 values, have no
   * field.
   */
  public static final int ic_clock_black_24dp = 2131231005;

  /**
   * A further 81 values, 2131231006 to 2131231086, are skipped before this field.
   */
  public static final int ic_keyboard_black_24dp = 2131231087;

  public static final int ic_mtrl_checked_circle = 2131231092;

  public static final int ic_mtrl_chip_checked_black = 2131231093;

  public static final int ic_mtrl_chip_checked_circle = 2131231094;

  public static final int ic_mtrl_chip_close_circle = 2131231095;

  /**
   * Seventy-five values, 2131231096 to 2131231170, are skipped before this field.
   */
  public static final int material_cursor_drawable = 2131231171;

  public static final int material_ic_calendar_black_24dp = 2131231172;

  public static final int material_ic_clear_black_24dp = 2131231173;

  public static final int material_ic_edit_black_24dp = 2131231174;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231175;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231176;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231177;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231178;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131231179;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131231180;

  /**
   * Two values, 2131231181 and 2131231182, are skipped here.
   */
  public static final int mtrl_dialog_background = 2131231183;

  public static final int mtrl_dropdown_arrow = 2131231184;

  public static final int mtrl_ic_arrow_drop_down = 2131231185;

  public static final int mtrl_ic_arrow_drop_up = 2131231186;

  public static final int mtrl_ic_cancel = 2131231187;

  public static final int mtrl_ic_error = 2131231188;

  /**
   * One value, 2131231189, is skipped before this field.
   */
  public static final int mtrl_popupmenu_background = 2131231190;

  public static final int mtrl_popupmenu_background_dark = 2131231191;

  public static final int mtrl_tabs_default_indicator = 2131231192;

  /**
   * Three values, 2131231193 to 2131231195, are skipped here. The notification fields that follow
   * then run consecutively up to 2131231208.
   */
  public static final int navigation_empty_icon = 2131231196;

  public static final int notification_action_background = 2131231197;

  public static final int notification_bg = 2131231198;

  public static final int notification_bg_low = 2131231199;

  public static final int notification_bg_low_normal = 2131231200;

  public static final int notification_bg_low_pressed = 2131231201;

  public static final int notification_bg_normal = 2131231202;

  public static final int notification_bg_normal_pressed = 2131231203;

  public static final int notification_icon_background = 2131231204;

  public static final int notification_template_icon_bg = 2131231205;

  public static final int notification_template_icon_low_bg = 2131231206;

  public static final int notification_tile_bg = 2131231207;

  public static final int notify_panel_notification_icon_bg = 2131231208;

  /**
   * Forty-eight values, 2131231209 to 2131231256, are skipped before this field. It is an ordinary
   * entry like any other, with nothing in this class limiting where it may be read.
   */
  public static final int test_custom_background = 2131231257;

  public static final int tooltip_frame_dark = 2131231258;

  /**
   * This is the largest value, 2131231259. The 172 fields therefore fall within a span of 533
   * values, so most numbers in that range have no field here and a range check alone does not
   * prove an id is listed.
   */
  public static final int tooltip_frame_light = 2131231259;

  /**
   * The private constructor blocks instantiation even from code in the same package. With no
   * instance fields, an instance would have nothing to hold.
   */
  private R$drawable() {}
}
