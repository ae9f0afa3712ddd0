package com.huawei.android.hms.push;

/**
 * 华为推送SDK使用的资源R文件
 */
public final class R {
    private R() {
    }

    public final static class string {

        public static final int connect_server_fail_prompt_toast = 2131492903;

        public static final int getting_message_fail_prompt_toast = 2131492915;

        public static final int hms_abort = 2131492916;

        public static final int hms_abort_message = 2131492917;

        public static final int hms_bindfaildlg_message = 2131492918;

        public static final int hms_bindfaildlg_title = 2131492919;

        public static final int hms_cancel = 2131492920;

        public static final int hms_check_failure = 2131492921;

        public static final int hms_check_no_update = 2131492922;

        public static final int hms_checking = 2131492923;

        public static final int hms_confirm = 2131492924;

        public static final int hms_download_failure = 2131492925;

        public static final int hms_download_no_space = 2131492926;

        public static final int hms_download_retry = 2131492927;

        public static final int hms_downloading = 2131492928;

        public static final int hms_downloading_loading = 2131492929;

        public static final int hms_downloading_new = 2131492930;

        public static final int hms_gamebox_name = 2131492931;

        public static final int hms_install = 2131492932;

        public static final int hms_install_message = 2131492933;

        public static final int hms_push_channel = 2131492934;

        public static final int hms_retry = 2131492935;

        public static final int hms_update = 2131492936;

        public static final int hms_update_message = 2131492937;

        public static final int hms_update_message_new = 2131492938;

        public static final int hms_update_title = 2131492939;

        public static final int no_available_network_prompt_toast = 2131492956;

        public static final int third_app_dl_cancel_download_prompt_ex = 2131492993;

        public static final int third_app_dl_install_failed = 2131492994;

        public static final int third_app_dl_sure_cancel_download = 2131492995;

        public static final int upsdk_app_dl_installing = 2131492997;

        public static final int upsdk_app_download_info_new = 2131492998;

        public static final int upsdk_app_size = 2131492999;

        public static final int upsdk_app_version = 2131493000;

        public static final int upsdk_cancel = 2131493001;

        public static final int upsdk_checking_update_prompt = 2131493002;

        public static final int upsdk_choice_update = 2131493003;

        public static final int upsdk_detail = 2131493004;

        public static final int upsdk_install = 2131493005;

        public static final int upsdk_ota_app_name = 2131493006;

        public static final int upsdk_ota_cancel = 2131493007;

        public static final int upsdk_ota_force_cancel_new = 2131493008;

        public static final int upsdk_ota_notify_updatebtn = 2131493009;

        public static final int upsdk_ota_title = 2131493010;

        public static final int upsdk_update_check_no_new_version = 2131493011;

        public static final int upsdk_updating = 2131493012;

        private string() {
        }
    }

    public final static class color {
        public static final int upsdk_black = 2131034305;

        public static final int upsdk_blue_text_007dff = 2131034306;

        public static final int upsdk_category_button_select_pressed = 2131034307;

        public static final int upsdk_white = 2131034308;

        private color() {
        }
    }

    public final static class dimen {
        public static final int upsdk_dialog_content_size = 2131099862;

        public static final int upsdk_dialog_subtitle_size = 2131099863;

        private dimen() {
        }
    }

    public final static class drawable {
        public static final int upsdk_btn_emphasis_normal_layer = 2131165692;

        public static final int upsdk_cancel_normal = 2131165693;

        public static final int upsdk_cancel_pressed = 2131165694;

        public static final int upsdk_third_download_bg = 2131165695;

        public static final int upsdk_update_all_button = 2131165696;

        private drawable() {
        }
    }


    public final static class id {

        public static final int content_layout = 2131230837;

        public static final int content_textview = 2131230838;

        public static final int cancel_imageview = 2131230812;

        public static final int version_layout = 2131231695;

        public static final int linear_icons = 2131231077;

        public static final int big_pic = 2131230774;

        public static final int text = 2131231446;

        public static final int icon = 2131230956;

        public static final int title = 2131231459;

        public static final int small_btn = 2131231378;

        public static final int right_btn = 2131231282;

        public static final int divider = 2131230861;

        public static final int line3 = 2131231075;

        public static final int line1 = 2131231074;

        public static final int name_layout = 2131231224;

        public static final int name_textview = 2131231225;

        public static final int version_textview = 2131231696;

        public static final int appsize_textview = 2131230761;

        public static final int status_bar_latest_event_content = 2131231392;

        public static final int size = 2131231375;

        public static final int action = 2131230730;

        public static final int name = 2131231223;

        public static final int version = 2131231694;

        public static final int smallicon = 2131231379;

        public static final int size_layout = 2131231376;

        public static final int linear_buttons = 2131231076;

        public static final int hms_message_text = 2131230950;

        public static final int hms_progress_text = 2131230952;

        public static final int hms_progress_bar = 2131230951;

        public static final int download_info_progress = 2131230862;

        public static final int third_app_warn_text = 2131231455;

        public static final int third_app_dl_progressbar = 2131231454;

        public static final int third_app_dl_progress_text = 2131231453;

        private id() {
        }
    }

    public final static class layout {
        public static final int hms_download_progress = 2131361938;

        public static final int hwpush_buttons_layout = 2131361939;

        public static final int hwpush_icons_layout = 2131361940;

        public static final int hwpush_layout2 = 2131361941;

        public static final int hwpush_layout4 = 2131361942;

        public static final int hwpush_layout7 = 2131361943;

        public static final int hwpush_layout8 = 2131361944;

        public static final int upsdk_app_dl_progress_dialog = 2131362049;

        public static final int upsdk_ota_update_view = 2131362050;

        private layout() {
        }
    }

    public final static class style {
        public static final int upsdkDlDialog = 2131558890;

        private style() {
        }
    }
}
