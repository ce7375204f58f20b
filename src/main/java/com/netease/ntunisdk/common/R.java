package com.netease.ntunisdk.common;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int uni_comm_btn_login = 2131306605;
        public static int uni_comm_ibtn_cancel_login = 2131306622;
        public static int uni_comm_btn_exit = 2131306604;
        public static int uni_comm_edit_account = 2131306613;
        public static int uni_comm_edit_psw = 2131306614;
        public static int uni_comm_ibtn_cancel_manager = 2131306617;
        public static int uni_comm_ibtn_cancel_exit = 2131306616;
        public static int uni_comm_ibtn_cancel_protocol = 2131306618;
        public static int uni_comm_ibtn_cancel_apis = 2131306615;
        public static int uni_comm_ibtn_cancel_usrinfo = 2131306619;
        public static int uni_comm_btn_protocol_confirm = 2131306610;
        public static int uni_comm_btn_protocol_agree = 2131306609;
        public static int uni_comm_btn_protocol_reject = 2131306611;
        public static int uni_comm_ic_cancel_login = 2131306622;
        public static int uni_comm_ic_cancel_pay = 2131306623;
        public static int uni_comm_ic_psw_left = 2131306624;
        public static int uni_comm_ic_psw_right = 2131306625;
        public static int uni_comm_ic_account_left = 2131306620;
        public static int uni_comm_ic_account_right = 2131306621;
        public static int uni_comm_id_logout = 2131306627;
        public static int uni_comm_id_orders = 2131306628;
        public static int uni_comm_id_apis = 2131306626;
        public static int uni_comm_tv_pid = 2131306631;
        public static int uni_comm_tv_price = 2131306632;
        public static int uni_comm_tv_product_info = 2131306633;
        public static int uni_comm_btn_todo = 2131306612;
        public static int uni_comm_btn_order_suc = 2131306607;
        public static int uni_comm_btn_order_fail = 2131306606;
        public static int uni_comm_btn_order_unknown = 2131306608;
        public static int uni_comm_tv_usrinfo_title = 2131306635;
        public static int uni_comm_tv_usrinfo = 2131306634;
        public static int uni_comm_tv_apis1 = 2131306629;
        public static int uni_comm_tv_apis2 = 2131306630;
    }

    public static final class layout {
        private layout() {}
        public static int uni_comm_login = 2131493143;
        public static int uni_comm_manager = 2131493144;
        public static int uni_comm_exit = 2131493142;
        public static int uni_comm_pay = 2131493145;
        public static int uni_comm_uerinfo = 2131493147;
        public static int uni_comm_protocol = 2131493146;
        public static int uni_comm_apis = 2131493141;
    }

    public static final class drawable {
        private drawable() {}
        public static int uni_comm_btn = 2131231101;
        public static int uni_comm_ibtn_close = 2131231103;
        public static int uni_comm_ic_close_normal = 2131231106;
        public static int uni_comm_ic_close_pressed = 2131231107;
        public static int uni_comm_ic_account = 2131231105;
        public static int uni_comm_ic_password = 2131231111;
        public static int uni_comm_ibtn_eyes = 2131231104;
        public static int uni_comm_ic_eye_open = 2131231110;
        public static int uni_comm_ic_eye_close = 2131231109;
        public static int uni_comm_white_bkg = 2131231114;
        public static int uni_comm_form_bkg = 2131231102;
        public static int uni_comm_tiffany_bkg_normal = 2131231112;
        public static int uni_comm_tiffany_bkg_pressed = 2131231113;
        public static int uni_comm_ic_delete = 2131231108;
    }

    public static final class style {
        private style() {}
        public static int UniCommTransparent = 2131755310;
    }

}
