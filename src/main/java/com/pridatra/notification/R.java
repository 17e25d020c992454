package com.pridatra.notification;

/**
 * Wrapper class for R names
 */
public final class R {
    private R() {
        // prevent instantiation
    }

    public static final class layout {
        private layout() {
            // prevent instantiation
        }

        public static final int activity_guide = 2131558429;
        public static final int activity_notification = 2131558432;
        public static final int overlay_window = 2131558846;
        public static final int view_notification = 2131558884;
        public static final int view_notification_big = 2131558885;
    }

    public static final class string {
        private string() {
            // prevent instantiation
        }

        public static final int text_allow = 2131952254;
        public static final int text_allow_pop_title = 2131952255;
        public static final int text_allow_title = 2131952256;
    }

    public static final class id {
        private id() {
            // prevent instantiation
        }

        public static final int fl_content = 2131362246;
        public static final int fl_dot = 2131362247;
        public static final int fl_guide = 2131362248;
        public static final int fl_item = 2131362249;
        public static final int fl_switch = 2131362252;
        public static final int iv_background = 2131362584;
        public static final int iv_btn = 2131362588;
        public static final int iv_btn_icon = 2131362589;
        public static final int iv_close = 2131362590;
        public static final int iv_hand = 2131362592;
        public static final int iv_light_icon = 2131362594;
        public static final int iv_notification_icon = 2131362597;
        public static final int iv_notify_icon = 2131362598;
        public static final int tv_allow_title = 2131363166;
        public static final int tv_btn_text = 2131363167;
        public static final int tv_notification_message = 2131363171;
        public static final int tv_notification_title = 2131363172;
    }

    public static final class style {
        private style() {
            // prevent instantiation
        }

        public static final int Transparent = 2132018013;
        public static final int app_translucent = 2132018401;
        public static final int full_dialog = 2132018438;
    }

    public static final class raw {
        private raw() {
            // prevent instantiation
        }

        public static final int sound_notify = 2131886101;
    }

    public static final class drawable {
        private drawable() {
            // prevent instantiation
        }

        public static final int bg1 = 2131230903;
        public static final int bg2 = 2131230904;
        public static final int bg3 = 2131230905;
        public static final int bg4 = 2131230906;
        public static final int board_popup = 2131231064;
        public static final int hand = 2131231264;
        public static final int ic_close = 2131231303;
        public static final int ic_close1 = 2131231304;
        public static final int img_card1 = 2131231335;
        public static final int img_card1_1 = 2131231336;
        public static final int img_card2 = 2131231337;
        public static final int img_card3 = 2131231338;
        public static final int img_card4 = 2131231339;
        public static final int img_card5 = 2131231340;
        public static final int img_card6 = 2131231341;
        public static final int img_card7 = 2131231342;
        public static final int img_card8 = 2131231343;
        public static final int img_guide_bg = 2131231344;
        public static final int img_icon = 2131231345;
        public static final int img_light = 2131231346;
        public static final int notify_icon = 2131231675;
        public static final int play_en1 = 2131231681;
        public static final int play_en2 = 2131231682;
        public static final int play_es1 = 2131231683;
        public static final int play_es2 = 2131231684;
        public static final int play_pt1 = 2131231685;
        public static final int play_pt2 = 2131231686;
        public static final int playnow_en = 2131231687;
        public static final int playnow_es = 2131231688;
        public static final int playnow_pt = 2131231689;
        public static final int shape_guide_bg = 2131231692;
        public static final int shape_guide_content_bottom = 2131231693;
        public static final int shape_guide_content_top = 2131231694;
        public static final int starttraining_en = 2131231723;
        public static final int starttraining_es = 2131231724;
        public static final int starttraining_pt = 2131231725;
        public static final int switch_1 = 2131231727;
        public static final int switch_2 = 2131231728;
        public static final int takeabreak_en = 2131231730;
        public static final int takeabreak_es = 2131231731;
        public static final int takeabreak_pt = 2131231732;
    }
}
