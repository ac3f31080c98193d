package com.zentelio.miniworld.common;

public final class R {
    public static final class anim {
        public static final int accelerate_cubic = 2130771968;
        public static final int accelerate_quint = 2130771969;
        public static final int decelerate_cubic = 2130771970;
        public static final int decelerate_quint = 2130771971;
        public static final int fade_in = 2130771972;
        public static final int fade_out = 2130771973;
        public static final int input_method_enter = 2130771974;
        public static final int input_method_exit = 2130771975;
    }

    public static final class color {
        public static final int contents_text = 2130968586;
        public static final int encode_view = 2130968591;
        public static final int possible_result_points = 2130968678;
        public static final int result_minor_text = 2130968680;
        public static final int result_points = 2130968681;
        public static final int result_text = 2130968682;
        public static final int result_view = 2130968683;
        public static final int status_text = 2130968689;
        public static final int transparent = 2130968690;
        public static final int viewfinder_laser = 2130968694;
        public static final int viewfinder_mask = 2130968695;
    }

    public static final class dimen {
        public static final int half_padding = 2131034174;
        public static final int standard_padding = 2131034297;
    }

    public static final class drawable {
        public static final int fx_bd = 2131099679;
        public static final int fx_fb = 2131099680;
        public static final int fx_tw = 2131099681;
        public static final int ic_share_moments = 2131099685;
        public static final int ic_share_qq = 2131099686;
        public static final int ic_share_qzone = 2131099687;
        public static final int ic_share_wechat = 2131099688;
        public static final int ic_share_weibo = 2131099689;
        public static final int ljdt_haoyou = 2131099698;
    }

    public static final class id {
        public static final int barcode_image_view = 2131165233;
        public static final int bottomdialog_minishare = 2131165250;
        public static final int decode = 2131165263;
        public static final int decode_failed = 2131165264;
        public static final int decode_succeeded = 2131165265;
        public static final int ic_share_mini_friends = 2131165290;
        public static final int ic_share_moments = 2131165291;
        public static final int ic_share_qq = 2131165292;
        public static final int ic_share_qzone = 2131165293;
        public static final int ic_share_sina = 2131165294;
        public static final int ic_share_wechat = 2131165295;
        public static final int launch_product_query = 2131165300;
        public static final int preview_view = 2131165326;
        public static final int quit = 2131165329;
        public static final int restart_preview = 2131165332;
        public static final int result_view = 2131165333;
        public static final int return_scan_result = 2131165334;
        public static final int status_view = 2131165351;
        public static final int textView = 2131165358;
        public static final int textView0 = 2131165359;
        public static final int textView1 = 2131165360;
        public static final int textView2 = 2131165361;
        public static final int textView3 = 2131165362;
        public static final int textView4 = 2131165363;
        public static final int textView5 = 2131165364;
        public static final int update_progress = 2131165377;
        public static final int view_minishare_mini_friends = 2131165380;
        public static final int view_minishare_moments = 2131165381;
        public static final int view_minishare_occupy0 = 2131165382;
        public static final int view_minishare_occupy1 = 2131165383;
        public static final int view_minishare_occupy2 = 2131165384;
        public static final int view_minishare_occupy3 = 2131165385;
        public static final int view_minishare_occupy4 = 2131165386;
        public static final int view_minishare_qq = 2131165387;
        public static final int view_minishare_qzone = 2131165388;
        public static final int view_minishare_sina = 2131165389;
        public static final int view_minishare_wechat = 2131165390;
        public static final int viewfinder_view = 2131165391;
        public static final int webview_share_gv = 2131165394;
        public static final int webview_share_img = 2131165395;
        public static final int webview_share_layout = 2131165396;
        public static final int webview_share_layout_recycler_item = 2131165397;
        public static final int webview_share_tv = 2131165398;
    }

    public static final class layout {
        public static final int activity_taking_a_break = 2131296259;
        public static final int bottomdialog_minishare = 2131296263;
        public static final int capture = 2131296270;
        public static final int dialog_webview_share = 2131296271;
        public static final int softupdate_progress = 2131296298;
        public static final int webview_share_recycler_item = 2131296304;
    }

    public static final class string {
        public static final int app_name = 2131492897;
        public static final int miniworld = 2131493089;
        public static final int miniworld_splash_screen_tips1 = 2131493090;
        public static final int miniworld_splash_screen_tips2 = 2131493091;
        public static final int miniworld_splash_screen_tips3 = 2131493092;
        public static final int miniworld_splash_screen_tips4 = 2131493093;
        public static final int msg_camera_framework_bug = 2131493097;
        public static final int msg_camera_title = 2131493098;
        public static final int msg_default_status = 2131493099;
        public static final int preferences_actions_title = 2131493100;
        public static final int preferences_auto_focus_title = 2131493101;
        public static final int preferences_auto_open_web_title = 2131493102;
        public static final int preferences_bulk_mode_summary = 2131493103;
        public static final int preferences_bulk_mode_title = 2131493104;
        public static final int preferences_copy_to_clipboard_title = 2131493105;
        public static final int preferences_custom_product_search_summary = 2131493106;
        public static final int preferences_custom_product_search_title = 2131493107;
        public static final int preferences_decode_1D_industrial_title = 2131493108;
        public static final int preferences_decode_1D_product_title = 2131493109;
        public static final int preferences_decode_Aztec_title = 2131493110;
        public static final int preferences_decode_Data_Matrix_title = 2131493111;
        public static final int preferences_decode_PDF417_title = 2131493112;
        public static final int preferences_decode_QR_title = 2131493113;
        public static final int preferences_device_bug_workarounds_title = 2131493114;
        public static final int preferences_disable_barcode_scene_mode_title = 2131493115;
        public static final int preferences_disable_continuous_focus_summary = 2131493116;
        public static final int preferences_disable_continuous_focus_title = 2131493117;
        public static final int preferences_disable_exposure_title = 2131493118;
        public static final int preferences_disable_metering_title = 2131493119;
        public static final int preferences_front_light_auto = 2131493120;
        public static final int preferences_front_light_off = 2131493121;
        public static final int preferences_front_light_on = 2131493122;
        public static final int preferences_front_light_summary = 2131493123;
        public static final int preferences_front_light_title = 2131493124;
        public static final int preferences_general_title = 2131493125;
        public static final int preferences_history_summary = 2131493126;
        public static final int preferences_history_title = 2131493127;
        public static final int preferences_invert_scan_summary = 2131493128;
        public static final int preferences_invert_scan_title = 2131493129;
        public static final int preferences_name = 2131493130;
        public static final int preferences_orientation_title = 2131493131;
        public static final int preferences_play_beep_title = 2131493132;
        public static final int preferences_remember_duplicates_summary = 2131493133;
        public static final int preferences_remember_duplicates_title = 2131493134;
        public static final int preferences_result_title = 2131493135;
        public static final int preferences_scanning_title = 2131493136;
        public static final int preferences_search_country = 2131493137;
        public static final int preferences_supplemental_summary = 2131493138;
        public static final int preferences_supplemental_title = 2131493139;
        public static final int preferences_vibrate_title = 2131493140;
    }

    public static final class style {
        public static final int BottomDialogAnimation = 2131558402;
        public static final int BottomDialogStyle = 2131558403;
        public static final int CaptureTheme = 2131558406;
        public static final int DialogActivityStyle = 2131558407;
    }

    public static final class xml {
        public static final int preferences = 2131689472;
    }

}
