package com.dalbelio.doodleeverything;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int big_arrow_anim = 2130771982;
        public static int big_arrow_anim_pixel = 2130771983;
        public static int fade_in = 2130772000;
        public static int fade_out = 2130772001;
        public static int load_bar = 2130772007;
        public static int loading_anim = 2130772008;
        public static int sand_glass_anim = 2130772024;
        public static int small_arrow_anim = 2130772025;
        public static int small_arrow_anim_pixel = 2130772026;

        private anim() {
        }
    }

    public static final class bool {
        public static int supportJoypad = 2131034131;

        private bool() {
        }
    }

    public static final class dimen {
        public static int banner_bkg_height = 2131165274;
        public static int banner_bkg_height2 = 2131165275;
        public static int banner_height = 2131165276;
        public static int mrec_bkg_height = 2131166131;
        public static int mrec_height = 2131166132;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int adsbanner_close_btn = 2131230852;
        public static int arrow_btn = 2131230902;
        public static int background_sky = 2131230905;
        public static int background_stars = 2131230906;
        public static int banner_bkg = 2131230907;
        public static int banner_bkg2 = 2131230908;
        public static int big_arrow = 2131230909;
        public static int big_arrow_pixel = 2131230910;
        public static int black = 2131230911;
        public static int close_btn = 2131230946;
        public static int custom_seekbar = 2131230990;
        public static int custom_thumb = 2131230991;
        public static int doodlegod = 2131231008;
        public static int god = 2131231090;
        public static int ic_notification = 2131231137;
        public static int icon = 2131231143;
        public static int jb_logo = 2131231154;
        public static int load_anim = 2131231158;
        public static int loadstar = 2131231159;
        public static int mrec_bkg2 = 2131231438;
        public static int mrec_close_btn = 2131231439;
        public static int progress_bar_background = 2131231495;
        public static int round_the_clock = 2131231496;
        public static int round_the_clock_pixel = 2131231497;
        public static int sandglass = 2131231498;
        public static int sandglass_pixel = 2131231499;
        public static int small_arrow = 2131231501;
        public static int small_arrow_pixel = 2131231502;

        private drawable() {
        }
    }

    public static final class id {
        public static int LinearLayout01 = 2131361798;
        public static int RelativeLayout01 = 2131361803;
        public static int SelectADS = 2131361811;
        public static int ad_view_container = 2131361877;
        public static int bannerBkg = 2131361921;
        public static int bannerBkg2 = 2131361922;
        public static int bannerBkgImg = 2131361923;
        public static int bannerBkgImg2 = 2131361924;
        public static int banner_placeholderTest = 2131361929;
        public static int banner_placeholder_new = 2131361930;
        public static int banner_placeholder_old = 2131361931;
        public static int bkg_splash = 2131361939;
        public static int btn_yes = 2131361958;
        public static int closeBannerBtn = 2131361988;
        public static int closeBannerBtn2 = 2131361989;
        public static int closeBannerImg = 2131361990;
        public static int closeBannerImg2 = 2131361991;
        public static int closeMrecBtn = 2131361992;
        public static int closeMrecBtn2 = 2131361993;
        public static int closeMrecImg = 2131361994;
        public static int closeMrecImg2 = 2131361995;
        public static int getPoint = 2131362156;
        public static int god = 2131362160;
        public static int hideBanner = 2131362168;
        public static int imageJBLogo = 2131362227;
        public static int imageView = 2131362228;
        public static int dalbelio = 2131362266;
        public static int loading_progress = 2131362283;
        public static int logo = 2131362285;
        public static int messagetext = 2131362502;
        public static int mrecBkg = 2131362580;
        public static int mrecBkg2 = 2131362581;
        public static int mrecBkgImg = 2131362582;
        public static int mrecBkgImg2 = 2131362583;
        public static int mrec_placeholder_new = 2131362587;
        public static int mrec_placeholder_old = 2131362588;
        public static int rewardList_test = 2131362701;
        public static int rootView = 2131362709;
        public static int seekBar = 2131362735;
        public static int showDebug = 2131362743;
        public static int showInterstitial = 2131362745;
        public static int showOffer = 2131362746;
        public static int showVideo = 2131362748;
        public static int spendPoint = 2131362766;
        public static int splash = 2131362768;
        public static int splashRootView = 2131362769;
        public static int splash_logo = 2131362770;
        public static int text_jb = 2131362821;
        public static int txt_dia = 2131362855;
        public static int videoView = 2131362867;
        public static int visibleBanner = 2131362881;

        private id() {
        }
    }

    public static final class integer {
        public static int orientationFromActivity = 2131427413;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_video_player = 2131558429;
        public static int main = 2131558502;
        public static int splash_activity = 2131558667;
        public static int tap = 2131558669;
        public static int test_ads = 2131558670;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131951758;
        public static int facebook_app_id = 2131951972;
        public static int game_service_app_id = 2131951980;
        public static int namePackage = 2131952237;
        public static int short_game_id = 2131952282;
        public static int twitter_callback_oauth = 2131952454;

        private string() {
        }
    }

    public static final class style {
        public static int AppFullScreenTheme = 2132017164;
        public static int Button_left = 2132017443;
        public static int Button_right = 2132017444;

        private style() {
        }
    }
}
