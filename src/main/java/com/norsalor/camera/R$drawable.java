/*
 * Maps each drawable resource name of the app to the int ID that Android resource lookups take, as
 * a flat table of public compile-time constants with no methods and no mutable state. Every value
 * has the same high 16 bits, 0x7f07; in the standard Android resource ID layout that is package
 * byte 0x7f and type byte 0x07, so only the low 16-bit entry index tells the fields apart. Fields
 * are declared in ASCII order of their names, and from one field to the next the entry index rises
 * by exactly one, from 0x0006 up to 0x02f0. Callers read the fields directly, with no setup call
 * and no order to respect.
 */
package com.norsalor.camera;

/**
 * Final, and with no declared constructor, so Java supplies an implicit public no-argument
 * constructor; an instance would carry nothing, since every member is a static field read through
 * the class name.
 */
public final class R$drawable {

	/**
	 * Sorts first because '_' (0x5F) comes before every lowercase letter in ASCII. Its entry index
	 * 0x0006 is the lowest in the table, and every later field is 0x0006 plus its position, so the
	 * field at position 1 below is 0x0007.
	 */
	public static final int _xpopup_shadow = 0x7f070006;

	/**
	 * Static final ints with constant initialisers are copied by javac into each class that reads
	 * them. If this value changes, a class compiled against the old one keeps passing the old ID
	 * until it is recompiled too.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070007;

	/**
	 * The value is only useful while it matches an entry of the compiled resource table.
	 * Resources.getDrawable throws Resources.NotFoundException, not null, for an ID with no entry,
	 * so a hand-edited value fails at lookup time, not at compile time.
	 */
	public static final int abc_action_bar_item_background_material = 0x7f070008;

	/**
	 * Worked split of 0x7f070009: (id >>> 24) & 0xff gives 0x7f, (id >>> 16) & 0xff gives 0x07,
	 * and id & 0xffff gives 0x0009, that is entry 9. Every field in this class splits the same
	 * way, with only the last part changing.
	 */
	public static final int abc_btn_borderless_material = 0x7f070009;

	/**
	 * A name that is a prefix of another sorts before it, so abc_btn_check_material (0x0a) comes
	 * right before abc_btn_check_material_anim (0x0b). Next comes the _to_on_ name, since after
	 * the shared "abc_btn_check_" part 'm' (0x6D) is lower than 't' (0x74).
	 */
	public static final int abc_btn_check_material = 0x7f07000a;
	public static final int abc_btn_check_material_anim = 0x7f07000b;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000c;

	/**
	 * Digits are compared as characters, not as numbers. "_000" and "_015" first differ at their
	 * second digit, '0' against '1', so _015 takes 0x0d, one after _000 at 0x0c.
	 */
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000d;
	/**
	 * colored follows the check group because, after "abc_btn_c", 'o' is higher than 'h'. It takes
	 * entry 0x0e = 14.
	 */
	public static final int abc_btn_colored_material = 0x7f07000e;

	/**
	 * Entry 0x0f = 15. The radio names that follow repeat the check pattern above: the base name,
	 * then _anim, then _to_on_ 000 and 015, at 0x10 through 0x13.
	 */
	public static final int abc_btn_default_mtrl_shape = 0x7f07000f;
	public static final int abc_btn_radio_material = 0x7f070010;
	public static final int abc_btn_radio_material_anim = 0x7f070011;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070012;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070013;
	/**
	 * The two switch names differ only in their last digits, "00001" against "00012". The
	 * comparison is settled at the fourth digit, '0' before '1', so 00001 gets 0x14 and 00012 gets
	 * 0x15.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070014;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070015;
	/**
	 * abc_cab names come after all abc_btn names, since 'c' follows 'b' at the fifth character.
	 * Here the entry index moves from 0x15 to 0x16 with no gap.
	 */
	public static final int abc_cab_background_internal_bg = 0x7f070016;
	public static final int abc_cab_background_top_material = 0x7f070017;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f070018;
	public static final int abc_control_background_material = 0x7f070019;
	public static final int abc_dialog_material_background = 0x7f07001a;
	public static final int abc_edit_text_material = 0x7f07001b;
	public static final int abc_ic_ab_back_material = 0x7f07001c;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001d;
	public static final int abc_ic_clear_material = 0x7f07001e;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001f;
	public static final int abc_ic_go_search_api_material = 0x7f070020;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070021;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070022;
	public static final int abc_ic_menu_overflow_material = 0x7f070023;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070024;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070025;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070026;
	public static final int abc_ic_search_api_material = 0x7f070027;
	/**
	 * The three star_black sizes happen to fall in numeric order (16, 36, 48 at 0x28 to 0x2a) only
	 * because the size strings all have two digits. star_half follows them all, since 'b' sorts
	 * before 'h'.
	 */
	public static final int abc_ic_star_black_16dp = 0x7f070028;
	public static final int abc_ic_star_black_36dp = 0x7f070029;
	public static final int abc_ic_star_black_48dp = 0x7f07002a;
	public static final int abc_ic_star_half_black_16dp = 0x7f07002b;
	public static final int abc_ic_star_half_black_36dp = 0x7f07002c;
	public static final int abc_ic_star_half_black_48dp = 0x7f07002d;
	public static final int abc_ic_voice_search_api_material = 0x7f07002e;
	/**
	 * The holo_dark and holo_light pairs here and below always put _dark before _light, since 'd'
	 * is lower than 'l'. For example, the pair on this line and the next is 0x2f and 0x30.
	 */
	public static final int abc_item_background_holo_dark = 0x7f07002f;
	public static final int abc_item_background_holo_light = 0x7f070030;
	public static final int abc_list_divider_material = 0x7f070031;
	public static final int abc_list_divider_mtrl_alpha = 0x7f070032;
	public static final int abc_list_focused_holo = 0x7f070033;
	public static final int abc_list_longpressed_holo = 0x7f070034;
	public static final int abc_list_pressed_holo_dark = 0x7f070035;
	public static final int abc_list_pressed_holo_light = 0x7f070036;
	/**
	 * These long selector names still sort by plain character comparison. "abc_list_selector_b"
	 * comes before "abc_list_selector_d" and "abc_list_selector_h", which is why this transition
	 * pair (0x37, 0x38) precedes the disabled pair (0x39, 0x3a) and the plain holo pair (0x3b,
	 * 0x3c).
	 */
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f070037;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f070038;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f070039;
	public static final int abc_list_selector_disabled_holo_light = 0x7f07003a;
	public static final int abc_list_selector_holo_dark = 0x7f07003b;
	public static final int abc_list_selector_holo_light = 0x7f07003c;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003d;
	public static final int abc_popup_background_mtrl_mult = 0x7f07003e;
	public static final int abc_ratingbar_indicator_material = 0x7f07003f;
	public static final int abc_ratingbar_material = 0x7f070040;
	public static final int abc_ratingbar_small_material = 0x7f070041;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070042;
	/**
	 * _to_pressed_mtrl_000 and _005 are split at the last digit, '0' against '5', so they take
	 * 0x43 and 0x44. Both come after _off_mtrl_alpha at 0x42, since 'o' is lower than 't'.
	 */
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070043;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070044;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070045;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f070046;
	public static final int abc_seekbar_thumb_material = 0x7f070047;
	public static final int abc_seekbar_tick_mark_material = 0x7f070048;
	public static final int abc_seekbar_track_material = 0x7f070049;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f07004a;
	public static final int abc_spinner_textfield_background_material = 0x7f07004b;
	public static final int abc_switch_thumb_material = 0x7f07004c;
	public static final int abc_switch_track_mtrl_alpha = 0x7f07004d;
	public static final int abc_tab_indicator_material = 0x7f07004e;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004f;
	public static final int abc_text_cursor_material = 0x7f070050;
	/**
	 * The text_select_handle names come in left, middle and right trios, each with _dark then
	 * _light. Left dark is 0x51 and right light is 0x56, six consecutive entries.
	 */
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070051;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f070052;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070053;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070054;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070055;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f070056;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f070057;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f070058;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070059;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07005a;
	public static final int abc_textfield_search_material = 0x7f07005b;
	/**
	 * Entry 0x5c = 92 is the last one whose name begins "abc_". The next name starts "al", and 'l'
	 * sorts after 'b'.
	 */
	public static final int abc_vector_test = 0x7f07005c;
	/**
	 * The album_ names start at 0x5d = 93 and run through 0x65. That gives nine consecutive
	 * entries whose order follows their suffixes: card, has, no, post, private, search, tab, vip,
	 * then the last one.
	 */
	public static final int album_card_bg = 0x7f07005d;
	public static final int album_has_data_hint = 0x7f07005e;
	public static final int album_no_data_hint = 0x7f07005f;
	public static final int album_post_share_placeholder_bg = 0x7f070060;
	public static final int album_private_bg = 0x7f070061;
	public static final int album_search_no_data = 0x7f070062;
	public static final int album_tab_indicator = 0x7f070063;
	public static final int album_vip_hint_btn = 0x7f070064;
	public static final int album_wx_min_program = 0x7f070065;
	/**
	 * The arrow_ names fill 0x66 to 0x6c. arrow_down, arrow_down_black and arrow_down_white come
	 * in that order because a name that is a prefix of another sorts first.
	 */
	public static final int arrow_back = 0x7f070066;
	public static final int arrow_down = 0x7f070067;
	public static final int arrow_down_black = 0x7f070068;
	public static final int arrow_down_white = 0x7f070069;
	public static final int arrow_left_black = 0x7f07006a;
	public static final int arrow_left_white = 0x7f07006b;
	public static final int arrow_right_small = 0x7f07006c;

