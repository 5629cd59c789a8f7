package com.tortevo.payonpos;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f060022;

        public static int ic_monochrome_background = 0x7f060060;

        public static int ic_orange_background = 0x7f060061;

        public static int ic_white_background = 0x7f060062;

        public static int primary = 0x7f060237;

        public static int white = 0x7f060252;

        private color() {}
    }

    public static final class drawable {
        public static int flash_off = 0x7f0800d6;

        public static int flash_on = 0x7f0800d7;

        public static int ic_launcher_background = 0x7f0800da;

        public static int ic_launcher_foreground = 0x7f0800db;

        public static int ic_monochrome_foreground = 0x7f0800df;

        public static int ic_orange_background = 0x7f0800e4;

        public static int ic_orange_foreground = 0x7f0800e5;

        public static int ic_white_background = 0x7f0800e6;

        public static int ic_white_foreground = 0x7f0800e7;

        public static int image_icon = 0x7f0800e8;

        public static int logomain = 0x7f0800e9;

        private drawable() {}
    }

    public static final class id {
        public static int btnChooseImage = 0x7f090062;

        public static int btnFlash = 0x7f090063;

        public static int btnRetry = 0x7f090064;

        public static int img = 0x7f0900e0;

        public static int linearLayout = 0x7f0900f2;

        public static int textView = 0x7f0901b5;

        public static int txt1 = 0x7f0901cf;

        public static int txt2 = 0x7f0901d0;

        public static int txt3 = 0x7f0901d1;

        public static int webview = 0x7f0901e0;

        public static int zxing_barcode_scanner = 0x7f0901eb;

        public static int zxing_barcode_surface = 0x7f0901ec;

        public static int zxing_viewfinder_view = 0x7f0901f6;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0c001c;

        public static int activity_qr_scanner = 0x7f0c001d;

        public static int custom_barcode_scanner = 0x7f0c001e;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;

        public static int ic_launcher_round = 0x7f0d0001;

        public static int ic_monochrome = 0x7f0d0002;

        public static int ic_monochrome_round = 0x7f0d0003;

        public static int ic_orange = 0x7f0d0004;

        public static int ic_orange_round = 0x7f0d0005;

        public static int ic_white = 0x7f0d0006;

        public static int ic_white_round = 0x7f0d0007;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001d;

        public static int scan_any_qr_code = 0x7f100098;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_PayonPOS = 0x7f110073;

        public static int Theme_PayonPOS = 0x7f11023f;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;

        public static int data_extraction_rules = 0x7f130001;

        public static int file_paths = 0x7f130002;

        private xml() {}
    }

}
