package com.fenvidor.block.puzzle.free.relax.helper;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int corner = 2130968963;
        public static final int leftBottomCorner = 2130969370;
        public static final int leftTopCorner = 2130969371;
        public static final int rightBottomCorner = 2130969662;
        public static final int rightTopCorner = 2130969663;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int bg_gradient = 2131230907;
        public static final int bg_popup = 2131230914;
        public static final int check = 2131231098;
        public static final int check_bg = 2131231099;
        public static final int green_btn = 2131231262;
        public static final int green_btn_no = 2131231263;
        public static final int hand_anim = 2131231265;
        public static final int ic_close = 2131231303;
        public static final int ic_missions = 2131231311;
        public static final int ic_playevents = 2131231317;
        public static final int ic_reward = 2131231318;
        public static final int ic_stamps = 2131231325;
        public static final int shortcuticon_ads = 2131231695;
        public static final int shortcuticon_feedback = 2131231696;
        public static final int shortcuticon_push = 2131231697;
        public static final int static_splash = 2131231726;

        private drawable() {
        }
    }

    public static final class id {
        public static final int fl_button_container = 2131362245;
        public static final int frameLayout = 2131362258;
        public static final int go_btn = 2131362264;
        public static final int iv_btn_icon = 2131362589;
        public static final int ll_header = 2131362623;
        public static final int ll_over_content_layout = 2131362626;
        public static final int tv_notify_btn_a = 2131363173;
        public static final int tv_notify_btn_b = 2131363175;
        public static final int txt_group = 2131363182;
        public static final int car_bg_content = 2131362041;
        public static final int fl_content = 2131362246;
        public static final int go_text = 2131362265;
        public static final int hand_anim = 2131362272;
        public static final int ic_icon = 2131362325;
        public static final int iv_icon = 2131362593;
        public static final int iv_over_close = 2131362599;
        public static final int iv_over_img = 2131362600;
        public static final int iv_reward_icon = 2131362601;
        public static final int ll_notification = 2131362625;
        public static final int tv_notify_btn_a_content = 2131363174;
        public static final int tv_notify_btn_b_content = 2131363176;
        public static final int tv_notify_title = 2131363177;
        public static final int tv_notify_title_content = 2131363178;
        public static final int tv_over_content = 2131363179;
        public static final int tv_over_title = 2131363180;
        public static final int tv_title = 2131363181;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_overlay_window = 2131558691;
        public static final int layout_overlay_window_2 = 2131558692;
        public static final int view_daily_notify_big = 2131558877;
        public static final int view_daily_notify_big_12 = 2131558878;
        public static final int view_daily_notify_big_anim = 2131558879;
        public static final int view_daily_notify_new = 2131558880;
        public static final int view_daily_notify_select = 2131558881;
        public static final int view_daily_notify_small = 2131558882;
        public static final int view_notification_big = 2131558885;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int app_icon = 2131755008;
        public static final int bg_evening = 2131755010;
        public static final int bg_morning = 2131755011;
        public static final int bg_noon = 2131755012;
        public static final int bg_push_crush = 2131755013;
        public static final int btn_green1 = 2131755014;
        public static final int btn_play = 2131755015;
        public static final int btn_play_1 = 2131755016;
        public static final int btn_play_2 = 2131755017;
        public static final int btn_play_now = 2131755018;
        public static final int btn_select = 2131755019;
        public static final int button_star = 2131755020;
        public static final int coin_img = 2131755022;
        public static final int hand_anim = 2131755023;
        public static final int ic_close = 2131755024;
        public static final int icon_guide_hand = 2131755025;
        public static final int img_notice = 2131755026;
        public static final int img_push_board = 2131755027;
        public static final int notify_icon = 2131755029;
        public static final int push_bg_morning = 2131755030;
        public static final int push_bg_night = 2131755031;
        public static final int push_bg_noon = 2131755032;
        public static final int push_daily_task = 2131755033;
        public static final int push_dc = 2131755034;
        public static final int push_dusk = 2131755035;
        public static final int push_morning = 2131755036;
        public static final int push_night = 2131755037;
        public static final int push_noon = 2131755038;
        public static final int push_stamps = 2131755039;
        public static final int push_tournament = 2131755040;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int bee_anim = 2131886082;
        public static final int box_anim = 2131886083;
        public static final int lotus = 2131886090;
        public static final int push_sound = 2131886098;
        public static final int search_anim = 2131886099;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951656;
        public static final int bee_gift = 2131951672;
        public static final int bee_reward = 2131951673;
        public static final int claim_reward = 2131951752;
        public static final int coin_gift = 2131951758;
        public static final int coin_reward = 2131951759;
        public static final int collect_stamp = 2131951760;
        public static final int fly_reward = 2131951906;
        public static final int free_search = 2131951907;
        public static final int get_bee = 2131951910;
        public static final int get_coin = 2131951911;
        public static final int play_event = 2131952168;
        public static final int push_101_text = 2131952173;
        public static final int push_101_title = 2131952174;
        public static final int push_102_text = 2131952175;
        public static final int push_102_title = 2131952176;
        public static final int push_103_text = 2131952177;
        public static final int push_103_title = 2131952178;
        public static final int push_104_text = 2131952179;
        public static final int push_104_title = 2131952180;
        public static final int push_201_text = 2131952181;
        public static final int push_201_title = 2131952182;
        public static final int push_202_text = 2131952183;
        public static final int push_202_title = 2131952184;
        public static final int push_203_text = 2131952185;
        public static final int push_203_title = 2131952186;
        public static final int push_204_text = 2131952187;
        public static final int push_204_title = 2131952188;
        public static final int push_301_text = 2131952189;
        public static final int push_301_title = 2131952190;
        public static final int push_302_text = 2131952191;
        public static final int push_302_title = 2131952192;
        public static final int push_303_text = 2131952193;
        public static final int push_303_title = 2131952194;
        public static final int push_304_text = 2131952195;
        public static final int push_304_title = 2131952196;
        public static final int push_full_1 = 2131952197;
        public static final int return_surprise = 2131952200;
        public static final int return_surprise_1 = 2131952201;
        public static final int return_surprise_2 = 2131952202;
        public static final int shuffle_get = 2131952220;
        public static final int shuffle_title = 2131952221;
        public static final int shuffle_unlock = 2131952222;
        public static final int shuffle_unlock_toast = 2131952223;
        public static final int special_gift = 2131952240;
        public static final int swap_get = 2131952244;
        public static final int swap_title = 2131952245;
        public static final int swap_unlock = 2131952246;
        public static final int swap_unlock_toast = 2131952247;
        public static final int swap_use_return = 2131952248;
        public static final int swap_use_toast = 2131952249;
        public static final int unlock_mission = 2131952390;
        public static final int btn_play_now = 2131951737;
        public static final int claim_now = 2131951751;
        public static final int play_now = 2131952169;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2132017164;
        public static final int Transparent = 2132018013;
        public static final int app_translucent = 2132018401;
        public static final int full_dialog = 2132018438;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] RoundLinearLayout = {2130968963, 2130969370, 2130969371, 2130969662, 2130969663};
        public static final int RoundLinearLayout_corner = 0;
        public static final int RoundLinearLayout_leftBottomCorner = 1;
        public static final int RoundLinearLayout_leftTopCorner = 2;
        public static final int RoundLinearLayout_rightBottomCorner = 3;
        public static final int RoundLinearLayout_rightTopCorner = 4;

        private styleable() {
        }
    }
}