	/**
	 * This prefix group begins at entry 0x6d = 109 and ends at 0x78 = 120 with the name before
	 * auto_save_sel. That makes twelve consecutive entries, with the _privacy_btn base name placed
	 * before its _normal and _press variants.
	 */
	public static final int authsdk_bg_loading_dialog = 0x7f07006d;

	public static final int authsdk_checkbox_checked_bg = 0x7f07006e;

	public static final int authsdk_checkbox_uncheck_bg = 0x7f07006f;

	public static final int authsdk_dialog_login_btn_bg = 0x7f070070;
	public static final int authsdk_dialog_shape_corner = 0x7f070071;

	public static final int authsdk_load_dot_white = 0x7f070072;
	public static final int authsdk_privacy_btn = 0x7f070073;
	public static final int authsdk_privacy_btn_normal = 0x7f070074;
	public static final int authsdk_privacy_btn_press = 0x7f070075;
	public static final int authsdk_privacyclose_bg = 0x7f070076;
	public static final int authsdk_return_bg = 0x7f070077;
	public static final int authsdk_waiting_icon = 0x7f070078;
	public static final int auto_save_sel = 0x7f070079;
	/**
	 * avd_hide_password (0x7a) and avd_show_password (0x7b) are adjacent because 'h' precedes 's'.
	 * No other name starts with "avd".
	 */
	public static final int avd_hide_password = 0x7f07007a;
	public static final int avd_show_password = 0x7f07007b;
	public static final int back_white = 0x7f07007c;
	public static final int bg_music_dialog_bg = 0x7f07007d;
	public static final int bottom_dialog_bg = 0x7f07007e;
	public static final int bottom_dot = 0x7f07007f;
	public static final int bottom_text_sel = 0x7f070080;
	/**
	 * The plain footer name takes 0x81, and the one extended with _progress takes 0x82. The btn_
	 * names that follow start at 0x83, since "bt" sorts after "br".
	 */
	public static final int brvah_sample_footer_loading = 0x7f070081;

