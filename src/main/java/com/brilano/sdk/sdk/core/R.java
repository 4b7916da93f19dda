package com.brilano.sdk.sdk.core;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static final int brilano_color_40000000 = 0x7f060136;
        public static final int brilano_color_73000000 = 0x7f060137;
        public static final int brilano_color_99000000 = 0x7f060138;
        public static final int brilano_color_999999 = 0x7f060139;
        public static final int brilano_color__confirm_dialog_continue = 0x7f06013a;
        public static final int brilano_color_cccccc = 0x7f06013b;
        public static final int brilano_color_confirm_dialog_line = 0x7f06013c;
        public static final int brilano_color_cta_text = 0x7f06013d;
        public static final int brilano_color_d9ffffff = 0x7f06013e;
        public static final int brilano_color_ff000000 = 0x7f06013f;
        public static final int brilano_color_red_packet_glod = 0x7f060140;
        public static final int brilano_color_red_packet_glod2 = 0x7f060141;
        public static final int brilano_color_reload_button = 0x7f060142;
        public static final int brilano_color_spread = 0x7f060143;
        public static final int brilano_dailog_background_color = 0x7f060144;
        public static final int brilano_splash_background_color = 0x7f060145;
        public static final int brilano_splash_cta_color_single = 0x7f060146;
    }

    public static final class dimen {
        private dimen() {}
        public static final int brilano_myoffer_ad_choice_margin_bottom = 0x7f07013f;
        public static final int brilano_myoffer_ad_choice_margin_right = 0x7f070140;
        public static final int brilano_myoffer_ad_choice_margin_right_media_view = 0x7f070141;
        public static final int brilano_myoffer_banner_ad_logo_height = 0x7f070142;
        public static final int brilano_myoffer_banner_ad_logo_height_l = 0x7f070143;
        public static final int brilano_myoffer_banner_ad_logo_height_s = 0x7f070144;
        public static final int brilano_myoffer_banner_ad_logo_height_xs = 0x7f070145;
        public static final int brilano_myoffer_banner_ad_logo_width = 0x7f070146;
        public static final int brilano_myoffer_banner_ad_logo_width_l = 0x7f070147;
        public static final int brilano_myoffer_banner_ad_logo_width_s = 0x7f070148;
        public static final int brilano_myoffer_banner_ad_logo_width_xs = 0x7f070149;
        public static final int brilano_myoffer_half_screen_button_size = 0x7f07014a;
        public static final int brilano_myoffer_half_screen_desc_size_landscape = 0x7f07014b;
        public static final int brilano_myoffer_half_screen_desc_size_portrait = 0x7f07014c;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_left_right = 0x7f07014d;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_top_bottom = 0x7f07014e;
        public static final int brilano_myoffer_half_screen_icon_size = 0x7f07014f;
        public static final int brilano_myoffer_half_screen_title_size_landscape = 0x7f070150;
        public static final int brilano_myoffer_half_screen_title_size_portrait = 0x7f070151;
        public static final int brilano_myoffer_landscape_banner_cta_max_width = 0x7f070152;
        public static final int brilano_myoffer_landscape_banner_cta_padding_horizontal = 0x7f070153;
        public static final int brilano_myoffer_normal_ad_logo_height = 0x7f070154;
        public static final int brilano_myoffer_normal_ad_logo_width = 0x7f070155;
        public static final int brilano_myoffer_panel_text_size_large = 0x7f070156;
        public static final int brilano_myoffer_panel_text_size_middle = 0x7f070157;
        public static final int brilano_myoffer_panel_text_size_small = 0x7f070158;
        public static final int brilano_myoffer_splash_cta_height = 0x7f070159;
        public static final int brilano_myoffer_splash_cta_padding_horizontal = 0x7f07015a;
        public static final int brilano_myoffer_splash_cta_padding_horizontal_v2 = 0x7f07015b;
        public static final int brilano_myoffer_splash_cta_text_size = 0x7f07015c;
        public static final int brilano_myoffer_spread_max_distance_large = 0x7f07015d;
        public static final int brilano_myoffer_spread_max_distance_normal = 0x7f07015e;
        public static final int brilano_myoffer_template_margin_bottom = 0x7f07015f;
        public static final int brilano_myoffer_template_margin_white = 0x7f070160;
    }

    public static final class drawable {
        private drawable() {}
        public static final int brilano_browser_close_icon = 0x7f0803a5;
        public static final int brilano_core_blue_corner_button_bg = 0x7f0803a6;
        public static final int brilano_core_icon_close = 0x7f0803a7;
        public static final int brilano_core_loading = 0x7f0803a8;
        public static final int brilano_core_warn_icon = 0x7f0803a9;
        public static final int brilano_interstitial_loading_default = 0x7f0803aa;
        public static final int brilano_myoffer_ad_logo_default = 0x7f0803ab;
        public static final int brilano_myoffer_arrow_down_v2 = 0x7f0803ac;
        public static final int brilano_myoffer_base_close_icon = 0x7f0803ad;
        public static final int brilano_myoffer_bg_banner = 0x7f0803ae;
        public static final int brilano_myoffer_bg_banner_native = 0x7f0803af;
        public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 0x7f0803b0;
        public static final int brilano_myoffer_bg_circle_white = 0x7f0803b1;
        public static final int brilano_myoffer_bg_feedback_button = 0x7f0803b2;
        public static final int brilano_myoffer_bg_shake_thumb_hint = 0x7f0803b3;
        public static final int brilano_myoffer_close_icon = 0x7f0803b4;
        public static final int brilano_myoffer_feedback_icon = 0x7f0803b5;
        public static final int brilano_myoffer_finger_white_v1 = 0x7f0803b6;
        public static final int brilano_myoffer_half_screen_bg_feedback_normal = 0x7f0803b7;
        public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 0x7f0803b8;
        public static final int brilano_myoffer_invalid_button_shape = 0x7f0803b9;
        public static final int brilano_myoffer_left_white_arrow = 0x7f0803ba;
        public static final int brilano_myoffer_native_bg_desc = 0x7f0803bb;
        public static final int brilano_myoffer_panel_textview_banner = 0x7f0803bc;
        public static final int brilano_myoffer_shake_icon = 0x7f0803bd;
        public static final int brilano_myoffer_splash_ad_label_bg = 0x7f0803be;
        public static final int brilano_myoffer_splash_bg_info = 0x7f0803bf;
        public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 0x7f0803c0;
        public static final int brilano_myoffer_splash_bg_skip = 0x7f0803c1;
        public static final int brilano_myoffer_video_mute_icon = 0x7f0803c2;
        public static final int brilano_myoffer_video_mute_v2 = 0x7f0803c3;
        public static final int brilano_myoffer_video_no_mute_v2 = 0x7f0803c4;
        public static final int brilano_player_view_placeholder_icon = 0x7f0803c5;
    }

    public static final class id {
        private id() {}
        public static final int brilano_base_media_ad_close = 0x7f0a057d;
        public static final int brilano_base_media_view_content = 0x7f0a057e;
        public static final int brilano_gdpr_btn_area = 0x7f0a057f;
        public static final int brilano_interstitial_iv_loading = 0x7f0a0580;
        public static final int brilano_interstitial_tv_loading = 0x7f0a0581;
        public static final int brilano_ll_title_desc = 0x7f0a0582;
        public static final int brilano_myoffer_ad_lable = 0x7f0a0583;
        public static final int brilano_myoffer_ad_local_logo = 0x7f0a0584;
        public static final int brilano_myoffer_ad_logo = 0x7f0a0585;
        public static final int brilano_myoffer_ad_logo_container = 0x7f0a0586;
        public static final int brilano_myoffer_banner_ad_desc = 0x7f0a0587;
        public static final int brilano_myoffer_banner_ad_from = 0x7f0a0588;
        public static final int brilano_myoffer_banner_ad_install_btn = 0x7f0a0589;
        public static final int brilano_myoffer_banner_ad_logo_container = 0x7f0a058a;
        public static final int brilano_myoffer_banner_ad_title = 0x7f0a058b;
        public static final int brilano_myoffer_banner_center_line = 0x7f0a058c;
        public static final int brilano_myoffer_banner_center_line2 = 0x7f0a058d;
        public static final int brilano_myoffer_banner_close = 0x7f0a058e;
        public static final int brilano_myoffer_banner_desc = 0x7f0a058f;
        public static final int brilano_myoffer_banner_icon = 0x7f0a0590;
        public static final int brilano_myoffer_banner_icon_container = 0x7f0a0591;
        public static final int brilano_myoffer_banner_root = 0x7f0a0592;
        public static final int brilano_myoffer_banner_self_ad_logo = 0x7f0a0593;
        public static final int brilano_myoffer_banner_self_ad_logo_label = 0x7f0a0594;
        public static final int brilano_myoffer_banner_template_view = 0x7f0a0595;
        public static final int brilano_myoffer_banner_view_id = 0x7f0a0596;
        public static final int brilano_myoffer_btn_close_id = 0x7f0a0597;
        public static final int brilano_myoffer_btn_close_shade_id = 0x7f0a0598;
        public static final int brilano_myoffer_btn_mute_id = 0x7f0a0599;
        public static final int brilano_myoffer_button_group = 0x7f0a059a;
        public static final int brilano_myoffer_center_line1 = 0x7f0a059b;
        public static final int brilano_myoffer_center_line2 = 0x7f0a059c;
        public static final int brilano_myoffer_count_down_view_id = 0x7f0a059d;
        public static final int brilano_myoffer_feedback_ll_id = 0x7f0a059e;
        public static final int brilano_myoffer_fl_invalid_btn = 0x7f0a059f;
        public static final int brilano_myoffer_four_element_container = 0x7f0a05a0;
        public static final int brilano_myoffer_four_element_container_subinfo = 0x7f0a05a1;
        public static final int brilano_myoffer_function_manage = 0x7f0a05a2;
        public static final int brilano_myoffer_guide2click_container = 0x7f0a05a3;
        public static final int brilano_myoffer_guide2click_mask = 0x7f0a05a4;
        public static final int brilano_myoffer_guide_to_click_finger = 0x7f0a05a5;
        public static final int brilano_myoffer_include_4_element = 0x7f0a05a6;
        public static final int brilano_myoffer_invalid_btn = 0x7f0a05a7;
        public static final int brilano_myoffer_iv_banner_icon = 0x7f0a05a8;
        public static final int brilano_myoffer_ll_ad_mute = 0x7f0a05a9;
        public static final int brilano_myoffer_ll_title_desc_container = 0x7f0a05aa;
        public static final int brilano_myoffer_ll_top_content = 0x7f0a05ab;
        public static final int brilano_myoffer_main_resouce_container = 0x7f0a05ac;
        public static final int brilano_myoffer_media_ad_bg_blur = 0x7f0a05ad;
        public static final int brilano_myoffer_media_ad_container = 0x7f0a05ae;
        public static final int brilano_myoffer_media_ad_cta = 0x7f0a05af;
        public static final int brilano_myoffer_media_ad_cta_container = 0x7f0a05b0;
        public static final int brilano_myoffer_media_ad_icon = 0x7f0a05b1;
        public static final int brilano_myoffer_media_ad_main_image = 0x7f0a05b2;
        public static final int brilano_myoffer_media_ad_main_image_container = 0x7f0a05b3;
        public static final int brilano_myoffer_panel_cta_layout = 0x7f0a05b4;
        public static final int brilano_myoffer_panel_view_blank = 0x7f0a05b5;
        public static final int brilano_myoffer_permission_manage = 0x7f0a05b6;
        public static final int brilano_myoffer_player_view_cover_icon_id = 0x7f0a05b7;
        public static final int brilano_myoffer_player_view_cover_img_id = 0x7f0a05b8;
        public static final int brilano_myoffer_player_view_id = 0x7f0a05b9;
        public static final int brilano_myoffer_player_view_progress_bar_id = 0x7f0a05ba;
        public static final int brilano_myoffer_privacy_agreement = 0x7f0a05bb;
        public static final int brilano_myoffer_publisher_name = 0x7f0a05bc;
        public static final int brilano_myoffer_rl = 0x7f0a05bd;
        public static final int brilano_myoffer_rl_root = 0x7f0a05be;
        public static final int brilano_myoffer_rl_title = 0x7f0a05bf;
        public static final int brilano_myoffer_splash_ad_bottom_container = 0x7f0a05c0;
        public static final int brilano_myoffer_splash_ad_content_image_area = 0x7f0a05c1;
        public static final int brilano_myoffer_splash_ad_cta_layout = 0x7f0a05c2;
        public static final int brilano_myoffer_splash_ad_lable = 0x7f0a05c3;
        public static final int brilano_myoffer_splash_ad_lable_area = 0x7f0a05c4;
        public static final int brilano_myoffer_splash_ad_title = 0x7f0a05c5;
        public static final int brilano_myoffer_splash_bg = 0x7f0a05c6;
        public static final int brilano_myoffer_splash_desc = 0x7f0a05c7;
        public static final int brilano_myoffer_splash_icon = 0x7f0a05c8;
        public static final int brilano_myoffer_splash_skip = 0x7f0a05c9;
        public static final int brilano_myoffer_splash_skip_area = 0x7f0a05ca;
        public static final int brilano_myoffer_splash_skip_shade_area = 0x7f0a05cb;
        public static final int brilano_myoffer_template_bg_desc = 0x7f0a05cc;
        public static final int brilano_myoffer_title_desc = 0x7f0a05cd;
        public static final int brilano_myoffer_tv_banner_desc = 0x7f0a05ce;
        public static final int brilano_myoffer_tv_banner_title = 0x7f0a05cf;
        public static final int brilano_myoffer_tv_reward_tip = 0x7f0a05d0;
        public static final int brilano_myoffer_version_name = 0x7f0a05d1;
        public static final int brilano_myoffer_wave_anim_image = 0x7f0a05d2;
        public static final int brilano_myoffer_wave_anim_image2 = 0x7f0a05d3;
        public static final int brilano_policy_agree_view = 0x7f0a05d4;
        public static final int brilano_policy_content_view = 0x7f0a05d5;
        public static final int brilano_policy_loading_view = 0x7f0a05d6;
        public static final int brilano_policy_reject_view = 0x7f0a05d7;
        public static final int brilano_policy_webview_area = 0x7f0a05d8;
        public static final int brilano_tips = 0x7f0a05d9;
        public static final int brilano_tips_area = 0x7f0a05da;
        public static final int brilano_web_load_fail_refresh = 0x7f0a05db;
    }

    public static final class layout {
        private layout() {}
        public static final int brilano_base_myoffer_media_ad_view = 0x7f0d0212;
        public static final int brilano_interstitial_loading_layout = 0x7f0d0213;
        public static final int brilano_myoffer_banner_ad_layout_template = 0x7f0d0214;
        public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 0x7f0d0215;
        public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 0x7f0d0216;
        public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 0x7f0d0217;
        public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 0x7f0d0218;
        public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 0x7f0d0219;
        public static final int brilano_myoffer_feedback_button = 0x7f0d021a;
        public static final int brilano_myoffer_half_screen_empty_info = 0x7f0d021b;
        public static final int brilano_myoffer_half_screen_horizontal = 0x7f0d021c;
        public static final int brilano_myoffer_half_screen_vertical = 0x7f0d021d;
        public static final int brilano_myoffer_include_4_element = 0x7f0d021e;
        public static final int brilano_myoffer_include_4_element_banner = 0x7f0d021f;
        public static final int brilano_myoffer_include_4_element_with_feedback = 0x7f0d0220;
        public static final int brilano_myoffer_include_guide2click_container = 0x7f0d0221;
        public static final int brilano_myoffer_include_guide2click_mask = 0x7f0d0222;
        public static final int brilano_myoffer_include_invalid_button = 0x7f0d0223;
        public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 0x7f0d0224;
        public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 0x7f0d0225;
        public static final int brilano_myoffer_media_ad_view = 0x7f0d0226;
        public static final int brilano_myoffer_panel_view_bottom_banner = 0x7f0d0227;
        public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 0x7f0d0228;
        public static final int brilano_myoffer_panel_view_empty_info = 0x7f0d0229;
        public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 0x7f0d022a;
        public static final int brilano_myoffer_panel_view_endcard_landscape = 0x7f0d022b;
        public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 0x7f0d022c;
        public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 0x7f0d022d;
        public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 0x7f0d022e;
        public static final int brilano_myoffer_panel_view_full_screen_empty_info = 0x7f0d022f;
        public static final int brilano_myoffer_panel_view_horizontal = 0x7f0d0230;
        public static final int brilano_myoffer_panel_view_horizontal_without_icon = 0x7f0d0231;
        public static final int brilano_myoffer_panel_view_letter = 0x7f0d0232;
        public static final int brilano_myoffer_panel_view_vertical = 0x7f0d0233;
        public static final int brilano_myoffer_panel_view_vertical_without_icon = 0x7f0d0234;
        public static final int brilano_myoffer_simple_guide_to_click_cta = 0x7f0d0235;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 0x7f0d0236;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 0x7f0d0237;
        public static final int brilano_myoffer_template_left_image = 0x7f0d0238;
        public static final int brilano_myoffer_template_left_text = 0x7f0d0239;
        public static final int brilano_myoffer_template_text_float = 0x7f0d023a;
        public static final int brilano_myoffer_template_top_image = 0x7f0d023b;
        public static final int brilano_myoffer_template_top_text = 0x7f0d023c;
        public static final int brilano_myoffer_thirdparty_full_screen = 0x7f0d023d;
        public static final int brilano_privace_policy_layout = 0x7f0d023e;
        public static final int brilano_web_load_fail_refresh = 0x7f0d023f;
    }

    public static final class string {
        private string() {}
        public static final int brilano_adx_sdk_check_tips_confirm = 0x7f12024a;
        public static final int brilano_adx_sdk_check_tips_miss_adapter = 0x7f12024b;
        public static final int brilano_adx_sdk_check_tips_miss_sdk = 0x7f12024c;
        public static final int brilano_adx_sdk_check_tips_title = 0x7f12024d;
        public static final int brilano_basead_ad_text = 0x7f12024e;
        public static final int brilano_click_to_get_reward = 0x7f12024f;
        public static final int brilano_interstitial_text_loading_default = 0x7f120250;
        public static final int brilano_interstitial_text_next_play = 0x7f120251;
        public static final int brilano_location_allow = 0x7f120252;
        public static final int brilano_location_ask_title = 0x7f120253;
        public static final int brilano_location_deny = 0x7f120254;
        public static final int brilano_myoffer_cta_install_now = 0x7f120255;
        public static final int brilano_myoffer_cta_learn_more = 0x7f120256;
        public static final int brilano_myoffer_panel_funtion = 0x7f120257;
        public static final int brilano_myoffer_panel_permission = 0x7f120258;
        public static final int brilano_myoffer_panel_privacy = 0x7f120259;
        public static final int brilano_myoffer_panel_version = 0x7f12025a;
        public static final int brilano_myoffer_shake_full_title = 0x7f12025b;
        public static final int brilano_myoffer_shake_full_title_download_type = 0x7f12025c;
        public static final int brilano_myoffer_splash_skip_text = 0x7f12025d;
        public static final int brilano_reward_in_close = 0x7f12025e;
        public static final int brilano_reward_none_for_click = 0x7f12025f;
        public static final int brilano_splash_ad_container_error = 0x7f120260;
        public static final int brilano_splash_mix_inter_will_close = 0x7f120261;
        public static final int brilano_web_download_file_cancel = 0x7f120262;
        public static final int brilano_web_download_file_confirm = 0x7f120263;
        public static final int brilano_web_download_file_confirm_title = 0x7f120264;
        public static final int brilano_web_land_page_dialog_stay = 0x7f120265;
        public static final int brilano_web_land_page_dialog_title = 0x7f120266;
        public static final int brilano_web_land_page_dialog_yes = 0x7f120267;
        public static final int brilano_web_load_fail_hint = 0x7f120268;
        public static final int brilano_web_load_fail_refresh = 0x7f120269;
    }

    public static final class style {
        private style() {}
        public static final int brilano_myoffer_banner_privacy_text_style = 0x7f130207;
        public static final int brilano_myoffer_half_screen = 0x7f130208;
        public static final int brilano_myoffer_half_screen_fit_by_o = 0x7f130209;
        public static final int brilano_myoffer_single_line = 0x7f13020a;
        public static final int brilano_myoffer_single_line_nofontpadding = 0x7f13020b;
        public static final int brilano_style_full_screen_translucent_dialog = 0x7f13020c;
        public static final int brilano_system_dialog = 0x7f13020d;
    }
}
