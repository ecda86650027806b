package com.raldador.kosoproj;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230762;
        public static final int activity_vertical_margin = 2131230763;
    }

    public static final class string {
        public static final int KO_action_settings = 2131165459;
        public static final int app_name = 2131165458;
        public static final int hello_world = 2131165460;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296279;
        public static final int AppTheme = 2131296280;
    }
}
