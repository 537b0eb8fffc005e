package com.google.android.gms.appindexing;

public final class R {
	public static final class attr {
		public static final int adSize = 2130772004;
		public static final int adSizes = 2130772005;
		public static final int adUnitId = 2130772006;
		public static final int buttonSize = 2130772229;
		public static final int circleCrop = 2130772186;
		public static final int colorScheme = 2130772230;
		public static final int imageAspectRatio = 2130772185;
		public static final int imageAspectRatioAdjust = 2130772184;
		public static final int scopeUris = 2130772231;
    }
	public static final class color {
		public static final int common_action_bar_splitter = 2131558474;
		public static final int common_google_signin_btn_text_dark= 2131558619;
		public static final int common_google_signin_btn_text_dark_default= 2131558475;
		public static final int common_google_signin_btn_text_dark_disabled= 2131558476;
		public static final int common_google_signin_btn_text_dark_focused= 2131558477;
		public static final int common_google_signin_btn_text_dark_pressed= 2131558478;
		public static final int common_google_signin_btn_text_light= 2131558620;
		public static final int common_google_signin_btn_text_light_default= 2131558479;
		public static final int common_google_signin_btn_text_light_disabled= 2131558480;
		public static final int common_google_signin_btn_text_light_focused= 2131558481;
		public static final int common_google_signin_btn_text_light_pressed= 2131558482;
		public static final int common_plus_signin_btn_text_dark= 2131558621;
		public static final int common_plus_signin_btn_text_dark_default= 2131558483;
		public static final int common_plus_signin_btn_text_dark_disabled= 2131558484;
		public static final int common_plus_signin_btn_text_dark_focused= 2131558485;
		public static final int common_plus_signin_btn_text_dark_pressed= 2131558486;
		public static final int common_plus_signin_btn_text_light= 2131558622;
		public static final int common_plus_signin_btn_text_light_default= 2131558487;
		public static final int common_plus_signin_btn_text_light_disabled= 2131558488;
		public static final int common_plus_signin_btn_text_light_focused= 2131558489;
		public static final int common_plus_signin_btn_text_light_pressed= 2131558490;
	}
	public static final class dimen {
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837688;
		public static final int common_google_signin_btn_icon_dark= 2130837689;
		public static final int common_google_signin_btn_icon_dark_disabled= 2130837690;
		public static final int common_google_signin_btn_icon_dark_focused= 2130837691;
		public static final int common_google_signin_btn_icon_dark_normal= 2130837692;
		public static final int common_google_signin_btn_icon_dark_pressed= 2130837693;
		public static final int common_google_signin_btn_icon_light= 2130837694;
		public static final int common_google_signin_btn_icon_light_disabled= 2130837695;
		public static final int common_google_signin_btn_icon_light_focused= 2130837696;
		public static final int common_google_signin_btn_icon_light_normal= 2130837697;
		public static final int common_google_signin_btn_icon_light_pressed= 2130837698;
		public static final int common_google_signin_btn_text_dark= 2130837699;
		public static final int common_google_signin_btn_text_dark_disabled= 2130837700;
		public static final int common_google_signin_btn_text_dark_focused= 2130837701;
		public static final int common_google_signin_btn_text_dark_normal= 2130837702;
		public static final int common_google_signin_btn_text_dark_pressed= 2130837703;
		public static final int common_google_signin_btn_text_light= 2130837704;
		public static final int common_google_signin_btn_text_light_disabled= 2130837705;
		public static final int common_google_signin_btn_text_light_focused= 2130837706;
		public static final int common_google_signin_btn_text_light_normal= 2130837707;
		public static final int common_google_signin_btn_text_light_pressed= 2130837708;
		public static final int common_ic_googleplayservices = 2130837709;
		public static final int common_plus_signin_btn_icon_dark= 2130837710;
		public static final int common_plus_signin_btn_icon_dark_disabled= 2130837711;
		public static final int common_plus_signin_btn_icon_dark_focused= 2130837712;
		public static final int common_plus_signin_btn_icon_dark_normal= 2130837713;
		public static final int common_plus_signin_btn_icon_dark_pressed= 2130837714;
		public static final int common_plus_signin_btn_icon_light= 2130837715;
		public static final int common_plus_signin_btn_icon_light_disabled= 2130837716;
		public static final int common_plus_signin_btn_icon_light_focused= 2130837717;
		public static final int common_plus_signin_btn_icon_light_normal= 2130837718;
		public static final int common_plus_signin_btn_icon_light_pressed= 2130837719;
		public static final int common_plus_signin_btn_text_dark= 2130837720;
		public static final int common_plus_signin_btn_text_dark_disabled= 2130837721;
		public static final int common_plus_signin_btn_text_dark_focused= 2130837722;
		public static final int common_plus_signin_btn_text_dark_normal= 2130837723;
		public static final int common_plus_signin_btn_text_dark_pressed= 2130837724;
		public static final int common_plus_signin_btn_text_light= 2130837725;
		public static final int common_plus_signin_btn_text_light_disabled= 2130837726;
		public static final int common_plus_signin_btn_text_light_focused= 2130837727;
		public static final int common_plus_signin_btn_text_light_normal= 2130837728;
		public static final int common_plus_signin_btn_text_light_pressed= 2130837729;
		public static final int ic_plusone_medium_off_client = 2130837775;
		public static final int ic_plusone_small_off_client = 2130837776;
		public static final int ic_plusone_standard_off_client = 2130837777;
		public static final int ic_plusone_tall_off_client = 2130837778;
	}
	public static final class id {
		public static final int adjust_height = 2131623976;
		public static final int adjust_width = 2131623977;
		public static final int auto = 2131623989;
		public static final int dark = 2131623990;
		public static final int icon_only= 2131623986;
		public static final int light= 2131623991;
		public static final int none = 2131623954;
		public static final int normal = 2131623950;
		public static final int standard= 2131623987;
		public static final int wide= 2131623988;
		public static final int wrap_content = 2131623959;
	}
	public static final class integer {
		public static final int google_play_services_version = 2131492869;
	}
	public static final class layout {
	}
	public static final class raw {
		public static final int gtm_analytics = 2131099648;
	}
	public static final class string {
		public static final int accept = 2131165539;
		public static final int auth_google_play_services_client_facebook_display_name= 2131165540;
		public static final int auth_google_play_services_client_google_display_name= 2131165541;
		public static final int common_google_play_services_api_unavailable_text= 2131165220;
		public static final int common_google_play_services_enable_button= 2131165221;
		public static final int common_google_play_services_enable_text= 2131165222;
		public static final int common_google_play_services_enable_title= 2131165223;
		public static final int common_google_play_services_install_button= 2131165224;
		public static final int common_google_play_services_install_text_phone= 2131165225;
		public static final int common_google_play_services_install_text_tablet= 2131165226;
		public static final int common_google_play_services_install_title= 2131165227;
		public static final int common_google_play_services_invalid_account_text= 2131165228;
		public static final int common_google_play_services_invalid_account_title= 2131165229;
		public static final int common_google_play_services_network_error_text= 2131165230;
		public static final int common_google_play_services_network_error_title= 2131165231;
		public static final int common_google_play_services_notification_ticker= 2131165232;
		public static final int common_google_play_services_restricted_profile_text= 2131165233;
		public static final int common_google_play_services_restricted_profile_title= 2131165234;
		public static final int common_google_play_services_sign_in_failed_text= 2131165235;
		public static final int common_google_play_services_sign_in_failed_title= 2131165236;
		public static final int common_google_play_services_unknown_issue= 2131165237;
		public static final int common_google_play_services_unsupported_text= 2131165238;
		public static final int common_google_play_services_unsupported_title= 2131165239;
		public static final int common_google_play_services_update_button= 2131165240;
		public static final int common_google_play_services_update_text= 2131165241;
		public static final int common_google_play_services_update_title= 2131165242;
		public static final int common_google_play_services_updating_text= 2131165243;
		public static final int common_google_play_services_updating_title= 2131165244;
		public static final int common_google_play_services_wear_update_text=  2131165245;
		public static final int common_open_on_phone= 2131165246;
		public static final int common_signin_button_text= 2131165247;
		public static final int common_signin_button_text_long=  2131165248;
		public static final int create_calendar_message= 2131165544;
		public static final int create_calendar_title= 2131165545;
		public static final int decline= 2131165547;
		public static final int store_picture_message= 2131165561;
		public static final int store_picture_title= 2131165562;
	}
	public static final class style {
		public static final int Theme_AppInvite_Preview = 2131427647;
		public static final int Theme_AppInvite_Preview_Base = 2131427363;
		public static final int Theme_IAPTheme = 2131427649;
	}
	public static final class styleable {
		public static final int[] AdsAttrs = new int[] {
			2130772004,
			2130772005,
			2130772006
		};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = new int[] {
			2130772184,
			2130772185,
			2130772186
		};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = new int[] {
			2130772229,
			2130772230,
			2130772231
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
}
