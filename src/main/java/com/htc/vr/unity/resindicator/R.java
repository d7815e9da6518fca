package com.htc.vr.unity.resindicator;

public final class R {

    public static final class anim {
        public static final int fade_in = 0x7f050000;
        public static final int fade_out = 0x7f050001;
    }

    public static final class attr {
        public static final int buttonSize = 0x7f010003;
        public static final int circleCrop = 0x7f010002;
        public static final int colorScheme = 0x7f010004;
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
        public static final int scopeUris = 0x7f010005;
    }

    public static final class color {
        public static final int alignment_marker_color = 0x7f090008;
        public static final int common_google_signin_btn_text_dark = 0x7f09000a;
        public static final int common_google_signin_btn_text_dark_default = 0x7f090000;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f090001;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f090002;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f090003;
        public static final int common_google_signin_btn_text_light = 0x7f09000b;
        public static final int common_google_signin_btn_text_light_default = 0x7f090004;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f090005;
        public static final int common_google_signin_btn_text_light_focused = 0x7f090006;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f090007;
        public static final int common_google_signin_btn_tint = 0x7f09000c;
        public static final int white_transparent = 0x7f090009;
    }

    public static final class dimen {
        public static final int alignment_marker_height = 0x7f0a0000;
        public static final int alignment_marker_thickness = 0x7f0a0001;
        public static final int transition_bottom_bar_height = 0x7f0a0002;
    }

    public static final class drawable {
        public static final int circle_shape = 0x7f020000;
        public static final int circular_progress_bar = 0x7f020001;
        public static final int common_full_open_on_phone = 0x7f020002;
        public static final int common_google_signin_btn_icon_dark = 0x7f020003;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020004;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020005;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020006;
        public static final int common_google_signin_btn_icon_disabled = 0x7f020007;
        public static final int common_google_signin_btn_icon_light = 0x7f020008;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020009;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02000a;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02000b;
        public static final int common_google_signin_btn_text_dark = 0x7f02000c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02000d;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02000e;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f02000f;
        public static final int common_google_signin_btn_text_disabled = 0x7f020010;
        public static final int common_google_signin_btn_text_light = 0x7f020011;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020012;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020013;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f020014;
        public static final int font = 0x7f020015;
        public static final int googleg_disabled_color_18 = 0x7f020016;
        public static final int googleg_standard_color_18 = 0x7f020017;
        public static final int link_lock_screen_bg = 0x7f020018;
        public static final int quantum_ic_close_white_24 = 0x7f020019;
        public static final int quantum_ic_settings_white_24 = 0x7f02001a;
        public static final int rippleable = 0x7f02001b;
        public static final int runtime_loading = 0x7f02001c;
        public static final int transition = 0x7f02001d;
        public static final int vr_icon_back = 0x7f02001e;
        public static final int vr_icon_front = 0x7f02001f;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int auto = 0x7f0b0006;
        public static final int back_button = 0x7f0b0010;
        public static final int dark = 0x7f0b0007;
        public static final int divider = 0x7f0b0016;
        public static final int error = 0x7f0b000a;
        public static final int icon_only = 0x7f0b0003;
        public static final int left = 0x7f0b000b;
        public static final int light = 0x7f0b0008;
        public static final int loading_textview = 0x7f0b000e;
        public static final int none = 0x7f0b0002;
        public static final int progressBar1 = 0x7f0b000d;
        public static final int return_button = 0x7f0b0009;
        public static final int right = 0x7f0b000c;
        public static final int standard = 0x7f0b0004;
        public static final int transition_bottom_frame = 0x7f0b0014;
        public static final int transition_frame = 0x7f0b000f;
        public static final int transition_icon = 0x7f0b0012;
        public static final int transition_question_text = 0x7f0b0015;
        public static final int transition_switch_action = 0x7f0b0017;
        public static final int transition_text = 0x7f0b0013;
        public static final int transition_top_frame = 0x7f0b0011;
        public static final int ui_alignment_marker = 0x7f0b001a;
        public static final int ui_back_button = 0x7f0b0019;
        public static final int ui_back_button_holder = 0x7f0b0018;
        public static final int ui_settings_button = 0x7f0b001c;
        public static final int ui_settings_button_holder = 0x7f0b001b;
        public static final int wide = 0x7f0b0005;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f080000;
    }

    public static final class layout {
        public static final int back_button = 0x7f040000;
        public static final int dialog = 0x7f040001;
        public static final int error_layout = 0x7f040002;
        public static final int gaze_layout = 0x7f040003;
        public static final int presentation_main_layout = 0x7f040004;
        public static final int settings_button = 0x7f040005;
        public static final int transition_view = 0x7f040006;
        public static final int ui_layer = 0x7f040007;
        public static final int ui_layer_with_portrait_support = 0x7f040008;
    }

