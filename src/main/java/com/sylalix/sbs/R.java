package com.sylalix.sbs;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int ic_activity_background_img = 2130837504;
        public static final int ic_dial_3200 = 2130837505;
    }

    public static final class color {
        public static final int title_backgroud_color = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }
}