	public static final int brvah_sample_footer_loading_progress = 0x7f070082;
	/**
	 * Checked and unchecked states each appear with a _to_ animation name beside them.
	 * checked_mtrl (0x83) comes before checked_to_unchecked (0x84), since '_' followed by 'm' is
	 * lower than '_' followed by 't'.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f070083;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070084;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f070085;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070086;
	public static final int btn_dialog_login_after_saved_bg = 0x7f070087;
	public static final int btn_dialog_login_bg = 0x7f070088;
	public static final int btn_disable_bg = 0x7f070089;
	public static final int btn_favorite = 0x7f07008a;
	public static final int btn_login_bg = 0x7f07008b;
	public static final int btn_not_favorite = 0x7f07008c;
	public static final int btn_radio_off_mtrl = 0x7f07008d;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07008e;
	public static final int btn_radio_on_mtrl = 0x7f07008f;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070090;
	public static final int btn_save_bg = 0x7f070091;
	public static final int btn_unsave_bg = 0x7f070092;
	public static final int build_pic_hint_close = 0x7f070093;
	public static final int build_pic_hint_not_show = 0x7f070094;
	public static final int build_pic_hint_text = 0x7f070095;
	public static final int build_pic_hint_tv_bg = 0x7f070096;
	public static final int build_pic_show = 0x7f070097;
	/**
	 * The camera_ names cover 0x98 through 0xa7. That is 16 consecutive fields, from
	 * camera_countdown to camera_water.
	 */
	public static final int camera_countdown = 0x7f070098;
	public static final int camera_filter = 0x7f070099;
	public static final int camera_focus_shape = 0x7f07009a;
	public static final int camera_gallery = 0x7f07009b;
	public static final int camera_icon_close = 0x7f07009c;
	public static final int camera_more_black = 0x7f07009d;
	public static final int camera_more_white = 0x7f07009e;
	public static final int camera_ratio34 = 0x7f07009f;
	public static final int camera_setting = 0x7f0700a0;
	public static final int camera_switch = 0x7f0700a1;
	public static final int camera_switch_black = 0x7f0700a2;
	public static final int camera_switch_white = 0x7f0700a3;
	public static final int camera_time_black = 0x7f0700a4;
	public static final int camera_time_white = 0x7f0700a5;
	public static final int camera_upload = 0x7f0700a6;
	public static final int camera_water = 0x7f0700a7;
	public static final int circle_button_bg = 0x7f0700a8;
	public static final int close = 0x7f0700a9;
	/**
	 * thumb_type1 through thumb_type7 use single digits, so their text order and numeric order
	 * agree. They take 0xaa to 0xb0, one per digit.
	 */
	public static final int color_card_thumb_type1 = 0x7f0700aa;
	public static final int color_card_thumb_type2 = 0x7f0700ab;
	public static final int color_card_thumb_type3 = 0x7f0700ac;
	public static final int color_card_thumb_type4 = 0x7f0700ad;
	public static final int color_card_thumb_type5 = 0x7f0700ae;
	public static final int color_card_thumb_type6 = 0x7f0700af;
	public static final int color_card_thumb_type7 = 0x7f0700b0;
	/**
	 * view5_1 and view5_2 sort after view4 because of the digit '5', and _1 comes before _2 at the
	 * last character. The five view names therefore take 0xb1 to 0xb5.
	 */
	public static final int color_card_view1 = 0x7f0700b1;
	public static final int color_card_view2 = 0x7f0700b2;
	public static final int color_card_view4 = 0x7f0700b3;
	public static final int color_card_view5_1 = 0x7f0700b4;
	public static final int color_card_view5_2 = 0x7f0700b5;
	public static final int complete = 0x7f0700b6;
	public static final int corner_white_32 = 0x7f0700b7;
	public static final int corner_white_bottom_20 = 0x7f0700b8;
	public static final int crop_icon = 0x7f0700b9;
	public static final int delete_video_black = 0x7f0700ba;
	/**
	 * The design_ names take 0xbb to 0xc0. design_ic_visibility comes before
	 * design_ic_visibility_off because it is a prefix of that name.
	 */
	public static final int design_bottom_navigation_item_background = 0x7f0700bb;
	public static final int design_fab_background = 0x7f0700bc;
	public static final int design_ic_visibility = 0x7f0700bd;
	public static final int design_ic_visibility_off = 0x7f0700be;
	public static final int design_password_eye = 0x7f0700bf;
	public static final int design_snackbar_background = 0x7f0700c0;
	public static final int dialog_empty_album_data_bg = 0x7f0700c1;
	public static final int dialog_login_content = 0x7f0700c2;
	public static final int dialog_login_hint2_bg = 0x7f0700c3;
	public static final int dialog_login_hint_bg = 0x7f0700c4;
	public static final int dialog_vip_benefit_cs = 0x7f0700c5;
	public static final int dialog_vip_benefit_hd = 0x7f0700c6;
	public static final int dialog_vip_benefit_logo = 0x7f0700c7;
	public static final int dialog_vip_benefit_sticker = 0x7f0700c8;
	public static final int dialog_vip_benefit_template = 0x7f0700c9;
	/**
	 * The drawable_ name takes 0xca. Then "ed_" and "edit_" follow, since after 'e' the character
	 * 'd' is shared and then '_' (0x5F) is lower than 'i'.
	 */
	public static final int drawable_pop_edit_wm_bg = 0x7f0700ca;
	public static final int ed_edit_water_bg = 0x7f0700cb;
	public static final int edit_back_black = 0x7f0700cc;
	public static final int edit_back_white = 0x7f0700cd;
	public static final int edit_black = 0x7f0700ce;
	public static final int edit_edit_white = 0x7f0700cf;
	public static final int edit_photo_next = 0x7f0700d0;
	public static final int edit_photo_previous = 0x7f0700d1;
	public static final int edit_qr_white = 0x7f0700d2;
	public static final int edit_save = 0x7f0700d3;
	public static final int edit_share_black = 0x7f0700d4;
	public static final int edit_white = 0x7f0700d5;
	public static final int empty_img = 0x7f0700d6;
	/**
	 * The filter_ names take 0xd7 to 0xdf. They are ordered by the letters after "filter_", as
	 * their suffixes stand, with filter_origin placed among them by that rule alone.
	 */
	public static final int filter_cui_can = 0x7f0700d7;
	public static final int filter_jiao_tang = 0x7f0700d8;
	public static final int filter_jing_zhi = 0x7f0700d9;
	public static final int filter_ming_liang = 0x7f0700da;
	public static final int filter_nai_you = 0x7f0700db;
	public static final int filter_origin = 0x7f0700dc;
	public static final int filter_qing_tou = 0x7f0700dd;
	public static final int filter_se_cai = 0x7f0700de;
	public static final int filter_zi_ran = 0x7f0700df;
	public static final int flash_sel = 0x7f0700e0;
	/**
	 * Numbers inside names are compared digit by digit. flower10_bg (0xe1), flower12_bg and
	 * flower18_bg come first, and flower1_bg falls in only after flower18_fl_bg.
	 */
	public static final int flower10_bg = 0x7f0700e1;
	public static final int flower12_bg = 0x7f0700e2;
	public static final int flower18_bg = 0x7f0700e3;
	public static final int flower18_fl_bg = 0x7f0700e4;
	/**
	 * flower1_bg takes 0xe5, after flower18_fl_bg at 0xe4. Comparing the two names at their
	 * seventh character gives '8' (0x38) against '_' (0x5F), and '8' is lower.
	 */
	public static final int flower1_bg = 0x7f0700e5;
	public static final int flower20_bg = 0x7f0700e6;
	public static final int flower24_bg = 0x7f0700e7;
	public static final int flower24_left_icon = 0x7f0700e8;
	public static final int flower27_left_icon = 0x7f0700e9;
	public static final int flower28_bg = 0x7f0700ea;
	public static final int flower29_bg = 0x7f0700eb;
	public static final int flower30_bg = 0x7f0700ec;
	public static final int flower31_bg = 0x7f0700ed;
	public static final int flower32_bg = 0x7f0700ee;
	public static final int flower33_bg = 0x7f0700ef;
	public static final int flower35_bg = 0x7f0700f0;
	public static final int flower36_bg = 0x7f0700f1;
	public static final int flower39_bg = 0x7f0700f2;
	public static final int flower40_bg = 0x7f0700f3;
	public static final int flower4_bg = 0x7f0700f4;
	public static final int flower5_bg = 0x7f0700f5;
	public static final int flower5_down = 0x7f0700f6;
	public static final int flower6_bg = 0x7f0700f7;
	public static final int flower9_bg = 0x7f0700f8;
	/**
	 * flower_38_bg (0xf9) follows flower9_bg (0xf8), since '_' is higher than any digit.
	 * flower_delete and flower_sure_icon come after it by letter: '3' before 'd' before 's'.
	 */
	public static final int flower_38_bg = 0x7f0700f9;
	public static final int flower_38_left_icon = 0x7f0700fa;
	public static final int flower_delete = 0x7f0700fb;
	public static final int flower_sure_icon = 0x7f0700fc;
	/**
	 * The entries cross from 0xff to 0x100 here with no special case; the low 16 bits simply keep
	 * counting.
	 */
	public static final int gradient_radiu35_capture_bg = 0x7f0700fd;
	public static final int gradient_radiu35_edit_bg = 0x7f0700fe;
	public static final int gradient_radius_32dp_bg = 0x7f0700ff;
	public static final int gray_down = 0x7f070100;
	/**
	 * Text order splits numeric neighbours. group1 is 0x102 but group2 is 0x10e, since group10,
	 * group1001, group1002 and group12 through group19 all sort between them.
	 */
	public static final int group0 = 0x7f070101;
	public static final int group1 = 0x7f070102;
	public static final int group10 = 0x7f070103;
	public static final int group1001 = 0x7f070104;
	public static final int group1002 = 0x7f070105;
	public static final int group12 = 0x7f070106;
	public static final int group13 = 0x7f070107;
	public static final int group14 = 0x7f070108;
	public static final int group15 = 0x7f070109;
	public static final int group16 = 0x7f07010a;
	public static final int group17 = 0x7f07010b;
	public static final int group18 = 0x7f07010c;
	public static final int group19 = 0x7f07010d;
	public static final int group2 = 0x7f07010e;
	public static final int group20 = 0x7f07010f;
	/**
	 * group200, group201 and group202 (0x110 to 0x112) sit between group20 and group3. They share
	 * the prefix "group20", which sorts before "group3".
	 */
	public static final int group200 = 0x7f070110;
	public static final int group201 = 0x7f070111;
	public static final int group202 = 0x7f070112;
	public static final int group3 = 0x7f070113;
	public static final int group4 = 0x7f070114;
	public static final int group5 = 0x7f070115;
	public static final int group6 = 0x7f070116;
	public static final int group7 = 0x7f070117;
	public static final int group8 = 0x7f070118;
	public static final int group9 = 0x7f070119;
	/**
	 * group_21_bg (0x11a) follows group9 because '_' is higher than '9'. groupmore (0x11b) follows
	 * it because 'm' is higher than '_'.
	 */
	public static final int group_21_bg = 0x7f07011a;
	public static final int groupmore = 0x7f07011b;
	/**
	 * The home_ names run from 0x11c to 0x13f. home_bottom_me_select and home_bottom_me_unselect
	 * stay adjacent, since 's' precedes 'u'.
	 */
	public static final int home_album_black = 0x7f07011c;
	public static final int home_album_white = 0x7f07011d;
	public static final int home_bottom_camera = 0x7f07011e;
	public static final int home_bottom_me_select = 0x7f07011f;
	public static final int home_bottom_me_unselect = 0x7f070120;
	public static final int home_bottom_template_select = 0x7f070121;
	public static final int home_bottom_template_unselect = 0x7f070122;
	public static final int home_detail_dialog_bg = 0x7f070123;
	public static final int home_detail_dialog_btn2_bg = 0x7f070124;
	public static final int home_detail_dialog_btn3_bg = 0x7f070125;
	public static final int home_dialog_close = 0x7f070126;
	public static final int home_dialog_share_hint = 0x7f070127;
	public static final int home_filter_shadow = 0x7f070128;
	public static final int home_guide = 0x7f070129;
	public static final int home_guide_btn_bg = 0x7f07012a;
	public static final int home_icon_filter = 0x7f07012b;
	public static final int home_icon_upload = 0x7f07012c;
	public static final int home_icon_watermark = 0x7f07012d;
	public static final int home_list_pyq_text_bg = 0x7f07012e;
	public static final int home_list_text_bg = 0x7f07012f;
	public static final int home_main_card_bg = 0x7f070130;
	public static final int home_pyq_use_poster = 0x7f070131;
	public static final int home_series_download_pic = 0x7f070132;
	public static final int home_series_shape = 0x7f070133;
	public static final int home_share_dialog_icon_copy = 0x7f070134;
	public static final int home_share_dialog_icon_save = 0x7f070135;
	public static final int home_share_icon = 0x7f070136;
	public static final int home_tab_indicator = 0x7f070137;
	public static final int home_top_camera = 0x7f070138;
	public static final int home_top_default_bg = 0x7f070139;
	public static final int home_top_edit = 0x7f07013a;
	public static final int home_top_pyq = 0x7f07013b;
	public static final int home_top_skill = 0x7f07013c;
	public static final int home_top_wm = 0x7f07013d;
	public static final int home_upload_shadow = 0x7f07013e;
	public static final int home_water_shadow = 0x7f07013f;
	/**
	 * The ic_ names cover 0x140 to 0x14f. Under ASCII order ic_ comes before icon_, because '_' is
	 * lower than 'o'.
	 */
	public static final int ic_arrow_drop_down_white_24dp = 0x7f070140;
	public static final int ic_baseline_arrow_downward_24 = 0x7f070141;
	public static final int ic_check_white_18dp = 0x7f070142;
	public static final int ic_empty_dracula = 0x7f070143;
	public static final int ic_empty_zhihu = 0x7f070144;
	public static final int ic_gif = 0x7f070145;
	public static final int ic_logo_round = 0x7f070146;
	public static final int ic_mtrl_checked_circle = 0x7f070147;
	public static final int ic_mtrl_chip_checked_black = 0x7f070148;
	public static final int ic_mtrl_chip_checked_circle = 0x7f070149;
	public static final int ic_mtrl_chip_close_circle = 0x7f07014a;
	public static final int ic_photo_camera_white_24dp = 0x7f07014b;
	public static final int ic_play_circle_outline_white_48dp = 0x7f07014c;
	public static final int ic_preview_radio_off = 0x7f07014d;
	public static final int ic_preview_radio_on = 0x7f07014e;
	public static final int ic_slogan = 0x7f07014f;
	/**
	 * The icon_ prefix is the largest group in the table. It runs from 0x150 to 0x1ad, with 94
	 * consecutive entries in name order.
	 */
	public static final int icon_add_qr_code = 0x7f070150;
	public static final int icon_add_sticker = 0x7f070151;
	public static final int icon_add_text = 0x7f070152;
	public static final int icon_add_vip_logo = 0x7f070153;
	public static final int icon_address = 0x7f070154;
	public static final int icon_album_time_private_lock = 0x7f070155;
	public static final int icon_album_toggle_show_list = 0x7f070156;
	public static final int icon_album_toggle_show_time = 0x7f070157;
	public static final int icon_arrow_down_large = 0x7f070158;
	public static final int icon_arrow_small_right = 0x7f070159;
	public static final int icon_bottom_video_music = 0x7f07015a;
	public static final int icon_bottom_video_music_white = 0x7f07015b;
	public static final int icon_build_pic_black = 0x7f07015c;
	public static final int icon_build_pic_hint_with_bg = 0x7f07015d;
	public static final int icon_build_pic_white = 0x7f07015e;
	public static final int icon_check = 0x7f07015f;
	public static final int icon_close_circle = 0x7f070160;
	/**
	 * The delay names follow text order: _0 (0x161), _10 (0x162), _3 (0x163), _7 (0x164). "10"
	 * sorts before "3" because '1' is lower than '3'.
	 */
	public static final int icon_delay_0 = 0x7f070161;
	public static final int icon_delay_10 = 0x7f070162;
	public static final int icon_delay_3 = 0x7f070163;
	public static final int icon_delay_7 = 0x7f070164;
	public static final int icon_delete_no_bg_black = 0x7f070165;
	public static final int icon_delete_no_bg_gray = 0x7f070166;
	public static final int icon_delete_with_bg = 0x7f070167;
	public static final int icon_dialog_login_close = 0x7f070168;
	public static final int icon_disable = 0x7f070169;
	public static final int icon_douyin = 0x7f07016a;
	public static final int icon_down = 0x7f07016b;
	public static final int icon_download_no_bg_black = 0x7f07016c;
	public static final int icon_download_no_bg_gray = 0x7f07016d;
	public static final int icon_download_with_bg = 0x7f07016e;
	public static final int icon_edit_add_text_black = 0x7f07016f;
	public static final int icon_edit_add_text_white = 0x7f070170;
	public static final int icon_edit_black = 0x7f070171;
	public static final int icon_edit_large = 0x7f070172;
	public static final int icon_edit_user = 0x7f070173;
	public static final int icon_edit_white = 0x7f070174;
	public static final int icon_eye = 0x7f070175;
	/**
	 * icon_flower_bg_2 (0x176) is followed by _20 (0x177) and _21 (0x178), and _3 (0x179) comes
	 * last. This is the same digit-by-digit order seen in the delay names.
	 */
	public static final int icon_flower_bg_2 = 0x7f070176;
	public static final int icon_flower_bg_20 = 0x7f070177;
	public static final int icon_flower_bg_21 = 0x7f070178;
	public static final int icon_flower_bg_3 = 0x7f070179;
	public static final int icon_head_bg = 0x7f07017a;
	public static final int icon_heart = 0x7f07017b;
	public static final int icon_home_top_camera = 0x7f07017c;
	public static final int icon_home_top_edit = 0x7f07017d;
	public static final int icon_home_top_pyq = 0x7f07017e;
	public static final int icon_home_top_skill = 0x7f07017f;
	public static final int icon_home_top_water_group = 0x7f070180;
	public static final int icon_kuaishou = 0x7f070181;
	public static final int icon_line = 0x7f070182;
	public static final int icon_lock = 0x7f070183;
	public static final int icon_money_black = 0x7f070184;
	public static final int icon_money_white = 0x7f070185;
	public static final int icon_moon = 0x7f070186;
	public static final int icon_nine_image_video = 0x7f070187;
	public static final int icon_pause_white = 0x7f070188;
	public static final int icon_photo_edit = 0x7f070189;
	public static final int icon_play_white = 0x7f07018a;
	public static final int icon_poster_copy = 0x7f07018b;
	public static final int icon_poster_del = 0x7f07018c;
	public static final int icon_poster_rotate = 0x7f07018d;
	public static final int icon_poster_upload_pic = 0x7f07018e;
	public static final int icon_private_no_bg_black = 0x7f07018f;
	public static final int icon_private_no_bg_gray = 0x7f070190;
	public static final int icon_private_with_bg = 0x7f070191;
	public static final int icon_public_no_bg_black = 0x7f070192;
	public static final int icon_public_with_bg = 0x7f070193;
	public static final int icon_qr_code_white = 0x7f070194;
	public static final int icon_qr_code_with_bg = 0x7f070195;
	public static final int icon_record_delete_black = 0x7f070196;
	public static final int icon_record_delete_white = 0x7f070197;
	public static final int icon_right = 0x7f070198;
	public static final int icon_save_black = 0x7f070199;
	public static final int icon_search = 0x7f07019a;
	public static final int icon_search_clear = 0x7f07019b;
	public static final int icon_share = 0x7f07019c;
	public static final int icon_share_douyin = 0x7f07019d;
	public static final int icon_text_bg = 0x7f07019e;
	public static final int icon_uncheck = 0x7f07019f;
	public static final int icon_uncheck_login = 0x7f0701a0;
	public static final int icon_upload_album_big = 0x7f0701a1;
	public static final int icon_upload_head_big = 0x7f0701a2;
	public static final int icon_upload_ps_black = 0x7f0701a3;
	public static final int icon_upload_ps_white = 0x7f0701a4;
	public static final int icon_upload_with_bg = 0x7f0701a5;
	public static final int icon_video_pause = 0x7f0701a6;
	public static final int icon_vip_head_hint = 0x7f0701a7;
	public static final int icon_water_save = 0x7f0701a8;
	public static final int icon_we_chat_share_gray = 0x7f0701a9;
	public static final int icon_web_authorize_titlebar_back = 0x7f0701aa;
	public static final int icon_wechat = 0x7f0701ab;
	public static final int icon_wechat_contact = 0x7f0701ac;
	public static final int icon_weibo = 0x7f0701ad;
	/**
	 * item_home_type2_select (0x1ae) comes before item_home_type_select (0x1af) because '2' (0x32)
	 * is lower than '_' (0x5F).
	 */
	public static final int item_home_type2_select = 0x7f0701ae;
	public static final int item_home_type_select = 0x7f0701af;
	public static final int item_home_type_unselect = 0x7f0701b0;
	public static final int item_music_select_bg = 0x7f0701b1;
	public static final int item_music_unselect_bg = 0x7f0701b2;
	public static final int item_water_mark_bg = 0x7f0701b3;
	public static final int left_triangle = 0x7f0701b4;
	public static final int loading_bg = 0x7f0701b5;
	public static final int locate = 0x7f0701b6;
	public static final int login_wrap_bg = 0x7f0701b7;
	public static final int logo_login = 0x7f0701b8;
	public static final int mark_tip_full_chinese_red = 0x7f0701b9;
	public static final int mark_tip_full_red = 0x7f0701ba;
	/**
	 * The material_ names take 0x1bb to 0x1c1. keyboard_arrow_left comes before
	 * keyboard_arrow_right, and menu_arrow_down before menu_arrow_up, by their first differing
	 * letter.
	 */
	public static final int material_ic_calendar_black_24dp = 0x7f0701bb;
	public static final int material_ic_clear_black_24dp = 0x7f0701bc;
	public static final int material_ic_edit_black_24dp = 0x7f0701bd;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0701be;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0701bf;
	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0701c0;
	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0701c1;
	public static final int minus = 0x7f0701c2;
	public static final int mtrl_dialog_background = 0x7f0701c3;
	public static final int mtrl_dropdown_arrow = 0x7f0701c4;
	public static final int mtrl_ic_arrow_drop_down = 0x7f0701c5;
	public static final int mtrl_ic_arrow_drop_up = 0x7f0701c6;
	public static final int mtrl_ic_cancel = 0x7f0701c7;
	public static final int mtrl_ic_error = 0x7f0701c8;
	public static final int mtrl_popupmenu_background = 0x7f0701c9;
	public static final int mtrl_popupmenu_background_dark = 0x7f0701ca;
	public static final int mtrl_tabs_default_indicator = 0x7f0701cb;
	public static final int multiine_center = 0x7f0701cc;
	public static final int navigation_empty_icon = 0x7f0701cd;
	public static final int notification_action_background = 0x7f0701ce;

