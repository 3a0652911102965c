package com.elmeren.sdk.android;

/** The support SDK's resources, linked into the app's R. */
public final class R {

    public static final class animator {
        public static int button_press_state = com.sellerex.id.R.animator.button_press_state;
    }

    public static final class drawable {
        public static int icon_close = com.sellerex.id.R.drawable.icon_close;
        public static int icon_connection = com.sellerex.id.R.drawable.icon_connection;
    }

    public static final class id {
        public static int close_button = com.sellerex.id.R.id.close_button;
        public static int error_connection = com.sellerex.id.R.id.error_connection;
        public static int error_icon = com.sellerex.id.R.id.error_icon;
        public static int error_text = com.sellerex.id.R.id.error_text;
        public static int progress_spinner = com.sellerex.id.R.id.progress_spinner;
        public static int root_layout = com.sellerex.id.R.id.root_layout;
        public static int webview = com.sellerex.id.R.id.webview;
    }

    public static final class layout {
        public static int activity_support_view = com.sellerex.id.R.layout.activity_support_view;
    }

    public static final class string {
        public static int connection_error = com.sellerex.id.R.string.connection_error;
        public static int device_id_pref_key = com.sellerex.id.R.string.device_id_pref_key;
        public static int preference_file_key = com.sellerex.id.R.string.preference_file_key;
    }
}
