package com.huawei.hms.baselegacyapi;

public final class R {
    private R() {}
    public static final class color {
        public static int emui_color_gray_1=2131099800;
        public static int emui_color_gray_10=2131099801;
        public static int emui_color_gray_7=2131099802;
        private color() {}
    }
    public static final class id {
        public static int enable_service_text=2131297058;
        private id() {}
    }
    public static final class layout {
        public static int activity_endisable_service=2131492894;
        private layout() {}
    }
    public static final class string {
        public static int hms_apk_not_installed_hints=2131886474;
        public static int hms_bindfaildlg_message=2131886475;
        public static int hms_bindfaildlg_title=2131886476;
        public static int hms_confirm=2131886477;
        public static int hms_is_spoof=2131886478;
        public static int hms_spoof_hints=2131886480;
        private string() {}
    }
    public static final class style {
        public static int Base_Translucent=2131951911;
        private style() {}
    }
}