	/**
	 * notification_bg (0x1cf) precedes notification_bg_low (0x1d0) as its prefix. The _low base
	 * name then precedes _low_normal and _low_pressed, and the same pattern repeats for _normal.
	 */
	public static final int notification_bg = 0x7f0701cf;
	public static final int notification_bg_low = 0x7f0701d0;
	public static final int notification_bg_low_normal = 0x7f0701d1;
	public static final int notification_bg_low_pressed = 0x7f0701d2;

	public static final int notification_bg_normal = 0x7f0701d3;
	public static final int notification_bg_normal_pressed = 0x7f0701d4;
	public static final int notification_icon_background = 0x7f0701d5;
	public static final int notification_template_icon_bg = 0x7f0701d6;
	public static final int notification_template_icon_low_bg = 0x7f0701d7;
	public static final int notification_tile_bg = 0x7f0701d8;
	public static final int notify_panel_notification_icon_bg = 0x7f0701d9;
	public static final int phone_bind_bg = 0x7f0701da;
	public static final int phone_login_banner = 0x7f0701db;
	public static final int phone_login_banner_text = 0x7f0701dc;
	public static final int phone_login_bg = 0x7f0701dd;
	public static final int phone_login_btn = 0x7f0701de;
	public static final int phone_login_content = 0x7f0701df;
	public static final int photo_detail_use_same = 0x7f0701e0;
	public static final int photograph_light_background = 0x7f0701e1;
	public static final int photograph_light_moon = 0x7f0701e2;
	public static final int photograph_light_sun = 0x7f0701e3;
	public static final int photograph_light_thumb = 0x7f0701e4;
	public static final int photograph_seek_bar_color = 0x7f0701e5;
	/**
	 * plus takes 0x1e6, far from minus at 0x1c2. Entries are placed by name order alone, so names
	 * related in meaning get no nearby IDs.
	 */
	public static final int plus = 0x7f0701e6;
	public static final int pop_guide_bg = 0x7f0701e7;
	public static final int pop_hint_edit_bg = 0x7f0701e8;
	public static final int pop_sel_ctime_tvcolor_bg = 0x7f0701e9;
	public static final int post_album_hint_img = 0x7f0701ea;
	public static final int post_favorite = 0x7f0701eb;
	public static final int post_not_favorite = 0x7f0701ec;
	public static final int poster_crop_shape_heart = 0x7f0701ed;
	public static final int pre_user_bg = 0x7f0701ee;
	public static final int pre_user_head = 0x7f0701ef;
	public static final int price_bg = 0x7f0701f0;
	/**
	 * qr_code1_bg takes 0x1f5, after qr_code10_bg through qr_code13_bg. Comparing "qr_code13" with
	 * "qr_code1_" at the ninth character gives '3' against '_', and '3' is lower.
	 */
	public static final int qr_code10_bg = 0x7f0701f1;
	public static final int qr_code11_bg = 0x7f0701f2;
	public static final int qr_code12_bg = 0x7f0701f3;
	public static final int qr_code13_bg = 0x7f0701f4;
	public static final int qr_code1_bg = 0x7f0701f5;
	public static final int qr_code2_bg = 0x7f0701f6;
	public static final int qr_code3_bg = 0x7f0701f7;
	public static final int qr_code4_bg = 0x7f0701f8;
	public static final int qr_code5_bg = 0x7f0701f9;
	public static final int qr_code6_bg = 0x7f0701fa;
	public static final int qr_code7_bg = 0x7f0701fb;
	public static final int qr_code8_bg = 0x7f0701fc;
	public static final int qr_code9_bg = 0x7f0701fd;
	/**
	 * qr_code_not_set (0x1fe) comes after qr_code9_bg (0x1fd) because '_' is higher than '9'. The
	 * _select_bg and _un_select_bg names follow it by letter.
	 */
	public static final int qr_code_not_set = 0x7f0701fe;
	public static final int qr_code_select_bg = 0x7f0701ff;
	public static final int qr_code_un_select_bg = 0x7f070200;
	public static final int qr_default = 0x7f070201;
	/**
	 * qr_type1 (0x202) is followed by qr_type10 through qr_type13 (0x203 to 0x206), and qr_type2
	 * comes only at 0x207.
	 */
	public static final int qr_type1 = 0x7f070202;
	public static final int qr_type10 = 0x7f070203;
	public static final int qr_type11 = 0x7f070204;
	public static final int qr_type12 = 0x7f070205;
	public static final int qr_type13 = 0x7f070206;
	public static final int qr_type2 = 0x7f070207;
	public static final int qr_type3 = 0x7f070208;
	public static final int qr_type4 = 0x7f070209;
	public static final int qr_type5 = 0x7f07020a;
	public static final int qr_type6 = 0x7f07020b;
	public static final int qr_type7 = 0x7f07020c;
	public static final int qr_type8 = 0x7f07020d;
	public static final int qr_type9 = 0x7f07020e;
	/**
	 * qrcode (0x20f) follows every qr_ name, since at the third character '_' (0x5F) is lower than
	 * 'c' (0x63).
	 */
	public static final int qrcode = 0x7f07020f;
	/**
	 * Each ratio takes four adjacent entries in the order _black, _sel, _unsel, _white. ratio11
	 * fills 0x210 to 0x213, ratio34 fills 0x214 to 0x217, and ratio916 fills 0x218 to 0x21b; "916"
	 * sorts after "34" because '9' is higher than '3'.
	 */
	public static final int ratio11_black = 0x7f070210;
	public static final int ratio11_sel = 0x7f070211;
	public static final int ratio11_unsel = 0x7f070212;
	public static final int ratio11_white = 0x7f070213;
	public static final int ratio34_black = 0x7f070214;
	public static final int ratio34_sel = 0x7f070215;
	public static final int ratio34_unsel = 0x7f070216;
	public static final int ratio34_white = 0x7f070217;
	public static final int ratio916_black = 0x7f070218;
	public static final int ratio916_sel = 0x7f070219;
	public static final int ratio916_unsel = 0x7f07021a;
	public static final int ratio916_white = 0x7f07021b;
	public static final int record_record = 0x7f07021c;
	public static final int record_stop = 0x7f07021d;
	public static final int ripple = 0x7f07021e;
	public static final int save = 0x7f07021f;
	public static final int search_edit_text_bg = 0x7f070220;
	public static final int seek_bar_bg_color = 0x7f070221;
	public static final int seek_bar_thumb = 0x7f070222;
	public static final int seek_bar_thumb_video_post = 0x7f070223;
	public static final int seek_bar_video_post_btn = 0x7f070224;
	public static final int seek_bar_video_post_progress_bg = 0x7f070225;
	public static final int seek_progress_line = 0x7f070226;
	public static final int selector_web_authorize_titlebar_back = 0x7f070227;
	public static final int setting_auto_save_sel = 0x7f070228;
	public static final int setting_auto_save_unsel = 0x7f070229;
	public static final int setting_flash_sel = 0x7f07022a;
	public static final int setting_flash_unsel = 0x7f07022b;
	public static final int setting_setting_sel = 0x7f07022c;
	public static final int setting_setting_unsel = 0x7f07022d;
	public static final int setting_touch_sel = 0x7f07022e;
	public static final int setting_touch_unsel = 0x7f07022f;
	public static final int shadow = 0x7f070230;
	/**
	 * Each shape name is followed at once by its _cut name, one entry higher. For example,
	 * shape_circle is 0x231 and shape_circle_cut is 0x232, and this pattern holds from here
	 * through shape_t_shirt_cut at 0x244.
	 */
	public static final int shape_circle = 0x7f070231;
	public static final int shape_circle_cut = 0x7f070232;
	public static final int shape_diamond = 0x7f070233;
	public static final int shape_diamond_cut = 0x7f070234;
	public static final int shape_flower = 0x7f070235;
	public static final int shape_flower_cut = 0x7f070236;
	public static final int shape_graffiti = 0x7f070237;
	public static final int shape_graffiti_cut = 0x7f070238;
	public static final int shape_heart = 0x7f070239;
	public static final int shape_heart_cut = 0x7f07023a;
	public static final int shape_rect = 0x7f07023b;
	public static final int shape_rect_cut = 0x7f07023c;
	public static final int shape_round_rect = 0x7f07023d;
	public static final int shape_round_rect_cut = 0x7f07023e;
	public static final int shape_skirt = 0x7f07023f;
	public static final int shape_skirt_cut = 0x7f070240;
	public static final int shape_star = 0x7f070241;
	public static final int shape_star_cut = 0x7f070242;
	public static final int shape_t_shirt = 0x7f070243;
	public static final int shape_t_shirt_cut = 0x7f070244;
	public static final int share_post_qr_code_bg = 0x7f070245;
	public static final int share_post_qr_code_bg_radius8 = 0x7f070246;
	public static final int sms_icon = 0x7f070247;
	/**
	 * solid_black20_radio12_bg (0x248), solid_black50_radio12_bg and solid_black60_radiu8_bg are
	 * ordered by the digits after "black", not by the radius parts.
	 */
	public static final int solid_black20_radio12_bg = 0x7f070248;
	public static final int solid_black50_radio12_bg = 0x7f070249;
	public static final int solid_black60_radiu8_bg = 0x7f07024a;
	public static final int solid_color_ffce94_w20h4_bg = 0x7f07024b;
	public static final int solid_color_white20_radius8_bg = 0x7f07024c;

