package com.m2.m2frame;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int bgColor_actionsheet_cancel_nor = 0x7f06003f;
        public static int bgColor_activity = 0x7f060040;
        public static int bgColor_alert_button_press = 0x7f060041;
        public static int bgColor_alertview_alert = 0x7f060042;
        public static int bgColor_alertview_alert_start = 0x7f060043;
        public static int bgColor_divier = 0x7f060044;
        public static int bgColor_overlay = 0x7f060045;
        public static int colorAccent = 0x7f060057;
        public static int colorPrimary = 0x7f060058;
        public static int colorPrimaryDark = 0x7f060059;
        public static int textColor_actionsheet_msg = 0x7f0602b3;
        public static int textColor_actionsheet_title = 0x7f0602b4;
        public static int textColor_alert_button_cancel = 0x7f0602b5;
        public static int textColor_alert_button_destructive = 0x7f0602b6;
        public static int textColor_alert_button_others = 0x7f0602b7;
        public static int textColor_alert_msg = 0x7f0602b8;
        public static int textColor_alert_title = 0x7f0602b9;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int fab_margin = 0x7f0700d9;
        public static int font_10 = 0x7f0700dd;
        public static int font_12 = 0x7f0700de;
        public static int font_15 = 0x7f0700df;
        public static int font_18 = 0x7f0700e0;
        public static int font_20 = 0x7f0700e1;
        public static int height_actionsheet_title = 0x7f0700e2;
        public static int height_alert_button = 0x7f0700e3;
        public static int height_alert_title = 0x7f0700e4;
        public static int item_margin = 0x7f0700f0;
        public static int marginBottom_actionsheet_msg = 0x7f070194;
        public static int marginBottom_alert_msg = 0x7f070195;
        public static int margin_10 = 0x7f070196;
        public static int margin_100 = 0x7f070197;
        public static int margin_15 = 0x7f070198;
        public static int margin_180 = 0x7f070199;
        public static int margin_20 = 0x7f07019a;
        public static int margin_5 = 0x7f07019b;
        public static int margin_50 = 0x7f07019c;
        public static int margin_80 = 0x7f07019d;
        public static int margin_actionsheet_left_right = 0x7f07019e;
        public static int margin_alert_left_right = 0x7f07019f;
        public static int radius_alertview = 0x7f0702bf;
        public static int size_divier = 0x7f0702c3;
        public static int textSize_actionsheet_msg = 0x7f0702d7;
        public static int textSize_actionsheet_title = 0x7f0702d8;
        public static int textSize_alert_button = 0x7f0702d9;
        public static int textSize_alert_msg = 0x7f0702da;
        public static int textSize_alert_title = 0x7f0702db;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_icon = 0x7f080094;
        public static int bg_actionsheet_cancel = 0x7f0800eb;
        public static int bg_actionsheet_header = 0x7f0800ec;
        public static int bg_alertbutton_bottom = 0x7f0800ed;
        public static int bg_alertbutton_left = 0x7f0800ee;
        public static int bg_alertbutton_none = 0x7f0800ef;
        public static int bg_alertbutton_right = 0x7f0800f0;
        public static int bg_alertview_alert = 0x7f0800f1;
        public static int game_default = 0x7f080129;
        public static int push_icon = 0x7f0801a2;
        public static int skip = 0x7f0801a3;
        public static int xiaoloading = 0x7f0801ba;
        public static int xiaoloading_bg = 0x7f0801bb;
    }

    public static final class id {
        private id() {
        }

        public static int MediaView = 0x7f0a0006;
        public static int alertButtonListView = 0x7f0a0077;
        public static int cancel = 0x7f0a00cd;
        public static int content_container = 0x7f0a00f9;
        public static int frameGameLayout = 0x7f0a014d;
        public static int ivLogo = 0x7f0a01a6;
        public static int loAlertButtons = 0x7f0a01c5;
        public static int loAlertHeader = 0x7f0a01c6;
        public static int loadingBg = 0x7f0a01c7;
        public static int loadingIcon = 0x7f0a01c8;
        public static int loadingView = 0x7f0a01c9;
        public static int loading_txt = 0x7f0a01ca;
        public static int mediaGameView = 0x7f0a01e3;
        public static int outmost_container = 0x7f0a0227;
        public static int pbDownload = 0x7f0a0233;
        public static int tvAlert = 0x7f0a02f5;
        public static int tvAlertCancel = 0x7f0a02f6;
        public static int tvAlertMsg = 0x7f0a02f7;
        public static int tvAlertTitle = 0x7f0a02f8;
        public static int tvProcess = 0x7f0a02f9;
        public static int videowiew = 0x7f0a0338;
        public static int view = 0x7f0a0339;
        public static int viewStubHorizontal = 0x7f0a033a;
        public static int viewStubVertical = 0x7f0a033b;
    }

    public static final class layout {
        private layout() {
        }

        public static int include_alertheader = 0x7f0d0059;
        public static int item_alertbutton = 0x7f0d005a;
        public static int layout_alertview = 0x7f0d005b;
        public static int layout_alertview_actionsheet = 0x7f0d005c;
        public static int layout_alertview_alert = 0x7f0d005d;
        public static int layout_alertview_alert_horizontal = 0x7f0d005e;
        public static int layout_alertview_alert_vertical = 0x7f0d005f;
        public static int media_view = 0x7f0d0084;
        public static int update = 0x7f0d00d4;
        public static int update2 = 0x7f0d00d5;
        public static int update_so = 0x7f0d00d6;
    }

    public static final class string {
        private string() {
        }

        public static int ldt_cancel = 0x7f1200da;
        public static int ldt_download = 0x7f1200df;
    }

    public static final class xml {
        private xml() {
        }

        public static int avatar_file_paths = 0x7f150000;
    }

    public static final class anim {
        private anim() {
        }

        public static int fade_in_center = 0x7f01001d;
        public static int fade_out_center = 0x7f01001e;
        public static int loading_bg = 0x7f010021;
        public static int loading_icon = 0x7f010022;
        public static int slide_in_bottom = 0x7f010027;
        public static int slide_out_bottom = 0x7f010028;
    }
}
