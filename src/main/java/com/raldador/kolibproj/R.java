package com.raldador.kolibproj;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230762;
        public static final int activity_vertical_margin = 2131230763;
    }

    public static final class string {
        public static final int exit_dialog_cancal = 2131165464;
        public static final int exit_dialog_message = 2131165462;
        public static final int exit_dialog_ok = 2131165463;
        public static final int exit_dialog_title = 2131165461;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296279;
        public static final int AppTheme = 2131296280;
    }
}