	public static final int solid_color_white_radius8_bg = 0x7f07024d;
	/**
	 * solid_colorff4f4f_radius4_bg (0x24e) follows solid_color_white_radius8_bg (0x24d). After
	 * "solid_color", the character '_' (0x5F) is lower than 'f' (0x66).
	 */
	public static final int solid_colorff4f4f_radius4_bg = 0x7f07024e;
	public static final int solid_colorff9d4d_radius32_bg = 0x7f07024f;
	public static final int solid_colorffa38_radiu5_bg = 0x7f070250;
	public static final int solid_colorffd742_w6h20_bg = 0x7f070251;
	/**
	 * solid_transparent_bg (0x252) separates the solid_color names from the solid_white names,
	 * since 't' falls between 'c' and 'w'.
	 */
	public static final int solid_transparent_bg = 0x7f070252;
	public static final int solid_white50_radio12_bg = 0x7f070253;
	public static final int solid_white80_radio4_bg = 0x7f070254;
	public static final int solid_white80_radio6_bg = 0x7f070255;
	public static final int solid_white_radius12_bg = 0x7f070256;
	public static final int solid_white_radius2_bg = 0x7f070257;
	public static final int solid_white_top_radius12_bg = 0x7f070258;
	public static final int splash = 0x7f070259;
	public static final int sticker_list_select_bg = 0x7f07025a;
	public static final int sticker_list_un_select_bg = 0x7f07025b;
	public static final int stroke_color_ffd69f_radiu_6 = 0x7f07025c;
	public static final int tab_indicator = 0x7f07025d;
	public static final int test_custom_background = 0x7f07025e;
	public static final int text_corner_20_bg = 0x7f07025f;
	public static final int tip_icon_add = 0x7f070260;
	public static final int tip_icon_left_rotate = 0x7f070261;
	public static final int tip_icon_reduce = 0x7f070262;
	public static final int tip_icon_right_rotate = 0x7f070263;
	/**
	 * The _dark name (0x264) comes before the _light name (0x265), as with every _dark and _light
	 * pair in this table.
	 */
	public static final int tooltip_frame_dark = 0x7f070264;
	public static final int tooltip_frame_light = 0x7f070265;
	public static final int touch_capture_sel = 0x7f070266;
	public static final int transparent = 0x7f070267;
	public static final int two_way_seek_bar_center = 0x7f070268;

