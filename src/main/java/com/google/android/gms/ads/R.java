package com.google.android.gms.ads;

public final class R {
  public static final class styleable {
    public static final int[] AdsAttrs = new int[] { 2130771968, 2130771969, 2130771970 };
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] LoadingImageView = new int[] {
            2130771971, 2130771972, 2130771973 };
  }

  public static final class style {
    public static final int Theme_IAPTheme = 2131296301;
  }

  /**
   * Identifiers for string resources.
   */
  public static final class string {
    public static final int accept = 2131099773;
    public static final int auth_google_play_services_client_facebook_display_name = 2131099780;
    public static final int auth_google_play_services_client_google_display_name = 2131099781;
    public static final int common_android_wear_notification_needs_update_text = 2131099648;
    public static final int common_android_wear_update_text = 2131099649;
    public static final int common_android_wear_update_title = 2131099650;
    public static final int common_google_play_services_api_unavailable_text = 2131099651;
    public static final int common_google_play_services_enable_button = 2131099652;
    public static final int common_google_play_services_enable_text = 2131099653;
    public static final int common_google_play_services_enable_title = 2131099654;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131099655;
    public static final int common_google_play_services_install_button = 2131099656;
    public static final int common_google_play_services_install_text_phone = 2131099657;
    public static final int common_google_play_services_install_text_tablet = 2131099658;
    public static final int common_google_play_services_install_title = 2131099659;
    public static final int common_google_play_services_invalid_account_text = 2131099660;
    public static final int common_google_play_services_invalid_account_title = 2131099661;
    public static final int common_google_play_services_needs_enabling_title = 2131099662;
    public static final int common_google_play_services_network_error_text = 2131099663;
    public static final int common_google_play_services_network_error_title = 2131099664;
    public static final int common_google_play_services_notification_needs_update_title = 2131099665;
    public static final int common_google_play_services_notification_ticker = 2131099666;
    public static final int common_google_play_services_sign_in_failed_text = 2131099667;
    public static final int common_google_play_services_sign_in_failed_title = 2131099668;
    public static final int common_google_play_services_unknown_issue = 2131099669;
    public static final int common_google_play_services_unsupported_text = 2131099670;
    public static final int common_google_play_services_unsupported_title = 2131099671;
    public static final int common_google_play_services_update_button = 2131099672;
    public static final int common_google_play_services_update_text = 2131099673;
    public static final int common_google_play_services_update_title = 2131099674;
    public static final int common_google_play_services_updating_text = 2131099675;
    public static final int common_google_play_services_updating_title = 2131099676;
    public static final int common_open_on_phone = 2131099677;
    public static final int common_signin_button_text = 2131099816;
    public static final int common_signin_button_text_long = 2131099817;
    public static final int create_calendar_message = 2131099822;
    public static final int create_calendar_title = 2131099823;
    public static final int decline = 2131099824;
    public static final int store_picture_message = 2131099964;
    public static final int store_picture_title = 2131099965;
  }

  public static final class raw {
    public static final int gtm_analytics = 0x7f050000;
  }

  /**
   * Integers for builtin constants.
   */
  public static final class integer {
    public static final int google_play_services_version = 2131427328;
  }

  public static final class id {
    public static final int adjust_height = 2131492864;

    public static final int adjust_width = 2131492865;

    public static final int none = 2131492866;
    public static final int normal = 2131492868;
  }

  public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f02002e;
        public static final int common_ic_googleplayservices = 0x7f02002f;
        public static final int common_signin_btn_icon_dark = 0x7f020030;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020031;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020032;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020033;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020034;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020035;
        public static final int common_signin_btn_icon_focus_light = 0x7f020036;
        public static final int common_signin_btn_icon_light = 0x7f020037;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020038;
        public static final int common_signin_btn_icon_normal_light = 0x7f020039;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02003a;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02003b;
        public static final int common_signin_btn_text_dark = 0x7f02003c;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02003d;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02003e;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02003f;
        public static final int common_signin_btn_text_disabled_light = 0x7f020040;
        public static final int common_signin_btn_text_focus_dark = 0x7f020041;
        public static final int common_signin_btn_text_focus_light = 0x7f020042;
        public static final int common_signin_btn_text_light = 0x7f020043;
        public static final int common_signin_btn_text_normal_dark = 0x7f020044;
        public static final int common_signin_btn_text_normal_light = 0x7f020045;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020046;
        public static final int common_signin_btn_text_pressed_light = 0x7f020047;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0a0007;
        public static final int common_signin_btn_dark_text_default = 0x7f0a0008;
        public static final int common_signin_btn_dark_text_disabled = 0x7f0a0009;
        public static final int common_signin_btn_dark_text_focused = 0x7f0a000a;
        public static final int common_signin_btn_dark_text_pressed = 0x7f0a000b;
        public static final int common_signin_btn_default_background = 0x7f0a000c;
        public static final int common_signin_btn_light_text_default = 0x7f0a000d;
        public static final int common_signin_btn_light_text_disabled = 0x7f0a000e;
        public static final int common_signin_btn_light_text_focused = 0x7f0a000f;
        public static final int common_signin_btn_light_text_pressed = 0x7f0a0010;
        public static final int common_signin_btn_text_dark = 0x7f0a0011;
        public static final int common_signin_btn_text_light = 0x7f0a0012;
    }

    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int circleCrop = 0x7f010005;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
    }
}
