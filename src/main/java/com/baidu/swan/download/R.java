package com.baidu.swan.download;

public final class R {

    public static final class string {
        public static final int app_name = 2131689762;
        public static final int swan_launch_failed_default_dialog_msg = 2131690668;
        public static final int swan_launch_failed_default_toast_msg = 2131690669;
    }
}
