package com.privonor.android.mobile;

public final class R {
    public static final class anim {

        public static final int slide_bottom_up = 0x7f010024;

        public static final int slide_top_down = 0x7f010025;
    }

    public static final class color {

        public static final int privonor_black = 0x7f060167;

        public static final int privonor_custom_twa_background = 0x7f060168;

        public static final int privonor_custom_twa_statusbar = 0x7f060169;

        public static final int privonor_open_url_background = 0x7f06016b;

        public static final int privonor_payments_statusbar = 0x7f06016c;

        public static final int privonor_payments_tab = 0x7f06016d;

        public static final int privonor_white = 0x7f060170;
    }

    public static final class drawable {

        public static final int square = 0x7f0803c6;

        public static final int privonor_mobile_twa_logo = 0x7f08042f;

        public static final int privonor_mobile_twa_logo_footer = 0x7f080430;

        public static final int privonor_mobile_twa_splash = 0x7f080431;
    }

    public static final class string {

        public static final int privonor_custom_twa_fileprovider_authority = 0x7f1202f9;
    }

    public static final class style {

        public static final int FullscreenDialogStyle = 0x7f1300cd;
    }

    public static final class xml {

        public static final int privonor_custom_twa_filepaths = 0x7f150006;
    }
}
