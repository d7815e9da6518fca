package com.unity3d.ads;

public final class R {

    public static final class anim {
        public static final int fade_in = 2131034112;
        public static final int fade_out = 2131034113;
    }

    public static final class attr {
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }

    public static final class color {
        public static final int alignment_marker_color = 2131296264;
        public static final int common_google_signin_btn_text_dark = 2131296266;
        public static final int common_google_signin_btn_text_dark_default = 2131296256;
        public static final int common_google_signin_btn_text_dark_disabled = 2131296257;
        public static final int common_google_signin_btn_text_dark_focused = 2131296258;
        public static final int common_google_signin_btn_text_dark_pressed = 2131296259;
        public static final int common_google_signin_btn_text_light = 2131296267;
        public static final int common_google_signin_btn_text_light_default = 2131296260;
        public static final int common_google_signin_btn_text_light_disabled = 2131296261;
        public static final int common_google_signin_btn_text_light_focused = 2131296262;
        public static final int common_google_signin_btn_text_light_pressed = 2131296263;
        public static final int common_google_signin_btn_tint = 2131296268;
        public static final int white_transparent = 2131296265;
    }

    public static final class dimen {
        public static final int alignment_marker_height = 2131361792;
        public static final int alignment_marker_thickness = 2131361793;
        public static final int transition_bottom_bar_height = 2131361794;
    }

    public static final class drawable {
        public static final int circle_shape = 2130837504;
        public static final int circular_progress_bar = 2130837505;
        public static final int common_full_open_on_phone = 2130837506;
        public static final int common_google_signin_btn_icon_dark = 2130837507;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837508;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837509;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837510;
        public static final int common_google_signin_btn_icon_disabled = 2130837511;
        public static final int common_google_signin_btn_icon_light = 2130837512;
        public static final int common_google_signin_btn_icon_light_focused = 2130837513;
        public static final int common_google_signin_btn_icon_light_normal = 2130837514;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837515;
        public static final int common_google_signin_btn_text_dark = 2130837516;
        public static final int common_google_signin_btn_text_dark_focused = 2130837517;
        public static final int common_google_signin_btn_text_dark_normal = 2130837518;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837519;
        public static final int common_google_signin_btn_text_disabled = 2130837520;
        public static final int common_google_signin_btn_text_light = 2130837521;
        public static final int common_google_signin_btn_text_light_focused = 2130837522;
        public static final int common_google_signin_btn_text_light_normal = 2130837523;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837524;
        public static final int font = 2130837525;
        public static final int googleg_disabled_color_18 = 2130837526;
        public static final int googleg_standard_color_18 = 2130837527;
        public static final int link_lock_screen_bg = 2130837528;
        public static final int quantum_ic_close_white_24 = 2130837529;
        public static final int quantum_ic_settings_white_24 = 2130837530;
        public static final int rippleable = 2130837531;
        public static final int runtime_loading = 2130837532;
        public static final int transition = 2130837533;
        public static final int vr_icon_back = 2130837534;
        public static final int vr_icon_front = 2130837535;
    }

    public static final class id {
        public static final int adjust_height = 2131427328;
        public static final int adjust_width = 2131427329;
        public static final int auto = 2131427334;
        public static final int back_button = 2131427344;
        public static final int dark = 2131427335;
        public static final int divider = 2131427350;
        public static final int error = 2131427338;
        public static final int icon_only = 2131427331;
        public static final int left = 2131427339;
        public static final int light = 2131427336;
        public static final int loading_textview = 2131427342;
        public static final int none = 2131427330;
        public static final int progressBar1 = 2131427341;
        public static final int return_button = 2131427337;
        public static final int right = 2131427340;
        public static final int standard = 2131427332;
        public static final int transition_bottom_frame = 2131427348;
        public static final int transition_frame = 2131427343;
        public static final int transition_icon = 2131427346;
        public static final int transition_question_text = 2131427349;
        public static final int transition_switch_action = 2131427351;
        public static final int transition_text = 2131427347;
        public static final int transition_top_frame = 2131427345;
        public static final int ui_alignment_marker = 2131427354;
        public static final int ui_back_button = 2131427353;
        public static final int ui_back_button_holder = 2131427352;
        public static final int ui_settings_button = 2131427356;
        public static final int ui_settings_button_holder = 2131427355;
        public static final int wide = 2131427333;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;
    }

