package com.baidu.input.voice;

public final class R {
    public static final class attr {
        public static final int cursorColor = 2130772295;
        public static final int cursorWidth = 2130772296;
        public static final int font = 2130772331;
        public static final int fontProviderAuthority = 2130772324;
        public static final int fontProviderCerts = 2130772327;
        public static final int fontProviderFetchStrategy = 2130772328;
        public static final int fontProviderFetchTimeout = 2130772329;
        public static final int fontProviderPackage = 2130772325;
        public static final int fontProviderQuery = 2130772326;
        public static final int fontStyle = 2130772330;
        public static final int fontWeight = 2130772332;
        public static final int image = 2130772522;
        public static final int keylines = 2130772228;
        public static final int layout_anchor = 2130772231;
        public static final int layout_anchorGravity = 2130772233;
        public static final int layout_behavior = 2130772230;
        public static final int layout_dodgeInsetEdges = 2130772235;
        public static final int layout_insetEdge = 2130772234;
        public static final int layout_keyline = 2130772232;
        public static final int statusBarBackground = 2130772229;
        public static final int text1 = 2130772523;
        public static final int text1_color = 2130772525;
        public static final int text1_size = 2130772527;
        public static final int text2 = 2130772524;
        public static final int text2_color = 2130772526;
        public static final int text2_size = 2130772528;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{R.attr.keylines, R.attr.statusBarBackground};
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, R.attr.layout_behavior, R.attr.layout_anchor, R.attr.layout_keyline, R.attr.layout_anchorGravity, R.attr.layout_insetEdge, R.attr.layout_dodgeInsetEdges};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FakeEditor = new int[]{R.attr.cursorColor, R.attr.cursorWidth};
        public static final int FakeEditor_cursorColor = 0;
        public static final int FakeEditor_cursorWidth = 1;
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout};
        public static final int[] FontFamilyFont = new int[]{R.attr.fontStyle, R.attr.font, R.attr.fontWeight};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] PermImageTextView = new int[]{R.attr.image, R.attr.text1, R.attr.text2, R.attr.text1_color, R.attr.text2_color, R.attr.text1_size, R.attr.text2_size};
        public static final int PermImageTextView_image = 0;
        public static final int PermImageTextView_text1 = 1;
        public static final int PermImageTextView_text1_color = 3;
        public static final int PermImageTextView_text1_size = 5;
        public static final int PermImageTextView_text2 = 2;
        public static final int PermImageTextView_text2_color = 4;
        public static final int PermImageTextView_text2_size = 6;
    }

    public static final class string {
        public static final int ai_permission_core_detail = 2131296399;
        public static final int ai_permission_refuse_suffix = 2131296400;
        public static final int ai_permission_sd_detail = 2131296401;
        public static final int ai_permission_start_ime = 2131296402;
        public static final int ai_permission_title = 2131296403;
        public static final int app_name = 2131296423;
        public static final int bt_cancel = 2131296314;
        public static final int bt_next = 2131296315;
        public static final int logo_permission_guide_allciku = 2131296316;
        public static final int logo_permission_guide_button = 2131296317;
        public static final int logo_permission_guide_contactciku = 2131296318;
        public static final int logo_permission_guide_localciku = 2131296319;
        public static final int no_support_platform = 2131297397;
        public static final int permission_board_goto = 2131297590;
        public static final int permission_board_noti_all = 2131297591;
        public static final int permission_board_noti_contact = 2131297592;
        public static final int permission_board_noti_location = 2131297593;
        public static final int permission_camera_highlight = 2131297594;
        public static final int permission_contact_detail = 2131297595;
        public static final int permission_contact_title = 2131297596;
        public static final int permission_contacts = 2131297597;
        public static final int permission_core_detail = 2131297598;
        public static final int permission_intro = 2131297599;
        public static final int permission_location_detail = 2131297600;
        public static final int permission_location_highlight = 2131296320;
        public static final int permission_location_title = 2131297601;
        public static final int permission_overlayout = 2131297602;
        public static final int permission_phone_contact_highlight = 2131296321;
        public static final int permission_reason_camera = 2131297603;
        public static final int permission_reason_location = 2131296322;
        public static final int permission_reason_phone_contact = 2131296323;
        public static final int permission_reason_sd = 2131296324;
        public static final int permission_refuse_suffix = 2131297604;
        public static final int permission_sd_detail = 2131297605;
        public static final int permission_sd_highlight = 2131297606;
        public static final int permission_sd_title = 2131297607;
        public static final int permission_shortcut_setting = 2131297608;
        public static final int permission_start_ime = 2131297609;
        public static final int permission_title = 2131296325;
        public static final int permission_title2 = 2131296326;
        public static final int permission_to_settings = 2131296327;
        public static final int permission_voice_detail = 2131297610;
        public static final int permission_voice_title = 2131297611;
        public static final int qq_friend = 2131298137;
        public static final int save = 2131298253;
        public static final int scroll_hint = 2131298269;
        public static final int search_image_save_fail = 2131298290;
        public static final int search_image_save_ok = 2131298291;
        public static final int share_chooser_title = 2131298368;
        public static final int share_more = 2131298371;
        public static final int share_to_title = 2131298380;
        public static final int space_hint_1 = 2131298463;
        public static final int start_download_prefix = 2131298471;
        public static final int start_download_suffix = 2131298472;
        public static final int status_bar_notification_info_overflow = 2131296284;
        public static final int wechat = 2131298708;
        public static final int wechat_moment = 2131298709;
        public static final int write_hint = 2131298722;
    }

    public static final class layout {
        public static final int ai_permission_image_text_layout = 2130968647;
        public static final int ai_permission_reason_dialog = 2130968648;
        public static final int ai_permission_result_dialog = 2130968649;
        public static final int common_share_view = 2130968801;
        public static final int notification_action = 2130968999;
        public static final int notification_action_tombstone = 2130969000;
        public static final int notification_media_action = 2130969001;
        public static final int notification_media_cancel_action = 2130969002;
        public static final int notification_template_big_media = 2130969003;
        public static final int notification_template_big_media_custom = 2130969004;
        public static final int notification_template_big_media_narrow = 2130969005;
        public static final int notification_template_big_media_narrow_custom = 2130969006;
        public static final int notification_template_custom_big = 2130969007;
        public static final int notification_template_icon_group = 2130969008;
        public static final int notification_template_lines_media = 2130969009;
        public static final int notification_template_media = 2130969010;
        public static final int notification_template_media_custom = 2130969011;
        public static final int notification_template_part_chronometer = 2130969012;
        public static final int notification_template_part_time = 2130969013;
        public static final int permission_image_text_layout = 2130969019;
        public static final int permission_reason_dialog = 2130969020;
        public static final int permission_result_dialog = 2130969021;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558411;
        public static final int status_bar_notification_info_maxnum = 2131558460;
    }

    public static final class id {
        public static final int action0 = 2131822035;
        public static final int action_container = 2131822032;
        public static final int action_divider = 2131822038;
        public static final int action_image = 2131822033;
        public static final int action_text = 2131822034;
        public static final int actions = 2131822045;
        public static final int async = 2131820688;
        public static final int blocking = 2131820689;
        public static final int bottom = 2131820644;
        public static final int button_cancel = 2131821504;
        public static final int cancel_action = 2131822036;
        public static final int cancel_btn = 2131821140;
        public static final int chronometer = 2131822043;
        public static final int contact_permission = 2131821136;
        public static final int end = 2131820648;
        public static final int end_padder = 2131822047;
        public static final int forever = 2131820690;
        public static final int glide_tag = 2131820574;
        public static final int icon = 2131820868;
        public static final int icon_group = 2131822046;
        public static final int info = 2131821457;
        public static final int italic = 2131820691;
        public static final int left = 2131820650;
        public static final int left_icon = 2131821130;
        public static final int line1 = 2131820579;
        public static final int line3 = 2131820580;
        public static final int location_permission = 2131821135;
        public static final int media_actions = 2131822037;
        public static final int multi_permission_layout = 2131821132;
        public static final int next_btn = 2131821137;
        public static final int none = 2131820617;
        public static final int normal = 2131820614;
        public static final int notification_background = 2131822044;
        public static final int notification_main_column = 2131822040;
        public static final int notification_main_column_container = 2131822039;
        public static final int ok_btn = 2131821141;
        public static final int p_icons_layout = 2131822057;
        public static final int permission_btn = 2131821139;
        public static final int permission_content = 2131821138;
        public static final int permission_intro = 2131822058;
        public static final int right = 2131820651;
        public static final int right_icon = 2131821679;
        public static final int right_side = 2131822041;
        public static final int share_list = 2131821104;
        public static final int start = 2131820652;
        public static final int status_bar_latest_event_content = 2131821678;
        public static final int storage_permission = 2131821133;
        public static final int text = 2131820598;
        public static final int text1 = 2131821131;
        public static final int text2 = 2131820599;
        public static final int time = 2131822042;
        public static final int title = 2131820602;
        public static final int top = 2131820653;
        public static final int voice_permission = 2131821134;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131427507;
        public static final int compat_button_inset_vertical_material = 2131427508;
        public static final int compat_button_padding_horizontal_material = 2131427509;
        public static final int compat_button_padding_vertical_material = 2131427510;
        public static final int compat_control_corner_material = 2131427511;
        public static final int notification_action_icon_size = 2131427653;
        public static final int notification_action_text_size = 2131427654;
        public static final int notification_big_circle_margin = 2131427655;
        public static final int notification_content_margin_start = 2131427391;
        public static final int notification_large_icon_height = 2131427656;
        public static final int notification_large_icon_width = 2131427657;
        public static final int notification_main_column_padding_top = 2131427392;
        public static final int notification_media_narrow_margin = 2131427393;
        public static final int notification_right_icon_size = 2131427658;
        public static final int notification_right_side_padding_top = 2131427389;
        public static final int notification_small_icon_background_padding = 2131427659;
        public static final int notification_small_icon_size_as_large = 2131427660;
        public static final int notification_subtext_size = 2131427661;
        public static final int notification_top_pad = 2131427662;
        public static final int notification_top_pad_large_text = 2131427663;
    }

    public static final class drawable {
        public static final int black_stroke_1dp = 2130837999;
        public static final int btn_more_normal = 2130838038;
        public static final int btn_more_pressed = 2130838039;
        public static final int btn_qq_normal = 2130838048;
        public static final int btn_qq_pressed = 2130838049;
        public static final int btn_qq_share = 2130838050;
        public static final int btn_save_local = 2130838055;
        public static final int btn_save_local_normal = 2130838056;
        public static final int btn_save_local_pressed = 2130838057;
        public static final int btn_share_more = 2130838060;
        public static final int btn_weixin_normal = 2130838067;
        public static final int btn_weixin_pressed = 2130838068;
        public static final int btn_weixin_share = 2130838069;
        public static final int icon_dufault_base = 2130838648;
        public static final int icon_permission_contact = 2130838674;
        public static final int icon_permission_location = 2130838675;
        public static final int icon_permission_storage = 2130838676;
        public static final int icon_permission_voice = 2130838677;
        public static final int notification_action_background = 2130838913;
        public static final int notification_bg = 2130838914;
        public static final int notification_bg_low = 2130838915;
        public static final int notification_bg_low_normal = 2130838916;
        public static final int notification_bg_low_pressed = 2130838917;
        public static final int notification_bg_normal = 2130838918;
        public static final int notification_bg_normal_pressed = 2130838919;
        public static final int notification_icon_background = 2130838920;
        public static final int notification_template_icon_bg = 2130839576;
        public static final int notification_template_icon_low_bg = 2130839577;
        public static final int notification_tile_bg = 2130838921;
        public static final int notify_panel_notification_icon_bg = 2130838922;
        public static final int permission_camera_icon = 2130838985;
        public static final int permission_contacts_icon = 2130838986;
        public static final int permission_contacts_new_icon = 2130838987;
        public static final int permission_enabled_left_btn = 2130838988;
        public static final int permission_enabled_right_btn = 2130838989;
        public static final int permission_location_icon = 2130838990;
        public static final int permission_location_new_icon = 2130838991;
        public static final int permission_menu_logo_hint = 2130838992;
        public static final int permission_noti_bar_bkg = 2130838993;
        public static final int permission_reason_btn = 2130838995;
        public static final int permission_reason_btn_bg_normal = 2130838996;
        public static final int permission_reason_btn_bg_pressed = 2130838997;
        public static final int permission_refuse_btn_left_normal = 2130838998;
        public static final int permission_refuse_btn_left_pressed = 2130838999;
        public static final int permission_refuse_btn_right_normal = 2130839000;
        public static final int permission_refuse_btn_right_pressed = 2130839001;
        public static final int permission_sd_new_icon = 2130839002;
        public static final int permission_skin_icon = 2130839003;
        public static final int permission_words_icon = 2130839004;
        public static final int round_bg = 2130839125;
        public static final int search_share_wx_cycle = 2130839233;
        public static final int share_cancel_button = 2130839263;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131755008;
        public static final int notification_icon_bg_color = 2131755233;
        public static final int notification_material_background_media_default_color = 2131755234;
        public static final int permission_dialog_blue = 2131755244;
        public static final int primary_text_default_material_dark = 2131755253;
        public static final int ripple_material_light = 2131755280;
        public static final int secondary_text_default_material_dark = 2131755345;
        public static final int secondary_text_default_material_light = 2131755346;
        public static final int share_view_background = 2131755349;
        public static final int share_view_cancel_pressed_color = 2131755350;
        public static final int white = 2131755408;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131361794;
    }

    public static final class anim {
        public static final int fadein = 2131034141;
    }

    public static final class array {
        public static final int ap = 2131623975;
        public static final int permission_reason1 = 2131624071;
        public static final int permission_refuse = 2131624072;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493007;
        public static final int TextAppearance_Compat_Notification_Info = 2131493008;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493009;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493170;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493171;
        public static final int TextAppearance_Compat_Notification_Media = 2131493010;
        public static final int TextAppearance_Compat_Notification_Time = 2131493011;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493012;
        public static final int TextAppearance_Compat_Notification_Title = 2131493013;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493014;
        public static final int Widget_Compat_NotificationActionContainer = 2131493015;
        public static final int Widget_Compat_NotificationActionText = 2131493016;
        public static final int menudialog = 2131493308;
    }
}
