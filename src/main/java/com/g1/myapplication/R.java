package com.g1.myapplication;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int click = 2130771992;
        public static int fade_in = 2130771997;
        public static int pulse = 2130772014;
        public static int slide_up = 2130772015;

        private anim() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int card_background = 2131034154;
        public static int primary_background = 2131034833;
        public static int primary_text = 2131034838;
        public static int purple_200 = 2131034843;
        public static int purple_500 = 2131034844;
        public static int purple_700 = 2131034845;
        public static int secondary_text = 2131034848;
        public static int teal_200 = 2131034859;
        public static int teal_700 = 2131034860;
        public static int white = 2131034863;
        public static int wifi_icon_color = 2131034864;

        private color() {
        }
    }

    public static final class drawable {
        public static int button_background = 2131165314;
        public static int ic_launcher_background = 2131165324;
        public static int ic_launcher_foreground = 2131165325;
        public static int ic_launcher_playstore = 2131165326;
        public static int ic_playstore_icon = 2131165334;
        public static int ic_wifi_background = 2131165336;
        public static int ic_wifi_off = 2131165337;

        private drawable() {
        }
    }

    public static final class font {
        public static int vazir_matn_bold = 2131230720;
        public static int vazir_matn_regular = 2131230721;

        private font() {
        }
    }

    public static final class id {
        public static int noInternetCard = 2131296533;
        public static int noInternetMessage = 2131296534;
        public static int noInternetTitle = 2131296535;
        public static int retryButton = 2131296581;
        public static int webView = 2131296702;
        public static int wifiIcon = 2131296703;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int connected_message = 2131755048;
        public static int no_internet_message = 2131755157;
        public static int no_internet_title = 2131755158;
        public static int retry_button = 2131755164;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 2131821169;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
