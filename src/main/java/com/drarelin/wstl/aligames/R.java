package com.drarelin.wstl.aligames;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent=0x7f050000;
        public static final int colorPrimary=0x7f050001;
        public static final int colorPrimaryDark=0x7f050002;
        public static final int nkb_toast_bg=0x7f050003;
        public static final int nkb_toast_text=0x7f050004;
        public static final int nkw_content_color=0x7f050005;
        public static final int nkw_grap=0x7f050006;
        public static final int nkw_sure_color=0x7f050007;
        public static final int nkw_white=0x7f050008;
    }
    public static final class drawable {
        public static final int bg_loading_view=0x7f020000;
        public static final int nkb_progress=0x7f020001;
        public static final int nkb_progress_bg=0x7f020002;
        public static final int nkb_toast_bg=0x7f020003;
        public static final int nkw_loading=0x7f020004;
        public static final int sdk_init_loading=0x7f020005;
    }
    public static final class id {
        public static final int iv_icon=0x7f080001;
        public static final int ll_content=0x7f080000;
        public static final int nkb_loading=0x7f080003;
        public static final int nkw_btn_cancel=0x7f080007;
        public static final int nkw_btn_sure=0x7f080006;
        public static final int nkw_dialog_content=0x7f080005;
        public static final int nkw_dialog_title=0x7f080004;
        public static final int tv_text=0x7f080002;
    }
    public static final class layout {
        public static final int loading_view=0x7f040000;
        public static final int nkb_dialog_pregress=0x7f040001;
        public static final int nkw_dialog=0x7f040002;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int nkb_account_is_not_exist=0x7f060001;
        public static final int nkb_action_error=0x7f060002;
        public static final int nkb_cert_invalid=0x7f060003;
        public static final int nkb_connect_server_timeout=0x7f060004;
        public static final int nkb_dialog_cancel=0x7f060005;
        public static final int nkb_dialog_content=0x7f060006;
        public static final int nkb_dialog_retry=0x7f060007;
        public static final int nkb_dialog_sure=0x7f060008;
        public static final int nkb_dialog_title=0x7f060009;
        public static final int nkb_had_cert=0x7f06000a;
        public static final int nkb_login_failed=0x7f06000b;
        public static final int nkb_login_invalid=0x7f06000c;
        public static final int nkb_params_error=0x7f06000d;
        public static final int nkb_phone_format_invalid=0x7f06000e;
        public static final int nkb_phone_had_bind=0x7f06000f;
        public static final int nkb_sms_code_error=0x7f060010;
        public static final int nkb_sms_request_frequently=0x7f060011;
        public static final int nkb_ticket_error=0x7f060012;
        public static final int nkb_ticket_invalid=0x7f060013;
        public static final int nkb_tip_error=0x7f060014;
        public static final int nkb_tip_login_needed_before_pay=0x7f060015;
        public static final int nkb_tip_login_needed_before_scan=0x7f060016;
        public static final int nkb_user_info_invalid=0x7f060017;
        public static final int nkb_username_had_exist=0x7f060018;
        public static final int nkb_username_or_password_error=0x7f060019;
        public static final int nkw_cancel=0x7f06001a;
        public static final int nkw_net_error=0x7f06001b;
        public static final int nkw_net_error_title=0x7f06001c;
        public static final int nkw_share_text=0x7f06001d;
        public static final int nkw_sure=0x7f06001e;
        public static final int nkw_tip_exit_game=0x7f06001f;
        public static final int nkw_update_dialog_content=0x7f060020;
        public static final int nkw_update_dialog_title=0x7f060021;
    }
    public static final class style {
        public static final int NKAlertDialog=0x7f070000;
        public static final int ProgressDialog=0x7f070001;
        public static final int UpdateDialog=0x7f070002;
    }
}
