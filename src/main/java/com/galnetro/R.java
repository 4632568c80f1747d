package com.galnetro;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int slide_in_left = 2130772016;
        public static int slide_in_right = 2130772017;
        public static int slide_out_left = 2130772018;
        public static int slide_out_right = 2130772019;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int grey = 2131034221;
        public static int ic_launcher_background = 2131034224;
        public static int purple_200 = 2131034889;
        public static int purple_500 = 2131034890;
        public static int purple_700 = 2131034891;
        public static int speedDial = 2131034898;
        public static int teal_200 = 2131034905;
        public static int teal_700 = 2131034906;
        public static int white = 2131034909;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int label_height = 2131099809;
        public static int standard_size = 2131100449;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ad_border = 2131165303;
        public static int baseline_add_24 = 2131165309;
        public static int baseline_bookmark_add_24db = 2131165310;
        public static int baseline_bookmark_remove_24db = 2131165311;
        public static int baseline_fullscreen_24db = 2131165312;
        public static int baseline_fullscreen_exit_24db = 2131165313;
        public static int baseline_screen_rotation_24db = 2131165314;
        public static int checkbox_selector = 2131165323;
        public static int dashed_border = 2131165343;
        public static int ic_back_white_28db = 2131165356;
        public static int ic_bookmark_black_24db = 2131165357;
        public static int ic_check_off_white_24db = 2131165364;
        public static int ic_check_on_white_24db = 2131165365;
        public static int ic_clear_black_24dp = 2131165367;
        public static int ic_exit_white_28dp = 2131165369;
        public static int ic_invisible_white_28db = 2131165370;
        public static int ic_kanshu_black_24db = 2131165371;
        public static int ic_setting_black_24db = 2131165381;
        public static int ic_up_black_32db = 2131165382;
        public static int round_outline = 2131165458;
        public static int search_box_background = 2131165459;
    }

    public static final class id {
        private id() {
        }

        public static int action_navigation_bookmark_to_playFragment = 2131230790;
        public static int action_navigation_kanshu_to_playFragment = 2131230791;
        public static int ad_bar = 2131230795;
        public static int ad_view_container = 2131230796;
        public static int container = 2131230861;
        public static int exit_button = 2131230919;
        public static int fab_scroll_to_top = 2131230922;
        public static int google_ad = 2131230946;
        public static int guideline_end = 2131230952;
        public static int guideline_start = 2131230953;
        public static int item_author = 2131230976;
        public static int item_count = 2131230977;
        public static int item_image = 2131230978;
        public static int item_last_record = 2131230979;
        public static int item_text = 2131230980;
        public static int item_title = 2131230981;
        public static int main_fab = 2131230999;
        public static int mobile_navigation = 2131231028;
        public static int nav_host_fragment_activity_main = 2131231061;
        public static int nav_view = 2131231063;
        public static int navigation_bookmark = 2131231070;
        public static int navigation_kanshu = 2131231072;
        public static int navigation_setting = 2131231073;
        public static int pdfView = 2131231118;
        public static int playFragment = 2131231122;
        public static int play_container = 2131231123;
        public static int progressBar = 2131231128;
        public static int progressText = 2131231129;
        public static int recycler_view = 2131231135;
        public static int search_box = 2131231159;
        public static int speedDialView = 2131231193;
        public static int swipe_refresh_layout = 2131231216;
        public static int tab_layout = 2131231218;
        public static int title = 2131231250;
        public static int toolbar = 2131231254;
        public static int view_pager = 2131231276;
        public static int webview = 2131231284;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131427357;
        public static int ad_bar = 2131427358;
        public static int fragment_bookmark = 2131427378;
        public static int fragment_kanshu = 2131427379;
        public static int fragment_play = 2131427380;
        public static int fragment_setting = 2131427381;
        public static int fragment_tab = 2131427382;
        public static int item_layout = 2131427385;
        public static int list_item = 2131427386;
        public static int view_speed_dial = 2131427449;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_nav_menu = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int mobile_navigation = 2131689472;
    }

    public static final class string {
        private string() {
        }

        public static int addBookmark = 2131886112;
        public static int appName = 2131886114;
        public static int bookNoData = 2131886116;
        public static int enterFullScreen = 2131886154;
        public static int exitFullScreen = 2131886157;
        public static int itemCount = 2131886166;
        public static int lastRead = 2131886168;
        public static int rotateScreen = 2131886290;
        public static int scrollToTop = 2131886298;
        public static int subtractBookmark = 2131886306;
        public static int titleBookmark = 2131886307;
        public static int titleKanshu = 2131886308;
        public static int titleSetting = 2131886309;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Galnetro = 2131952168;
        public static int Toolbar_TitleText = 2131952360;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
    }
}