    public static final class layout {
        public static final int back_button = 2130968576;
        public static final int dialog = 2130968577;
        public static final int error_layout = 2130968578;
        public static final int gaze_layout = 2130968579;
        public static final int presentation_main_layout = 2130968580;
        public static final int settings_button = 2130968581;
        public static final int transition_view = 2130968582;
        public static final int ui_layer = 2130968583;
        public static final int ui_layer_with_portrait_support = 2130968584;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int app_icon_round = 2130903041;
    }

    public static final class string {
        public static final int AppKey = 2131099648;
        public static final int DigitalTriggerKey = 2131099649;
        public static final int HomeKey = 2131099650;
        public static final int TouchPad = 2131099651;
        public static final int TriggerKey = 2131099652;
        public static final int VolumeKey = 2131099653;
        public static final int app_name = 2131099676;
        public static final int back_button_content_description = 2131099679;
        public static final int cancel_button = 2131099680;
        public static final int common_google_play_services_enable_button = 2131099660;
        public static final int common_google_play_services_enable_text = 2131099661;
        public static final int common_google_play_services_enable_title = 2131099662;
        public static final int common_google_play_services_install_button = 2131099663;
        public static final int common_google_play_services_install_text = 2131099664;
        public static final int common_google_play_services_install_title = 2131099665;
        public static final int common_google_play_services_notification_ticker = 2131099666;
        public static final int common_google_play_services_unknown_issue = 2131099659;
        public static final int common_google_play_services_unsupported_text = 2131099667;
        public static final int common_google_play_services_update_button = 2131099668;
        public static final int common_google_play_services_update_text = 2131099669;
        public static final int common_google_play_services_update_title = 2131099670;
        public static final int common_google_play_services_updating_text = 2131099671;
        public static final int common_google_play_services_wear_update_text = 2131099672;
        public static final int common_open_on_phone = 2131099673;
        public static final int common_signin_button_text = 2131099674;
        public static final int common_signin_button_text_long = 2131099675;
        public static final int dialog_button_got_it = 2131099681;
        public static final int dialog_button_open_help_center = 2131099682;
        public static final int dialog_message_incompatible_phone = 2131099683;
        public static final int dialog_message_no_cardboard = 2131099684;
        public static final int dialog_title = 2131099685;
        public static final int dialog_title_incompatible_phone = 2131099686;
        public static final int dialog_title_vr_core_not_enabled = 2131099687;
        public static final int dialog_title_vr_core_not_installed = 2131099688;
        public static final int dialog_title_warning = 2131099689;
        public static final int dialog_vr_core_not_enabled = 2131099690;
        public static final int dialog_vr_core_not_installed = 2131099691;
        public static final int go_to_playstore_button = 2131099692;
        public static final int go_to_vr_listeners_settings_button = 2131099693;
        public static final int gvr_vr_mode_component = 2131099694;
        public static final int lock_screen_text = 2131099654;
        public static final int no_browser_text = 2131099695;
        public static final int notify_content = 2131099656;
        public static final int notify_key = 2131099657;
        public static final int notify_title = 2131099658;
        public static final int place_your_phone_into_cardboard = 2131099696;
        public static final int place_your_viewer_into_viewer_format = 2131099697;
        public static final int return_to_vr = 2131099678;
        public static final int settings_button_content_description = 2131099698;
        public static final int setup_button = 2131099699;
        public static final int switch_viewer_action = 2131099700;
        public static final int switch_viewer_prompt = 2131099701;
        public static final int t = 2131099677;
        public static final int wvr_vr_mode_component = 2131099655;
    }

    public static final class style {
        public static final int Animation_Activity_fade_in_out = 2131165184;
        public static final int BaseUnityTheme = 2131165193;
        public static final int GvrDialogTheme = 2131165188;
        public static final int NoSystemUI = 2131165189;
        public static final int Theme_WaveVR_Base = 2131165185;
        public static final int Theme_WaveVR_Black = 2131165186;
        public static final int Theme_WaveVR_Loading = 2131165187;
        public static final int UiButton = 2131165190;
        public static final int UnityThemeSelector = 2131165192;
        public static final int UnityThemeSelector_Translucent = 2131165194;
        public static final int VrActivityTheme = 2131165191;
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {2130771968, 2130771969, 2130771970};
        public static final int[] SignInButton = {2130771971, 2130771972, 2130771973};
    }
}
