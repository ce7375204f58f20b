package com.netease.ntunisdk.paylib.h5;

public final class  R{
    private R() {}
    public static final class string {
    private string() {}
        public static int app_name = 2131689500;
        public static int ng_wv_alipay_not_installed = 2131689873;
        public static int btn_open_browser_pay = 2131689507;
        public static int ng_wv_wechat_not_installed = 2131689874;
    }
    public static final class id {
    private id() {}
        public static int main = 2131296928;
        public static int btn_open_browser = 2131296372;
    }
    public static final class drawable {
    private drawable() {}
        public static int pay_lib_rounded_red_button = 2131231082;
    }
    public static final class layout {
    private layout() {}
        public static int pay_lib_activity_uni_h5_pay = 2131493131;
        public static int pay_lib_activity_uni_handle_url = 2131493132;
    }
    public static final class style {
    private style() {}
        public static int uni_h5_pay_activity_theme = 2131755429;
    }
}
