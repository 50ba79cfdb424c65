package com.huawei.hms.ads.interstitial;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int hiad_adId = 2130968911;
        public static final int hiad_bannerSize = 2130968912;
        public static final int hiad_roundCorner = 2130968917;

        private attr() {
        }
    }

    public static final class color {
        public static final int emui_color_bg = 2131099878;
        public static final int hiad_0_percent_black = 2131099908;
        public static final int hiad_10_percent_black = 2131099909;
        public static final int hiad_10_percent_white = 2131099910;
        public static final int hiad_15_percent_white = 2131099911;
        public static final int hiad_20_percent_black = 2131099912;
        public static final int hiad_25_percent_white = 2131099913;
        public static final int hiad_30_percent_black = 2131099914;
        public static final int hiad_30_percent_white = 2131099915;
        public static final int hiad_40_percent_white = 2131099916;
        public static final int hiad_50_percent_black = 2131099917;
        public static final int hiad_50_percent_white = 2131099918;
        public static final int hiad_60_percent_black = 2131099919;
        public static final int hiad_70_percent_black = 2131099920;
        public static final int hiad_80_percent_black = 2131099921;
        public static final int hiad_80_percent_white = 2131099922;
        public static final int hiad_activie_app_desc_color = 2131099923;
        public static final int hiad_app_down_installing_bg = 2131099924;
        public static final int hiad_app_down_installing_stroke = 2131099925;
        public static final int hiad_app_down_installing_text = 2131099926;
        public static final int hiad_app_down_processing_backgroud = 2131099927;
        public static final int hiad_app_down_processing_progress = 2131099928;
        public static final int hiad_app_down_processing_text = 2131099929;
        public static final int hiad_app_text_color = 2131099930;
        public static final int hiad_continue_play_btn_text = 2131099933;
        public static final int hiad_dialog_gray_10 = 2131099934;
        public static final int hiad_down_normal_bg = 2131099935;
        public static final int hiad_down_normal_bg_press = 2131099936;
        public static final int hiad_down_normal_stroke = 2131099937;
        public static final int hiad_down_normal_text = 2131099938;
        public static final int hiad_emui_8_btn_color = 2131099941;
        public static final int hiad_emui_9_btn_color = 2131099942;
        public static final int hiad_emui_accent = 2131099943;
        public static final int hiad_emui_black = 2131099944;
        public static final int hiad_emui_color_1 = 2131099945;
        public static final int hiad_emui_color_10 = 2131099946;
        public static final int hiad_emui_color_11 = 2131099947;
        public static final int hiad_emui_color_2 = 2131099948;
        public static final int hiad_emui_color_3 = 2131099949;
        public static final int hiad_emui_color_4 = 2131099950;
        public static final int hiad_emui_color_5 = 2131099951;
        public static final int hiad_emui_color_6 = 2131099952;
        public static final int hiad_emui_color_7 = 2131099953;
        public static final int hiad_emui_color_8 = 2131099954;
        public static final int hiad_emui_color_9 = 2131099955;
        public static final int hiad_emui_color_gray_1 = 2131099956;
        public static final int hiad_emui_color_gray_10 = 2131099957;
        public static final int hiad_emui_color_gray_2 = 2131099958;
        public static final int hiad_emui_color_gray_3 = 2131099959;
        public static final int hiad_emui_color_gray_4 = 2131099960;
        public static final int hiad_emui_color_gray_5 = 2131099961;
        public static final int hiad_emui_color_gray_6 = 2131099962;
        public static final int hiad_emui_color_gray_7 = 2131099963;
        public static final int hiad_emui_color_gray_8 = 2131099964;
        public static final int hiad_emui_color_gray_9 = 2131099965;
        public static final int hiad_emui_functional_blue = 2131099966;
        public static final int hiad_emui_functional_green = 2131099967;
        public static final int hiad_emui_functional_red = 2131099968;
        public static final int hiad_emui_primary = 2131099969;
        public static final int hiad_emui_white = 2131099970;
        public static final int hiad_landing_app_down_normal_bg = 2131099971;
        public static final int hiad_landing_app_down_normal_bg_pressed = 2131099972;
        public static final int hiad_open_btn_normal_bg = 2131099973;
        public static final int hiad_open_btn_pressed_bg = 2131099974;
        public static final int hiad_seekbar_thumb_edge_color = 2131099975;
        public static final int hiad_text_color_ad_hiden = 2131099976;
        public static final int hiad_text_shadow_color = 2131099977;
        public static final int hiad_transparent = 2131099978;
        public static final int hiad_video_buffer_progress_end = 2131099979;
        public static final int hiad_video_buffer_progress_start = 2131099980;
        public static final int hiad_video_progress_bg = 2131099981;
        public static final int hiad_video_progress_blue = 2131099982;
        public static final int hiad_video_progress_buffer = 2131099983;
        public static final int hiad_video_time_txt = 2131099984;
        public static final int hiad_whythisad_btn_fb_bg_normal_color = 2131099985;
        public static final int hiad_whythisad_btn_fb_bg_special_color = 2131099986;
        public static final int hiad_whythisad_btn_fb_text_color = 2131099987;
        public static final int hiad_whythisad_btn_hide_text_color = 2131099988;
        public static final int hiad_whythisad_btn_why_text_color = 2131099989;
        public static final int hiad_whythisad_normal_bg = 2131099990;
        public static final int hiad_whythisad_normal_bg_pressed = 2131099991;
        public static final int hiad_whythisad_root_bg = 2131099992;

        private color() {
        }
    }

    public static final class dimen {
        public static final int hiad_10_dp = 2131165383;
        public static final int hiad_12_dp = 2131165384;
        public static final int hiad_14_dp = 2131165385;
        public static final int hiad_16_dp = 2131165386;
        public static final int hiad_17_dp = 2131165387;
        public static final int hiad_1_dp = 2131165389;
        public static final int hiad_20_dp = 2131165390;
        public static final int hiad_22_dp = 2131165391;
        public static final int hiad_24_dp = 2131165392;
        public static final int hiad_2_dp = 2131165393;
        public static final int hiad_32_dp = 2131165394;
        public static final int hiad_36_dp = 2131165395;
        public static final int hiad_3_dp = 2131165396;
        public static final int hiad_40_dp = 2131165397;
        public static final int hiad_48_dp = 2131165398;
        public static final int hiad_4_dp = 2131165399;
        public static final int hiad_54_dp = 2131165400;
        public static final int hiad_56_dp = 2131165401;
        public static final int hiad_66_dp = 2131165403;
        public static final int hiad_6_dp = 2131165404;
        public static final int hiad_72_dp = 2131165405;
        public static final int hiad_7_dp = 2131165406;
        public static final int hiad_8_dp = 2131165407;
        public static final int hiad_ad_label_margin_bottom = 2131165408;
        public static final int hiad_ad_label_margin_start = 2131165409;
        public static final int hiad_ad_label_text_size = 2131165410;
        public static final int hiad_alert_msg_margin_b = 2131165411;
        public static final int hiad_app_detail_height = 2131165412;
        public static final int hiad_app_detail_padding = 2131165413;
        public static final int hiad_app_download_height = 2131165414;
        public static final int hiad_app_download_padding = 2131165415;
        public static final int hiad_app_download_width = 2131165416;
        public static final int hiad_app_icon_size = 2131165417;
        public static final int hiad_app_permission_width = 2131165418;
        public static final int hiad_download_bar_height = 2131165419;
        public static final int hiad_download_bar_item_icon_size = 2131165420;
        public static final int hiad_download_bar_item_min_text = 2131165421;
        public static final int hiad_download_bar_item_text = 2131165422;
        public static final int hiad_download_button_radius = 2131165423;
        public static final int hiad_download_button_stroke_processing_width = 2131165424;
        public static final int hiad_download_button_stroke_width = 2131165425;
        public static final int hiad_emui_master_body_1 = 2131165427;
        public static final int hiad_emui_master_body_2 = 2131165428;
        public static final int hiad_emui_master_caption_1 = 2131165429;
        public static final int hiad_emui_master_caption_2 = 2131165430;
        public static final int hiad_emui_master_display_1 = 2131165431;
        public static final int hiad_emui_master_display_2 = 2131165432;
        public static final int hiad_emui_master_display_3 = 2131165433;
        public static final int hiad_emui_master_display_4 = 2131165434;
        public static final int hiad_emui_master_display_5 = 2131165435;
        public static final int hiad_emui_master_subtitle = 2131165436;
        public static final int hiad_emui_master_title_1 = 2131165437;
        public static final int hiad_emui_master_title_2 = 2131165438;
        public static final int hiad_extand_download_button_radius = 2131165439;
        public static final int hiad_linespacing_l = 2131165440;
        public static final int hiad_linespacing_m = 2131165441;
        public static final int hiad_linespacing_s = 2131165442;
        public static final int hiad_margin_l = 2131165443;
        public static final int hiad_margin_m = 2131165444;
        public static final int hiad_margin_s = 2131165445;
        public static final int hiad_margin_xl = 2131165446;
        public static final int hiad_margin_xs = 2131165447;
        public static final int hiad_native_video_play_btn_h = 2131165451;
        public static final int hiad_native_video_play_btn_w = 2131165452;
        public static final int hiad_non_wifi_alert_msg_text_margin_side = 2131165453;
        public static final int hiad_non_wifi_alert_msg_text_size = 2131165454;
        public static final int hiad_non_wifi_play_button_h = 2131165455;
        public static final int hiad_non_wifi_play_button_w = 2131165456;
        public static final int hiad_padding_l = 2131165457;
        public static final int hiad_padding_m = 2131165458;
        public static final int hiad_padding_s = 2131165459;
        public static final int hiad_padding_xl = 2131165460;
        public static final int hiad_padding_xs = 2131165461;
        public static final int hiad_page_margin_side = 2131165462;
        public static final int hiad_radius_l = 2131165463;
        public static final int hiad_radius_m = 2131165464;
        public static final int hiad_radius_s = 2131165465;
        public static final int hiad_reward_button_height = 2131165466;
        public static final int hiad_text_12_sp = 2131165467;
        public static final int hiad_text_13_sp = 2131165468;
        public static final int hiad_text_14_sp = 2131165469;
        public static final int hiad_text_15_sp = 2131165470;
        public static final int hiad_text_16_sp = 2131165471;
        public static final int hiad_text_18_sp = 2131165472;
        public static final int hiad_text_9_sp = 2131165473;
        public static final int hiad_video_buffering_w = 2131165474;
        public static final int hiad_video_play_time_marge_l = 2131165475;
        public static final int hiad_video_progressbar_h = 2131165476;
        public static final int hiad_video_sound_toggle_h = 2131165477;
        public static final int hiad_video_sound_toggle_w = 2131165478;
        public static final int hiad_video_time_margin_b = 2131165479;
        public static final int hiad_video_total_time_marge_r = 2131165480;
        public static final int hiad_wifi_preload_label_v_m = 2131165481;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int hiad_choices_whythisad_info = 2131231110;
        public static final int hiad_choices_whythisad_x = 2131231111;

        private drawable() {
        }
    }

    public static final class id {
        public static final int hiad_id_video_texture_view = 2131296767;

        private id() {
        }
    }

    public static final class layout {
        public static final int hiad_view_video = 2131493063;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int hiad_dismiss_dilaog = 2131689472;
        public static final int hiad_no_prompt_in_days = 2131689473;
        public static final int hiad_reward_countdown = 2131689474;

        private plurals() {
        }
    }

    public static final class string {
        public static final int hiad_ad_label = 2131821620;
        public static final int hiad_ad_label_new = 2131821621;
        public static final int hiad_app_installed = 2131821622;
        public static final int hiad_app_permission = 2131821623;
        public static final int hiad_choices_ad_closed = 2131821624;
        public static final int hiad_choices_ad_no_interest = 2131821625;
        public static final int hiad_choices_hide = 2131821626;
        public static final int hiad_choices_whythisad = 2131821627;
        public static final int hiad_consume_data_to_play_video = 2131821628;
        public static final int hiad_consume_data_to_play_video_no_data_size = 2131821629;
        public static final int hiad_continue_download = 2131821630;
        public static final int hiad_continue_download_new = 2131821631;
        public static final int hiad_continue_to_play = 2131821632;
        public static final int hiad_copy_link = 2131821633;
        public static final int hiad_data_size_prompt = 2131821634;
        public static final int hiad_default_app_name = 2131821635;
        public static final int hiad_default_skip_text = 2131821636;
        public static final int hiad_default_skip_text_time = 2131821637;
        public static final int hiad_detail = 2131821638;
        public static final int hiad_detail_download_now = 2131821639;
        public static final int hiad_dialog_accept = 2131821640;
        public static final int hiad_dialog_allow = 2131821641;
        public static final int hiad_dialog_cancel = 2131821642;
        public static final int hiad_dialog_close = 2131821643;
        public static final int hiad_dialog_continue = 2131821644;
        public static final int hiad_dialog_dismiss = 2131821645;
        public static final int hiad_dialog_install_desc = 2131821646;
        public static final int hiad_dialog_install_source = 2131821647;
        public static final int hiad_dialog_ok = 2131821648;
        public static final int hiad_dialog_open = 2131821649;
        public static final int hiad_dialog_reject = 2131821650;
        public static final int hiad_dialog_title = 2131821651;
        public static final int hiad_dialog_title_tip = 2131821652;
        public static final int hiad_download_app_via_mobile_data = 2131821653;
        public static final int hiad_download_download = 2131821654;
        public static final int hiad_download_download_with_size = 2131821655;
        public static final int hiad_download_failed_toast_content = 2131821656;
        public static final int hiad_download_file_corrupted = 2131821657;
        public static final int hiad_download_file_not_exist = 2131821658;
        public static final int hiad_download_install = 2131821659;
        public static final int hiad_download_installing = 2131821660;
        public static final int hiad_download_no_space = 2131821661;
        public static final int hiad_download_open = 2131821662;
        public static final int hiad_download_resume = 2131821663;
        public static final int hiad_download_retry_toast_content = 2131821664;
        public static final int hiad_download_use_mobile_network = 2131821665;
        public static final int hiad_download_use_mobile_network_zh = 2131821666;
        public static final int hiad_install_completed = 2131821667;
        public static final int hiad_landing_page_open_app = 2131821668;
        public static final int hiad_link_already_copied = 2131821669;
        public static final int hiad_mobile_download_prompt = 2131821670;
        public static final int hiad_network_error = 2131821671;
        public static final int hiad_network_no_available = 2131821672;
        public static final int hiad_no_more_remind = 2131821673;
        public static final int hiad_non_wifi_download_prompt = 2131821674;
        public static final int hiad_non_wifi_download_prompt_zh = 2131821675;
        public static final int hiad_open_in_browser = 2131821676;
        public static final int hiad_page_load_failed = 2131821677;
        public static final int hiad_permission_dialog_title = 2131821678;
        public static final int hiad_prepare_download = 2131821679;
        public static final int hiad_prepare_download_title = 2131821680;
        public static final int hiad_prepare_download_zh = 2131821681;
        public static final int hiad_privacy_policy = 2131821682;
        public static final int hiad_refresh = 2131821683;
        public static final int hiad_reminder_app_over_size = 2131821684;
        public static final int hiad_reward_close_dialog_close = 2131821685;
        public static final int hiad_reward_close_dialog_continue = 2131821686;
        public static final int hiad_reward_close_dialog_message = 2131821687;
        public static final int hiad_whether_download = 2131821688;
        public static final int hiad_wifi_loaded_already = 2131821689;
        public static final int hiad_wifi_loaded_already_zh = 2131821690;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] PPSBannerView = new int[]{2130968911, 2130968912};
        public static final int PPSBannerView_hiad_adId = 0;
        public static final int PPSBannerView_hiad_bannerSize = 1;
        public static final int[] PPSRoundCornerLayout = new int[]{2130968917};
        public static final int PPSRoundCornerLayout_hiad_roundCorner = 0;

        private styleable() {
        }
    }
}