	public static final int two_way_seek_bar_thumb = 0x7f070269;
	/**
	 * The fourteen names with this shared prefix run from 0x26a to 0x277. Their order is set by
	 * the text after the prefix, such as back, btn, copy, copyurl and so on.
	 */
	public static final int umeng_socialize_back_icon = 0x7f07026a;
	public static final int umeng_socialize_btn_bg = 0x7f07026b;
	public static final int umeng_socialize_copy = 0x7f07026c;
	public static final int umeng_socialize_copyurl = 0x7f07026d;
	public static final int umeng_socialize_delete = 0x7f07026e;
	public static final int umeng_socialize_edit_bg = 0x7f07026f;
	public static final int umeng_socialize_fav = 0x7f070270;
	public static final int umeng_socialize_menu_default = 0x7f070271;
	public static final int umeng_socialize_more = 0x7f070272;
	public static final int umeng_socialize_share_music = 0x7f070273;
	public static final int umeng_socialize_share_video = 0x7f070274;
	public static final int umeng_socialize_share_web = 0x7f070275;
	public static final int umeng_socialize_wechat = 0x7f070276;
	public static final int umeng_socialize_wxcircle = 0x7f070277;

	/**
	 * update_bg takes 0x278, and the upload_ names follow at 0x279 to 0x27c. "upd" sorts before
	 * "upl".
	 */
	public static final int update_bg = 0x7f070278;
	public static final int upload_filter = 0x7f070279;
	public static final int upload_pause = 0x7f07027a;
	public static final int upload_qr = 0x7f07027b;
	public static final int upload_sticker = 0x7f07027c;
	public static final int video_icon_play = 0x7f07027d;

