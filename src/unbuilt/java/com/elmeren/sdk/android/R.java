package com.elmeren.sdk.android;

public final class R {

    public static final class animator {
        public static int button_press_state = 2130837504;
    }

    public static final class drawable {
        public static int icon_close = 2131230875;
        public static int icon_connection = 2131230876;
    }

    public static final class id {
        public static int close_button = 2131296382;
        public static int error_connection = 2131296436;
        public static int error_icon = 2131296437;
        public static int error_text = 2131296438;
        public static int progress_spinner = 2131296531;
        public static int root_layout = 2131296540;
        public static int webview = 2131296635;
    }

    public static final class layout {
        public static int activity_support_view = 2131492892;
    }

    public static final class string {
        public static int connection_error = 2131689570;
        public static int device_id_pref_key = 2131689575;
        public static int preference_file_key = 2131689611;
    }
}