    public static final class mipmap {
        public static final int app_icon = 0x7f030000;
        public static final int app_icon_round = 0x7f030001;
    }

    public static final class string {
        public static final int AppKey = 0x7f060000;
        public static final int DigitalTriggerKey = 0x7f060001;
        public static final int HomeKey = 0x7f060002;
        public static final int TouchPad = 0x7f060003;
        public static final int TriggerKey = 0x7f060004;
        public static final int VolumeKey = 0x7f060005;
        public static final int app_name = 0x7f06001c;
        public static final int back_button_content_description = 0x7f06001f;
        public static final int cancel_button = 0x7f060020;
        public static final int common_google_play_services_enable_button = 0x7f06000c;
        public static final int common_google_play_services_enable_text = 0x7f06000d;
        public static final int common_google_play_services_enable_title = 0x7f06000e;
        public static final int common_google_play_services_install_button = 0x7f06000f;
        public static final int common_google_play_services_install_text = 0x7f060010;
        public static final int common_google_play_services_install_title = 0x7f060011;
        public static final int common_google_play_services_notification_ticker = 0x7f060012;
        public static final int common_google_play_services_unknown_issue = 0x7f06000b;
        public static final int common_google_play_services_unsupported_text = 0x7f060013;
        public static final int common_google_play_services_update_button = 0x7f060014;
        public static final int common_google_play_services_update_text = 0x7f060015;
        public static final int common_google_play_services_update_title = 0x7f060016;
        public static final int common_google_play_services_updating_text = 0x7f060017;
        public static final int common_google_play_services_wear_update_text = 0x7f060018;
        public static final int common_open_on_phone = 0x7f060019;
        public static final int common_signin_button_text = 0x7f06001a;
        public static final int common_signin_button_text_long = 0x7f06001b;
        public static final int dialog_button_got_it = 0x7f060021;
        public static final int dialog_button_open_help_center = 0x7f060022;
        public static final int dialog_message_incompatible_phone = 0x7f060023;
        public static final int dialog_message_no_cardboard = 0x7f060024;
        public static final int dialog_title = 0x7f060025;
        public static final int dialog_title_incompatible_phone = 0x7f060026;
        public static final int dialog_title_vr_core_not_enabled = 0x7f060027;
        public static final int dialog_title_vr_core_not_installed = 0x7f060028;
        public static final int dialog_title_warning = 0x7f060029;
        public static final int dialog_vr_core_not_enabled = 0x7f06002a;
        public static final int dialog_vr_core_not_installed = 0x7f06002b;
        public static final int go_to_playstore_button = 0x7f06002c;
        public static final int go_to_vr_listeners_settings_button = 0x7f06002d;
        public static final int gvr_vr_mode_component = 0x7f06002e;
        public static final int lock_screen_text = 0x7f060006;
        public static final int no_browser_text = 0x7f06002f;
        public static final int notify_content = 0x7f060008;
        public static final int notify_key = 0x7f060009;
        public static final int notify_title = 0x7f06000a;
        public static final int place_your_phone_into_cardboard = 0x7f060030;
        public static final int place_your_viewer_into_viewer_format = 0x7f060031;
        public static final int return_to_vr = 0x7f06001e;
        public static final int settings_button_content_description = 0x7f060032;
        public static final int setup_button = 0x7f060033;
        public static final int switch_viewer_action = 0x7f060034;
        public static final int switch_viewer_prompt = 0x7f060035;
        public static final int t = 0x7f06001d;
        public static final int wvr_vr_mode_component = 0x7f060007;
    }

    public static final class style {
        public static final int Animation_Activity_fade_in_out = 0x7f070000;
        public static final int BaseUnityTheme = 0x7f070009;
        public static final int GvrDialogTheme = 0x7f070004;
        public static final int NoSystemUI = 0x7f070005;
        public static final int Theme_WaveVR_Base = 0x7f070001;
        public static final int Theme_WaveVR_Black = 0x7f070002;
        public static final int Theme_WaveVR_Loading = 0x7f070003;
        public static final int UiButton = 0x7f070006;
        public static final int UnityThemeSelector = 0x7f070008;
        public static final int UnityThemeSelector_Translucent = 0x7f07000a;
        public static final int VrActivityTheme = 0x7f070007;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f010003, 0x7f010004, 0x7f010005 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

}