	/**
	 * video_icon_stop (0x27e) is one entry after video_icon_play, since 'p' precedes 's'. The
	 * video_post_ names follow from 0x27f to 0x281.
	 */
	public static final int video_icon_stop = 0x7f07027e;
	public static final int video_post_btn_bg = 0x7f07027f;
	public static final int video_post_preview_bottom_bg = 0x7f070280;
	public static final int video_post_tv_des_bg = 0x7f070281;
	/**
	 * The vip_ names cover 0x282 to 0x29f. vip_help_answer_1 to _4 take four adjacent entries,
	 * 0x28d to 0x290.
	 */
	public static final int vip_customer_help = 0x7f070282;
	public static final int vip_detail_after_intro = 0x7f070283;
	public static final int vip_detail_banner = 0x7f070284;
	public static final int vip_detail_intro1 = 0x7f070285;
	public static final int vip_detail_intro2 = 0x7f070286;
	public static final int vip_detail_intro3 = 0x7f070287;
	public static final int vip_detail_intro4 = 0x7f070288;
	public static final int vip_get_btn = 0x7f070289;
	public static final int vip_get_failed_text = 0x7f07028a;
	public static final int vip_get_success_text = 0x7f07028b;
	public static final int vip_getting_text = 0x7f07028c;
	public static final int vip_help_answer_1 = 0x7f07028d;
	public static final int vip_help_answer_2 = 0x7f07028e;
	public static final int vip_help_answer_3 = 0x7f07028f;
	public static final int vip_help_answer_4 = 0x7f070290;
	public static final int vip_help_banner = 0x7f070291;
	public static final int vip_help_drawable_bg = 0x7f070292;
	public static final int vip_help_hint = 0x7f070293;
	public static final int vip_help_icon_question = 0x7f070294;
	public static final int vip_help_intro = 0x7f070295;
	public static final int vip_high_template = 0x7f070296;
	public static final int vip_hint2_before_save_bg = 0x7f070297;
	public static final int vip_hint2_iv_btn = 0x7f070298;
	public static final int vip_hint2_saved_bg = 0x7f070299;
	public static final int vip_normal_icon = 0x7f07029a;
	public static final int vip_private_logo = 0x7f07029b;
	public static final int vip_private_pic = 0x7f07029c;
	public static final int vip_return_banner = 0x7f07029d;
	public static final int vip_return_btn = 0x7f07029e;
	public static final int vip_return_hint = 0x7f07029f;
	public static final int vm_look_black = 0x7f0702a0;
	public static final int vm_look_white = 0x7f0702a1;
	/**
	 * The water_ names run from 0x2a2 to 0x2dd. water_mark_logo (0x2a8) comes before
	 * water_mark_logo_video (0x2a9) because it is a prefix of that name.
	 */
	public static final int water_bg_water_display = 0x7f0702a2;
	public static final int water_bg_water_mark_icon = 0x7f0702a3;
	public static final int water_bg_water_mark_icon_dark = 0x7f0702a4;
	public static final int water_chic_black = 0x7f0702a5;
	public static final int water_chic_white = 0x7f0702a6;
	public static final int water_cloud_card_bg = 0x7f0702a7;
	public static final int water_mark_logo = 0x7f0702a8;
	public static final int water_mark_logo_video = 0x7f0702a9;
	public static final int water_mark_model_info = 0x7f0702aa;
	/**
	 * water_mark_pic_list_1 to _8 take 0x2ab to 0x2b2 in numeric order, since each suffix is a
	 * single digit. The _select_bg and _unselect_bg names follow at 0x2b3 and 0x2b4.
	 */
	public static final int water_mark_pic_list_1 = 0x7f0702ab;
	public static final int water_mark_pic_list_2 = 0x7f0702ac;
	public static final int water_mark_pic_list_3 = 0x7f0702ad;
	public static final int water_mark_pic_list_4 = 0x7f0702ae;
	public static final int water_mark_pic_list_5 = 0x7f0702af;
	public static final int water_mark_pic_list_6 = 0x7f0702b0;
	public static final int water_mark_pic_list_7 = 0x7f0702b1;
	public static final int water_mark_pic_list_8 = 0x7f0702b2;

	public static final int water_mark_pic_list_select_bg = 0x7f0702b3;
	public static final int water_mark_pic_list_unselect_bg = 0x7f0702b4;
	public static final int water_miao_bg = 0x7f0702b5;
	public static final int water_mode_black = 0x7f0702b6;
	public static final int water_mode_white = 0x7f0702b7;
	public static final int water_sticker_close = 0x7f0702b8;
	public static final int water_three_line_des_bg = 0x7f0702b9;
	public static final int water_three_line_hint_img = 0x7f0702ba;
	/**
	 * The water_tip_ names take 0x2bb to 0x2d9. Within them, names with a shared start keep text
	 * order; for example, water_tip_star (0x2d0) precedes its _left_bottom, _left_center,
	 * _right_center and _right_top variants.
	 */
	public static final int water_tip_bear = 0x7f0702bb;
	public static final int water_tip_bear_hand = 0x7f0702bc;
	public static final int water_tip_cao_mei = 0x7f0702bd;
	public static final int water_tip_christmas_ball_11 = 0x7f0702be;
	public static final int water_tip_christmas_ball_23 = 0x7f0702bf;
	public static final int water_tip_christmas_bg = 0x7f0702c0;
	public static final int water_tip_christmas_deer = 0x7f0702c1;
	public static final int water_tip_christmas_tree = 0x7f0702c2;
	public static final int water_tip_group_20_2021 = 0x7f0702c3;
	public static final int water_tip_group_20_cow_13 = 0x7f0702c4;
	public static final int water_tip_group_20_cow_33 = 0x7f0702c5;
	public static final int water_tip_group_20_happy = 0x7f0702c6;
	public static final int water_tip_group_20_lemon_23 = 0x7f0702c7;
	public static final int water_tip_group_20_lemon_31 = 0x7f0702c8;
	public static final int water_tip_group_20_new = 0x7f0702c9;
	public static final int water_tip_group_20_year = 0x7f0702ca;
	public static final int water_tip_half_cao_mei = 0x7f0702cb;
	public static final int water_tip_lollipop_13 = 0x7f0702cc;
	public static final int water_tip_lollipop_31 = 0x7f0702cd;
	public static final int water_tip_snow_11 = 0x7f0702ce;
	public static final int water_tip_snow_23 = 0x7f0702cf;
	public static final int water_tip_star = 0x7f0702d0;
	public static final int water_tip_star_left_bottom = 0x7f0702d1;
	public static final int water_tip_star_left_center = 0x7f0702d2;
	public static final int water_tip_star_right_center = 0x7f0702d3;
	public static final int water_tip_star_right_top = 0x7f0702d4;
	public static final int water_tip_year_2021_11 = 0x7f0702d5;
	public static final int water_tip_year_2021_13 = 0x7f0702d6;
	public static final int water_tip_year_2021_21 = 0x7f0702d7;
	public static final int water_tip_year_2021_31 = 0x7f0702d8;
	public static final int water_tip_year_2021_33 = 0x7f0702d9;
	/**
	 * Two img types and then two text_bg types take 0x2da to 0x2dd, since "img" sorts before
	 * "text".
	 */
	public static final int water_vertical_img_type1 = 0x7f0702da;
	public static final int water_vertical_img_type2 = 0x7f0702db;
	public static final int water_vertical_text_bg_type1 = 0x7f0702dc;
	public static final int water_vertical_text_bg_type2 = 0x7f0702dd;
	public static final int wechat_share = 0x7f0702de;
	public static final int wechat_share_large = 0x7f0702df;
	public static final int wechat_share_pyq = 0x7f0702e0;
	public static final int wechat_share_pyq_disable = 0x7f0702e1;
	public static final int wechat_white = 0x7f0702e2;
	/**
	 * The wm_ names run from 0x2e3 to 0x2e8. wm_bg_7 comes second, since after "wm_" the 'b' of
	 * "bg" sorts after the 'a' of "add".
	 */
	public static final int wm_add_detail_bg = 0x7f0702e3;
	public static final int wm_bg_7 = 0x7f0702e4;
	public static final int wm_brand_show_bg = 0x7f0702e5;
	public static final int wm_price_flower_bg = 0x7f0702e6;
	public static final int wm_price_red_bg = 0x7f0702e7;
	public static final int wm_price_round_bg = 0x7f0702e8;
	public static final int wx_login_bg = 0x7f0702e9;
	/**
	 * These four names take 0x2ea to 0x2ed, in the same order as the characters after their shared
	 * prefix: bg_app_info, bg_app_top, icon_app_close, icon_app_update.
	 */
	public static final int xupdate_bg_app_info = 0x7f0702ea;
	public static final int xupdate_bg_app_top = 0x7f0702eb;
	public static final int xupdate_icon_app_close = 0x7f0702ec;
	public static final int xupdate_icon_app_update = 0x7f0702ed;

	/**
	 * The last three names take 0x2ee to 0x2f0. The _selector entry 0x7f0702f0, index 752, is the
	 * highest in this table; _off and _on precede it because 'o' is lower than 's'.
	 */
	public static final int zxl_torch_off = 0x7f0702ee;
	public static final int zxl_torch_on = 0x7f0702ef;
	public static final int zxl_torch_selector = 0x7f0702f0;
}
